/*
 * Serializable holder for one post's detail. It stores the post's preview text, id, type and
 * counters, its content blocks and author info. It also stores three viewer flags for vote,
 * favourite and follow, which start as false. Every member is a plain getter or setter with no
 * validation or derived values, so whatever the caller sets is returned unchanged.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;
import java.util.List;

public class BBSDetailObject implements Serializable {

    private String              preViewText;
    /**
     * The int counters (comments, votes, scans, favourites) read as 0 until their setters are
     * called.
     */
    private int                 comments;
    private int                 votes;
    private String              type;
    private String              id;
    private int                 scans;
    /**
     * Both list and author references stay null until set, so readers must check for null before
     * iterating or dereferencing.
     */
    private List<BBSContentObject> contents;
    private UserInfoObject      userInfo;
    
    /**
     * These flags start false, so an object whose setters were never called reports that the
     * viewer has not voted, favourited or followed.
     */
    private boolean isVote       = false;
    private boolean isFavourite  = false;
    private boolean isFollower   = false;
    /** 审核状态 */
    private String  postStatus;
    /** 收藏 */
    private int     favourites;
    /** 发帖类型 */
    private String  postType;
    
    public String getPreViewText() {
        return preViewText;
    }
    
    public void setPreViewText(String preViewText) {
        this.preViewText = preViewText;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public int getScans() {
        return scans;
    }
    
    public void setScans(int scans) {
        this.scans = scans;
    }
    
    public int getVotes() {
        return votes;
    }
    
    public void setVotes(int votes) {
        this.votes = votes;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public int getComments() {
        return comments;
    }
    
    public void setComments(int comments) {
        this.comments = comments;
    }
    
    public UserInfoObject getUserInfo() {
        return userInfo;
    }
    
    public void setUserInfo(UserInfoObject userInfo) {
        this.userInfo = userInfo;
    }
    
    /**
     * Returns the stored list itself, so any change a caller makes to it also changes this
     * object's contents.
     */
    public List<BBSContentObject> getContents() {
        return contents;
    }
    
    /**
     * Keeps the caller's list reference as given; later edits to that list show through
     * getContents.
     */
    public void setContents(List<BBSContentObject> contents) {
        this.contents = contents;
    }
    
    /**
     * Under the JavaBeans naming rule this isVote/setVote pair exposes a boolean property named
     * vote, not isVote; the same holds for favourite and follower.
     */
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
    
    public String getPostStatus() {
        return postStatus;
    }
    
    public void setPostStatus(String postStatus) {
        this.postStatus = postStatus;
    }
    
    public int getFavourites() {
        return favourites;
    }
    
    public void setFavourites(int favourites) {
        this.favourites = favourites;
    }
    
    public String getPostType() {
        return postType;
    }
    
    public void setPostType(String postType) {
        this.postType = postType;
    }
}
