/*
 * Describes one store as returned by store lookups, together with fields the app sets itself.
 * Server fields have getters only; the user's position, the product sn and size being queried, and
 * the pinyin sort keys have setters and are filled locally, so they stay null or zero right after
 * parsing.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 门店
 */
public class StoreObject implements Serializable {

    /** 门店名 */
    private String branchDesc;
    private String address;
    private String city;
    private String phone;
    private String openTime;
    /**
     * The store's own coordinates in degrees, kept apart from the m_ pair that holds the user's
     * position.
     */
    private double latitude;
    private double longitude;
    /** 库存 */
    private int skuFree;
    /** 本地：用户位置 */
    private double m_latitude;
    private double m_longitude;
    /** 本地：查询库存的商品 */
    private String pdt_sn;
    /**
     * Together with pdt_sn, names the product and size whose stock skuFree reports.
     */
    private String pdtSize;
    /** 拼音首字母 */
    private String sortLetters;
    /** 拼音 */
    private String sortStr;

    public String getBranchDesc() {
        return branchDesc;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getOpenTime() {
        return openTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSkuFree() {
        return skuFree;
    }

    public double getM_latitude() {
        return m_latitude;
    }

    public void setM_latitude(double m_latitude) {
        this.m_latitude = m_latitude;
    }

    public double getM_longitude() {
        return m_longitude;
    }

    public void setM_longitude(double m_longitude) {
        this.m_longitude = m_longitude;
    }

    public String getPdt_sn() {
        return pdt_sn;
    }

    public void setPdt_sn(String pdt_sn) {
        this.pdt_sn = pdt_sn;
    }

    public String getPdtSize() {
        return pdtSize;
    }

    public void setPdtSize(String pdtSize) {
        this.pdtSize = pdtSize;
    }

    /**
     * sortLetters and sortStr start null and are set by the caller, so any sort on them must run
     * after both are filled.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortStr() {
        return sortStr;
    }

    public void setSortStr(String sortStr) {
        this.sortStr = sortStr;
    }
}
