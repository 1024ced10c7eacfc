/*
 * Registers the user for a notice when a product is available again. A phone number is required,
 * the email is sent as typed, and both are posted with the product's id. Logged-in users go to a
 * different endpoint that also receives their user id. A successful reply reveals the completion
 * view, while a server refusal is shown as a toast.
 */
package com.ixvenor.product;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalNoticeActivity extends BaseActivity {
    private EditText email ,phone;
    private TextView confirm ,complete;
    /**
     * Product read from the intent's OBJECT extra; its id is sent with every request.
     */
    private ProductObject.product.item product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrival_notice);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.arrival_notice_action_bar);
        email = (EditText) findViewById(R.id.arrival_notice_email);
        phone = (EditText) findViewById(R.id.arrival_notice_phone);
        confirm = (TextView) findViewById(R.id.arrival_notice_confirm);
        complete = (TextView) findViewById(R.id.arrival_notice_complete);
    }

    @Override
    protected void initData() {
        super.initData();
        product = (ProductObject.product.item) getIntent().getSerializableExtra(Constant.OBJECT);
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pStr = phone.getText().toString();
                // Only the phone field is checked before sending; the email may be empty.
                if(TextUtil.isString(pStr)){
                    pdtNotify();
                }else{
                    MyToast.sendToast(getApplicationContext(),getString(R.string.point_phone));
                }
            }
        });
    }

    private void pdtNotify(){
        String eStr = email.getText().toString();
        String pStr = phone.getText().toString();
        JSONObject params = new JSONObject();
        String path = "";
        try {
            // Login status picks both the endpoint and whether userId is included, which keeps the
            // two consistent.
            if(MyApplication.loginStatus){
                path = HttpPath.mPdtNotify;
                params.put("userId",MyApplication.getStoredUser().getUserId());
            }else{
                path = HttpPath.pdtNotify;
            }
            params.put("mobile",pStr);
            params.put("email",eStr);
            params.put("productId",product.getProductId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(path, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // portal is read after the superclass handler has run. On refusal its message is
                // shown and the form stays as it is for another try.
                if(!portal.isOK()){
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }else{
                    complete.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
