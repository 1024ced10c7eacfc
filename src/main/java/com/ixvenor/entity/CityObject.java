/*
 * Read-only city record with province and city names plus their codes, all as strings.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 城市
 */
public class CityObject implements Serializable {

    private String province;
    private String provinceCode;
    private String city;
    private String cityCode;

    public String getProvince() {
        return province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
