/*
 * Shows a product's volume reference image in a pinch-zoom view and closes when the image is
 * tapped. initViews binds the image view. initData reads the ProductObject extra and has the
 * shared Universal Image Loader load the getVolumeReferenceImg address into that view.
 * initEventListeners makes a click on the image finish the screen.
 */
package com.ixvenor.product;

import android.os.Bundle;
import android.view.View;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.PinchImageView;
import com.ixvenor.entity.ProductObject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ReferenceActivity extends BaseActivity{

    private PinchImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);
    }

    @Override
    protected void initViews() {
        super.initViews();

        img = (PinchImageView) findViewById(R.id.reference_img);
    }

    @Override
    protected void initData() {
        super.initData();

        // The caller must put a ProductObject under Constant.OBJECT, because the next line reads
        // from it at once. img must already be bound by initViews.
        ProductObject product = (ProductObject) getIntent().getSerializableExtra(Constant.OBJECT);
        ImageLoader.getInstance().displayImage(product.getVolumeReferenceImg(), img);
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
