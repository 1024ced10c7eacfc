/*
 * Shows whether the account is bound to QQ and to WEIXIN and lets the user bind or unbind each
 * one. thirdCheck loads two flags on start. Every OK response from check, bind or unbind goes
 * through setView, which stores the flags and sets both labels, so the tap handlers act on the
 * last state the server sent. Tapping an unbound row starts the OAuth flow of the Umeng API when
 * the app is installed, then binds with the returned openid. Tapping a bound row asks for
 * confirmation, then unbinds on the server and clears the local OAuth grant. onActivityResult
 * passes results on to umApi so the OAuth flow can receive them.
 */
package com.ixvenor.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.widget.MyAlert;
import com.ixvenor.widget.MyToast;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAccountActivity extends BaseActivity {
    /**
     * Bound state from the server. Both are false until thirdCheck answers, so a tap before then
     * takes the bind path.
     */
    private boolean qqFlg = false, wxFlg = false;
    private LinearLayout qq, wx;
    private TextView qq_state, wx_state;
    /**
     * Plugin ids are sent as pluginId; thirdUnBind also maps them back to a platform.
     */
    private String wxPlugin = "weixinLoginPlugin";
    private String qqPlugin = "qqLoginPlugin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_account);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.third_account_action_bar);
        qq = (LinearLayout) findViewById(R.id.third_account_qq);
        qq_state = (TextView) findViewById(R.id.third_account_qq_state);
        wx = (LinearLayout) findViewById(R.id.third_account_wx);
        wx_state = (TextView) findViewById(R.id.third_account_wx_state);
    }

    @Override
    protected void initData() {
        super.initData();
        thirdCheck();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag decides the action: a bound account asks to unbind, an unbound one
                // starts OAuth.
                if (wxFlg) unBindAlert(wxPlugin);
                else {
                    // If the WEIXIN app is not installed, only a toast is shown and no OAuth runs.
                    if (MyApplication.umApi.isInstall(ThirdAccountActivity.this, SHARE_MEDIA.WEIXIN))
                        MyApplication.umApi.doOauthVerify(ThirdAccountActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                // Only the "openid" from the OAuth result map is sent. Errors and
                                // cancels are ignored, so the screen stays as it was.
                                thirdBind(wxPlugin, map.get("openid"));
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {

                            }
                        });
                    else MyToast.sendToast(ThirdAccountActivity.this, getString(R.string.er_login_wx));
                }
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qqFlg) unBindAlert(qqPlugin);
                else {
                    if (MyApplication.umApi.isInstall(ThirdAccountActivity.this, SHARE_MEDIA.QQ))
                        MyApplication.umApi.doOauthVerify(ThirdAccountActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                // Same flow as the WEIXIN branch, with qqPlugin as the id.
                                thirdBind(qqPlugin, map.get("openid"));
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {

                            }
                        });
                    else MyToast.sendToast(ThirdAccountActivity.this, getString(R.string.er_login_qq));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result on to umApi so the OAuth started by doOauthVerify can deliver
        // its result to the listeners above.
        MyApplication.umApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Confirmation dialog: the left button gets no listener, and the right one calls thirdUnBind
     * with the same plugin id.
     */
    private void unBindAlert(final String plugin) {
        MyAlert.Builder builder = new MyAlert.Builder(this);
        builder.setLeft(null);
        builder.setRight(new AlertClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                thirdUnBind(plugin);
            }
        });
        builder.setMsg(getString(R.string.point_unbind));
        builder.show();
    }

    /**
     * Both flags are read before the labels change. If a key is missing, getBoolean throws, the
     * rest of the try block is skipped and any later flag keeps its old value, but both labels are
     * still set from the current flags. With only "qqFlg": true present, QQ shows bound and WEIXIN
     * keeps its previous state.
     */
    private void setView(JSONObject res) {
        try {
            qqFlg = res.getBoolean("qqFlg");
            wxFlg = res.getBoolean("weixinFlg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (qqFlg) qq_state.setText(getString(R.string.bound));
        else qq_state.setText(getString(R.string.not_bound));
        if (wxFlg) wx_state.setText(getString(R.string.bound));
        else wx_state.setText(getString(R.string.not_bound));
    }

    /**
     * Sends no parameters; the server's answer alone sets the initial labels.
     */
    private void thirdCheck() {
        HttpUtils.get(HttpPath.thirdCheck, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) setView(portal.getResultObject());
                else MyToast.sendToast(getApplicationContext(), portal.getMsg());
            }

        });
    }

    /**
     * oAuth is the openid from the OAuth result. The server response carries the new flags, so the
     * labels update without another check.
     */
    private void thirdBind(String plugin, String oAuth) {
        JSONObject params = new JSONObject();
        try {
            params.put("pluginId", plugin);
            params.put("openId", oAuth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.thirdBind, params, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) setView(portal.getResultObject());
                else MyToast.sendToast(getApplicationContext(), portal.getMsg());
            }

        });
    }

    private void thirdUnBind(final String plugin) {
        JSONObject params = new JSONObject();
        try {
            params.put("pluginId", plugin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.thirdUnBind, params, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    // The platform is picked from the plugin id: qqPlugin gives QQ and any other
                    // id gives WEIXIN. Because the listener is null, the outcome of clearing the
                    // grant is not observed.
                    MyApplication.umApi.deleteOauth(ThirdAccountActivity.this,
                            qqPlugin.equals(plugin) ? SHARE_MEDIA.QQ : SHARE_MEDIA.WEIXIN, null);
                    // The labels take their flags from this response, after the local grant has
                    // been cleared.
                    setView(portal.getResultObject());
                } else MyToast.sendToast(getApplicationContext(), portal.getMsg());
            }

        });
    }
}
