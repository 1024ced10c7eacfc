/*
 * Mutable row of the article list with a name, a url and an isEnd flag, each with a setter.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 文章列表的一行
 */
public class ArticleObject implements Serializable {

    private String name;
    /** 文章 id */
    private String url;
    /** 最后一行，不显示分割线 */
    private boolean isEnd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }
}
