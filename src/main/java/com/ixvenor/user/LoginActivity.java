/*
 * Signs a user in, either with an account and password or through WeChat or QQ authorization, and
 * then sends them on. initViews binds the widgets, so it must run before initData prefills them
 * from the stored user and reads the LOGIN_BACK flag. initEventListeners wires the buttons, and
 * the launched screens report back through onActivityResult by request code. Both login paths post
 * the device id and the cart's product ids and quantities to the server, turn the reply into a
 * UserObject, store it with MyApplication.setUser and call gotoMain. gotoMain either returns a
 * result to a waiting caller or opens MainActivity for a "normal" user.
 */
package com.ixvenor.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MainActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.RepairActivity;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.UserObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText user_account,user_password;
    private TextView login_confirm,lose_password,user_create;
    private LinearLayout login_quick,login_wx,login_qq,repair;

    /**
     * Starts as the stored user from initData and is replaced by the server's reply after a login;
     * gotoMain reads its user type, so it must be set before any path reaches gotoMain.
     */
    private UserObject user;
    /**
     * True when the caller asked for a result through the LOGIN_BACK extra, which defaults to
     * false when absent; gotoMain then hands a result back instead of opening the main screen.
     */
    private boolean login_back=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks these widgets up by id.
        setContentView(R.layout.activity_login);
    }
    @Override protected void initViews() {
        super.initViews();
        // bar is declared in the base class; the back handler in initEventListeners uses it, so it
        // has to be assigned here first.
        bar=(ActionBar) findViewById(R.id.login_title);
        user_account=(EditText) findViewById(R.id.login_name);
        user_password=(EditText) findViewById(R.id.login_password);
        login_confirm=(TextView) findViewById(R.id.login_confirm);
        lose_password=(TextView) findViewById(R.id.login_lose_password);
        login_quick=(LinearLayout) findViewById(R.id.login_quick);
        user_create=(TextView) findViewById(R.id.login_create_user);
        login_wx=(LinearLayout) findViewById(R.id.login_weixin);
        login_qq=(LinearLayout) findViewById(R.id.login_qq);
        repair=(LinearLayout) findViewById(R.id.login_repair);
    }
    @Override protected void initData() {
        super.initData();
        user=MyApplication.getStoredUser();
        login_back=getIntent().getBooleanExtra(Constant.LOGIN_BACK,false);
        // The mobile number wins; the username is used only when no mobile is stored, and if
        // neither is stored the field keeps its current text.
        if(TextUtil.isString(user.getMobile())){
            user_account.setText(user.getMobile());
        }else
        if(TextUtil.isString(user.getUsername())){
            user_account.setText(user.getUsername());
        }
        // A stored password is refilled, so tapping confirm right away sends it again through
        // login().
        if(TextUtil.isString(user.getPassword())){
            user_password.setText(user.getPassword());
        }
    }
    @Override protected void initEventListeners() {
        super.initEventListeners();
        bar.setOnBackClick(new View.OnClickListener() { @Override public void onClick(View view) {
            // Passing 0 rather than RESULT_OK tells a waiting caller that no login finished, since
            // RESULT_CANCELED is 0.
            gotoMain(0);
        }});

        lose_password.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            StartUtil start = new StartUtil(LoginActivity.this);
            // onActivityResult sends RETRIEVE to its else branch, which reruns initData so the
            // fields show whatever is now stored.
            start.setRequest(CkRequest.RETRIEVE);
            start.startForActivity(RetrieveActivity.class);
        }});

        user_create.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            StartUtil start = new StartUtil(LoginActivity.this);
            start.setRequest(CkRequest.REGISTER);
            // A RESULT_OK for REGISTER skips this form and goes straight to gotoMain.
            start.startForActivity(RegisterActivity.class);
        }});

        login_confirm.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            login();
        }});

        login_quick.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            StartUtil start=new StartUtil(LoginActivity.this);
            start.setRequest(CkRequest.QUICK);
            // QUICK is handled like REGISTER in onActivityResult: on RESULT_OK the stored user is
            // reloaded and gotoMain runs.
            start.startForActivity(LoginQuickActivity.class);
        }});

        login_wx.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // Authorization is tried only when the WeChat app is installed; otherwise a toast
            // explains and nothing else happens.
            if(MyApplication.umApi.isInstall(LoginActivity.this,SHARE_MEDIA.WEIXIN)){
                MyApplication.umApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override public void onStart(SHARE_MEDIA share_media) { }

                    @Override public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // Only the openid from the provider's map is forwarded; the plugin id
                        // string tells the server which provider it came from.
                        thirdLogin("weixinLoginPlugin",map.get("openid"));
                    }

                    @Override public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        MyToast.sendToast(LoginActivity.this, getString(R.string.point_login));
                    }
                    // Cancelling does nothing and leaves the user on this screen.
                    @Override public void onCancel(SHARE_MEDIA share_media, int i) { }
                });
            }else{
                MyToast.sendToast(LoginActivity.this,getString(R.string.er_login_wx));
            }
        }});

        login_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MyApplication.umApi.isInstall(LoginActivity.this,SHARE_MEDIA.QQ)){
                    MyApplication.umApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                            // Same flow as WeChat, but with the QQ plugin id.
                            thirdLogin("qqLoginPlugin",map.get("openid"));
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            MyToast.sendToast(LoginActivity.this, getString(R.string.point_login));
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                        }
                    });
                }else{
                    MyToast.sendToast(LoginActivity.this,getString(R.string.er_login_qq));
                }
            }
        });

        repair.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                StartUtil start=new StartUtil(LoginActivity.this);
                // Unlike the other launches, no request code is set here.
                start.startForActivity(RepairActivity.class);
            }
        });
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to umApi first, whatever its code, so the OAuth flows started above
        // can finish.
        MyApplication.umApi.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            // REGISTER also covers ThirdBindOrRegisterActivity, which thirdLogin launches with the
            // same code.
            if(requestCode==CkRequest.REGISTER||requestCode==CkRequest.QUICK){
                user=MyApplication.getStoredUser();
                gotoMain();
            }else {
                initData();
            }
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back behaves like the action bar's back, and returning true consumes the event
        // so the default back handling does not also run.
        if(keyCode== KeyEvent.KEYCODE_BACK) {
            gotoMain(0);
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setLoginBack(int resultCode){
        StartUtil start=new StartUtil(this);
        start.setResult(resultCode);
    }

    private void gotoMain(){
        gotoMain(RESULT_OK);
    }

    private void gotoMain(int resultCode){
        // login_back takes priority, so a caller waiting for a result gets it whatever the user
        // type is.
        if(login_back){
            setLoginBack(resultCode);
        }else
        if(user.getUsertype().equals("normal")){
            StartUtil start = new StartUtil(this);
            start.setFlags();
            start.startForActivity(MainActivity.class);
            finish();
        }else{
            user.setUserId("");
            user.setToken("");
            MyApplication.umApi.deleteOauth(this,SHARE_MEDIA.WEIXIN,null);
            MyApplication.setUser(user);
            MyToast.sendToast(this,getString(R.string.er_login_type));
        }
    }

    private void thirdLogin(final String pluginId, final String openId){
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // put before it.
        JSONObject params = new JSONObject();
        try{
            params.put("pluginId", pluginId);
            params.put("openId",openId);
            params.put("deviceId", MyApplication.DEVICE_ID);
            params.put("appType", "android");
            // captcha is always sent empty, and the current cart's product ids and quantities from
            // CartUtil go along with the login.
            params.put("captcha", "");
            Map<String, String> map=CartUtil.getInstance().getParamsMap();
            params.put("productIds",map.get("productIds"));
            params.put("quantities",map.get("quantities"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.thirdLogin,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response){
                super.onSuccess(response);
                // This runs after super.onSuccess and reads portal from the MyCallback base; a
                // failed reply only shows the server's message.
                if(!portal.isOK()){
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }else {
                    try{
                        // root picks the next step: "bindOrRegister" opens the bind-or-register
                        // screen with the openId and pluginId, and "login" stores the returned
                        // user. A missing or other root does nothing.
                        if(portal.getResultObject().has("root")){
                            String root=portal.getResultObject().getString("root");
                            if(root.equals("bindOrRegister")){
                                StartUtil start=new StartUtil(LoginActivity.this);
                                start.putExtra("openId",openId);
                                start.putExtra("pluginId",pluginId);
                                // Under REGISTER, a RESULT_OK from that screen reloads the stored
                                // user and calls gotoMain.
                                start.setRequest(CkRequest.REGISTER);
                                start.startForActivity(ThirdBindOrRegisterActivity.class);
                            }
                            if(root.equals("login")){
                                Gson gson = new Gson();
                                user=gson.fromJson(portal.getResultObject().toString(), UserObject.class);
                                // The provider reply carries no password, so the stored one is
                                // kept for initData to prefill.
                                user.setPassword(MyApplication.getStoredUser().getPassword());
                                MyApplication.setUser(user);
                                gotoMain();
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void login() {
        final String name = user_account.getText().toString();
        final String pass = user_password.getText().toString();
        // The name is checked first, so an empty account shows the username prompt even if the
        // password is also empty.
        if(TextUtil.isString(name)){
            if(TextUtil.isString(pass)){
                JSONObject params = new JSONObject();
                try{
                    params.put("username", name);
                    // The server receives only the MD5 of the typed text, while pass stays final
                    // so the callback can keep the typed text on the user.
                    params.put("password", HttpUtils.stringToMD5(pass));
                    params.put("appType", "android");
                    params.put("captcha", "");
                    params.put("deviceId", MyApplication.DEVICE_ID);
                    Map<String, String> map=CartUtil.getInstance().getParamsMap();
                    params.put("productIds",map.get("productIds"));
                    params.put("quantities",map.get("quantities"));
                }catch (JSONException e){
                    e.printStackTrace();
                }
                HttpUtils.post(HttpPath.login,params,new MyCallback(this){
                    @Override
                    public void onSuccess(Response<String> response){
                        super.onSuccess(response);
                        if(!portal.isOK()){
                            MyToast.sendToast(getApplicationContext(), portal.getMsg());
                        }else {
                            Gson gson = new Gson();
                            user=gson.fromJson(portal.getResultObject().toString(), UserObject.class);
                            // The typed password is what initData later puts back into the
                            // password field.
                            user.setPassword(pass);
                            MyApplication.setUser(user);
                            gotoMain();
                        }
                    }
                });
            }else{
                MyToast.sendToast(this, getString(R.string.point_password));
            }
        }else{
            MyToast.sendToast(this, getString(R.string.point_username));
        }
    }

}
