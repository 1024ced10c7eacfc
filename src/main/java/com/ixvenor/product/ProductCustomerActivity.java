/*
 * Shows a grid of goods fetched from the browse-history endpoint. With no extra under
 * Constant.OBJECT it requests the items in local browsing history. With a coupon code, order
 * coupon, event or banner, it uses that object's title and its linked goods. In every case
 * browseHistory posts a JSON array of goodsId and color pairs, and the parsed results fill the
 * grid in reverse order. Nothing is requested when the array is empty or no branch applies.
 */
package com.ixvenor.product;

import android.os.Bundle;
import android.widget.GridView;

import com.google.gson.Gson;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.HistoryPdtAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.CouponObject;
import com.ixvenor.entity.EventsObject;
import com.ixvenor.entity.HistoryPdtObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.PdtHistoryUtil;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCustomerActivity extends BaseActivity {

    private GridView gridView;
    /**
     * True only in history mode, and passed to HistoryPdtAdapter to mark the list as the user's
     * browsing history.
     */
    private boolean isCustomer=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_customer);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar= (ActionBar) findViewById(R.id.product_customer_bar);
        gridView= (GridView) findViewById(R.id.product_customer_grid);
    }

    @Override
    protected void initData() {
        super.initData();
        Serializable ser=getIntent().getSerializableExtra(Constant.OBJECT);
        // Stays null if the extra is of an unlisted type, which skips the request below.
        JSONArray params=null;
        if(ser==null){
            bar.setTitle(getString(R.string.customer_product));
            params= PdtHistoryUtil.getHistory();
            isCustomer=true;
        }else{
            if(ser instanceof CouponObject.Codes){
                CouponObject.Codes item= (CouponObject.Codes) ser;
                bar.setTitle(item.getTitle());
                params=getParams(item);
            }
            if(ser instanceof OrderObject.Coupon){
                OrderObject.Coupon item= (OrderObject.Coupon) ser;
                bar.setTitle(item.getTitle());
                params=getParams(item);
            }
            if(ser instanceof EventsObject.Event){
                EventsObject.Event item = (EventsObject.Event) ser;
                bar.setTitle(item.getTitle());
                params=getParams(item);
            }
            if(ser instanceof BannerObject.BannerItem){
                BannerObject.BannerItem item= (BannerObject.BannerItem) ser;
                bar.setTitle(item.getTitle());
                params=getParams(item);
            }
        }
        // An empty array, such as one from a coupon with no goods, leaves the grid without an
        // adapter and sends no request.
        if(params!=null && params.length()!=0) {
            browseHistory(params);
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
    }

    /**
     * Builds one object per banner good, with its id as goodsId and its image spec as color. A
     * null goods list yields an empty array, and a JSONException on one good drops only that good.
     * The three overloads below do the same for event, coupon code and order coupon goods.
     */
    private JSONArray getParams(BannerObject.BannerItem item) {
        JSONArray params = new JSONArray();
        if (item.getGoods() != null) {
            for (int i = 0; i < item.getGoods().size(); i++) {
                BannerObject.Goods goods = item.getGoods().get(i);
                JSONObject object = new JSONObject();
                try {
                    object.put("goodsId", goods.getId());
                    object.put("color", goods.getImageSpecification());
                    params.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    private JSONArray getParams(EventsObject.Event item){
        JSONArray params=new JSONArray();
        if(item.getGoods()!=null) {
            for (int i = 0; i < item.getGoods().size(); i++) {
                EventsObject.Event.Goods goods = item.getGoods().get(i);
                JSONObject object = new JSONObject();
                try {
                    object.put("goodsId", goods.getId());
                    object.put("color", goods.getImageSpecification());
                    params.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    private JSONArray getParams(CouponObject.Codes item) {
        JSONArray params = new JSONArray();
        if (item.getGoods() != null) {
            for (int i = 0; i < item.getGoods().size(); i++) {
                CouponObject.Codes.Goods goods = item.getGoods().get(i);
                JSONObject object = new JSONObject();
                try {
                    object.put("goodsId", goods.getId());
                    object.put("color", goods.getImageSpecification());
                    params.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    private JSONArray getParams(OrderObject.Coupon item){
        JSONArray params=new JSONArray();
        if(item.getGoods()!=null) {
            for (int i = 0; i < item.getGoods().size(); i++) {
                OrderObject.Coupon.Goods goods = item.getGoods().get(i);
                JSONObject object = new JSONObject();
                try {
                    object.put("goodsId", goods.getId());
                    object.put("color", goods.getImageSpecification());
                    params.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }


    private void browseHistory(JSONArray params){
        // Sends the array to HttpPath.browseHistory through HttpUtils.post; the grid is filled
        // only in onSuccess.
        HttpUtils.post(HttpPath.browseHistory, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // portal is read after super.onSuccess. When it is not OK, its message is shown as
                // a toast and the grid is left unchanged.
                if(!portal.isOK()){
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }else{
                    Gson gson=new Gson();
                    List<HistoryPdtObject> list=new ArrayList<HistoryPdtObject>();
                    for(int i=0;i<portal.getResultArray().length();i++){
                        try {
                            // Each result element is turned back into a string and parsed by Gson.
                            // An element that fails getJSONObject is skipped and the rest still
                            // show.
                            HistoryPdtObject item= gson.fromJson(portal.getResultArray().getJSONObject(i).toString(),HistoryPdtObject.class);
                            list.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reverses the server order, so results A, B, C are shown as C, B, A.
                    Collections.reverse(list);
                    HistoryPdtAdapter adapter=new HistoryPdtAdapter(ProductCustomerActivity.this,list);
                    adapter.setCustomer(isCustomer);
                    gridView.setAdapter(adapter);
                }
            }
        });
    }

}
