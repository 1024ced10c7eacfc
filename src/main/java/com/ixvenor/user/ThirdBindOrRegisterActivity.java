/*
 * Links a third-party login identity to a phone number. openId and pluginId arrive as intent
 * extras, and the user requests an SMS code and then submits the phone and code. The post also
 * carries the device id and the fixed app type "android". The user object the server returns
 * replaces the stored one but keeps the old stored password. Sending a code locks the send button
 * for a sixty-second countdown, which onDestroy cancels.
 */
package com.ixvenor.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.UserObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.utils.CheckUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBindOrRegisterActivity extends BaseActivity {

    private String openId;
    private String pluginId;
    private EditText phone;
    private TextView send;
    private EditText code;
    private TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_bind_or_register);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // bar is assigned here to this layout's ActionBar view.
        bar=(ActionBar)findViewById(R.id.third_bind_or_register_action_bar);
        phone=(EditText)findViewById(R.id.third_bind_or_register_phone);
        send=(TextView) findViewById(R.id.third_bind_or_register_send);
        code=(EditText)findViewById(R.id.third_bind_or_register_code);
        submit=(TextView)findViewById(R.id.third_bind_or_register_submit);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both extras are read once. getStringExtra yields null when the caller omitted one, and
        // org.json's put with a null value then leaves that key out of the request.
        openId=getIntent().getStringExtra("openId");
        pluginId=getIntent().getStringExtra("pluginId");
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        send.setOnClickListener(new MyOnClickListener() {
            @Override
            public void ndClick(View view) {
                String pStr=phone.getText().toString();
                // Only a non-empty phone that passes CheckUtil.isPhone triggers a code request.
                if (TextUtil.isString(pStr)&& CheckUtil.isPhone(pStr)) {
                    sendCode(pStr);
                }else {
                    MyToast.sendToast(ThirdBindOrRegisterActivity.this,getString(R.string.point_phone));
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pStr =phone.getText().toString();
                String cStr =code.getText().toString();
                // The phone is checked before the code, so with both empty only the phone toast
                // appears. This handler checks only that each field is non-empty, not its format.
                if (TextUtil.isString(pStr)) {
                    if (TextUtil.isString(cStr)) {
                        thirdBindOrRegister(pStr,cStr);
                    }else {
                        MyToast.sendToast(ThirdBindOrRegisterActivity.this,getString(R.string.retrieve_code));
                    }
                }else {
                    MyToast.sendToast(ThirdBindOrRegisterActivity.this,getString(R.string.point_phone));
                }

            }
        });
    }

    private void thirdBindOrRegister( final String pStr, String cStr) {
        JSONObject params=new JSONObject();
        try {
            params.put("pluginId",pluginId);
            params.put("openId",openId);
            // The device id and platform are sent alongside the third-party ids and the SMS code.
            params.put("deviceId",MyApplication.DEVICE_ID);
            params.put("appType","android");
            params.put("captcha",cStr);
            params.put("mobile",pStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.thirdBindOrRegister,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {
                    Gson gson=new Gson();
                    // The result is parsed into a new UserObject, so any field the server omits
                    // stays unset, apart from the mobile and password filled in next.
                    UserObject user=gson.fromJson(portal.getResultObject().toString(),UserObject.class);
                    user.setMobile(pStr);
                    // The password is copied from the previously stored user before setUser
                    // replaces it.
                    user.setPassword(MyApplication.getStoredUser().getPassword());
                    MyApplication.setUser(user);
                    StartUtil util=new StartUtil(ThirdBindOrRegisterActivity.this);
                    util.setResult();
                }
            }
        });
    }

    //验证码倒计时，页面销毁时取消
    private CountDownTimer timer;
    //获取发送验证码
    private void sendCode(String pStr) {
        HttpParams params=new HttpParams();
        params.put("mobile",pStr);
        // The phone goes as a query parameter on a GET to HttpPath.sendCode.
        HttpUtils.get(HttpPath.sendCode,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {
                    MyToast.sendToast(ThirdBindOrRegisterActivity.this,getString(R.string.point_code));
                    // 60000 ms in total with 1000 ms steps; l/1000 truncates, so 30500 ms left
                    // shows as 30. send is disabled on each tick and re-enabled in onFinish.
                    timer=new CountDownTimer(60000,1000) {
                        @Override
                        public void onTick(long l) {
                            send.setEnabled(false);
                            send.setText(String.format(getString(R.string.retrieve_countdown),String.valueOf(l/1000)));
                        }

                        @Override
                        public void onFinish() {
                            send.setEnabled(true);
                            send.setText(getString(R.string.retrieve_send));
                        }
                    };
                    // The countdown starts only after a successful response, so a failed request
                    // leaves send clickable.
                    timer.start();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so its callbacks stop touching send. timer is null when no
        // code was ever sent successfully.
        if (timer!=null) timer.cancel();
    }
}
