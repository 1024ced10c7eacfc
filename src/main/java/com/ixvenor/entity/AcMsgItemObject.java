/*
 * Read-only data holder for one message's detail: banner with width and height, title, content,
 * button text with buttonTempId, and a list of Goods. Every field has only a getter, so values
 * cannot be changed after the object is filled.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息详情
 */
public class AcMsgItemObject implements Serializable {

    private String banner;
    private int width;
    private int height;
    private String title;
    private String content;
    private String buttonText;
    /** 按钮链接的商品列表路径 */
    private String buttonTempId;
    private List<Goods> goodsList;

    public String getBanner() {
        return banner;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonTempId() {
        return buttonTempId;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    /**
     * One product in the detail's goods list: id, name, image with its imageSpecification, a
     * single tagsName string and two float prices.
     */
    public static class Goods implements Serializable {

        private int id;
        private String name;
        private String image;
        private String imageSpecification;
        private String tagsName;
        private float price;
        private float marketPrice;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getImageSpecification() {
            return imageSpecification;
        }

        public String getTagsName() {
            return tagsName;
        }

        public float getPrice() {
            return price;
        }

        public float getMarketPrice() {
            return marketPrice;
        }
    }
}
