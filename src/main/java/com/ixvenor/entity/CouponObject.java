/*
 * One page of coupon codes with pageNumber and totalPages. Each Codes entry carries identifiers,
 * texts, type fields, a linkType with url, begin and end dates as strings, availableTimes and a
 * goods list. Only the nested classes are Serializable.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponObject {

    private List<Codes> couponCodes;
    private int pageNumber;
    private int totalPages;

    public List<Codes> getCouponCodes() {
        return couponCodes;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public static class Codes implements Serializable {

        private int id;
        private String code;
        private String name;
        private String title;
        private String label;
        private String type;
        /** all, mobile */
        private String couponType;
        /** goods, goodsGroup, goodsList */
        private String linkType;
        private String url;
        private String introduction;
        private String platform;
        private String beginDate;
        private String endDate;
        /**
         * Int count kept separately from the date range.
         */
        private int availableTimes;
        private List<Goods> goods;

        public int getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public String getCouponType() {
            return couponType;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getUrl() {
            return url;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getPlatform() {
            return platform;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public int getAvailableTimes() {
            return availableTimes;
        }

        public List<Goods> getGoods() {
            return goods;
        }

        /**
         * Same fields as BannerObject.Goods but a separate class, so the two types are not
         * interchangeable.
         */
        public static class Goods implements Serializable {

            private int id;
            private String imageSpecification;

            public int getId() {
                return id;
            }

            public String getImageSpecification() {
                return imageSpecification;
            }
        }
    }
}
