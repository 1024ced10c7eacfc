/*
 * Shares one loading dialog across callers by counting requests: every showLoading adds one and
 * posts the show to the calling thread's looper, and every dismiss removes one. The dialog is
 * closed and released only when the count falls to zero, and dismissAll sets the count to zero
 * first.
 */
package com.ixvenor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvenor.widget.LoadingAlert;

public class LoadingUtil {

    private static LoadingUtil util;
    private LoadingAlert.Builder loading;
    public boolean isGet = true;
    private int count = 0;

    public static LoadingUtil getInstance() {
        if (util == null) {
            util = new LoadingUtil();
        }
        return util;
    }

    public void showLoading(final Context context) {
        count++;
        Handler handler = new Handler(Looper.myLooper());
        if (loading == null) {
            loading = new LoadingAlert.Builder(context);
        }

        // Posting puts the show in a later message, and the isShowing check means repeated
        // requests show the dialog only once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null && !loading.isShowing()) {
                    loading.show();
                }
            }
        });
    }

    public void setSize(String size) {
        if (loading != null && loading.isShowing()) {
            loading.setSize(size);
        }
    }

    public void dismissAll() {
        count = 0;
        dismiss();
    }

    public void dismiss() {
        // Two showLoading calls followed by one dismiss leave count at 1 with the dialog still
        // open; a second dismiss reaches 0 and closes it.
        count--;
        if (count < 0) {
            count = 0;
        }
        // A dialog not shown yet is dropped too, so its pending show does nothing and the next
        // showLoading builds one on its own screen.
        if (count == 0 && loading != null) {
            if (loading.isShowing())
                loading.dismiss();
            loading = null;
        }
    }

}
