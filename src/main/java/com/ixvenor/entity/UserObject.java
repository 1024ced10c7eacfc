/*
 * Holds the signed-in user's session: the id and token from login, the mobile and username, and a
 * locally kept password. Validity combines the stored profile flag with a non-empty userId, so
 * clearing userId alone is enough to make the user read as not valid.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 登录用户
 */
public class UserObject implements Serializable {

    private String userId;
    private String token;
    /** 会员类型，只有 normal 可登录；未登录时也是 normal */
    private String usertype = "normal";
    private String mobile;
    private String username;
    /** 本地：登录密码 */
    private String password;
    /** 资料已完善 */
    private boolean isValid;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * There is no setter, so the value stays "normal" unless deserialization supplies another.
     */
    public String getUsertype() {
        return usertype;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    /**
     * A signed-in member (userId set) whose profile is complete. Signing out clears the
     * userId, so a signed-out or fresh user reads false.
     */
    public boolean isValid() {
        // Example: with the flag true, userId "" gives false and userId "42" gives true; the null
        // check runs first, so length() is never called on null.
        return isValid && userId != null && userId.length() > 0;
    }
}
