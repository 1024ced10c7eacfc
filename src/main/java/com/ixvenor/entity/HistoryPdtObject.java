/*
 * Holds one viewed product: id, name, head image, image spec, tag names, type, and a current and a
 * market price. It has no setters, so instances only come filled by deserialization.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 浏览过的商品
 */
public class HistoryPdtObject implements Serializable {

    private int id;
    private String name;
    private String headImage;
    private String imageSpecification;
    private String tagsName;
    private String type;
    /**
     * Prices are floats, so sums or comparisons can carry rounding error.
     */
    private float price;
    private float marketPrice;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getImageSpecification() {
        return imageSpecification;
    }

    public String getTagsName() {
        return tagsName;
    }

    public String getType() {
        return type;
    }

    public float getPrice() {
        return price;
    }

    public float getMarketPrice() {
        return marketPrice;
    }
}
