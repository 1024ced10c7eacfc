// Stand-in for Umeng share and third-party sign-in: WeChat and QQ count as installed, and a
// sign-in answers on the main thread with this device's user id on that platform (made once per
// platform, kept while the app runs). Nothing is shared.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Share and sign-in entry point of a device with WeChat and QQ.
 */
public class UMShareAPI {

    private static UMShareAPI instance;
    /** This device's user id on each platform signed in with. */
    private final Map<SHARE_MEDIA, String> openIds = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // This always gives true, for any platform, where Umeng checks whether that platform's
        // client is installed.
        return true;
    }

    /**
     * Signs in with the platform: the listener gets its "openid" for this device.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (!openIds.containsKey(platform))
            openIds.put(platform, UUID.randomUUID().toString().replace("-", ""));
        Map<String, String> data = new HashMap<>();
        data.put("openid", openIds.get(platform));
        complete(platform, listener, data);
    }

    /**
     * Ends the sign-in; the device keeps its user id on the platform.
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) complete(platform, listener, new HashMap<String, String>());
    }

    private void complete(final SHARE_MEDIA platform, final UMAuthListener listener, final Map<String, String> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 0, data);
            }
        });
    }

    /**
     * This does nothing, where Umeng passes the platform screen's result on to the waiting
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
