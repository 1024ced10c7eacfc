/*
 * Shows the installed version and asks the server for the latest one. versionLatest sends the
 * local version code and stores the returned download address in url. It then shows either the
 * update row or the up-to-date label. Tapping the update row hands url to HttpUtils.downLoadAPK.
 */
package com.ixvenor.account;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.widget.MyToast;

import org.json.JSONException;

/**
 * Describe:版本信息界面
 *
 */
public class VersionActivity extends BaseActivity {
    private TextView code, last;
    private LinearLayout update;
    /**
     * Download address from the last successful response; it is null until then.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.version_action_bar);

        code = (TextView) findViewById(R.id.version_code);
        update = (LinearLayout) findViewById(R.id.version_update);
        last = (TextView) findViewById(R.id.version_last);
    }

    @Override
    protected void initData() {
        super.initData();
        // appVersion(2) gives the text shown on screen, and appVersion(3) gives the code that is
        // sent and later parsed as an int.
        code.setText(appVersion(2));
        versionLatest();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtils.downLoadAPK(VersionActivity.this,url);
            }
        });
    }

    /**
     * 获取最新版本
     */
    private void versionLatest() {
        HttpParams params=new HttpParams();
        params.put("versionCode",appVersion(3));
        HttpUtils.get(HttpPath.versionLatest, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {
                    try {
                        // url is assigned before either view is shown, so the update row becomes
                        // visible only once a download address is stored. Example: a local code of
                        // 12 and a server code of 13 show the update row; equal codes show the
                        // latest label.
                        url=portal.getResultObject().getString("appDirectDownloadAddress");
                        int versionCode=portal.getResultObject().getInt("versionCode");
                        // A non-numeric local code makes Integer.valueOf throw
                        // NumberFormatException, which this handler does not catch.
                        int nowCode=Integer.valueOf(appVersion(3));
                        if (nowCode<versionCode){
                            update.setVisibility(View.VISIBLE);
                        }else{
                            last.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
