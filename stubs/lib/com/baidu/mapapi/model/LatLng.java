// Stand-in for Baidu map's coordinate pair.
package com.baidu.mapapi.model;

/**
 * A point: latitude and longitude in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
