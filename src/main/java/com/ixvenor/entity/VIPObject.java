/*
 * Holds a member's rank name and four read-only float amounts: total, online, offline and the
 * amount needed to move up. All are filled from deserialization.
 */
package com.ixvenor.entity;

/**
 * 会员等级
 */
public class VIPObject {

    private String memberRankName;
    private float totalAmount;
    private float onlineAmount;
    private float offlineAmount;
    private float upNeedAmount;

    public String getMemberRankName() {
        return memberRankName;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public float getOnlineAmount() {
        return onlineAmount;
    }

    public float getOfflineAmount() {
        return offlineAmount;
    }

    public float getUpNeedAmount() {
        return upNeedAmount;
    }
}
