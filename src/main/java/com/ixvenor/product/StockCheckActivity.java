/*
 * Lets the user pick one size of a product spec and then look for stores that hold it. initData
 * reads the ProductObject and the spec name from the Intent and adds one radio button per size
 * item of that spec. Confirm passes the checked button's item to StoreListActivity for a result,
 * and any return with the STORE request closes this screen. The size link opens SizeTableActivity.
 */
package com.ixvenor.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.store.StoreListActivity;
import com.ixvenor.utils.StartUtil;

import java.util.List;

public class StockCheckActivity extends BaseActivity{

    private RadioGroup group;
    private TextView confirm;
    private TextView size;

    private ProductObject product;
    private String spec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_check);
    }

    @Override
    protected void initViews() {
        super.initViews();

        group = (RadioGroup) findViewById(R.id.stock_check_group);
        confirm = (TextView) findViewById(R.id.stock_check_confirm);
        size = (TextView) findViewById(R.id.stock_check_size);
    }

    @Override
    protected void initData() {
        super.initData();

        product = (ProductObject) getIntent().getSerializableExtra(Constant.OBJECT);
        // spec must equal a product group's name for any buttons to appear. A null or unmatched
        // spec leaves the group empty.
        spec = getIntent().getStringExtra("spec");

        addRadioButton();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of -1 means no button is checked, and then confirm does nothing.
                if(group.getCheckedRadioButtonId() != -1) {
                    RadioButton radio = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                    // Each button carries its size item as the tag set in addRadioButton.
                    ProductObject.product.item obj = (ProductObject.product.item) radio.getTag();

                    StartUtil util = new StartUtil(StockCheckActivity.this);
                    util.setSerializable(obj);
                    util.setRequest(CkRequest.STORE);
                    util.startForActivity(StoreListActivity.class);
                }
            }
        });

        size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StartUtil(StockCheckActivity.this).startForActivity(SizeTableActivity.class);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes on any return from the store list, whatever the result code.
        if(requestCode == CkRequest.STORE) {
            finish();
        }
    }

    private void addRadioButton() {
        List<ProductObject.product.item> itemList = null;

        // The loop does not break, so if several groups share the spec name, the last one wins.
        for(int i=0;i<product.getProductItems().size();i++) {
            ProductObject.product obj = product.getProductItems().get(i);
            if(obj.getName().equals(spec)) {
                itemList = obj.getItems();
            }
        }

        if(itemList != null) {
            for(int i=0;i<itemList.size();i++) {
                ProductObject.product.item obj = itemList.get(i);
                // Inflated against the group to get its layout params but not attached, then added
                // with addView.
                RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_stock_check, group, false);
                radioButton.setTag(obj);
                radioButton.setText(obj.getSize());
                group.addView(radioButton);
            }
        }
    }
}
