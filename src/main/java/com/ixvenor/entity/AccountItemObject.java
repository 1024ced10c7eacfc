/*
 * Mutable row of the account menu: id, icon resource id, name, hint and state, each with a getter
 * and setter, so rows can be built and updated in code.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 个人中心的一行菜单
 */
public class AccountItemObject implements Serializable {

    /** -1 退出，1~9 菜单 */
    private int id;
    /** 图标资源 id */
    private int icon;
    private String name;
    private String hint;
    private String state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
