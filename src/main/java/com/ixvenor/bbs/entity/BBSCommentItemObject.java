package com.ixvenor.bbs.entity;

import java.io.Serializable;

/**
 * 评论
 */
public class BBSCommentItemObject implements Serializable {

    private String id;
    private String content;
    /** 回复内容 */
    private String reply;
    private long time;
    private UserInfoObject userInfo;
    private boolean isTop;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public long getTime() {
        return time;
    }

    public UserInfoObject getUserInfo() {
        return userInfo;
    }

    public boolean isTop() {
        return isTop;
    }
}
