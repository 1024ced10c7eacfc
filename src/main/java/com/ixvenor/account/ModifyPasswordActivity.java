/*
 * Changes the signed-in user's password. Save stays disabled until the old, new and confirm fields
 * are all non-empty. On save, the new value must match the confirmation and must differ from the
 * old one before pwUpdate posts both values, hashed with HttpUtils.stringToMD5. On success, the
 * stored user keeps the new password with its token and userId blanked, and the login screen is
 * opened.
 */
package com.ixvenor.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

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
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText old, npw, check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
    }

    @Override
    protected void initViews() {
        super.initViews();

        bar = (ActionBar) findViewById(R.id.modify_pw_action_bar);
        old = (EditText) findViewById(R.id.modify_pw_old);
        npw = (EditText) findViewById(R.id.modify_pw_new);
        check = (EditText) findViewById(R.id.modify_pw_check);
    }


    @Override
    protected void initData() {
        super.initData();

        // Save starts disabled because all fields are empty. The shared watcher enables it once
        // they are filled.
        bar.setSaveEnabled(false);
        bar.setSave();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        bar.setOnSaveClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oStr = old.getText().toString();
                final String nStr = npw.getText().toString();
                String cStr = check.getText().toString();

                // The mismatch check runs first. With old "a", new "a" and confirm "b", the
                // mismatch message is shown, not the same-as-old message.
                if (!nStr.equals(cStr)) {
                    MyToast.sendToast(ModifyPasswordActivity.this, getString(R.string.point_modify_check));
                    return;
                }
                if (oStr.equals(nStr)) {
                    MyToast.sendToast(ModifyPasswordActivity.this, getString(R.string.point_modify));
                    return;
                }
                // The click returns before any request when either check fails.
                pwUpdate(oStr, nStr);
            }
        });

        old.addTextChangedListener(watcher);
        npw.addTextChangedListener(watcher);
        check.addTextChangedListener(watcher);
    }

    private void pwUpdate(String old, final String nStr) {
        JSONObject params = new JSONObject();
        try {
            // The new password goes under "password" and the current one under "currentPassword",
            // both passed through stringToMD5.
            params.put("password", HttpUtils.stringToMD5(nStr));
            params.put("currentPassword", HttpUtils.stringToMD5(old));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.passwordUpdate, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    // The stored user is updated with the new password and blank token and userId,
                    // then saved before the login screen opens.
                    UserObject user = MyApplication.getStoredUser();
                    user.setPassword(nStr);
                    user.setToken("");
                    user.setUserId("");
                    MyApplication.setUser(user);
                    StartUtil start = new StartUtil(ModifyPasswordActivity.this);
                    start.startForActivity(LoginActivity.class);
                }
            }
        });
    }

    /**
     * One watcher is shared by all three fields. Any edit re-checks all of them, so clearing one
     * field disables save again.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String oStr = old.getText().toString();
            String nStr = npw.getText().toString();
            String cStr = check.getText().toString();

            if (TextUtil.isString(oStr) && TextUtil.isString(nStr) && TextUtil.isString(cStr)) {
                bar.setSaveEnabled(true);
            } else {
                bar.setSaveEnabled(false);
            }
        }
    };
}
