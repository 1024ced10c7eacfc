/*
 * Adds a title, a participant count and a creation time, all read-only here, plus the local isUser
 * flag; isUser alone has a setter, so a list can mark rows as the user's own.
 */
package com.ixvenor.bbs.entity;

/**
 * 帖子列表的一项: the post as BBSDetailObject holds it, with what the list shows besides.
 */
public class BBSListItemObject extends BBSDetailObject {

    private String title;
    private int participantNum;
    private long createTime;
    /** 本地：我的帖子列表 */
    private boolean isUser;

    public String getTitle() {
        return title;
    }

    public int getParticipantNum() {
        return participantNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean user) {
        isUser = user;
    }
}
