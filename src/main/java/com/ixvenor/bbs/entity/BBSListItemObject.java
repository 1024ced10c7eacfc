package com.ixvenor.bbs.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子列表的一项
 */
public class BBSListItemObject implements Serializable {

    private String id;
    private String title;
    /** topic */
    private String postType;
    /** single_graph, multiple_graphs ... */
    private String type;
    private int comments;
    private int scans;
    private int participantNum;
    private int votes;
    private long createTime;
    private List<BBSContentObject> contents;
    private UserInfoObject userInfo;
    private boolean isVote;
    private boolean isFavourite;
    private boolean isFollower;
    /** 本地：我的帖子列表 */
    private boolean isUser;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPostType() {
        return postType;
    }

    public String getType() {
        return type;
    }

    public int getComments() {
        return comments;
    }

    public int getScans() {
        return scans;
    }

    public int getParticipantNum() {
        return participantNum;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<BBSContentObject> getContents() {
        return contents;
    }

    public UserInfoObject getUserInfo() {
        return userInfo;
    }

    public boolean isVote() {
        return isVote;
    }

    public void setVote(boolean vote) {
        isVote = vote;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean isFollower() {
        return isFollower;
    }

    public void setFollower(boolean follower) {
        isFollower = follower;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean user) {
        isUser = user;
    }
}
