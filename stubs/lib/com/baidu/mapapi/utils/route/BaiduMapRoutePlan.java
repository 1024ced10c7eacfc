// Stand-in for Baidu map's route launcher on a device without the map app: opening a route
// throws the not-installed exception.
package com.baidu.mapapi.utils.route;

import android.content.Context;

import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

/**
 * Opens routes in the map app, which is not installed here.
 */
public class BaiduMapRoutePlan {

    public static void setSupportWebRoute(boolean support) {
    }

    public static void openBaiduMapWalkingRoute(RouteParaOption para, Context context) {
        throw new BaiduMapAppNotSupportNaviException("the map app is not installed");
    }

    public static void finish(Context context) {
    }
}
