/*
 * Models a return or exchange request: the return sn, the order sn, a failure reason, the user's
 * return shipping details and a list of ReturnItems. Each ReturnItem copies an order line's goods,
 * name, picture, quantity and spec. It then records how many units to return, whether to change or
 * refund, the replacement SKU and spec for a change, and an optional ReturnReason with photos. At
 * the top level only orderSn is settable; sn, failReason and the shipping fields arrive from the
 * source.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 退换货 (answer of refundDetail; a new return is built from an OrderObject)
 */
public class OrderReturnObject implements Serializable {

    /** 退货单号 ("" while the return is not created yet) */
    private String sn;
    /** 订单号 */
    private String orderSn;
    /** 失败/拒绝原因 */
    private String failReason;
    /** 用户填写的退货物流 */
    private String returnsDeliveryCorp;
    private String returnsTrackingNo;
    private String returnsNumber;
    /**
     * An object built with new starts with an empty list here. There is no setter, so items are
     * added by mutating the list that getItems returns.
     */
    private List<ReturnItem> items = new ArrayList<>();

    public String getSn() {
        return sn;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getReturnsDeliveryCorp() {
        return returnsDeliveryCorp;
    }

    public String getReturnsTrackingNo() {
        return returnsTrackingNo;
    }

    public String getReturnsNumber() {
        return returnsNumber;
    }

    public List<ReturnItem> getItems() {
        return items;
    }

    /**
     * One order item in a return.
     */
    public static class ReturnItem implements Serializable {

        /**
         * goodsId, goodsSn, name, thumbnail, quantity and specification all have setters, so a
         * return item can be copied field by field from an order item.
         */
        private int goodsId;
        /** SKU 编号 (compared with the SKU sn picked for an exchange) */
        private String goodsSn;
        private String name;
        private String thumbnail;
        /** 订单中的数量 */
        private int quantity;
        /** 退换数量, 1..quantity */
        private int shippedQuantity;
        /** [颜色, 尺码] */
        private List<String> specification;
        /** change, refund; null while not chosen */
        private String returnType;
        /** 换货: the SKU sn and [颜色, 尺码] picked on the product page */
        private String changeSku;
        /**
         * Set together with changeSku for a change; nothing here clears either one if returnType
         * later becomes refund.
         */
        private List<String> returnsSpecification;
        private int availableStock;
        /** 退货原因; null while none is given */
        private ReturnReason reasonObj;

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodsSn() {
            return goodsSn;
        }

        public void setGoodsSn(String goodsSn) {
            this.goodsSn = goodsSn;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getShippedQuantity() {
            return shippedQuantity;
        }

        public void setShippedQuantity(int shippedQuantity) {
            this.shippedQuantity = shippedQuantity;
        }

        public List<String> getSpecification() {
            return specification;
        }

        public void setSpecification(List<String> specification) {
            this.specification = specification;
        }

        public String getReturnType() {
            return returnType;
        }

        public void setReturnType(String returnType) {
            this.returnType = returnType;
        }

        public String getChangeSku() {
            return changeSku;
        }

        public void setChangeSku(String changeSku) {
            this.changeSku = changeSku;
        }

        public List<String> getReturnsSpecification() {
            return returnsSpecification;
        }

        public void setReturnsSpecification(List<String> returnsSpecification) {
            this.returnsSpecification = returnsSpecification;
        }

        public void setAvailableStock(int availableStock) {
            this.availableStock = availableStock;
        }

        public ReturnReason getReasonObj() {
            return reasonObj;
        }

        /**
         * Replaces the whole reason object, and passing null sets it back to none given.
         */
        public void setReasonObj(ReturnReason reasonObj) {
            this.reasonObj = reasonObj;
        }
    }

    /**
     * 退货原因: cause, description and the local photo paths; urls holds the uploaded photos.
     */
    public static class ReturnReason implements Serializable {

        private String cause;
        /**
         * paths and urls are separate lists, and nothing here links a local path to its uploaded
         * url.
         */
        private String des;
        /**
         * Typed as ArrayList rather than List, so the setters accept only ArrayList instances.
         */
        private ArrayList<String> paths;
        private ArrayList<String> urls;

        public String getCause() {
            return cause;
        }

        public void setCause(String cause) {
            this.cause = cause;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public ArrayList<String> getPaths() {
            return paths;
        }

        public void setPaths(ArrayList<String> paths) {
            this.paths = paths;
        }

        public ArrayList<String> getUrls() {
            return urls;
        }

        public void setUrls(ArrayList<String> urls) {
            this.urls = urls;
        }
    }
}
