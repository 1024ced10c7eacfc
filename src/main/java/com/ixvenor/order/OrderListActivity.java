/*
 * Loads the user's orders from HttpPath.orderList, one page of pageSize rows at a time and
 * filtered by a type string, and shows them in a RecyclerView with pull-to-refresh and a three-tab
 * filter bar. initData sends the first request. A refresh, a tab click and a return from
 * CkRequest.ORDER all go through refreshView, which resets the page counter and the list before
 * asking for page 1 again. Scrolling to the end asks for the next page unless the footer is
 * Loading or the last page came back short. Only the answer to the newest request (pending)
 * changes state: a success appends rows through showView, and a failure rolls back pageNumber.
 */
package com.ixvenor.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.MarketingPopup;
import com.ixvenor.customview.SortFunctionBar;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.entity.OrderListObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrderListActivity extends BaseActivity{
    private SwipeRefreshLayout swipe;
    private SortFunctionBar functionBar;
    private RecyclerView recycler;
    private RecyclerAdapter adapter;
    private List<MainRecycler> values;
    private LinearLayout nothing;

    /**
     * Footer state shared by setState and the scroll listener; while it is Loading, onLoadNextPage
     * ignores further scroll events, so scrolling cannot stack up next-page requests.
     */
    private int mState = FooterState.Normal;
    /**
     * Counts the pages already requested. orderList increments it before sending, so the first
     * request asks for page 1; a failed request takes it back.
     */
    private int pageNumber = 0;//翻页
    /**
     * Sent with each request and also used by onLoadNextPage to tell whether the last page came
     * back full.
     */
    private int pageSize = 10; // 每页多少条记录
    /**
     * Read from the intent and copied to the adapter only when showView first creates it, so a
     * later change would not reach an existing adapter.
     */
    private boolean isCustomer = false;
    /**
     * Sent as the "type" parameter; functionBarClicked sets it to "all", "pendingPayment" or
     * "finish".
     */
    private String orderType = "all";
    /**
     * Cleared by onError and set again by an OK answer. While it is false, tab clicks only show a
     * toast, but pull-to-refresh still calls refreshView directly and can retry.
     */
    private boolean isNetConnect = true;
    /**
     * The last page request sent. A tab switch or refresh sends a new one, and the answer of the
     * one before is dropped.
     */
    private MyCallback pending;

    /**
     * Set only when the intent extra is a MarketingObject; it is cleared when its popup is
     * dismissed, so later focus changes do not show the popup again.
     */
    private MarketingObject marketing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.order_list_action_bar);
        functionBar = (SortFunctionBar) findViewById(R.id.order_list_function_bar);
        swipe = (SwipeRefreshLayout) findViewById(R.id.order_list_swipe);
        recycler = (RecyclerView) findViewById(R.id.order_list_recycler);
        nothing = (LinearLayout) findViewById(R.id.order_list_nothing);

    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra(Constant.OBJECT)){
            Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
            // Any other Serializable under Constant.OBJECT is ignored, so no popup is shown.
            if (ser instanceof MarketingObject){
                marketing = (MarketingObject)ser;
            }
        }

        isCustomer = getIntent().getBooleanExtra("isCustomer",false);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);
        functionBar.setStrings(getString(R.string.order_function_all),
                getString(R.string.order_function_pending), getString(R.string.order_function_completed));
        functionBar.setDefault();
        values = new ArrayList<>();
        // The spinner is turned on before the first request; showView, a non-OK answer and onError
        // each turn it off.
        swipe.setRefreshing(true);

        orderList(false);

    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
        // OnClickListener is an inner class of SortFunctionBar, so it is created through the
        // functionBar instance. super.onClick runs before the order type changes.
        functionBar.setOnFirstClick(Objects.requireNonNull(functionBar).new OnClickListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                functionBarClicked("all");
            }
        });
        functionBar.setOnSecondClick(Objects.requireNonNull(functionBar).new OnClickListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                functionBarClicked("pendingPayment");
            }
        });
        functionBar.setOnThirdClick(Objects.requireNonNull(functionBar).new OnClickListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                functionBarClicked("finish");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from this request code reloads from page 1, whatever the resultCode is.
        if (requestCode == CkRequest.ORDER){
            swipe.setRefreshing(true);
            refreshView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup is built each time the window gains focus while marketing is still set; the
        // dismiss listener ends that by clearing it.
        if (hasFocus){
            if (marketing != null) {
                MarketingPopup popup = new MarketingPopup(this, marketing, bar, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        marketing = null;
                    }
                });
                popup.showPopup();
            }
        }
    }

    private void functionBarClicked(String type){
        // When offline, orderType keeps its old value, so the list and the selected filter are not
        // reloaded.
        if (!isNetConnect){
            MyToast.sendToast(this, getString(R.string.er_overtime));
        }else {
            orderType = type;
            refreshView();
        }
    }

    /**
     * 刷新视图数据
     */
    private void refreshView(){
        // pageNumber goes back to 0 so that orderList's increment asks for page 1. The list is
        // cleared before the adapter is notified so old rows vanish at once. The Normal state
        // lifts a Loading footer so scrolling can load again.
        pageNumber =0;
        values.clear();
        setState(FooterState.Normal);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        orderList(false);
    }

    /**
     * 获取订单列表
     */
    private void orderList(boolean isLoad){
        HttpParams params = new HttpParams();
        // The counter is raised before the params are built, e.g. 0 after a refresh becomes page
        // 1, and 1 becomes page 2 on scroll.
        pageNumber++;
        params.put("type", orderType, new boolean[0]);
        params.put("pageSize", pageSize,  new boolean[0]);
        params.put("pageNumber", pageNumber, new boolean[0]);

        // pending is assigned as the request is sent, so every earlier callback still in flight
        // fails the pending != this check and drops its answer.
        HttpUtils.get(HttpPath.orderList,params,pending = new MyCallback(this,isLoad){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (pending != this)
                    return;
                if (portal.isOK()){
                    isNetConnect = true;
                    Gson gson = new Gson();
                    Type type = new TypeToken<OrderListObject>(){}.getType();
                    // The result object is turned back into a JSON string and parsed as
                    // OrderListObject; its total and data drive showView.
                    OrderListObject orders = gson.fromJson(portal.getResultObject().toString(),type);
                    setState(FooterState.Normal);
                    showView(orders);
                }else {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                    if (swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    // The next scroll asks for the same page again.
                    pageNumber--;
                    setState(FooterState.Normal);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (pending != this)
                    return;
                if (swipe.isRefreshing()){
                    swipe.setRefreshing(false);
                }
                isNetConnect = false;
                // The increment from orderList is undone so the onLoadNextPage check and the next
                // request use only pages that arrived.
                pageNumber--;
                setState(FooterState.Normal);
            }
        });
    }

    /**
     * 显示数据
     * @param orders
     */
    private void showView(OrderListObject orders){
        if (swipe.isRefreshing())
            swipe.setRefreshing(false);

        List<MainRecycler> list = new ArrayList<>();
        // Rows are appended only while fewer than the server total are held. For example, with
        // total 25, 20 rows held and 5 in data, all 5 are added; with 25 already held, nothing is
        // added, even if data has items.
        if (orders.getTotal() != 0 && values.size() < orders.getTotal()){
            if (orders.getData() != null)
                for (int i = 0; i<orders.getData().size();i++){
                    OrderListObject.Order item = orders.getData().get(i);
                    MainRecycler m = new MainRecycler();
                    m.setValue(item);
                    m.setType(Recycler.ORDERLIST);
                    list.add(m);
                }
        }
        values.addAll(list);
        // The adapter wraps the values list itself, so later additions and clears in values show
        // after notifyDataSetChanged without a new adapter.
        if (adapter == null){
            adapter = new RecyclerAdapter(values);
            adapter.isCustomer = this.isCustomer;
            adapter.isLoad(getString(R.string.load_end_order));
            recycler.setAdapter(adapter);
        }
        else adapter.notifyDataSetChanged();

        // The empty placeholder follows the whole list, not the last page, so a short last page
        // does not show it.
        if (values.size() == 0)
            nothing.setVisibility(View.VISIBLE);
        else
            nothing.setVisibility(View.GONE);
    }

    /**
     * 设置列表底部的状态
     */
    protected void setState(int mState){
        this.mState = mState;
        // Before the adapter or its footer exists, the state is only kept in mState, and the
        // footer does not show it.
        if (adapter !=null && adapter.load != null){
            adapter.load.setData(mState);
        }
    }

    /**
     * 控制加载下一页
     */
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener(){
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // A Loading footer means a next-page request is already out, so this scroll event is
            // ignored.
            if (mState == FooterState.Loading) {
                return;
            }
            //已加载数量少于已请求页的容量时说明没有更多数据，否则继续加载下一页
            if (values.size() < (pageNumber * pageSize)){
                setState(FooterState.TheEnd);
            }else {
                setState(FooterState.Loading);
                orderList(false);
            }
        }
    };

}
