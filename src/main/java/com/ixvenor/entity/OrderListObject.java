/*
 * Holds one page of orders: data holds the orders, and total is a count from the source that need
 * not equal the size of data. Each Order carries its sn and type, and its status as both a name
 * and a number. It also holds the amount and the amount still to pay, the item count, and the
 * creation date as a string. The payable window comes as two longs, followed by an image, cod and
 * tip.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表
 */
public class OrderListObject {

    private List<Order> data;
    private int total;

    public List<Order> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public static class Order implements Serializable {

        private String sn;
        private String orderType;
        private String orderStatusName;
        private int orderStatusNumber;
        private float amount;
        private float needPayment;
        private int orderQuantity;
        private String createDate;
        /**
         * The payable window is two raw longs, while createDate is a string; no conversion between
         * them happens here.
         */
        private long couldPayTimeBegin;
        private long couldPayTimeEnd;
        private String img;
        private String cod;
        private String tip;

        public String getSn() {
            return sn;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getOrderStatusName() {
            return orderStatusName;
        }

        public int getOrderStatusNumber() {
            return orderStatusNumber;
        }

        public float getAmount() {
            return amount;
        }

        public float getNeedPayment() {
            return needPayment;
        }

        public int getOrderQuantity() {
            return orderQuantity;
        }

        public String getCreateDate() {
            return createDate;
        }

        public long getCouldPayTimeBegin() {
            return couldPayTimeBegin;
        }

        public long getCouldPayTimeEnd() {
            return couldPayTimeEnd;
        }

        public String getImg() {
            return img;
        }

        public String getCod() {
            return cod;
        }

        public String getTip() {
            return tip;
        }
    }
}
