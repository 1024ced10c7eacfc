/*
 * Describes one goods item that can be picked when tagging a post image: id, name, picture, image
 * spec, category and price. Every field is read-only here, and the class is Serializable, so it
 * can pass between screens in a Bundle.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;

/**
 * 可打标签的商品
 */
public class BBSProductObject implements Serializable {

    private int productId;
    private String name;
    private String imageUrl;
    private String imageSpec;
    private String category;
    private float price;

    public int getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageSpec() {
        return imageSpec;
    }

    public String getCategory() {
        return category;
    }

    public float getPrice() {
        return price;
    }
}
