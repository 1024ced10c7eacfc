/*
 * Holds one order snapshot for confirmation, detail and bag checkout. It carries a cart token, the
 * Order summary with its discounts and amounts, and the receiver. It also holds the ordered items
 * and the coupons, payment methods and shipping methods on offer. Most types are read-only and
 * filled by deserialization, but Receiver and Coupon's code and name have setters, so callers can
 * change a chosen address or coupon locally. The list getters return the lists held here, so a
 * caller's edits change this snapshot.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单（确认、详情、购物袋结算）
 */
public class OrderObject implements Serializable {

    /**
     * Kept as an opaque string; nothing here parses it.
     */
    private String cartToken;
    /** 支付方式广告语 */
    private String paymentAd;
    /**
     * May be null when the source omits the order block, and so may every list below.
     */
    private Order order;
    private Receiver receiver;
    private List<OrderItem> orderItems;
    /**
     * Holds whole Coupon objects, not just their codes.
     */
    private List<Coupon> couponCodes;
    /**
     * These are the choices on offer; which one is picked is not stored in this class.
     */
    private List<Payment> paymentMethods;
    private List<Shipping> shippingMethods;

    public String getCartToken() {
        return cartToken;
    }

    public String getPaymentAd() {
        return paymentAd;
    }

    public Order getOrder() {
        return order;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public List<Coupon> getCouponCodes() {
        return couponCodes;
    }

    public List<Payment> getPaymentMethods() {
        return paymentMethods;
    }

    public List<Shipping> getShippingMethods() {
        return shippingMethods;
    }

    /**
     * The discount fields are separate floats, and nothing here adds them up or checks them
     * against orderAmount.
     */
    public static class Order implements Serializable {

        private String sn;
        private String type;
        private String couponName;
        private String shippingMethodName;
        /**
         * freight and innerFreight are strings, not numbers, so arithmetic on them needs a parse
         * that can fail on non-numeric text.
         */
        private String freight;
        private String innerFreight;
        private float couponDiscount;
        private float depositDiscount;
        private float promotionDiscount;
        private float memberRankDiscount;
        private float orderAmount;
        /**
         * Nothing here keeps trackingNo and deliveryCorp the same length.
         */
        private List<String> trackingNo;
        private List<String> deliveryCorp;
        /** 赠品 */
        private OrderItem giftCoupon;

        public String getSn() {
            return sn;
        }

        public String getType() {
            return type;
        }

        public String getCouponName() {
            return couponName;
        }

        public String getShippingMethodName() {
            return shippingMethodName;
        }

        public String getFreight() {
            return freight;
        }

        public String getInnerFreight() {
            return innerFreight;
        }

        public float getCouponDiscount() {
            return couponDiscount;
        }

        public float getDepositDiscount() {
            return depositDiscount;
        }

        public float getPromotionDiscount() {
            return promotionDiscount;
        }

        public float getMemberRankDiscount() {
            return memberRankDiscount;
        }

        public float getOrderAmount() {
            return orderAmount;
        }

        public List<String> getTrackingNo() {
            return trackingNo;
        }

        public List<String> getDeliveryCorp() {
            return deliveryCorp;
        }

        public OrderItem getGiftCoupon() {
            return giftCoupon;
        }
    }

    /**
     * One line of the order; goodsSn and productSn are kept apart, and specification is a list of
     * strings as the source sends it.
     */
    public static class OrderItem implements Serializable {

        private int goodsId;
        private String goodsSn;
        private String productSn;
        private String name;
        private String thumbnail;
        /** innerSale, gift */
        private String type;
        /**
         * Held as a plain string; this class does not evaluate it.
         */
        private String giftCondition;
        /**
         * A line total comes only from caller arithmetic in floats, for example 3 × 19.9f, which
         * is not exactly 59.7.
         */
        private int quantity;
        private float price;
        private float marketPrice;
        private List<String> specification;

        public int getGoodsId() {
            return goodsId;
        }

        public String getGoodsSn() {
            return goodsSn;
        }

        public String getProductSn() {
            return productSn;
        }

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getType() {
            return type;
        }

        public String getGiftCondition() {
            return giftCondition;
        }

        public int getQuantity() {
            return quantity;
        }

        public float getPrice() {
            return price;
        }

        public float getMarketPrice() {
            return marketPrice;
        }

        public List<String> getSpecification() {
            return specification;
        }
    }

    /**
     * Keeps its dates as strings and availableTimes as an int that reads 0 when absent; goods
     * holds pairs of an id and an image spec.
     */
    public static class Coupon implements Serializable {

        private String code;
        private String name;
        private String title;
        private String label;
        private String type;
        private String url;
        private String introduction;
        private String platform;
        private String beginDate;
        private String endDate;
        private int availableTimes;
        private List<Goods> goods;

        public String getCode() {
            return code;
        }

        /**
         * code and name are the only settable coupon fields, so a caller can rewrite which coupon
         * this entry names without touching its other details.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

    public static class Payment implements Serializable {

        private int id;
        private String paymentName;
        /** alipayDirectPaymentPlugin, wxpayPaymentPlugin */
        private String paymentPluginId;
        private String logo;

        public int getId() {
            return id;
        }

        public String getPaymentName() {
            return paymentName;
        }

        public String getPaymentPluginId() {
            return paymentPluginId;
        }

        public String getLogo() {
            return logo;
        }
    }

    /**
     * Holds an id, name and icon, with no setters.
     */
    public static class Shipping implements Serializable {

        private int id;
        private String name;
        private String icon;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * Receiver fields have setters, so a caller can fill one from an address picked elsewhere.
     */
    public static class Receiver implements Serializable {

        private int id;
        private String consignee;
        private String phone;
        private String areaName;
        private String address;
        /**
         * An int, so a postal code's leading zeros are not kept, and an absent one reads as 0.
         */
        private int zipCode;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setZipCode(int zipCode) {
            this.zipCode = zipCode;
        }
    }
}
