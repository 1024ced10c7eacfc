/*
 * Shows a product's volume reference image with pinch zoom, and closes the screen when that image
 * is tapped. initData reads the product from the intent and hands its image to the MediaView, and
 * initEventListeners wires the tap to finish, which returns to the caller.
 */
package com.ixvenor.module_product;

import android.os.Bundle;
import android.view.View;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.MediaView;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.listener.MyOnClickListener;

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
        img = findViewById(R.id.reference_media);
    }

    @Override
    protected void initData() {
        super.initData();
        // The caller must pass a ProductObject under Constant.OBJECT; a missing or different
        // extra makes this cast or the next call throw.
        ProductObject data = (ProductObject) getIntent().getSerializableExtra(Constant.OBJECT);
        img.showPinch(data.getVolumeReferenceImg());
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        // ndClick is the callback MyOnClickListener asks subclasses to implement; any tap on the
        // pinch image ends the screen.
        img.setPinchOnClickListener(new MyOnClickListener() {
            @Override
            public void ndClick(View view) {
                finish();
            }
        });
    }
}
