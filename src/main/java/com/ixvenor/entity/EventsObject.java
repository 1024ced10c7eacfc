/*
 * Describes shopping-bag events as a count plus a left and a right Event. Each Event holds display
 * text, a gift, an amount, an end timestamp, a show flag, a link and a goods list. No field has a
 * setter, so the whole tree is read-only to callers and comes filled by deserialization. Unset
 * references read as null, numbers as zero and flags as false.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 购物袋活动
 */
public class EventsObject implements Serializable {

    /**
     * size is stored apart from left and right, and nothing here checks that it matches how many
     * of them are non-null.
     */
    private int size;
    private Event left;
    private Event right;

    public int getSize() {
        return size;
    }

    public Event getLeft() {
        return left;
    }

    public Event getRight() {
        return right;
    }

    public static class Event implements Serializable {

        /** gift, text */
        private String type;
        private String conditionType;
        private String title;
        private String content;
        private String beginText;
        private String countdownColor;
        private String giftName;
        private String giftPic;
        private int giftID;
        private float amount;
        /**
         * Kept as a raw long; this class applies no unit or time-zone conversion to it.
         */
        private long endDate;
        /**
         * Defaults to false when the source omits it, so an absent value reads as not shown.
         */
        private boolean isShow;
        private String linkType;
        private String url;
        private List<Goods> goods;

        public String getType() {
            return type;
        }

        public String getConditionType() {
            return conditionType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getBeginText() {
            return beginText;
        }

        public String getCountdownColor() {
            return countdownColor;
        }

        public String getGiftName() {
            return giftName;
        }

        public String getGiftPic() {
            return giftPic;
        }

        public int getGiftID() {
            return giftID;
        }

        public float getAmount() {
            return amount;
        }

        public long getEndDate() {
            return endDate;
        }

        public boolean isShow() {
            return isShow;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getUrl() {
            return url;
        }

        public List<Goods> getGoods() {
            return goods;
        }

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
