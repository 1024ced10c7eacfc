package com.ixvenor.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.ArticleObject;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyAlert;

public class ContactServiceActivity extends BaseActivity {

  private TextView online, how, phone;
  private String pNumber = "400-5550-123";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact_service);
  }

  @Override protected void initViews() {
    super.initViews();
    bar = (ActionBar) findViewById(R.id.contact_service_action_bar);
    online = (TextView) findViewById(R.id.contact_service_online);
    how = (TextView) findViewById(R.id.contact_service_return);
    phone = (TextView) findViewById(R.id.contact_service_phone);
  }

  @Override protected void initData() {
    super.initData();
  }

  @Override protected void initEventListeners() {
    super.initEventListeners();
    online.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startCustomerServiceChat();
      }
    });
    how.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(ContactServiceActivity.this);
        ArticleObject item = new ArticleObject();
        item.setName(getString(R.string.policy_return));
        item.setUrl("82");
        start.setSerializable(item);
        start.startForActivity(ArticleActivity.class);
      }
    });
    phone.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        MyAlert.Builder builder = new MyAlert.Builder(ContactServiceActivity.this);
        builder.setMsg(pNumber).setLeft(null).setRight(getString(R.string.call), new AlertClickListener() {
          @Override public void onClick(View v) {
            super.onClick(v);
            callPhone(pNumber);
          }
        }).show();
      }
    });
  }
}
