// Stand-in for Baidu map's exception: the map app is missing or cannot navigate.
package com.baidu.mapapi.navi;

/**
 * Thrown when the map app cannot open the route.
 */
public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
