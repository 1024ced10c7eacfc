/*
 * Holds one goods tag placed on a post image: which goods it links to, the goods details the tag
 * shows, and where the tag sits and which way it points. Being Serializable, a tag or a list of
 * tags can travel in an Intent extra or a Bundle.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;

/**
 * 图片上的商品标签，也是发帖时提交的标签
 */
public class BBSGoodsObject implements Serializable {

    /** 商品 id */
    private int linkGoods;
    private String name;
    private String color;
    private String imageUrl;
    private String productCategory;
    private float price;
    /** 标签朝向 "left" / "right"，新标签默认朝右 */
    private String direction = "right";
    /** 相对图片宽度的位置（百分比 0~100） */
    private float xDirection;
    /** 相对图片高度的位置（百分比 0~100） */
    private float yDirection;

    public int getLinkGoods() {
        return linkGoods;
    }

    public void setLinkGoods(int linkGoods) {
        this.linkGoods = linkGoods;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDirection() {
        return direction;
    }

    /**
     * Any string is kept as given; nothing here limits the value to left or right.
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    public float getxDirection() {
        return xDirection;
    }

    /**
     * The value is stored unchecked, so the caller keeps it within the 0~100 range; setyDirection
     * works the same way.
     */
    public void setxDirection(float xDirection) {
        this.xDirection = xDirection;
    }

    public float getyDirection() {
        return yDirection;
    }

    public void setyDirection(float yDirection) {
        this.yDirection = yDirection;
    }
}
