/*
 * Fetches the system info once at launch. Every outcome ends in gotoMain, which opens MainActivity
 * with a flag saying whether the fetch failed and then closes this screen.
 */
package com.ixvenor.ckc;

import android.os.Bundle;

import com.ixvenor.constant.Constant;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.lzy.okgo.model.Response;

/**
 * 启动页: loads the system info, stores it as MainFragment does, then opens MainActivity. When
 * the load fails MainActivity opens with isErr, and its home tab offers a retry.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemInit();
    }

    private void systemInit() {
        HttpUtils.get(HttpPath.systemInit, new MyCallback(this, false) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // portal is read only after super.onSuccess has run; a null portal, or one that is
                // not OK, is treated as a failure.
                if (portal != null && portal.isOK()) {
                    // Stored first and then reloaded, so MyApplication.systemInit is current
                    // before MainActivity builds its tabs from it.
                    MyApplication.shared.edit().putString(Constant.SYSTEM, portal.getResultObject().toString()).apply();
                    MyApplication.setSystemInit();
                    gotoMain(false);
                } else {
                    gotoMain(true);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                gotoMain(true);
            }
        });
    }

    private void gotoMain(boolean isErr) {
        StartUtil start = new StartUtil(this);
        start.putExtra("isErr", isErr);
        start.startActivity(MainActivity.class);
        // Finishing keeps this screen off the back stack, so going back from MainActivity does not
        // land here.
        finish();
    }
}
