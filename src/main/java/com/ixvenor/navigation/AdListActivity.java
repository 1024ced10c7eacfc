/*
 * Shows a paged, pull-to-refresh list of ads fetched from a URL, which it takes from whichever
 * entry object started the activity. initData reads the intent extra, sets up the RecyclerView and
 * requests the first page through adList. The scroll listener then asks for further pages, and the
 * swipe listener resets paging and reloads. adParams is the shared state: it holds the page size,
 * the page number and the list the adapter shows. mState stops page requests from overlapping, and
 * setState mirrors it into the adapter's footer.
 */
package com.ixvenor.navigation;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.FooterState;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.AdListObject;
import com.ixvenor.entity.AdParamsObject;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.utils.ShareUtil;
import com.ixvenor.widget.MyToast;
import com.ixvenor.widget.ShareAlert;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * @function        Navigation 广告二级列表
 */
public class AdListActivity extends BaseActivity{

    private String title;
    private String url;

    private TextView share;
    private LinearLayoutManager manager;

    private RecyclerView recycler;
    private SwipeRefreshLayout swipe;
    private RecyclerAdapter adapter;

    /**
     * Created once in initData and never replaced, because the adapter is built on
     * adParams.getList(), so that list has to stay the same object.
     */
    private AdParamsObject adParams;

    // 0: 空闲, 1: 加载中, 2: 没有更多
    private int mState = FooterState.Normal;
    /**
     * Decides, when scrolling reaches the bottom, whether another page can exist. Example: with a
     * page size of 10 and page number 2, a list of 15 rows is shorter than 20, so the last page
     * was short and the footer shows the end; a list of exactly 20 rows triggers the next request.
     */
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener(){
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Skipping while a request is in flight keeps repeated scroll callbacks from sending
            // the same page twice.
            if (mState != FooterState.Loading){
                if (adParams.getList().size() < adParams.getPageSize() * adParams.getPageNumber()){
                    setState(FooterState.TheEnd);
                }else{
                    setState(FooterState.Loading);
                    adList(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.ad_list_action_bar);
        share = (TextView) findViewById(R.id.ad_list_share);

        recycler = (RecyclerView) findViewById(R.id.ad_list_recycler);
        swipe = (SwipeRefreshLayout) findViewById(R.id.ad_list_swipe);
    }

    @Override
    protected void initData() {
        super.initData();
        // The extra may be any of four entry types, each read through its own getters. If none of
        // them matches, title and url stay null.
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        //判断是哪个列表跳转过来的
        if (ser instanceof NavigationObject){
            NavigationObject nav = (NavigationObject) ser;
            title = nav.getName();
            url = nav.getUrl();
        }
        if (ser instanceof MarketingObject.Button){
            MarketingObject.Button item = (MarketingObject.Button) ser;
            title = item.getName();
            url = item.getValue();
        }
        if (ser instanceof NavigationObject.child){
            NavigationObject.child item = (NavigationObject.child) ser;
            title = item.getName();
            url = item.getUrl();
        }
        if (ser instanceof BannerObject.BannerItem){
            BannerObject.BannerItem item = (BannerObject.BannerItem) ser;
            title = item.getTitle();
            url = item.getUrl();
        }

        bar.setTitle(title);

        adParams = new AdParamsObject();

        // Only the first load passes true to MyCallback; refreshes and later pages pass false.
        recycler.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        ((DefaultItemAnimator) recycler.getItemAnimator())
                .setSupportsChangeAnimations(false);
        recycler.setLayoutManager(manager);
        // The listener is attached before the first request, so paging works as soon as rows
        // appear.
        recycler.addOnScrollListener(mOnScrollListener);

        adList(true);
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over: page 0, an empty list and an idle footer. The adapter is
                // notified before the request goes out, so old rows vanish at once.
                adParams.setPageNumber(0);
                adParams.getList().clear();
                setState(FooterState.Normal);
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                adList(false);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adShare();
            }
        });
    }

    /**
     * 广告列表
     * @param isLoad
     */
    private void adList(boolean isLoad){
        // GETs the url with the paging parameters from adParams. On success the parsed
        // AdListObject goes to adParams.setList and then to showView. When the server reports a
        // failure, or the request errors, the page number is stepped back by one and any refresh
        // spinner is stopped.
        HttpUtils.get(HttpPath.getHttpPath(url), adParams.getParams(),
                new MyCallback(this,isLoad){
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        if (!portal.isOK()){
                            MyToast.sendToast(getApplicationContext(), portal.getMsg());
                            // Back to idle on the page not loaded, so the next scroll asks again.
                            setState(FooterState.Normal);
                            adParams.setPageNumber(adParams.getPageNumber() - 1);
                            if (swipe.isRefreshing()){
                                swipe.setRefreshing(false);
                            }
                        }else{
                            Gson gson = new Gson();
                            Type type = new TypeToken<AdListObject>(){}.getType();
                            // The result object is turned back into JSON text so that Gson can map
                            // it onto AdListObject.
                            AdListObject adList = gson.fromJson(portal.getResultObject().toString(),type);
                            adParams.setList(adList);
                            setState(FooterState.Normal);
                            showView();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        setState(FooterState.Normal);
                        // Mirrors the server-failure path, so the same page is asked for again on
                        // the next scroll.
                        adParams.setPageNumber(adParams.getPageNumber() - 1);
                        if (swipe.isRefreshing()){
                            swipe.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * 更新加载状态
     * @param mState
     */
    protected void setState(int mState) {
        // The state is kept even before the adapter exists. The footer only receives it once
        // showView has built the adapter and its load view is present.
        this.mState = mState;
        if (adapter == null || adapter.load == null)
            return;
        adapter.load.setData(mState);
    }

    /**
     * 展示分享方式
     */
    private void adShare(){
        // The share popup is built from the same adParams that feeds the list, and it is anchored
        // to the action bar.
        ShareUtil util = new ShareUtil(this);
        util.setType(Constant.SHARE_AD);
        util.setAdParams(adParams);

        ShareAlert alert = new ShareAlert(this,util);
        alert.showPopup(bar);
    }

    /**
     * Builds the adapter on the first successful load only; later loads reuse it and just notify
     * it, because it already holds the shared list.
     */
    private void showView(){
        if (adapter == null){
            adapter = new RecyclerAdapter(adParams.getList());
            adapter.isLoad("");
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        //刷新
        if (swipe.isRefreshing()){
            swipe.setRefreshing(false);
        }
    }
}
