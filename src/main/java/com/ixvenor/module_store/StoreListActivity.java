/*
 * Shows stores for the device's current province and city, either as a plain store list or as
 * stock of one product item in stores. After the location permission is granted, allCity fetches
 * every city and groups it by province into map. getLocation then takes one fix from the Baidu
 * location client and calls selectStock or searchStore, chosen by isStock. Both queries refill the
 * shared lists, and setView displays it. Picking a province or city in the wheel popup goes
 * through showBar, which updates state and city and runs the same query again.
 */
package com.ixvenor.module_store;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.StoreFunctionBar;
import com.ixvenor.customview.WheelPopup;
import com.ixvenor.entity.CityObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.entity.StoreObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.store.AllStoreActivity;
import com.ixvenor.utils.LoadingUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

public class StoreListActivity extends BaseActivity{

    private LocationClient client;        //定位client

    private LinearLayout err_layout;
    private RecyclerView recycler;

    private StoreFunctionBar functionBar;

    /**
     * One list is shared by both queries. It is created on the first result and then cleared and
     * refilled in place, so the adapter built once in setView always holds the current data.
     */
    private List<MainRecycler> lists;

    private RecyclerAdapter adapter;

    /**
     * wheelPopu
     */
    private WheelPopup wPopup;

    /**
     * 经纬度
     */
    private double m_latitude = 0, m_longitude = 0;

    /**
     * 省份对应的城市数据
     */
    private LinkedHashMap<String, List<CityObject>> map;

