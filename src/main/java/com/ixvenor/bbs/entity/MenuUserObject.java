/*
 * Describes one column of a user's profile page: the page's user id, a type string naming which
 * list it shows, a title and the privacy flag. Every field has a setter, and each value is stored
 * as given, without checks.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;

/**
 * 个人主页的一栏
 */
public class MenuUserObject implements Serializable {

    private String userId;
    /** approving, approved */
    private String type;
    private String title;
    /** 1 为不公开 */
    private int isEncrypt;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }
}
