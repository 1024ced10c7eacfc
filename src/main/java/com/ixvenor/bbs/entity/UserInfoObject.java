/*
 * Holds a community user's profile: id, name, avatar, city, privacy flag, follower and follow
 * counts, share counts, creation date and the isFollower flag. The counts are kept as strings, so
 * a caller that needs numbers must parse them.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;

/**
 * 社区用户信息
 */
public class UserInfoObject implements Serializable {

    private String memberId;
    private String userName;
    private String headUrl;
    private String city;
    /** 1 为不公开 */
    private int isEncrypt;
    private String followers;
    private String follows;
    private String allShares;
    private String pickShares;
    private long createDate;
    private boolean isFollower;

    public String getMemberId() {
        return memberId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCity() {
        return city;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public String getFollowers() {
        return followers;
    }

    public String getFollows() {
        return follows;
    }

    public String getAllShares() {
        return allShares;
    }

    public String getPickShares() {
        return pickShares;
    }

    public long getCreateDate() {
        return createDate;
    }

    public boolean isFollower() {
        return isFollower;
    }

    /**
     * isFollower is the only field with a setter, so it is the only value that can change after
     * the profile is read.
     */
    public void setFollower(boolean follower) {
        isFollower = follower;
    }
}