    /**
     * 当前选择的省市，商品编号与尺寸
     */
    private String state, city, sn, size;
    /**
     * A layout, despite its name, that is made visible only in stock mode.
     */
    private LinearLayout stock_txt;
    /**
     * Decides whether each location fix and each wheel pick runs selectStock or searchStore. It is
     * also passed on to AllStoreActivity.
     */
    private boolean isStock = false;
    /**
     * Holds the last CityObject parsed in allCity and is overwritten on each loop pass.
     */
    private CityObject citys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        err_layout = findViewById(R.id.store_list_err_layout);
        // bar is used later for the title text and as the anchor of the wheel popup.
        bar = findViewById(R.id.store_list_action_bar);
        functionBar = findViewById(R.id.store_list_function_bar);
        recycler = findViewById(R.id.store_list_recycler);
        stock_txt = findViewById(R.id.store_list_stock_txt);
    }

    @Override
    protected void initData() {
        super.initData();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        // The presence of this extra switches the screen into stock mode; sn and size are set only
        // when it holds a ProductObject.product.item.
        if (getIntent().hasExtra(Constant.OBJECT)) {
            isStock = true;
            bar.setTitle(getString(R.string.store_stock_title));
            stock_txt.setVisibility(View.VISIBLE);
            Serializable serializable = getIntent().getSerializableExtra(Constant.OBJECT);
            if (serializable instanceof ProductObject.product.item) {
                ProductObject.product.item p = (ProductObject.product.item) serializable;
                sn = p.getSn();
                size = p.getSize();
            }

        } else {
            bar.setTitle(getString(R.string.store_name));

        }
        String[] strings = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Only fine location is needed. If it is already granted, loading starts at once;
        // otherwise request code 101 resumes in onRequestPermissionsResult.
        if(ActivityCompat.checkSelfPermission(this, strings[0]) == PackageManager.PERMISSION_GRANTED){
            allCity();
        }else{
            ActivityCompat.requestPermissions(this,strings,101);
        }

    }

    @Override
    protected void initEventListeners(){
        super.initEventListeners();

        // One listener for the bar's three labels: a3 all stores, a1 province, a2 city.
        functionBar.setOnClickListener(functionBar.new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (v.getId() == R.id.store_function_a3) {
                // Forwards the product and coordinates to the all-stores screen. Outside stock
                // mode, sn and size were never set, so they go out as null.
                StoreObject storeObject = new StoreObject();
                storeObject.setPdt_sn(sn);
                storeObject.setPdtSize(size);
                storeObject.setM_latitude(m_latitude);
                storeObject.setM_longitude(m_longitude);
                StartUtil start = new StartUtil(StoreListActivity.this);
                start.setSerializable(storeObject);
                start.putExtra("isStock", isStock);
                start.startActivity(AllStoreActivity.class);
                } else if (v.getId() == R.id.store_function_a1) {

                // map stays null until allCity succeeds, so the province wheel cannot open before
                // the city data has arrived.
                if (map == null) return;
                ArrayList<String> province = new ArrayList<>(map.keySet());
                showWheelPopu(province);
                } else if (v.getId() == R.id.store_function_a2) {
                ArrayList<String> citys = new ArrayList<>();

                // The city wheel needs a chosen province, either from the location fix or from an
                // earlier wheel pick.
                if (!TextUtil.isString(state)) return;

                if (map != null && map.containsKey(state)) {
                    for (int i = 0; i < map.get(state).size(); i++) {
                        CityObject object = map.get(state).get(i);
                        // Entries whose city name equals the province are left out of the city
                        // wheel, matching the city blanked in getLocation.
                        if (!object.getCity().equals(state)) citys.add(object.getCity());
                    }
                }
                showWheelPopu(citys);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 matches the request made in initData. If permission is refused, the activity closes,
        // because neither query can run without a location.
        if(requestCode == 101){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //用户同意
                allCity();
            }else{
                finish();
            }
        }
    }

    private void allCity(){
        HttpUtils.get(HttpPath.allCity, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    // Rebuilt from scratch on each success. LinkedHashMap keeps provinces in
                    // server order, which is the order the province wheel shows them in.
                    map = new LinkedHashMap<>();
                    for (int i = 0; i < portal.getResultArray().length(); i++) {
                        Gson gson = new Gson();
                        try {
                            citys = gson.fromJson(portal.getResultArray().get(i).toString(), CityObject.class);
                            List<CityObject> city;
                            // Groups each city under its province. For example, entries (P1,C1),
                            // (P1,C2), (P2,C3) give P1→[C1,C2] and P2→[C3]. The location lookup
                            // starts only after the whole map is built, because the queries read
                            // it.
                            if (map.containsKey(citys.getProvince())) {
                                city = map.get(citys.getProvince());
                            } else {
                                city = new ArrayList<CityObject>();
                            }
                            city.add(citys);
                            map.put(citys.getProvince(), city);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //获取省市
                    getLocation();

                }
            }
        });
    }

    //获取省市
    public void getLocation() {
        // The loading indicator stays up until the first location callback dismisses it.
        LoadingUtil.getInstance().showLoading(this);
        client = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        // The client is set to update every 5000 ms, but the listener stops it after the first
        // callback, so only one fix is ever used.
        option.setScanSpan(5000);
        option.disableCache(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                state = location.getProvince();
                city = location.getCity();
                // When the province and city names are equal, city is blanked so the query becomes
                // province-level. The city wheel leaves out such entries for the same reason.
                if (state != null && state.equals(city)) city = "";
                m_latitude = location.getLatitude();
                m_longitude = location.getLongitude();
                //改变state,city
                functionBar.setProvince(state);
                functionBar.setCity(city);
                client.stop();
                LoadingUtil.getInstance().dismiss();

                // The first fix starts the same query that a later wheel pick would.
                if(isStock) {
                    selectStock();
                }else {
                    searchStore();
                }
            }
        });

        client.start();
    }

    /**
     * wheel选择省市
     */
    private void showWheelPopu(final List<?> objects) {
        // A new popup is built on every call, so its listeners always close over the current list.
        wPopup = new WheelPopup(this, bar);
        wPopup.setNextText(getString(R.string.alert_determine));
        wPopup.setItems(objects);
        wPopup.setListener(new MyOnClickListener() {
            @Override
            public void ndClick(View view) {
                // showBar works out from the chosen text whether it is a province or a city.
                String item = wPopup.getWheel().getSeletedItem().toString();
                showBar(item);
                wPopup.dismiss();
            }
        });
        // Runs on any dismissal, including one without confirming, and puts the bar labels back to
        // the current state and city.
        wPopup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                functionBar.setProvince(state);
                functionBar.setCity(city);
            }
        });

        wPopup.showPopup();
    }

    private void showBar(String name) {
        // A name that is a key of map counts as a province; any other name counts as a city.
        // Choosing the province already selected only refreshes the label and skips the reload.
        if (map.containsKey(name)) {    //改变省
            if (name.equals(state)) {
                functionBar.setProvince(state);
                return;
            }
            state = name;
            // A new province clears the city, so the following query runs at province level.
            city = "";

        } else { //改变市
            if (name.equals(city)) {
                functionBar.setCity(city);
                return;
            }
            city = name;
        }

        //改变state,city
        functionBar.setProvince(state);
        functionBar.setCity(city);

        if(isStock) {
            selectStock();
        }else {
            searchStore();
        }
    }

    /**
     * 根据商品批次查询门店库存
     */
    private void selectStock() {
        // The scope is sent as a code plus itemClass: 2 with a city code, 1 with a province code,
        // and 0 with an empty code. For example, state "P1" and city "C2" search P1's entries for
        // C2 and send C2's city code with itemClass 2. If no entry matches, neither code nor
        // itemClass is added.
        HttpParams params = new HttpParams();
        params.put("sn", sn);
        params.put("size", size);

        if (TextUtil.isString(city)) {
            //- 城市（配合itemClass）
            if (map != null && map.containsKey(state)) {    //有省id
                for (int i = 0; i < map.get(state).size(); i++) {
                    CityObject city = map.get(state).get(i);
                    if (city.getCity().equals(this.city)) {
                    params.put("code", city.getCityCode());
                    params.put("itemClass", 2);
                    }
                }
            }

        } else if (TextUtil.isString(state)) {    //无市id，有省id
            // The province code is taken from the first entry listed under state.
            params.put("code", map.get(state).get(0).getProvinceCode());
            params.put("itemClass", 1);

        } else {
            params.put("code", "");
            params.put("itemClass", 0);
        }
        HttpUtils.get(HttpPath.selectStock, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    // The list is cleared rather than replaced, because the adapter keeps the
                    // reference it was created with.
                    if (lists == null) {
                        lists = new ArrayList<>();
                    } else {
                        lists.clear();
                    }

                    for (int i = 0; i < portal.getResultArray().length(); i++) {
                        MainRecycler r = new MainRecycler();
                        r.setType(Recycler.STORE);
                        Gson gson = new Gson();
                        try {
                            StoreObject object = gson.fromJson(portal.getResultArray().getJSONObject(i).toString(), StoreObject.class);
                            object.setM_latitude(m_latitude);
                            object.setM_longitude(m_longitude);
                            // Each store gets the queried size and the device coordinates, so its
                            // row can show them.
                            object.setPdtSize(size);
                            r.setValue(object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lists.add(r);
                    }

                    setView();
                }
            }
        });
    }



    private void searchStore() {
        //显示门店数据

        HttpParams params = new HttpParams();
        // Unlike selectStock, this query sends names rather than codes, and city may be "" for a
        // province-wide search.
        params.put("state", state);
        params.put("city", city);
        HttpUtils.get(HttpPath.searchStore, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    if (lists == null) {
                        lists = new ArrayList<>();
                    } else {
                        lists.clear();
                    }

                    for (int i = 0; i < portal.getResultArray().length(); i++) {
                        MainRecycler r = new MainRecycler();
                        r.setType(Recycler.STORE);
                        Gson gson = new Gson();
                        try {
                            StoreObject object = gson.fromJson(portal.getResultArray().getJSONObject(i).toString(), StoreObject.class);
                            object.setM_latitude(m_latitude);
                            object.setM_longitude(m_longitude);
                            r.setValue(object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lists.add(r);
                    }

                    setView();
                }
            }
        });
    }

    private void setView() {
        // An empty result shows the error layout in place of the list.
        if (lists.size() > 0) {
            err_layout.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        } else {
            err_layout.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        }

        // The adapter is created once with lists. Later calls only notify it, which is enough
        // because lists is mutated in place.
        if (adapter == null) {
            adapter = new RecyclerAdapter(lists);
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


}
