/*
 * Changes the signed-in user's mobile number using an SMS code. The send control checks the
 * number's format, asks the server to send a code, and then runs a 60-second countdown during
 * which it cannot be clicked. Save is enabled only when both the phone and code fields are
 * non-empty. updateMobile posts the code and number, and on success stores the new number as
 * username and mobile, blanks the token and userId, and opens the login screen. The countdown is
 * kept in a field so onDestroy can cancel it.
 */
package com.ixvenor.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.UserObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.user.LoginActivity;
import com.ixvenor.utils.CheckUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity {

    private EditText phone, code;
    private TextView send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
    }

    @Override
    protected void initViews() {
        super.initViews();

        bar = (ActionBar) findViewById(R.id.modify_ph_action_bar);
        phone = (EditText) findViewById(R.id.modify_ph_phone);
        code = (EditText) findViewById(R.id.modify_ph_code);
        send = (TextView) findViewById(R.id.modify_ph_send);
    }

    @Override
    protected void initData() {
        super.initData();

        // Save starts disabled, and the watcher enables it once both fields have text.
        bar.setSave();
        bar.setSaveEnabled(false);
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        bar.setOnSaveClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMobile();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pStr = phone.getText().toString();
                // Empty input or a number that fails CheckUtil.isPhone only shows a toast, and no
                // code request is sent.
                if (!TextUtil.isString(pStr) || !CheckUtil.isPhone(pStr)) {
                    MyToast.sendToast(ModifyPhoneActivity.this, getString(R.string.point_phone));
                    return;
                }
                sendCode(pStr);
            }
        });

        phone.addTextChangedListener(watcher);
        code.addTextChangedListener(watcher);
    }

    private void updateMobile() {
        // This is final because the success callback uses it to update the stored user.
        final String pStr = phone.getText().toString();
        String cStr = code.getText().toString();
        JSONObject params = new JSONObject();
        try {
            params.put("captcha", cStr);
            params.put("mobile", pStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.updateMobile, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    // The new number becomes both username and mobile. The token and userId are
                    // blanked before the user is stored and the login screen opens.
                    UserObject user = MyApplication.getStoredUser();
                    user.setUsername(pStr);
                    user.setMobile(pStr);
                    user.setToken("");
                    user.setUserId("");
                    MyApplication.setUser(user);
                    StartUtil start = new StartUtil(ModifyPhoneActivity.this);
                    start.startForActivity(LoginActivity.class);
                }
            }
        });
    }


    // The code countdown, cancelled when the screen is destroyed.
    private CountDownTimer timer;

    private void sendCode(String phone) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.send_authCode, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    MyToast.sendToast(ModifyPhoneActivity.this, getString(R.string.point_code));
                    // Counts down 60 seconds in 1-second ticks. millisUntilFinished / 1000
                    // truncates, so 59400 ms shows "59".
                    timer = new CountDownTimer(1000 * 60, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // CountDownTimer calls onTick right after start, so the send control
                            // is disabled as soon as the countdown begins.
                            send.setEnabled(false);
                            send.setText(String.format(getString(R.string.retrieve_countdown), String.valueOf(millisUntilFinished / 1000)));
                        }

                        @Override
                        public void onFinish() {
                            // At the end the control is enabled again and shows its normal send
                            // text.
                            send.setEnabled(true);
                            send.setText(getString(R.string.retrieve_send));
                        }
                    };
                    // Each successful send replaces the timer field. While a countdown runs, the
                    // disabled control prevents a second one from starting.
                    timer.start();
                }
            }
        });
    }

    /**
     * Shared by both fields. Any edit re-checks both, so save is enabled only when each has text.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String pStr = phone.getText().toString();
            String cStr = code.getText().toString();

            if (TextUtil.isString(pStr) && TextUtil.isString(cStr)) {
                bar.setSaveEnabled(true);
            } else {
                bar.setSaveEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from changing the send control after the screen is
        // destroyed. It is null if no code was ever sent.
        if (timer != null) timer.cancel();
    }
}
