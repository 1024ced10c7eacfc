/*
 * Shows a two-column grid of goods of one kind (order, cart or favorite), picked from the
 * MenuGoodsObject passed in and fetched from communityGoodsList in pages of pageSize. The first
 * page loads during construction. A swipe refresh clears the grid and reloads page one, and
 * reaching the end of the scroll loads the next page unless the last one came back short.
 * loadData, its callback and the scroll listener share pageNumber, values and mState. Each success
 * appends rows to values; showView then either notifies the adapter or builds a new one, and shows
 * the empty view when no goods are held.
 */
package com.ixvenor.bbs.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.entity.BBSProductListObject;
import com.ixvenor.bbs.entity.BBSProductObject;
import com.ixvenor.bbs.entity.MenuGoodsObject;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TagGoodsLayout extends RelativeLayout {
    private RecyclerView recycler;
    private SwipeRefreshLayout swipe;
    private LinearLayout noGoods;
    private RecyclerAdapter adapter;
    private List<MainRecycler> values;
    /**
     * Must be a MenuGoodsObject, since initData casts it without a check.
     */
    private Serializable ser;
    private int mState = FooterState.Normal;
    /**
     * loadData sets this to 1 for a first page and adds one for each further page.
     */
    private int pageNumber = 0;
    private int pageSize = 20;

    /**
     * Sent as the type parameter; it stays "order" unless loadDataPre picks another value.
     */
    private String orderType = "order";

    public TagGoodsLayout(Context context,Serializable ser, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_tag_goods, this, true);
        this.ser = ser;
        initView();
        initData();
        initEventListeners();
    }

    private void initView() {
        swipe = (SwipeRefreshLayout)findViewById(R.id.tag_goods_swipe);
        recycler = (RecyclerView)findViewById(R.id.tag_goods_recycler);
        noGoods = (LinearLayout)findViewById(R.id.tag_goods_nothing);
    }

    private void initData() {
        values = new ArrayList<>();
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);
        MenuGoodsObject goods = (MenuGoodsObject) ser;
        loadDataPre(goods.getType());
    }

    private void initEventListeners() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
    }

    private void loadDataPre(int type) {
        switch (type) {
            // Types 0, 1 and 2 choose order, cart and favorite; any other value keeps the current
            // orderType.
            case 0:
                orderType = "order";
                break;
            case 1:
                orderType = "cart";
                break;
            case 2:
                orderType = "favorite";
                break;
        }
        loadData(false);
    }

    /**
     * 加载数据
     */
    private void loadData(final boolean isLoadMore) {
        // A first-page load empties values before asking, so the reply replaces the grid rather
        // than adding to it. pageNumber becomes 1 whatever it held before.
        if (isLoadMore) {
            pageNumber++;
        } else {
            if (values != null) {
                values.clear();
            }
            pageNumber = 1;
        }
        HttpParams params = new HttpParams();
        params.put("type", orderType);
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        // Passes true to MyCallback for every load, refreshes included.
        HttpUtils.get(HttpPath.communityGoodsList, params, new MyCallback(getContext(), true) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getContext(), portal.getMsg());
                    // The spinner is stopped here as well, since showView is not reached on
                    // failure. A page that failed is not counted, so the next scroll asks for it
                    // again.
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BBSProductListObject>() {
                    }.getType();
                    BBSProductListObject goods = gson.fromJson(portal.getResultObject().toString(), type);
                    // The footer is reset to Normal before the rows are added, so the scroll
                    // listener can ask again once it reaches the new end.
                    setState(FooterState.Normal);
                    showView(isLoadMore, goods);
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
                pageNumber--;
                setState(FooterState.Normal);
            }
        });
    }

    private void showView(boolean isLoadMore, BBSProductListObject goods) {
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
        List<MainRecycler> list = new ArrayList<>();
        // A null goods list adds nothing; on a first page this leaves values empty and shows
        // noGoods.
        if (goods.getGoods() != null) {
            for (int i = 0; i < goods.getGoods().size(); i++) {
                BBSProductObject item = goods.getGoods().get(i);
                MainRecycler m = new MainRecycler();
                m.setValue(item);
                m.setType(Recycler.BBSGOODS);
                list.add(m);
            }
        }
        values.addAll(list);
        // A load-more with an existing adapter only notifies it. Every first-page load, refreshes
        // included, binds a fresh adapter to values with the end-of-list text for goods.
        if (isLoadMore && adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new RecyclerAdapter(values);
            adapter.isLoad(getContext().getString(R.string.load_end_pdt));
            recycler.setAdapter(adapter);
        }
        // Checked after the rows are added, so the empty view reflects everything held, not just
        // this page.
        if (values.size() == 0) {
            noGoods.setVisibility(VISIBLE);
        } else {
            noGoods.setVisibility(GONE);
        }
    }

    private void refreshView() {
        // Set to 0 here, but loadData(false) sets it to 1 before sending.
        pageNumber = 0;
        // Cleared and notified before the request, so stale goods vanish at once instead of after
        // the reply.
        values.clear();
        setState(FooterState.Normal);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadData(false);
    }

    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (mState != FooterState.Loading) {
                // Example with pageSize 20: if page 1 returns 12 goods, 12 < 20 and the footer
                // shows the end; if it returns 20, page 2 is requested.
                if (values.size() < pageNumber * pageSize) {
                    setState(FooterState.TheEnd);
                } else {
                    setState(FooterState.Loading);
                    loadData(true);
                }
            }
        }
    };

    /**
     * Records the state for the scroll guard and shows it in the adapter's footer when one exists.
     * Before any adapter is built, only mState changes.
     */
    protected void setState(int state) {
        mState = state;
        if (adapter != null && adapter.load != null) {
            adapter.load.setData(state);
        }
    }
}
