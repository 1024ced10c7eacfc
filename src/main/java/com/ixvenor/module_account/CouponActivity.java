/*
 * Lists the user's coupons page by page in a RecyclerView, filtered by three function-bar tabs
 * that set the isUsed and hasExpired flags, and shows a detail panel with a barcode for a tapped
 * coupon. The paging state is shared through pageNumber, totalPages and mState. clearView resets
 * it, CouponList requests the current page with the current flags, and showView appends the rows
 * and advances pageNumber. Pull-to-refresh, tab switches, returning from order creation and
 * deletion all run that same clear-then-load cycle, while scrolling to the end loads the next
 * page. The detail panel hides the list, and its button either exchanges a present coupon for an
 * order or opens product screens by link type.
 */
package com.ixvenor.module_account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.CouponObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.customview.SortFunctionBar;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.order.OrderCreateActivity;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductCustomerActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.ixvenor.zxing.encoding.EncodeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity {
    /**
     * List area; it is hidden while the rule panel is shown and shown again when the panel closes.
     */
    private LinearLayout content;
    private SortFunctionBar function;
    private RecyclerView recycler;
    private SwipeRefreshLayout swipe;

    /**
     * Empty-state layout, shown by showView when no rows have been loaded for the current tab.
     */
    private LinearLayout nothing;

    /**
     * Detail panel filled by showRule; it sits over a blurred snapshot of content.
     */
    private LinearLayout rule_layout;
    private TextView rule_name;
    private ImageView rule_code;
    private TextView rule_code_txt;
    private TextView rule_time;
    private TextView rule_local;
    private TextView rule_condition;
    private TextView rule_size;
    private TextView rule_use;

    private RecyclerAdapter adapter;
    private List<MainRecycler> values;

    /**
     * Footer state; Loading makes onLoadNextPage ignore further scroll triggers until a response
     * resets it to Normal.
     */
    private int mState = FooterState.Normal;
    /**
     * Next page to request, 1-based; after each response it becomes the server's page number plus
     * one.
     */
    private int pageNumber = 1;
    /**
     * Page count from the last response; 0 until a page has arrived or after clearView.
     */
    private int totalPages = 0;
    /**
     * Filters sent with every list request; both false means the first tab.
     */
    private boolean hasExpired = false;
    private boolean isUsed = false;

    private TextView none_point;

    /**
     * Set false by a failed list request and true by a successful one; while false, tab taps only
     * show a timeout toast.
     */
    private boolean isNetConnect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = findViewById(R.id.coupon_action_bar);

        content = findViewById(R.id.coupon_content);

        function = findViewById(R.id.coupon_function_bar);
        recycler = findViewById(R.id.coupon_recycler);
        swipe = findViewById(R.id.coupon_swipe);

        rule_layout = findViewById(R.id.coupon_rule_layout);
        rule_name = findViewById(R.id.coupon_rule_name);
        rule_code = findViewById(R.id.coupon_rule_code);
        rule_code_txt = findViewById(R.id.coupon_rule_code_txt);
        rule_time = findViewById(R.id.coupon_rule_time);
        rule_local = findViewById(R.id.coupon_rule_local);
        rule_condition = findViewById(R.id.coupon_rule_condition);
        rule_size = findViewById(R.id.coupon_rule_size);
        rule_use = findViewById(R.id.coupon_rule_use);

        nothing = findViewById(R.id.coupon_nothing);
        none_point = findViewById(R.id.coupon_none_point);
    }

    @Override
    protected void initData() {
        super.initData();
        values = new ArrayList<>();
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        // Reaching the end of the list calls onLoadNextPage, which fetches the following page.
        recycler.addOnScrollListener(mOnScrollListener);

        function.setStrings(getString(R.string.coupon_may_use),getString(R.string.coupon_already_used),getString(R.string.coupon_failure));
        function.setDefault();

        adapter = new RecyclerAdapter(values);
        adapter.isLoad(getString(R.string.load_end_coupon));
        recycler.setAdapter(adapter);
        // Each coupon row carries its CouponObject.Codes as the view tag, which opens the detail
        // panel.
        adapter.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                CouponObject.Codes codes = (CouponObject.Codes) v.getTag();
                showRule(codes);
            }
        };

        // The spinner is turned on before the first load, so functionBarClicked ignores tab taps
        // until that load finishes.
        swipe.setRefreshing(true);
        adapter = new RecyclerAdapter(values);
        adapter.isLoad(getString(R.string.load_end_coupon));
        recycler.setAdapter(adapter);
        adapter.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                CouponObject.Codes codes = (CouponObject.Codes) v.getTag();
                showRule(codes);
            }
        };

        // The first request uses page 1 with both filters false.
        CouponList();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        // Pull-to-refresh reloads the current tab from page 1.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // First tab: neither used nor expired.
        function.setOnFirstClick(function.new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                super.onClick(v);
                functionBarClicked(false, false);
            }
        });
        // Second tab asks for used coupons.
        function.setOnSecondClick(function.new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                super.onClick(v);
                functionBarClicked(true, false);
            }
        });
        // Third tab asks for expired coupons.
        function.setOnThirdClick(function.new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                super.onClick(v);
                functionBarClicked(false, true);
            }
        });

        // Tapping the panel closes it and brings the list back.
        rule_layout.setOnClickListener(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                content.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(content, View.VISIBLE);
                rule_layout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(rule_layout, View.GONE);
            }
        });

        rule_use.setOnClickListener(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                // The tag is set by showRule. A blank link type returns early, so the panel stays
                // open and nothing starts.
                CouponObject.Codes codes = (CouponObject.Codes) v.getTag();
                if (!TextUtil.isString(codes.getLinkType())){
                    return;
                }
                content.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(content, View.VISIBLE);
                rule_layout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(rule_layout, View.GONE);
                // "present" coupons are exchanged through the server, and every other type is
                // opened by its link type.
                if ("present".equals(codes.getType())){
                    exchangeGenerate(codes.getCode());
                }else {
                    // goods / goodsGroup / goodsList open the product, the product picker or the list.
                    StartUtil start = new StartUtil(CouponActivity.this);
                    start.setSerializable(codes);
                    if (codes.getLinkType().equals("goods")) {
                        // A goods link opens the product only when the coupon carries at least one
                        // good; an empty list does nothing.
                        if (codes.getGoods().size() > 0) {
                            start.startForActivity(ProductActivity.class);
                        }
                    }
                    if (codes.getLinkType().equals("goodsGroup")) {
                        start.startForActivity(ProductCustomerActivity.class);
                    }
                    if (codes.getLinkType().equals("goodsList")) {
                        start.startForActivity(ProductListActivity.class);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Order creation is started with CkRequest.CHANGE from exchangeGenerate, so returning
        // from it reloads the list from page 1.
        if (requestCode== CkRequest.CHANGE){
            refresh();
        }
    }

    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // A page request is already in flight.
            if(mState == FooterState.Loading){
                return;
            }
            // pageNumber is one past the last loaded page: after page 3 of 3 it is 4, 3 <= 3
            // holds, and the footer shows the end instead of requesting page 4.
            if(totalPages <= pageNumber - 1){
                setState(FooterState.TheEnd);
            }else{
                setState(FooterState.Loading);
                CouponList();
            }
        }
    };
    /**
     * Drops the loaded rows and requests page 1 again with the same filters.
     */
    private void refresh(){
        clearView();
        CouponList();
    }

    /**
     * Posts the coupon code as {"code": code}; the server returns an order that is opened for
     * confirmation.
     */
    private void exchangeGenerate(String code){
        JSONObject params = new JSONObject();
        try {
            params.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.exchangeGenerate,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // A refusal only shows the server's message, and the panel is already closed.
                if (!portal.isOK()){
                    MyToast.sendToast(CouponActivity.this,portal.getMsg());
                }else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<OrderObject>(){}.getType();
                    OrderObject object = gson.fromJson(portal.getResultObject().toString(),type);

                    StartUtil start = new StartUtil(CouponActivity.this);
                    start.setSerializable(object);
                    // The CHANGE request code makes onActivityResult reload the list once order
                    // creation returns.
                    start.setRequest(CkRequest.CHANGE);
                    start.startForActivity(OrderCreateActivity.class);
                }
            }
        });
    }

    /**
     * used and expired become the new isUsed and hasExpired filters; the request runs only after
     * clearView has reset paging.
     */
    private void functionBarClicked(boolean used,boolean expired){
        if (!isNetConnect){
            MyToast.sendToast(this,getString(R.string.er_overtime));
            return;
        }
        // A running load, including the initial one or a refresh, turns the tap into a no-op, so
        // two list requests never mix their rows.
        if (!swipe.isRefreshing()){
            nothing.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(nothing, View.GONE);
            clearView();
            hasExpired = expired;
            isUsed = used;
            adapter.isMenu();
            CouponList();
        }
    }

    /**
     * Resets paging to page 1 and turns on the spinner. The spinner doubles as the busy flag that
     * functionBarClicked checks.
     */
    private void clearView(){
        values.clear();
        pageNumber=1;
        totalPages=0;
        swipe.setRefreshing(true);
        setState(FooterState.Normal);
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests pages of 20 using the current pageNumber and filter flags. Each success appends its
     * rows through showView.
     */
    private void CouponList(){
        HttpParams params = new HttpParams();
        params.put("pageNumber",pageNumber);
        params.put("pageSize",20);
        params.put("hasExpired",hasExpired);
        params.put("isUsed",isUsed);
        HttpUtils.get(HttpPath.couponList, params, new MyCallback(this,false) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // On a server refusal the spinner stops and the footer returns to Normal, so the
                // next scroll can retry the same page.
                if (!portal.isOK()){
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                    if (swipe.isRefreshing()){
                        swipe.setRefreshing(false);
                    }
                    setState(FooterState.Normal);
                }else {
                    isNetConnect = true;
                    Gson gson = new Gson();
                    Type type = new TypeToken<CouponObject>(){}.getType();
                    CouponObject object = gson.fromJson(portal.getResultObject().toString(),type);
                    setState(FooterState.Normal);
                    showView(object);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (swipe.isRefreshing()){
                    swipe.setRefreshing(false);
                }
                // A transport failure blocks tab switches until a later list request succeeds, for
                // example through pull-to-refresh.
                isNetConnect = false;
                setState(FooterState.Normal);
            }
        });
    }
    private void showView(CouponObject object){
        // With a response for page 2 of 5, the next request asks for page 3, and onLoadNextPage
        // keeps loading until pageNumber reaches 6.
        pageNumber=object.getPageNumber()+1;
        totalPages=object.getTotalPages();
        List<MainRecycler> objects = new ArrayList<>();
        // With no pages (totalPages 0) or a page past the end, no rows are added, but the paging
        // fields above are still updated.
        if (object.getTotalPages()!=0&&object.getPageNumber()<=object.getTotalPages()) {
            if (object.getCouponCodes() != null) {
                for (int i = 0; i < object.getCouponCodes().size(); i++) {
                    CouponObject.Codes codes = object.getCouponCodes().get(i);
                    MainRecycler recyclerObject = new MainRecycler();
                    recyclerObject.setValue(codes);
                    // item view type of a coupon row
                    recyclerObject.setType(Recycler.COUPON);
                    objects.add(recyclerObject);
                }
            }
        }
        values.addAll(objects);
        // The empty text on the first tab differs from the one used on the used and expired tabs.
        if (values.size()==0){
            nothing.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(nothing, View.VISIBLE);
            if (!isUsed && !hasExpired) {
                none_point.setText(getString(R.string.coupon_unavailable_point));
            }else {
                none_point.setText(getString(R.string.coupon_correlation_point));
            }
        }else {
            nothing.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(nothing, View.GONE);
        }
        adapter.notifyDataSetChanged();
        if (swipe.isRefreshing()){
            swipe.setRefreshing(false);
        }
    }

    /**
     * Records the state for the scroll guard and forwards it to the adapter's footer row when that
     * row exists.
     */
    protected void setState(int state) {
        mState = state;
        if(adapter != null && adapter.load != null){
            adapter.load.setData(state);
        }
    }

    /**
     * Fills the detail panel from one coupon and swaps it in for the list; rule_use carries the
     * coupon for its click handler.
     */
    private void showRule(CouponObject.Codes codes){
        rule_name.setText(codes.getName());
        rule_code_txt.setText(String.format(getString(R.string.coupon_rule_code),codes.getCode()));
        String starttime = codes.getBeginDate();
        String endtime = codes.getEndDate();
        String rule = codes.getIntroduction();
        String local = codes.getPlatform();
        // Blank or null fields become empty strings, so the formatted lines never print "null".
        if (!TextUtil.isString(starttime)){
            starttime="";
        }
        if (!TextUtil.isString(endtime)){
            endtime="";
        }
        if (!TextUtil.isString(rule)){
            rule="";
        }
        if (!TextUtil.isString(local)){
            local="";
        }
        rule_time.setText(String.format(getString(R.string.coupon_rule_time),starttime,endtime));
        rule_condition.setText(String.format(getString(R.string.coupon_rule_condition),rule));
        rule_local.setText(String.format(getString(R.string.coupon_rule_local),local));
        rule_size.setText(String.format(getString(R.string.coupon_rule_size),String.valueOf(codes.getAvailableTimes())));

        // If no barcode can be built, a toast is shown and the image view keeps whatever it showed
        // before.
        Bitmap barcode = EncodeUtil.creatBarcode(this, codes.getCode(), false);
        if (barcode==null){
            MyToast.sendToast(this,getString(R.string.coupon_code_err));
        }else {
            rule_code.setImageBitmap(barcode);
        }

        rule_use.setTag(codes);

        rule_layout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(rule_layout, View.VISIBLE);
        content.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(content, View.GONE);
        // Runs once, after the panel has been laid out and before it is drawn, so the list
        // snapshot is taken at its current size. The listener removes itself on its first call, so
        // each showRule blurs only once.
        rule_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rule_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                //先获取背景图
                Bitmap bitmap = canvasView(content);
                //添加模糊
                blur(bitmap,rule_layout);
                return true;
            }
        });
        // The action button appears only for "all" or "mobile" coupons, and only on the first tab.
        if(("all".equals(codes.getCouponType()) ||"mobile".equals(codes.getCouponType())) && !isUsed && !hasExpired){
            rule_use.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rule_use, View.VISIBLE);
        }else {
            rule_use.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rule_use, View.GONE);
        }
        // Present coupons get the exchange label, which matches the exchangeGenerate branch in the
        // button handler.
        if ("present".equals(codes.getType())){
            rule_use.setText(getString(R.string.coupon_rule_exchange));
        }else {
            rule_use.setText(getString(R.string.coupon_rule_use));
        }
    }

    /**
     * Posts the coupon id under "ids". On success the list is cleared and reloaded from page 1; on
     * failure the server message is shown.
     */
    public void deleteCoupon(CouponObject.Codes codes){
        JSONObject params = new JSONObject();
        try {
            params.put("ids",codes.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.coupondelete,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()){
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }else {
                    clearView();
                    CouponList();
                }
            }
        });
    }
}
