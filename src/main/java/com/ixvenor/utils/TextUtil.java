/*
 * Stateless static helpers for text checks, prices, times, colours, view sizes and goods links.
 * Every price string goes through getFloatStr, so prices always show two decimals. getTime(long),
 * getTimes and getTimeRange all format through getTime(long, String) with Locale.CHINA patterns in
 * the device time zone. setImageViewParams sizes views against the screen width through setSize,
 * and getGoodsUrl builds the link shape that CaptureActivity parses back into a goods id.
 */
package com.ixvenor.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;

import com.ixvenor.ckc.R;
import com.ixvenor.entity.OrderListObject;
import com.ixvenor.http.HttpPath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文字、时间、价格与尺寸的小工具
 */
public class TextUtil {

    /**
     * Long arithmetic keeps 30 * DAY, about 2.6 billion ms, from overflowing an int.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * False for null and "".
     */
    public static boolean isString(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * 价格文字, e.g. 199 gives "¥199.00".
     */
    public static String getPrice(Context context, float price) {
        // Rounds half up to cents, e.g. 9.999 gives "¥10.00".
        return "¥" + getFloatStr(price);
    }

    /**
     * 划线价 (the market price, struck through).
     */
    public static CharSequence getStrikeString(Context context, float price) {
        SpannableString str = new SpannableString(getPrice(context, price));
        // The strike covers the whole string, the ¥ sign included.
        str.setSpan(new StrikethroughSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    public static CharSequence getUnderLineString(String text) {
        SpannableString str = new SpannableString(text);
        str.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * The text is a label already formatted with R.string.arrow_up or arrow_down; the arrow part
     * (what the format adds around the label) is drawn smaller.
     */
    public static CharSequence getArrow(Context context, String text) {
        // Formatting each arrow resource with an empty label leaves only the fixed part that the
        // format adds around the label.
        SpannableString str = new SpannableString(text);
        int[] ids = {R.string.arrow_up, R.string.arrow_down};
        for (int id : ids) {
            String arrow = String.format(context.getString(id), "");
            // An empty arrow would match every text, and one longer than the text cannot be part
            // of it, so both are skipped.
            if (arrow.length() == 0 || arrow.length() > text.length()) {
                continue;
            }
            // The end is checked before the start, and the first resource that matches ends the
            // loop, so at most one span is set.
            if (text.endsWith(arrow)) {
                str.setSpan(new RelativeSizeSpan(0.6f), text.length() - arrow.length(), text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            if (text.startsWith(arrow)) {
                str.setSpan(new RelativeSizeSpan(0.6f), 0, arrow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }
        return str;
    }

    /**
     * 正方形 size × size.
     */
    public static void setImageViewParams(int size, View view) {
        setSize(view, size, size);
    }

    /**
     * Width of the screen, height scaled to keep w:h (screen 1080, 540×300 gives 1080×600).
     * A width of 0 keeps the height as given; a height of 0 (size unknown, e.g. (0,0)) gives a
     * square as wide as the screen.
     */
    public static void setImageViewParams(int w, int h, View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        float zoom = w == 0 ? 1 : (float) width / w;
        // The cast truncates: on a 1080 screen, 1000×333 gives a zoom of 1.08 and a height of 359
        // (from 359.64).
        int height = h == 0 ? width : (int) (h * zoom);
        setSize(view, width, height);
    }

    /**
     * Changes the view's own LayoutParams, so the parent's kind of params is kept.
     */
    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view not yet added to a parent has no params, so plain ViewGroup params are made.
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        // Setting the params again makes the view request a new layout; changing the fields alone
        // would not.
        view.setLayoutParams(params);
    }

    /**
     * 日期时间, "yyyy-MM-dd HH:mm".
     */
    public static String getTime(long time) {
        return getTime(time, "yyyy-MM-dd HH:mm");
    }

    public static String getTime(long time, String pattern) {
        // A new formatter per call means threads share no SimpleDateFormat state.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 订单时间 for the service chat's order card: a "yyyy-MM-dd HH:mm:ss" date is shown as
     * getTime(long) shows dates; any other text is kept.
     */
    public static String getTimes(String date) {
        try {
            // parse reads from the start and ignores trailing text; the seconds are dropped in the
            // output.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
            return getTime(d.getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * 多久以前: 刚刚, N分钟前, N小时前, N天前 (under 30 days), else the date.
     */
    public static String getTimeRange(Context context, long time) {
        // A time in the future gives a negative range and so "刚刚".
        long range = System.currentTimeMillis() - time;
        if (range < MINUTE) {
            return "刚刚";
        }
        if (range < HOUR) {
            // Integer division rounds down, e.g. 119 seconds gives "1分钟前".
            return range / MINUTE + "分钟前";
        }
        if (range < DAY) {
            return range / HOUR + "小时前";
        }
        if (range < 30 * DAY) {
            return range / DAY + "天前";
        }
        return getTime(time, "yyyy-MM-dd");
    }

    /**
     * 倒计时, "HH:mm:ss", with "N天 " in front when a day or more is left.
     */
    public static String formatTime(Context context, long millis) {
        // E.g. 90061000 ms is 1 day and 3661000 ms, giving hour 1, minute 1, second 1 and "1天
        // 01:01:01"; parts under a second are dropped.
        long day = millis / DAY;
        long hour = millis % DAY / HOUR;
        long minute = millis % HOUR / MINUTE;
        long second = millis % MINUTE / 1000;
        String str = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        if (day > 0) {
            str = day + "天 " + str;
        }
        return str;
    }

    /**
     * Two decimals, e.g. 199 gives "199.00".
     */
    public static String getFloatStr(float f) {
        // Locale.CHINA keeps "." as the decimal mark whatever the device locale.
        return String.format(Locale.CHINA, "%.2f", f);
    }

    /**
     * Server colour text ("#FF0000") to a colour; black when it is missing or not a colour.
     */
    public static int getColor(String color) {
        if (!isString(color)) {
            return Color.BLACK;
        }
        try {
            // parseColor accepts "#RRGGBB", "#AARRGGBB" and some colour names, and throws
            // IllegalArgumentException for anything else.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no network, which counts as not wifi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Position as a percentage (0..100) of the layer size; bbs TagLayout.showTags reads it back so.
     */
    public static float getLocation(int margin, int size) {
        // E.g. margin 50 in size 200 gives 25.0; a size of 0 gives Infinity, or NaN when the
        // margin is 0 too.
        return margin * 100f / size;
    }

    /**
     * 订单详情标题: the order's status name.
     */
    public static String getOrderTitle(Context context, OrderListObject.Order order) {
        return order.getOrderStatusName();
    }

    /**
     * 商品链接 ".../goods/content/<id>.html" (ckc/BaseActivity opens such a link found on the
     * clipboard). The image is not part of the link.
     */
    public static String getGoodsUrl(String imageUrl, String goodsId) {
        // The id is inserted as given, e.g. "123" gives HOST + "/goods/content/123.html".
        return HttpPath.HOST + "/goods/content/" + goodsId + ".html";
    }
}
