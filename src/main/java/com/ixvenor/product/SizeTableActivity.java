/*
 * Shows the size table screen. initViews binds a name TextView and a pinch-zoom image view, while
 * initData and initEventListeners only call through to BaseActivity, so neither view gets content
 * or listeners here.
 */
package com.ixvenor.product;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.PinchImageView;

public class SizeTableActivity extends BaseActivity{

    private TextView name;
    private PinchImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_table);
    }

    @Override
    protected void initViews() {
        super.initViews();

        name = (TextView) findViewById(R.id.size_table_name);
        img = (PinchImageView) findViewById(R.id.size_table_img);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
    }
}
