/*
 * Describes one second-level community section by its id, name, subtitle and the isShow flag.
 * parentId is the only field with a setter, so the parent menu's id is written in locally after
 * the section is read.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;

/**
 * 社区二级栏目
 */
public class MenuChildObject implements Serializable {

    private int id;
    /** 本地：所属一级菜单 id */
    private int parentId;
    private String name;
    private String subTitle;
    /** 显示发帖按钮 */
    private boolean isShow;

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public boolean isShow() {
        return isShow;
    }
}
