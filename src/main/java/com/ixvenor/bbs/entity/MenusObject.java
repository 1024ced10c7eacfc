/*
 * Wraps the list of top-level community menus; unlike those menus, it is not Serializable.
 */
package com.ixvenor.bbs.entity;

import java.util.List;

/**
 * 社区菜单
 */
public class MenusObject {

    private List<MenuObject> menus;

    public List<MenuObject> getMenus() {
        return menus;
    }
}
