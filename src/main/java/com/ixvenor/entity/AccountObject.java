/*
 * Holds the member's profile attributes. Each Attribute is read-only except isLook, which is the
 * only field with a setter and so the only one that can change after the object is filled. The
 * outer class does not implement Serializable; Attribute does.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 会员资料项
 */
public class AccountObject {

    private List<Attribute> memberAttributes;

    public List<Attribute> getMemberAttributes() {
        return memberAttributes;
    }

    public static class Attribute implements Serializable {

        /**
         * Attribute has both a numeric id and a string key.
         */
        private int id;
        private String key;
        private String name;
        private String type;
        /** 字符串、布尔或对象（如地区） */
        private Object value;
        private boolean isCommunityRequired;
        /** 本地标记 */
        private boolean isLook;

        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        public boolean isCommunityRequired() {
            return isCommunityRequired;
        }

        public boolean isLook() {
            return isLook;
        }

        public void setLook(boolean look) {
            isLook = look;
        }
    }
}
