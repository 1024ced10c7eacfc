/*
 * Shows goods search results in a two-column grid, searched by the "keywords" extra or, when that
 * is absent, the "category" extra, and pages through them. loadData sends one page request. Its
 * callback either parses the page and passes it to showView, which appends it to the shared values
 * list, or rolls pageNumber back. The scroll listener asks for the next page only while no request
 * is running and the last page came back full. Pull-to-refresh clears the list and starts again
 * from page one, and mState, pageNumber and values are shared by all these paths.
 */
package com.ixvenor.bbs;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.entity.BBSProductListObject;
import com.ixvenor.bbs.entity.BBSProductObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索结果页
 */
public class TagGoodsSearchResultActivity extends BaseActivity {


    private SwipeRefreshLayout swipe;
    private RecyclerView recycler;
    private LinearLayout noGoods;//无商品时显示


    private RecyclerAdapter adapter;
    /**
     * Holds every loaded item across pages in request order; only a refresh clears it.
     */
    private List<MainRecycler> values;

    private String keywords;
    private String category;

    // 0 正常 1 加载中 2 无更多数据
    private int mState = FooterState.Normal;
    /**
     * Number of the last page requested; together with pageSize it lets the scroll listener judge
     * whether more data may exist.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_goods_search_result);

    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.tag_goods_search_result_bar);
        swipe = (SwipeRefreshLayout) findViewById(R.id.tag_goods_swipe);
        recycler = (RecyclerView) findViewById(R.id.tag_goods_recycler);
        noGoods = (LinearLayout) findViewById(R.id.tag_goods_nothing);

    }

    @Override
    protected void initData() {
        super.initData();
        // Either extra may be null; loadData sends keywords when present and falls back to
        // category.
        category = getIntent().getStringExtra("category");
        keywords = getIntent().getStringExtra("keywords");
        // Uses the recycler and swipe found in initViews, so the views must be bound before this
        // runs.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);
        values = new ArrayList<>();

        // The spinner is started by hand for the first load; showView or the error path turns it
        // off.
        swipe.setRefreshing(true);
        loadData(false);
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
    }

    /**
     * isLoad true fetches the page after the current one; false restarts at page 1, so a
     * pageNumber of 3 becomes 1.
     */
    private void loadData(boolean isLoad) {
        if (isLoad)
            pageNumber++;
        else pageNumber = 1;
        HttpParams params = new HttpParams();

        // Only one filter is sent, and keywords wins when both extras are given.
        if (keywords != null) {
            params.put("keywords", keywords);
        } else {
            params.put("category", category);
        }

        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);

        HttpUtils.get(HttpPath.communitySearchGoods, params, new MyCallback(TagGoodsSearchResultActivity.this, isLoad) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // On a failed result the already loaded items stay; the spinner is stopped, and the
                // page is not counted, so the next scroll asks for it again.
                if (!portal.isOK()) {
                    MyToast.sendToast(TagGoodsSearchResultActivity.this, portal.getMsg());
                    if (swipe.isRefreshing()) swipe.setRefreshing(false);
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BBSProductListObject>() {
                    }.getType();
                    BBSProductListObject goods = gson.fromJson(portal.getResultObject().toString(), type);
                    showView(goods);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Rolls back like a failed result and takes the footer out of Loading, so the
                // scroll listener may try again.
                if (swipe.isRefreshing()) swipe.setRefreshing(false);
                pageNumber--;
                setState(FooterState.Normal);
            }
        });
    }

    private void showView(BBSProductListObject goods) {
        // Leaves the Loading state first, so the next scroll can request another page.
        setState(FooterState.Normal);
        if (swipe.isRefreshing()) swipe.setRefreshing(false);
        List<MainRecycler> list = new ArrayList<>();
        // A null goods list adds nothing; values may then stay empty and the empty view shows.
        if (goods.getGoods() != null) {
            for (int i = 0; i < goods.getGoods().size(); i++) {
                BBSProductObject item = goods.getGoods().get(i);
                MainRecycler m = new MainRecycler();
                m.setValue(item);
                m.setType(Recycler.BBSGOODS);
                list.add(m);
            }
        }
        // The new page is appended; the adapter, set over the accumulated list on the first page,
        // is only notified, so the list keeps its place.
        values.addAll(list);
        if (adapter == null) {
            adapter = new RecyclerAdapter(values);
            adapter.isLoad(getString(R.string.load_end_order));
            recycler.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();

        // The empty view depends on the whole accumulated list, not on this page, so a short later
        // page never shows it.
        if (values.size() == 0) {
            noGoods.setVisibility(View.VISIBLE);
        } else {
            noGoods.setVisibility(View.GONE);
        }
    }


    private void refreshView() {
        // pageNumber is set to 0 here, but loadData(false) resets it to 1 before the request, so a
        // refresh asks for page 1.
        pageNumber = 0;
        values.clear();
        setState(FooterState.Normal);
        // Notifying after the clear empties the grid at once, before the new page arrives.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        loadData(false);
    }

    //刷新状态设置
    protected void setState(int state) {
        // The state is kept in mState even without an adapter, so the scroll guard works before
        // the first page has been shown.
        this.mState = state;
        if (adapter != null && adapter.load != null)
            adapter.load.setData(state);
    }

    //滑动监听
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Scroll events are ignored while a request is running, so the same page is not asked
            // for twice.
            if (mState != FooterState.Loading) {
                // A short page means no more data. With pageSize 20 and pageNumber 2, 35 items are
                // fewer than 40, so the footer shows the end, while 40 items request page 3.
                if (values.size() < pageNumber * pageSize) {
                    setState(FooterState.TheEnd);
                } else {
                    setState(FooterState.Loading);
                    loadData(true);
                }
            }
        }
    };
}
