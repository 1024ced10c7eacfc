/*
 * Holds the good and bad evaluation options and a list of stores. The outer lists have no setters,
 * so they arrive filled by deserialization. Each store's sort letters and sort string do have
 * setters, so callers can fill them in afterwards.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 评价选项与门店
 */
public class EvaluateObject implements Serializable {

    private List<String> good;
    private List<String> bad;
    /**
     * The getters return these lists themselves, not copies, so a caller that reorders or edits
     * them changes this object.
     */
    private List<store> storeInfo;

    public List<String> getGood() {
        return good;
    }

    public List<String> getBad() {
        return bad;
    }

    public List<store> getStoreInfo() {
        return storeInfo;
    }

    public static class store implements Serializable {

        private int id;
        private String name;
        /** 拼音首字母 */
        private String sortLetters;
        /** 拼音 */
        private String sortStr;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSortLetters() {
            return sortLetters;
        }

        public void setSortLetters(String sortLetters) {
            this.sortLetters = sortLetters;
        }

        public String getSortStr() {
            return sortStr;
        }

        public void setSortStr(String sortStr) {
            this.sortStr = sortStr;
        }
    }
}
