/*
 * Holds a search keyword and a display title, plus the API path to call, which defaults to the
 * goods search path and has no setter.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 搜索
 */
public class SearchObject implements Serializable {

    private String keyWord;
    private String title;
    /** 商品搜索接口，关键字随 keyWords 参数发送 */
    private String path = "/goods/search";

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }
}
