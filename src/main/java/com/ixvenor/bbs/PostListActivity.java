/*
 * Shows a paged, pull-to-refresh list of community posts for the banner item passed in the
 * launching intent. initData reads that item's title and path, builds the list and fetches page
 * one. postList appends each later page to list, and showList builds the adapter on the first
 * result and notifies it after that. The scroll listener, refresh and the request callbacks share
 * pageNumber and mState, which decide whether reaching the bottom asks for another page or marks
 * the end.
 */
package com.ixvenor.bbs;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.entity.BBSListItemObject;
import com.ixvenor.bbs.entity.BBSListObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.BannerObject;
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

public class PostListActivity extends BaseActivity {

    private RecyclerView recycler;
    private SwipeRefreshLayout swipe;

    private RecyclerAdapter adapter;
    /**
     * Rows across every page fetched, each a post wrapped as a BBSLIST item; refresh clears it and
     * setList appends to it.
     */
    private List<MainRecycler> list;

    /**
     * Rows a full page holds, used only in the end-of-list test; it is not sent with the request.
     */
    private static final int MAX_PAGE_SIZE = 20;

    private int pageNumber = 0;
    private int mState = FooterState.Normal;
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.post_list_action_bar);
        recycler = (RecyclerView) findViewById(R.id.post_list_recycler);
        swipe = (SwipeRefreshLayout) findViewById(R.id.post_list_swipe);
    }

    @Override
    protected void initData() {
        super.initData();
        // When the extra is missing or of another type, title and url stay null.
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        if (ser instanceof BannerObject.BannerItem) {
            BannerObject.BannerItem item = (BannerObject.BannerItem) ser;
            title = item.getTitleLower();
            url = item.getUrl();
        }
        bar.setTitle(title);
        list = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);
        // First page: postList moves pageNumber from 0 to 1 before sending.
        postList();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    // 设置请求状态
    protected void setState(int state) {
        // Before the first result has built the adapter only the field changes; after that the
        // adapter's footer gets the new state too.
        mState = state;
        if (adapter != null && adapter.load != null) {
            adapter.load.setData(state);
        }
    }

    /**
     * At the bottom of the list it does nothing while a page loads. If fewer rows are held than
     * pageNumber full pages, the last page came back short, so the end footer shows; otherwise the
     * next page is fetched. Example: after pages of 20 and 13 rows, 33 < 2 * 20 gives TheEnd,
     * while 40 rows asks for page 3.
     */
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (mState == FooterState.Loading) return; // 如果状态为加载状态，则不做操作
            if (list.size() < pageNumber * MAX_PAGE_SIZE) setState(FooterState.TheEnd);
            else { // 加载数据
                setState(FooterState.Loading);
                postList();
            }
        }
    };

    // 刷新
    private void refresh() {
        // The rows are cleared and the adapter notified first, so old posts leave the screen while
        // page one reloads; the adapter is kept, so showList only notifies it.
        setState(FooterState.Normal);
        if (adapter != null) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        // Reset so postList sends page 1 again.
        pageNumber = 0;
        postList();
    }

    public void postList() {
        HttpParams params = new HttpParams();
        // Incremented before the request, so pageNumber counts pages requested (less one that
        // failed) and the first call sends 1.
        pageNumber++;
        params.put("pageNumber", pageNumber);
        // userId is sent only while the user is logged in.
        if (MyApplication.loginStatus)
            params.put("userId", MyApplication.getStoredUser().getUserId());
        // The path is /community followed by whatever HttpPath.getHttpPath returns for the item's
        // url.
        HttpUtils.get("/community" + HttpPath.getHttpPath(url), params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(PostListActivity.this, portal.getMsg());
                    // A page that failed is not counted, so the next scroll asks for it again.
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BBSListObject>() {
                        }.getType();
                        // Any exception from parsing or building rows is only printed, and list is
                        // left unchanged.
                        BBSListObject listObject = gson.fromJson(portal.getResultObject().toString(), type);
                        setList(listObject);
                        showList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A transport error undoes the increment the same way a refused page does.
                pageNumber--;
                setState(FooterState.Normal);
            }
        });
    }

    private void setList(BBSListObject listObject) {
        // Each post is wrapped as a BBSLIST row, and the rows are appended after the existing
        // ones, so earlier pages stay in place.
        List<MainRecycler> values = new ArrayList<>();
        for (int i = 0; i < listObject.getPostList().size(); i++) {
            BBSListItemObject item = listObject.getPostList().get(i);
            MainRecycler value = new MainRecycler();
            value.setValue(item);
            value.setType(Recycler.BBSLIST);
            values.add(value);
        }
        list.addAll(values);
    }

    private void showList() {
        // Moves the footer back from Loading and ends a pull-to-refresh spinner before the rows
        // are shown.
        setState(FooterState.Normal);
        if (swipe.isRefreshing()) swipe.setRefreshing(false);
        if (adapter == null) {
            // Built once, on the first successful page, with the end-of-list text for posts; later
            // pages and refreshes reuse it.
            adapter = new RecyclerAdapter(list);
            adapter.isLoad(getString(R.string.load_end_bbs));
            recycler.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();
    }
}
