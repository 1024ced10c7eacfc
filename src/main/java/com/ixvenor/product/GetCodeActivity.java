/*
 * Requests an invitation code by SMS for a phone number. Typing restyles the confirm button to
 * show whether the input passes the phone check, while the click handler repeats the checks
 * itself, so the styling never blocks a tap. A valid number is sent in a GET request, and a
 * successful reply shows a confirmation toast and closes the screen.
 */
package com.ixvenor.product;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.CheckUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

public class GetCodeActivity extends BaseActivity {
    private EditText ver_edit;
    private TextView ver_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ver_edit = (EditText) findViewById(R.id.get_code_ver_edit);
        ver_confirm = (TextView) findViewById(R.id.get_Code_ver_confirm);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        ver_edit.addTextChangedListener(new TextWatcher() {
            // This and onTextChanged are empty because TextWatcher requires them; only
            // afterTextChanged does any work.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the style tracks the current text; a partly typed
                // number keeps the inactive style until it passes CheckUtil.isPhone.
                String pStr = editable.toString();
                if(TextUtil.isString(pStr) && CheckUtil.isPhone(pStr)){
                    // Background and text color are switched together in each branch, so the
                    // active and inactive looks never mix.
                    ver_confirm.setBackgroundResource(R.drawable.bg_var_e_t);
                    ver_confirm.setTextColor(getResources().getColor(R.color.bg_white));
                }else{
                    ver_confirm.setBackgroundResource(R.drawable.bg_var_e_f);
                    ver_confirm.setTextColor(getResources().getColor(R.color.bg_black));
                }
            }
        });
        ver_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pStr = ver_edit.getText().toString();
                // Empty input and a malformed number give different toasts, and the emptiness
                // check comes first.
                if(TextUtil.isString(pStr)){
                    if(CheckUtil.isPhone(pStr)){
                        keyBoardCancle();
                        invitedCode(pStr);
                    }else{
                        MyToast.sendToast(GetCodeActivity.this,getString(R.string.point_phone));
                    }
                }else{
                    MyToast.sendToast(GetCodeActivity.this,getString(R.string.point_get_code));
                }
            }
        });
    }

    /**
     * Sends the number as the mobile query parameter. A server refusal shows its message and keeps
     * the screen open, while success confirms and closes it.
     */
    private void invitedCode(final String phone){
        HttpParams params = new HttpParams();
        params.put("mobile",phone);
        HttpUtils.get(HttpPath.sms_invitedCode, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(!portal.isOK()){
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }else{
                    MyToast.sendToast(GetCodeActivity.this,getString(R.string.point_invited_code));
                    finish();
                }
            }
        });
    }
}
