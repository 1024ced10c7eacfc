/*
 * Holds one page of a favourites list: the goods on that page, the page number, the total page
 * count, a title and a url, all exposed through getters only. Each Goods entry carries both an id
 * and a goodsId, along with a name, images, tags, a type, and a current and a market price.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏列表
 */
public class FavoriteObject implements Serializable {

    private List<Goods> data;
    private int pageNumber;
    /**
     * pageNumber and totalPages together give the paging position, and both read as 0 if the
     * source omits them.
     */
    private int totalPages;
    private String title;
    private String url;

    public List<Goods> getData() {
        return data;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public static class Goods implements Serializable {

        private int id;
        /**
         * id and goodsId are separate fields, so the entry's own id need not equal the goods it
         * refers to.
         */
        private int goodsId;
        private String name;
        private String appImage;
        private String imageSpec;
        private String tagsName;
        private String type;
        private float price;
        private float marketPrice;

        public int getId() {
            return id;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public String getName() {
            return name;
        }

        public String getAppImage() {
            return appImage;
        }

        public String getImageSpec() {
            return imageSpec;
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
}
