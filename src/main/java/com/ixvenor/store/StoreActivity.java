/*
 * Shows one store's details from the StoreObject passed as the OBJECT extra, and switches to a
 * stock view when the store carries a product size. The phone button confirms the number in a
 * MyAlert before calling it. The navigation button opens a Baidu walking route from the
 * coordinates copied in by AllStoreActivity to the store. A shared LoadingUtil spinner is shown
 * while the map opens and is closed again in onResume or on failure.
 */
package com.ixvenor.store;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.StoreObject;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.utils.LoadingUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;

/**
 * 门店详情
 * 百度导航
 * 页面 门店名称  地址  营业时间 电话
 * 是否查询库存 显示库存
 */
public class StoreActivity extends BaseActivity {
    private TextView name, address, time;
    private Button phone, navigation;
    private LinearLayout stock_txt;
    private LinearLayout stock_layout;
    private TextView stock_content;
    private TextView stock_size;
    private StoreObject store;
    /**
     * Singleton loading dialog: openMap shows it, and onResume or the navigation exception closes
     * it.
     */
    private LoadingUtil util = LoadingUtil.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.store_action_bar);
        name = (TextView) findViewById(R.id.store_name);
        address = (TextView) findViewById(R.id.store_address);
        time = (TextView) findViewById(R.id.store_time);
        phone = (Button) findViewById(R.id.store_phone);
        navigation = (Button) findViewById(R.id.store_navigation);
        stock_txt = (LinearLayout) findViewById(R.id.store_stock_txt);
        stock_layout = (LinearLayout) findViewById(R.id.store_stock_layout);
        stock_content = (TextView) findViewById(R.id.store_stock_content);
        stock_size = (TextView) findViewById(R.id.store_stock_size);
    }

    @Override
    protected void initData() {
        super.initData();
        // setView and both click handlers read store, so this extra must hold a StoreObject.
        store = (StoreObject) getIntent().getSerializableExtra(Constant.OBJECT);
        setView();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlert.Builder builder = new MyAlert.Builder(StoreActivity.this);
                // The dialog's message is the bare number; the right button's listener places the
                // call through callPhone.
                builder.setMsg(store.getPhone()).setLeft(null).setRight(getString(R.string.call), new AlertClickListener() {
                    @Override
                    public void onClick(View view) {
                        super.onClick(view);
                        callPhone(store.getPhone());
                    }
                }).show();
            }
        });
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the map lands here, which closes the spinner that openMap left open.
        util.dismiss();
    }

    /**
     * 打开地图导航
     */
    private void openMap() {
        util.showLoading(this);
        // The start point is the m_ coordinates that AllStoreActivity copied from its location
        // object, and the end point is the store's own position; LatLng takes latitude first.
        LatLng pt1 = new LatLng(store.getM_latitude(), store.getM_longitude());
        LatLng pt2 = new LatLng(store.getLatitude(), store.getLongitude());
        RouteParaOption para = new RouteParaOption().startPoint(pt1).endPoint(pt2);
        try {
            // Web route support lets the route open as a web page when the Baidu Map app cannot
            // take it.
            BaiduMapRoutePlan.setSupportWebRoute(true);
            BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, StoreActivity.this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            // No map screen opens, so onResume will not close the loading dialog.
            util.dismiss();
        }
        // Runs after both the success and the failure path.
        BaiduMapRoutePlan.finish(StoreActivity.this);
    }

    /**
     * 显示 店铺信息
     */
    private void setView(){
        name.setText(store.getBranchDesc());
        address.setText(store.getAddress());
        time.setText(store.getOpenTime());
        phone.setText(String.format(getString(R.string.store_phone), store.getPhone()));
        // A non-empty pdtSize, which the stock query in AllStoreActivity copies in, selects stock
        // mode. In that mode the screen shows the stock title, the stock views, the size and the
        // skuFree count.
        if (TextUtil.isString(store.getPdtSize())) {
            bar.setTitle(getString(R.string.pdt_stock_title));
            stock_txt.setVisibility(View.VISIBLE);
            stock_layout.setVisibility(View.VISIBLE);
            stock_size.setText(store.getPdtSize());
            stock_content.setText(String.valueOf(store.getSkuFree()));
        } else {
            bar.setTitle(getString(R.string.store_des));
        }
    }
}
