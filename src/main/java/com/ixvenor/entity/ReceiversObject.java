/*
 * Wraps the receiver-address answer that Gson fills under the key "receivers"; the wrapper has
 * only a getter, so the list comes from deserialization and is null when the key is absent. Each
 * Receiver is one address that callers can edit through its setters.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址列表
 */
public class ReceiversObject {

    private List<Receiver> receivers;

    public List<Receiver> getReceivers() {
        return receivers;
    }

    /**
     * 收货地址。新地址的 id 与 areaId 为 -1（未选地区）。
     */
    public static class Receiver implements Serializable {

        /**
         * Gson builds Receiver through its no-argument constructor, so these -1 initializers
         * survive when the JSON omits id or areaId; with no setId, a locally created Receiver
         * keeps id -1.
         */
        private int id = -1;
        private String consignee;
        private String phone;
        private int areaId = -1;
        private String areaName;
        /**
         * provinceName and cityName have getters only, so they come from the server; areaId and
         * areaName are the area fields editable locally.
         */
        private String provinceName;
        private String cityName;
        private String address;
        /** 1 为默认地址 */
        private int isDefault;

        public int getId() {
            return id;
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

        public int getAreaId() {
            return areaId;
        }

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * A newly created Receiver reads 0 here, so it counts as the default only once the server
         * returns 1.
         */
        public int getIsDefault() {
            return isDefault;
        }
    }
}
