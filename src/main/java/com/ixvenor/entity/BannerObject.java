/*
 * Carousel data: a list of BannerItem with an overall width and height, plus an optional
 * LimitedItem. Each BannerItem carries its own size, titles, linkType, url, videoUrl and a list of
 * Goods. All classes are Serializable and read-only.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 轮播广告
 */
public class BannerObject implements Serializable {

    private List<BannerItem> adList;
    private int width;
    private int height;
    /** 限时营销，没有时为 null */
    private LimitedItem limitedMarketing;

    public List<BannerItem> getAdList() {
        return adList;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public LimitedItem getLimitedMarketing() {
        return limitedMarketing;
    }

    /**
     * True when the banner carries a limited marketing item.
     */
    public boolean isLimitedMarketing() {
        // Derived only from the null check, so a present but empty LimitedItem still returns true.
        return limitedMarketing != null;
    }

    public static class BannerItem implements Serializable {

        private String path;
        private int width;
        private int height;
        private String title;
        private String titleLower;
        /** goods, goodsListTemplate, ad, video, community */
        private String linkType;
        private String url;
        private String videoUrl;
        private List<Goods> goods;

        public String getPath() {
            return path;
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

        public String getTitleLower() {
            return titleLower;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getUrl() {
            return url;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public List<Goods> getGoods() {
            return goods;
        }
    }

    /**
     * Goods is nested in BannerObject, not BannerItem, but is only used through BannerItem.goods.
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

    /**
     * Read-only limited marketing block: title, text, image, dateColor string and two long values,
     * endDate and now.
     */
    public static class LimitedItem implements Serializable {

        private String title;
        private String text;
        private String imageUrl;
        private String dateColor;
        private long endDate;
        private long now;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDateColor() {
            return dateColor;
        }

        public long getEndDate() {
            return endDate;
        }

        public long getNow() {
            return now;
        }
    }
}
