/*
 * Holds a single product tag name as a serializable value with one getter and setter.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 商品标签
 */
public class PdtTagObject implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
