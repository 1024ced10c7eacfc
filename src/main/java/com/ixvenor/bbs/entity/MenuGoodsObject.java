/*
 * Describes one column of the tag goods page by a title and an int type; both are settable, and
 * nothing here checks that type stays within 0, 1 or 2.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;

/**
 * 标签商品页的一栏
 */
public class MenuGoodsObject implements Serializable {

    private String title;
    /** 0、1、2 */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
