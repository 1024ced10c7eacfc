// Stand-in for the JPush SDK: only the constants the app's receiver reads; no push service.
package cn.jpush.android.api;

/**
 * Push intent action and extra names.
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
