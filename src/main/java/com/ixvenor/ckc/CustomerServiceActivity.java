/*
 * Screen whose action-bar title comes from the "title" query parameter of the launching intent's
 * data URI. Setup runs through the base class's init hooks.
 */
package com.ixvenor.ckc;

import android.net.Uri;
import android.os.Bundle;

import com.ixvenor.customview.ActionBar;

public class CustomerServiceActivity extends BaseActivity {
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
    }
    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.customer_service_action_bar);
    }
    @Override
    protected void initData() {
        super.initData();
        uri = this.getIntent().getData();
        bar.setTitle(uri.getQueryParameter("title"));
    }
    @Override
    protected void initEventListeners() {
        super.initEventListeners();
    }
}
