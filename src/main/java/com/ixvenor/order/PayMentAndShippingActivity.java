/*
 * Shows the payment or shipping options carried by the MainRecycler in the intent, one row per
 * value, each wrapped in a new MainRecycler that has the matching row type. The title follows the
 * type of the values, and the intent object's own value is handed to the adapter as itemChecked.
 */
package com.ixvenor.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.OrderObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayMentAndShippingActivity extends BaseActivity {
    private RecyclerView recycler;
    private List<MainRecycler> values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_shipping);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.pay_s_action_bar);
        recycler = (RecyclerView) findViewById(R.id.pay_s_recycler);

    }

    @Override
    protected void initData() {
        super.initData();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        values = new ArrayList<>();

        String title = "";
        MainRecycler main = (MainRecycler) getIntent().getSerializableExtra(Constant.OBJECT);
        // Each value must be Serializable or the cast throws; a value that is neither Payment nor
        // Shipping is still added but gets no type.
        for (int i = 0; i < main.getValues().size(); i++) {
            Serializable ser = (Serializable) main.getValues().get(i);
            MainRecycler m = new MainRecycler();
            m.setValue(ser);
            if (ser instanceof OrderObject.Payment) {
                m.setType(Recycler.PAYMENT);
                title = getString(R.string.order_pay_method);
            }
            if (ser instanceof OrderObject.Shipping) {
                m.setType(Recycler.SHIPPING);
                title = getString(R.string.shipping_method);
            }
            values.add(m);
        }
        // The title comes from the last matching value and is empty if none matched.
        bar.setTitle(title);
        RecyclerAdapter adapter = new RecyclerAdapter(values);
        // itemChecked gets the wrapper's own value, not one of the list rows built above.
        adapter.itemChecked = main.getValue();
        recycler.setAdapter(adapter);

    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

    }

}
