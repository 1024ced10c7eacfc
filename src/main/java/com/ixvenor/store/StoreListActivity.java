/*
 * Lists stores by province and city, either as a plain store search or, when the intent carries a
 * product item, as a stock lookup for that item's code and size. Setup fetches all cities and
 * groups them by province into an insertion-ordered map, then asks for a location fix. The
 * location listener seeds the province, city and coordinates and fires the first query. Later
 * picks from the function bar's wheel popup change the province or city and rerun the query for
 * the current mode. Both query callbacks refill one shared list and hand it to setView.
 */
package com.ixvenor.store;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.StoreFunctionBar;
import com.ixvenor.customview.WheelPopup;
import com.ixvenor.entity.CityObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.entity.StoreObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 门店列表
 */
public class StoreListActivity extends BaseActivity {

    private LinearLayout err_layout;//错误提示布局
    private StoreFunctionBar functionBar;
    private RecyclerView recycler;
    private RecyclerAdapter adapter;
    /**
     * Backing list for the adapter; the callbacks clear and refill this same instance instead of
     * replacing it, so the adapter built once in setView keeps seeing current rows.
     */
    private List<MainRecycler> lists;

    private WheelPopup wPopup;//省，市选择器
    private String state;//省
    private String city;//市

    /**
     * Stay 0 until a location fix arrives; a query started from the wheel before then copies 0,0
     * onto every store.
     */
    private double m_latitude = 0;
    private double m_longitude = 0;

    /**
     * Keys are province names in the order the server first returns them, and each value holds
     * that province's CityObjects; null until allCity succeeds, and the province picker stays
     * closed until then.
     */
    private LinkedHashMap<String, List<CityObject>> map;//省市列表
    /**
     * Holds the last city parsed in allCity; only the parse loop uses it.
     */
    private CityObject citys;

    //查询是否有库存
    private boolean isStock = false;

