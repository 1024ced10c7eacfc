/*
 * Holds a category menu entry with a name, url and color, plus its sub-items split into a left and
 * a right list. The sub-items carry the same name, url and color trio and have no further nesting.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分类菜单
 */
public class MenuObject implements Serializable {

    private String name;
    private String url;
    private String color;
    /**
     * Either side list reads as null when the source omits it.
     */
    private List<menuItem> subLeft;
    private List<menuItem> subRight;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    public List<menuItem> getSubLeft() {
        return subLeft;
    }

    public List<menuItem> getSubRight() {
        return subRight;
    }

    public static class menuItem implements Serializable {

        private String name;
        private String url;
        private String color;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getColor() {
            return color;
        }
    }
}
