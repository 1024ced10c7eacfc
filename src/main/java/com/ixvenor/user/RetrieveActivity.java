/*
 * Resets an account password through phone verification. The user requests an SMS code, enters it
 * with a new password twice, and the code posts the phone, the SMS code and an MD5 hash of the new
 * password. The same watcher-driven rule as registration gates the confirm button, and on click
 * the two passwords must match. The code request is a GET with a query parameter, and a successful
 * request locks the send button for a sixty-second countdown that onDestroy cancels. On success
 * the stored user's password is replaced and a result is returned through StartUtil.
 */
package com.ixvenor.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.entity.UserObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.CheckUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveActivity extends BaseActivity {

    private TextView cancel;
    private TextView confirm;
    private EditText r_phone;
    private EditText r_code;
    private TextView r_send;//发送验证码
    private EditText r_new;//新密码
    private EditText r_check;//确认密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initEventListeners dereferences all of these views, so they must be found first.
        cancel=(TextView) findViewById(R.id.retrieve_cancel);
        confirm=(TextView) findViewById(R.id.retrieve_confirm);
        r_phone=(EditText)findViewById(R.id.retrieve_phone);
        r_code=(EditText)findViewById(R.id.retrieve_code);
        r_send=(TextView)findViewById(R.id.retrieve_send);
        r_new=(EditText)findViewById(R.id.retrieve_new);
        r_check=(EditText)findViewById(R.id.retrieve_check);

    }

    @Override
    protected void initData() {
        // Nothing is loaded up front; the screen works only from user input.
        super.initData();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        r_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pStr=r_phone.getText().toString();
                // A blank or badly formatted phone is rejected locally with a toast, and no
                // request is made.
                if (TextUtil.isString(pStr)&&CheckUtil.isPhone(pStr)) {
                    sendCode(pStr);
                }else {
                    MyToast.sendToast(RetrieveActivity.this,getString(R.string.point_phone));
                }
            }
        });

        // Any edit to any of the four fields recomputes checkConfirm, which keeps the confirm
        // button's enabled state current.
        r_code.addTextChangedListener(watcher);
        r_phone.addTextChangedListener(watcher);
        r_new.addTextChangedListener(watcher);
        r_check.addTextChangedListener(watcher);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nStr=r_new.getText().toString();
                String aStr=r_check.getText().toString();
                // Equality is checked only on click, because checkConfirm enables the button for
                // any four non-empty fields.
                if (nStr.equals(aStr)){
                    setPassWord();
                }else {
                    MyToast.sendToast(RetrieveActivity.this,getString(R.string.point_check));
                }
            }
        });

    }

    //确保表单填写完整后允许提交
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            confirm.setEnabled(checkConfirm());
        }
    };

    //再次确保表单填写完整
    private boolean checkConfirm(){
        // True only if all four strings are non-empty and the phone passes CheckUtil.isPhone. For
        // example, a correct phone with an empty confirm-password field gives false.
        String pStr=r_phone.getText().toString();
        String cStr=r_code.getText().toString();
        String wStr=r_new.getText().toString();
        String kStr=r_check.getText().toString();
        if (TextUtil.isString(pStr)&&CheckUtil.isPhone(pStr)
                &&TextUtil.isString(cStr)
                &&TextUtil.isString(wStr)
                &&TextUtil.isString(kStr)) {
            return true;
        }else {
            return false;
        }
    }

    //重置密码
    private void setPassWord(){
        final String pStr=r_phone.getText().toString();
        final String nStr=r_new.getText().toString();
        String code=r_code.getText().toString();

        JSONObject params=new JSONObject();
        try {
            params.put("mobile",pStr);
            params.put("captcha",code);
            // Only the hash of the new password is sent; the plain text stays in nStr for the
            // stored user below.
            params.put("password",HttpUtils.stringToMD5(nStr));
            // isSubscribe is always sent as true from this screen.
            params.put("isSubscribe",true);
        } catch (JSONException e) {
            // If a put throws, the trace is printed and the request still goes out with whatever
            // keys were already added.
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.setPassWord,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {
                    // The stored user keeps its other fields. Only the password changes, stored as
                    // the plain text through setUser, before the result is returned.
                    UserObject user=MyApplication.getStoredUser();
                    user.setPassword(nStr);
                    MyApplication.setUser(user);

                    StartUtil util=new StartUtil(RetrieveActivity.this);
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
        // This code request is a GET to HttpPath.sendCode with the phone as a query parameter, not
        // a JSON post.
        HttpUtils.get(HttpPath.sendCode,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {
                    MyToast.sendToast(RetrieveActivity.this,getString(R.string.point_code));
                    // Each tick disables r_send and shows l/1000 whole seconds, so 12800 ms
                    // remaining reads as 12. onFinish restores the label and re-enables the
                    // button.
                    timer=new CountDownTimer(60000,1000) {
                        @Override
                        public void onTick(long l) {
                            r_send.setEnabled(false);
                            r_send.setText(String.format(getString(R.string.retrieve_countdown),String.valueOf(l/1000)));
                        }

                        @Override
                        public void onFinish() {
                            r_send.setEnabled(true);
                            r_send.setText(getString(R.string.retrieve_send));
                        }
                    };
                    timer.start();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches r_send after destruction. timer is null when no
        // code was ever sent successfully.
        if (timer!=null) timer.cancel();
    }
}
