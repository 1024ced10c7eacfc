/*
 * Shows the user's orders as a paged list filtered by one of three tabs. Each page is fetched from
 * the order-list endpoint and appended to a RecyclerView. Tab clicks, pull-to-refresh and a result
 * for CkRequest.ORDER all go through refreshView, which resets paging and asks for page one;
 * scrolling to the end asks for the next page. The scroll listener, the callback and showView
 * share mState, pageNumber, total and values, and only the latest request's callback may change
 * them. A marketing popup passed in the intent is shown once the window gains focus.
 */
package com.ixvenor.module_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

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
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.MarketingPopup;
import com.ixvenor.customview.SortFunctionBar;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.entity.OrderListObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrderListActivity extends BaseActivity {

    private SortFunctionBar functionBar;
    private SwipeRefreshLayout swipe;
    private RecyclerView recycler;
    private LinearLayout nothing;

    private RecyclerAdapter adapter;

    /**
     * Footer state, mirrored into the adapter's footer by setState; while it is Loading, the
     * scroll listener sends no further page requests.
     */
    private int mState = FooterState.Normal;

    /**
     * pageNumber is the next 1-based page to ask for and only moves forward after a successful
     * answer. total is the server's count for the current type. For example, with total 45 and
     * pageSize 20, pages 1 and 2 leave 40 rows, so page 3 is fetched; after it, 45 >= 45 ends
     * paging.
     */
    private int pageNumber = 1;
    private int total = 0;
    private int pageSize = 20;

    /**
     * Backing list handed to the adapter itself; it is cleared and appended in place and the
     * adapter notified, so it must not be reassigned.
     */
    private List<MainRecycler> values;
    private MarketingObject marketing;
    /**
     * Sent as the "type" parameter; the tabs set it to "all", "pendingPayment" or "finish".
     */
    private String orderType = "all";
    /**
     * Set false by a failed request and true by an OK answer; while false, tab clicks are refused
     * with a toast, but pull-to-refresh still reloads.
     */
    private boolean isNetConnect = true;// 网络连接是否正常 (是否满足操作条件)
    /**
     * The last page request sent. A tab switch or refresh sends a new one, and the answer of the
     * one before is dropped.
     */
    private MyCallback pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
    }

    @Override
    protected void initViews() {
        super.initViews();

        bar = findViewById(R.id.order_list_action_bar);
        functionBar = findViewById(R.id.order_list_function_bar);
        swipe = findViewById(R.id.order_list_swipe);
        recycler = findViewById(R.id.order_list_recycler);
        nothing = findViewById(R.id.order_list_nothing);
    }

    @Override
    protected void initData() {
        super.initData();        
        // The extra is optional; anything other than a MarketingObject is ignored, so marketing
        // stays null and no popup appears.
        if (getIntent().hasExtra(Constant.OBJECT)) {
            Object object = getIntent().getSerializableExtra(Constant.OBJECT);
            if (object instanceof MarketingObject) marketing = (MarketingObject) object;
        }

        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(lm);
        recycler.addOnScrollListener(mOnScrollListener);

        functionBar.setStrings(getString(R.string.order_function_all), getString(R.string.order_function_pending), getString(R.string.order_function_completed));
        functionBar.setDefault();

        values = new ArrayList<>();

        // The spinner is shown before the first request; the callback clears it on success or
        // failure.
        swipe.setRefreshing(true);
        orderList();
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

        // The listener is an inner class of SortFunctionBar bound to this bar; super.onClick runs
        // the bar's own click handling before the filter changes.
        functionBar.setOnFirstClick(Objects.requireNonNull(functionBar).new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the analytics agent; the same is done for each visibility
                // change below.
                VdsAgent.onClick(this, v);
                super.onClick(v);
                functionBarClicked("all");
            }
        });

        functionBar.setOnSecondClick(Objects.requireNonNull(functionBar).new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                super.onClick(v);
                functionBarClicked("pendingPayment");
            }
        });

        functionBar.setOnThirdClick(Objects.requireNonNull(functionBar).new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                super.onClick(v);
                functionBarClicked("finish");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page one for any resultCode returned from a screen started with this
        // request code.
        if (requestCode == CkRequest.ORDER) {
            swipe.setRefreshing(true);
            refreshView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained several times, so the popup is shown again until it is dismissed,
        // since only onDismiss clears marketing.
        if (hasFocus && marketing != null) {
            MarketingPopup popup = new MarketingPopup(this, marketing, bar, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    marketing = null;
                }
            });
            popup.showPopup();
        }
    }

    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // 1: loading, 2: no more data
            if (mState == FooterState.Loading) return;
            // With 40 rows loaded and total 40, this marks the footer as the end instead of
            // requesting another page.
            if (values.size() >= total) {
                setState(FooterState.TheEnd);
            } else {
                // Loading is set before the request so repeated scroll events are dropped until
                // the callback returns the state to Normal.
                setState(FooterState.Loading);
                orderList();
            }
        }
    };

    private void functionBarClicked(String type) {
        if (!isNetConnect) {
            MyToast.sendToast(this, getString(R.string.er_overtime));
            return;
        }
        // Hides the empty placeholder during the reload; showView shows it again if the new list
        // is empty.
        nothing.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(nothing, View.GONE);
        orderType = type;
        refreshView();
    }

    private void refreshView() {
        // Paging and the list are reset before the request, so the response is appended to an
        // empty list rather than the old filter's rows; an earlier request's answer is dropped.
        pageNumber = 1;
        total = 0;
        values.clear();
        swipe.setRefreshing(true);
        // Resets the footer so an earlier TheEnd or Loading does not carry over to the new filter.
        setState(FooterState.Normal);
        // Notifies right after clearing so the list does not keep rows that were removed while the
        // request is in flight.
        if (adapter != null) adapter.notifyDataSetChanged();
        orderList();
    }

    private void orderList() {
        HttpParams params = new HttpParams();
        params.put("type", orderType);
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        // Assigning pending inside the call marks this callback as the latest one before any
        // answer can arrive.
        HttpUtils.get(HttpPath.orderList, params, pending = new MyCallback(this, false) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // An answer to a superseded request is ignored, so it cannot append rows for an
                // old filter or page.
                if (pending != this) return;
                if (portal.isOK()) {
                    isNetConnect = true;
                    Gson gson = new Gson();
                    Type type = new TypeToken<OrderListObject>() {
                    }.getType();
                    // The result object is turned back into a string and parsed by Gson into
                    // OrderListObject.
                    OrderListObject orderList = gson.fromJson(portal.getResultObject().toString(), type);

                    setState(FooterState.Normal);
                    showView(orderList);
                } else {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    if (swipe.isRefreshing()) swipe.setRefreshing(false);
                    setState(FooterState.Normal);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (pending != this) return;
                if (swipe.isRefreshing()) swipe.setRefreshing(false);
                isNetConnect = false;
                // Back to idle, so scrolling can retry the same page.
                setState(FooterState.Normal);
            }
        });
    }

    private void showView(OrderListObject order) {
        // Advances even when the page holds no rows, as long as the server answered OK.
        pageNumber++;
        total = order.getTotal();
        if (swipe.isRefreshing()) swipe.setRefreshing(false);
        List<MainRecycler> list = new ArrayList<>();
        // Rows are added only when the server reports a nonzero total and the list is not yet
        // full; for example, with total 45 and 40 rows, 5 are appended, but once 45 are held a
        // repeated page adds nothing.
        if (order.getTotal() != 0 && values.size() < order.getTotal() && order.getData() != null) {
            for (int i = 0; i < order.getData().size(); i++) {
                OrderListObject.Order o = order.getData().get(i);
                MainRecycler object = new MainRecycler();
                object.setValue(o);
                object.setType(Recycler.ORDERLIST);
                list.add(object);
            }
        }
        values.addAll(list);

        // The adapter is created lazily on the first answer and wraps values directly; later
        // answers only notify it.
        if (adapter == null) {
            adapter = new RecyclerAdapter(values);
            adapter.isLoad(getString(R.string.load_end_order));
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The placeholder reflects the whole accumulated list, not just this page.
        if (values.size() == 0) {
            nothing.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(nothing, View.VISIBLE);
        } else {
            nothing.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(nothing, View.GONE);
        }
    }

    /**
     * Before the adapter or its footer exists, only mState is updated, and the footer is not told
     * of the earlier state later.
     */
    protected void setState(int state) {
        mState = state;
        if (adapter != null && adapter.load != null) adapter.load.setData(state);
    }
}
