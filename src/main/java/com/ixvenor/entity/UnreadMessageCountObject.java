package com.ixvenor.entity;

//未读消息数量
public class UnreadMessageCountObject {
    /**
     * All counts start at 0 and flags at false, so anything the response leaves out reads as
     * nothing new.
     */
    private int couponCount = 0;
    private boolean isAppVersionNew = false;
    private boolean isVipUp = false;
    private int messageCount = 0;

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public boolean isAppVersionNew() {
        return isAppVersionNew;
    }

    public void setAppVersionNew(boolean appVersionNew) {
        isAppVersionNew = appVersionNew;
    }

    public boolean isVipUp() {
        return isVipUp;
    }

    public void setVipUp(boolean vipUp) {
        isVipUp = vipUp;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
