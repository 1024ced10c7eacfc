/*
 * Describes one top-level community menu by its id, name and second-level sections. getChildren
 * returns the stored list itself, so a change to that list changes this menu.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 社区一级菜单
 */
public class MenuObject implements Serializable {

    private int id;
    private String name;
    private List<MenuChildObject> children;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<MenuChildObject> getChildren() {
        return children;
    }
}