    private LinearLayout stock_txt;//查询是否有库存的描述
    /**
     * Filled only when the extra is a ProductObject.product.item; otherwise sn and size stay null.
     */
    private String sn;//编码
    private String size;//尺寸

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        err_layout = (LinearLayout) findViewById(R.id.store_list_err_layout);
        // bar is declared in BaseActivity; this activity sets its title and passes it to each
        // WheelPopup.
        bar = (ActionBar) findViewById(R.id.store_list_action_bar);
        functionBar = (StoreFunctionBar) findViewById(R.id.store_list_function_bar);
        recycler = (RecyclerView) findViewById(R.id.store_list_recycler);
        stock_txt = (LinearLayout) findViewById(R.id.store_list_stock_txt);
    }

    @Override
    protected void initData() {
        super.initData();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);

        // The presence of the extra alone switches on stock mode, even if its type does not match
        // and sn and size stay unset.
        if (getIntent().hasExtra(Constant.OBJECT)) {
            isStock = true;
            bar.setTitle(getString(R.string.pdt_stock_title));
            stock_txt.setVisibility(View.VISIBLE);
            Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
            if (ser instanceof ProductObject.product.item) {
                ProductObject.product.item item = (ProductObject.product.item) ser;
                sn = item.getSn();
                size = item.getSize();
            }
        } else {
            bar.setTitle(getString(R.string.store));
        }

        // Starts the chain: the city list, then the location fix, then the first query.
        allCity();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();


        //功能栏：选择省、市，查看全部门店
        functionBar.setOnClickListener(functionBar.new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Province picker fed from the map's keys in server order; with no map yet it
                    // returns without calling super.onClick.
                    case R.id.store_function_a1:
                        if (map != null) {
                            List<String> list = new ArrayList<>(map.keySet());
                            showWheelPopu(list);
                            break;
                        }
                        return;
                    // City picker for the chosen province. It skips any entry whose city equals
                    // the province name, which matches the location listener clearing city in that
                    // case. Nothing opens while state is not accepted by TextUtil.isString.
                    case R.id.store_function_a2:
                        List<String> list = new ArrayList<>();
                        if (TextUtil.isString(state)) {
                            for (int i = 0; i < map.get(state).size(); i++) {
                                CityObject cObject = map.get(state).get(i);
                                if (!cObject.getCity().equals(state)) {
                                    list.add(cObject.getCity());
                                }
                            }
                            showWheelPopu(list);
                            break;
                        }
                        return;
                    // Hands product code, size, coordinates and mode to AllStoreActivity; in plain
                    // mode sn and size are null.
                    case R.id.store_function_a3://他店查看
                        StartUtil start = new StartUtil(StoreListActivity.this);
                        StoreObject store = new StoreObject();
                        store.setPdt_sn(sn);
                        store.setPdtSize(size);
                        store.setM_latitude(m_latitude);
                        store.setM_longitude(m_longitude);
                        start.setSerializable(store);
                        start.putExtra("isStock", isStock);
                        start.startForActivity(AllStoreActivity.class);
                        break;
                }
                // Reached only by cases that break, including ids none of the cases match.
                super.onClick(v);
            }
        });
    }

    /**
     * 显示选择器
     */
    @SuppressWarnings("unchecked")
    private void showWheelPopu(List<?> list) {
        // A new popup is built for every pick, loaded with the given province or city names.
        wPopup = new WheelPopup(StoreListActivity.this, bar);
        wPopup.setNextText(getString(R.string.confirm));
        wPopup.setItems(list);
        wPopup.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected wheel entry goes to showBar, which decides whether it is a province
                // or a city.
                String item = wPopup.getWheel().getSeletedItem().toString();
                showBar(item);
                wPopup.dismiss();
            }
        });
        // Restores the bar from state and city on dismiss, so closing without confirming shows the
        // current selection again.
        wPopup.setDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                functionBar.setProvince(state);
                functionBar.setCity(city);
            }
        });
        wPopup.showPopup();
    }

    /**
     * A map key counts as a province. A new province resets city to "" so the query runs for the
     * whole province. A new city keeps state. Re-picking the current value only refreshes the bar
     * and sends no request. Example: state "A", pick province "B" gives state "B", city "", then a
     * query; picking the current city again queries nothing.
     */
    private void showBar(String item) {
        if (map.containsKey(item)) {
            if (item.equals(state)) {
                functionBar.setProvince(state);
                return;
            }
            state = item;
            city = "";
        } else {
            if (item.equals(city)) {
                functionBar.setCity(city);
                return;
            }
            city = item;
        }
        functionBar.setProvince(state);
        functionBar.setCity(city);

        if (isStock) {
            selectStock();
        } else {
            searchStore();
        }
    }

    /**
     * 根据省市查找门店
     */
    private void searchStore() {
        // Sends the province and city names as they are; city may be "".
        HttpParams params = new HttpParams();
        params.put("state", state);
        params.put("city", city);
        HttpUtils.get(HttpPath.searchStore, params, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    return;
                }

                // Reused rather than replaced so the adapter's reference stays valid.
                if (lists == null) {
                    lists = new ArrayList<>();
                } else {
                    lists.clear();
                }

                for (int i = 0; i < portal.getResultArray().length(); i++) {
                    MainRecycler m = new MainRecycler();
                    m.setType(Recycler.STORE);//门店
                    Gson gson = new Gson();
                    // The row is still added when parsing throws, just without a value set.
                    try {
                        StoreObject store = gson.fromJson(portal.getResultArray().getJSONObject(i).toString(), StoreObject.class);
                        store.setM_latitude(m_latitude);
                        store.setM_longitude(m_longitude);
                        m.setValue(store);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    lists.add(m);
                }
                setView();
            }
        });
    }

    /**
     * 根据省市查询有没有货
     */
    private void selectStock() {
        HttpParams params = new HttpParams();
        params.put("sn", sn);
        params.put("size", size);
        // Picks the query level. With city accepted, it sends that city's code with itemClass 2.
        // With only state, it sends the province code and itemClass 1. With neither, it sends an
        // empty code and itemClass 0. If no entry under state matches city, neither code nor
        // itemClass is put.
        if (TextUtil.isString(city)) {//根据市查询
            for (int i = 0; i < map.get(state).size(); i++) {
                CityObject c = map.get(state).get(i);
                if (c.getCity().equals(city)) {
                    params.put("code", c.getCityCode());
                    params.put("itemClass", 2);
                }
            }
        } else if (TextUtil.isString(state)) {//根据省查询
            // Takes the province code from the first city listed under state.
            params.put("code", map.get(state).get(0).getProvinceCode());
            params.put("itemClass", 1);
        } else {//全国查询
            params.put("code", "");
            params.put("itemClass", 0);
        }
        HttpUtils.get(HttpPath.selectStock, params, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    return;
                }

                if (lists == null) {
                    lists = new ArrayList<>();
                } else {
                    lists.clear();
                }

                for (int i = 0; i < portal.getResultArray().length(); i++) {
                    MainRecycler m = new MainRecycler();
                    m.setType(Recycler.STORE);//门店
                    Gson gson = new Gson();
                    try {
                        StoreObject store = gson.fromJson(portal.getResultArray().getJSONObject(i).toString(), StoreObject.class);
                        store.setM_latitude(m_latitude);
                        store.setM_longitude(m_longitude);
                        // The requested size is copied onto each store row, since it is set here
                        // and not parsed from the response.
                        store.setPdtSize(size);
                        m.setValue(store);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    lists.add(m);
                }
                setView();
            }
        });
    }

    /**
     * Expects lists to be non-null, which holds because only the query callbacks call it after
     * filling the list. An empty result shows the error layout instead of the list. The adapter is
     * made on the first result, and later results only notify it.
     */
    private void setView() {
        if (lists.size() > 0) {
            err_layout.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        } else {
            err_layout.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new RecyclerAdapter(lists);
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void allCity() {
        HttpUtils.get(HttpPath.allCity, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    return;
                }
                // Rebuilt from scratch on each successful fetch.
                map = new LinkedHashMap<>();
                for (int i = 0; i < portal.getResultArray().length(); i++) {
                    Gson gson = new Gson();
                    try {
                        citys = gson.fromJson(portal.getResultArray().get(i).toString(), CityObject.class);
                        List<CityObject> list;
                        // Appends to the province's existing list. Putting the same key again
                        // keeps its first position in the LinkedHashMap, so provinces stay in
                        // first-seen order.
                        if (map.containsKey(citys.getProvince())) {
                            list = map.get(citys.getProvince());
                        } else {
                            list = new ArrayList<>();
                        }
                        list.add(citys);
                        map.put(citys.getProvince(), list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The location request starts only after the map exists, since the query it
                // triggers and the pickers read the map.
                getLocation(listener);
            }
        });
    }

    //百度地图定位监听
    private BDLocationListener listener = new BDLocationListener() {

        // Overwrites any province and city already picked with the located ones, then runs the
        // query for the current mode.
        @Override
        public void onReceiveLocation(BDLocation location) {
            state = location.getProvince();
            city = location.getCity();
            // When the province and city names are equal, city is cleared, so the query and the
            // bar treat the pick as a province.
            if (state != null && state.equals(city)) {
                city = "";
            }
            m_latitude = location.getLatitude();
            m_longitude = location.getLongitude();
            functionBar.setProvince(state);
            functionBar.setCity(city);

            // closeLocation is called once the fix has been read, before the query starts.
            closeLocation();

            if (isStock) {
                selectStock();
            } else {
                searchStore();
            }
        }
    };
}
