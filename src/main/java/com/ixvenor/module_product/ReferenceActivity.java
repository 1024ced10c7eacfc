package com.ixvenor.module_product;

import android.os.Bundle;
import android.view.View;

import com.ixvenor.config.SharedConfig;
import com.ixvenor.entity.GoodsObject;
import com.ixvenor.listener.OnFastClickListener;
import com.ixvenor.module_baselib.BaseActivity;
import com.ixvenor.views.MediaView;

public class ReferenceActivity extends BaseActivity {

    private MediaView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);
    }

    @Override
    protected void initViews() {
        super.initViews();
        img = findViewById(R.id.reference_img);
    }

    @Override
    protected void initData() {
        super.initData();
        // The caller must pass a GoodsObject under SharedConfig.OBJECT; a missing or different
        // extra makes this cast or the next call throw.
        GoodsObject data = (GoodsObject) getIntent().getSerializableExtra(SharedConfig.OBJECT);
        img.showPinch(data.getVolumeReferenceImg());
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        // Any tap on the image closes the screen.
        img.setOnClick(new OnFastClickListener() {
            @Override
            public void onFastClick(View view) {
                finish();
            }
        });
    }
}
