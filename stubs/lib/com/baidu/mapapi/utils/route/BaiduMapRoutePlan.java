// Stand-in for Baidu map's route launcher on a device without the map app: with web routes
// supported, a route opens as a web page (an ACTION_VIEW intent); otherwise it throws the
// not-installed exception.
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

import java.util.Locale;

/**
 * Opens routes in the map app, which is not installed here, or on the map's web site.
 */
public class BaiduMapRoutePlan {

    private static boolean supportWebRoute = false;

    public static void setSupportWebRoute(boolean support) {
        supportWebRoute = support;
    }

    public static void openBaiduMapWalkingRoute(RouteParaOption para, Context context) {
        if (!supportWebRoute) {
            throw new BaiduMapAppNotSupportNaviException("the map app is not installed");
        }
        String url = String.format(Locale.US,
                "http://api.map.baidu.com/direction?origin=latlng:%f,%f&destination=latlng:%f,%f&mode=walking&output=html",
                para.startPoint.latitude, para.startPoint.longitude,
                para.endPoint.latitude, para.endPoint.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Empty here; in Baidu's map SDK, finish releases what its route calls hold on to.
     */
    public static void finish(Context context) {
    }
}
