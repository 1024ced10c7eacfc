// Stand-in for Baidu location's fix. The device has no fix of its own; a test builds one with
// the setters and hands it to LocationClient.deliver.
package com.baidu.location;

/**
 * A location fix: province, city and coordinates.
 */
public class BDLocation {

    private String province;
    private String city;
    private double latitude;
    private double longitude;

    public BDLocation() {
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
