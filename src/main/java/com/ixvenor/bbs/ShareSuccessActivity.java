/*
 * Confirmation screen holding a post id from the intent, from which every exit leads to
 * MainActivity. The bar's back and search buttons, the hardware back key and the return from the
 * post view all call gotoMain. The button opens the post in ContentActivity for a result.
 */
package com.ixvenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.utils.StartUtil;

public class ShareSuccessActivity extends BaseActivity {

    private ActionBar bar;
    private TextView button;

    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_success);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.success_bar);
        button = (TextView) findViewById(R.id.go_look);
    }

    @Override
    protected void initData() {
        super.initData();
        // May be null, in which case the button does nothing.
        postId = getIntent().getStringExtra("postId");
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMain();
            }
        });
        bar.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMain();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != postId) gotoPostDetail();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the post view, whatever its code, leads straight on to MainActivity.
        super.onActivityResult(requestCode, resultCode, data);
        gotoMain();
    }

    private void gotoMain() {
        StartUtil start = new StartUtil(this);
        start.setFlags();
        start.startActivity(MainActivity.class);
        // This screen closes after MainActivity starts, so back from there does not return here.
        finish();
    }

    private void gotoPostDetail() {
        StartUtil startUtil = new StartUtil(this);
        // Started for a result tagged CkRequest.BBS, so onActivityResult runs when the post view
        // closes.
        startUtil.setRequest(CkRequest.BBS);
        startUtil.putExtra("postId", postId);
        startUtil.startForActivity(ContentActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back is consumed and leads to MainActivity; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoMain();
            b = true;
        } else b = super.onKeyDown(keyCode, event);
        return b;
    }
}
