/*
 * Handles JPush broadcasts, and only the notification-opened action does anything. If the
 * notification extra is JSON with a "scheme" entry, the query part of that URI goes to msgSearch.
 * That method sends one key=value pair to the msgSearch endpoint and, on success, opens
 * MessageItemActivity with the returned id. In every other opened case MainActivity starts in a
 * new task. Any exception thrown inside onReceive, including from msgSearch's setup, is caught and
 * printed.
 */
package com.ixvenor.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.account.MessageItemActivity;
import com.ixvenor.ckc.MainActivity;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import org.json.JSONObject;

/**
 * 推送接收器
 */

public class JPushReceiver extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for the asynchronous callback in msgSearch, which runs after onReceive has
        // returned.
        this.context = context;
        try {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) { //点击状态栏通知打开应用
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (TextUtil.isString(extra)) {
                    JSONObject eObject = new JSONObject(extra);
                    if (eObject.has("scheme")) {
                        Uri scheme = Uri.parse(eObject.getString("scheme"));
                        String key = scheme.getQuery();
                        msgSearch(key);
                        return;
                    }
                }

                StartUtil start = new StartUtil(context);
                start.setFlags();
                // A receiver has no activity stack, so NEW_TASK is needed to start an activity
                // from it.
                start.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                start.startActivity(MainActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取对应文字消息详情Id
     *
     * @param key
     */
    private void msgSearch(String key) {
        HttpParams params = new HttpParams();
        // Only the first pair is used. "id=42" sends id=42, and "a=b&c=d" splits into a, b&c and
        // d, so it sends a="b&c". A query without "=" sends no parameters.
        String[] q = key.split("=");
        if (q.length >= 2) {
            params.put(q[0], q[1]);
        }

        HttpUtils.get(HttpPath.msgSearch, params, new MyCallback(context) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The inherited portal is read only after the base handler has run. A failure
                // shows its message as a toast.
                if (!portal.isOK()) {
                    MyToast.sendToast(JPushReceiver.this.context, portal.getMsg());
                } else {
                    try {
                        // A missing or non-integer id throws, which is caught and printed, and no
                        // screen opens.
                        int id = portal.getResultObject().getInt("id");

                        StartUtil start = new StartUtil(JPushReceiver.this.context);
                        start.putExtra("id", id);
                        start.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        start.startActivity(MessageItemActivity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
