package com.ixvenor.account;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.ArticleListActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

public class AccountSetActivity extends BaseActivity {

  private RelativeLayout data, password, phone, address, event, thirdLogin, version;
  private TextView versionStatus;
  private boolean mHasNewVersion = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_set);
  }

  @Override protected void initViews() {
    super.initViews();
    bar = (ActionBar) findViewById(R.id.account_set_action_bar);
    data = (RelativeLayout) findViewById(R.id.account_data);
    password = (RelativeLayout) findViewById(R.id.account_change_password);
    phone = (RelativeLayout) findViewById(R.id.account_change_phone);
    address = (RelativeLayout) findViewById(R.id.account_address);
    event = (RelativeLayout) findViewById(R.id.account_event);
    thirdLogin = (RelativeLayout) findViewById(R.id.third_login);
    version = (RelativeLayout) findViewById(R.id.version);
    versionStatus = (TextView) findViewById(R.id.version_status);
  }

  @Override protected void initData() {
    super.initData();
    mHasNewVersion = getIntent().getBooleanExtra("hasNewVersion", false);
    if (mHasNewVersion) versionStatus.setVisibility(View.VISIBLE);
    if (!TextUtil.isString(MyApplication.getStoredUser().getPassword())) password.setVisibility(View.GONE);
  }

  @Override protected void initEventListeners() {
    super.initEventListeners();
    data.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(AccountSetActivity.this);
        start.startForActivity(AccountDataActivity.class);
      }
    });
    password.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(AccountSetActivity.this);
        start.startForActivity(ModifyPasswordActivity.class);
      }
    });
    phone.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(AccountSetActivity.this);
        start.startForActivity(ModifyPhoneActivity.class);
      }
    });
    address.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(AccountSetActivity.this);
        start.startForActivity(ReceiverListActivity.class);
      }
    });
    event.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(AccountSetActivity.this);
        start.putExtra("title", getString(R.string.account_event));
        start.putExtra("url", "/article/list/8");
        start.startForActivity(ArticleListActivity.class);
      }
    });
    thirdLogin.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(AccountSetActivity.this);
        start.startForActivity(ThirdAccountActivity.class);
      }
    });
    version.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(AccountSetActivity.this);
        start.startForActivity(VersionActivity.class);
      }
    });
  }
}
