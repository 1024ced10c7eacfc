/*
 * Data holder for the shopping bag: a title and url, an isEvent flag and a list of goods lines.
 * Each line pairs its own id with a productId and carries price, quantity, stock, specification
 * and isCouldBuy. Quantity is the only field with a setter.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物袋 (answer of cartList and cartListBeforeLogin)
 */
public class CartObject implements Serializable {

    /** 空购物袋"去逛逛"链接的标题与地址 */
    private String title;
    private String url;
    /** 是否有活动, decides whether the bag asks for eventList */
    private boolean isEvent = false;
    /**
     * Starts as an empty list, so an unfilled object yields an empty list rather than null.
     */
    private List<goods> goodsList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEvent() {
        return isEvent;
    }

    public List<goods> getGoodsList() {
        return goodsList;
    }

    /**
     * One bag line: one SKU (productId) and its quantity.
     */
    public static class goods implements Serializable {

        /** 购物袋行 id (deleteIds, orderGenerate ids, editMap keys) */
        private int id;
        /** SKU id (cartAdd, favourites, the guest bag) */
        private int productId;
        private int goodsId;
        private String goodsSn;
        private String name;
        private String thumbnail;
        private float price;
        private float marketPrice;
        private int quantity;
        /**
         * Stock and quantity are separate ints; the bag line keeps both.
         */
        private int stock;
        /** [颜色, 尺码] */
        private List<String> specification;
        private boolean isCouldBuy;

        public int getId() {
            return id;
        }

        public int getProductId() {
            return productId;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public String getGoodsSn() {
            return goodsSn;
        }

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public float getPrice() {
            return price;
        }

        public float getMarketPrice() {
            return marketPrice;
        }

        public int getQuantity() {
            return quantity;
        }

        /**
         * The only setter in this class, so quantity is the only value that can change after the
         * object is filled.
         */
        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getStock() {
            return stock;
        }

        public List<String> getSpecification() {
            return specification;
        }

        public boolean isCouldBuy() {
            return isCouldBuy;
        }
    }
}
