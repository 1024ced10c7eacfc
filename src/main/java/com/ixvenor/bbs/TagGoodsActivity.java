/*
 * Hosts three panels in one screen and switches between them by visibility: a tabbed pager of
 * goods lists, a category list, and a paged grid of search results. A query from the launching
 * intent or from the search box drives searchGoods, which resets the paging and calls loadData.
 * Each response appends rows in showView and shows the results panel. pageNumber, pageSize and
 * mState are shared by loadData, its callbacks, refreshView and the scroll listener, which
 * together decide whether the bottom of the grid loads another page or marks the end. The back key
 * leads from a search panel back to the tabs before the screen closes.
 */
package com.ixvenor.bbs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.adapter.BBSListViewAdapter;
import com.ixvenor.bbs.adapter.CategoryRecyclerAdapter;
import com.ixvenor.bbs.entity.BBSProductListObject;
import com.ixvenor.bbs.entity.BBSProductObject;
import com.ixvenor.bbs.entity.MenuGoodsObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.SearchView;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagGoodsActivity extends BaseActivity {

    /**
     * Top bar of the tab panel; its search button opens the category panel.
     */
    private ActionBar actionBar;
    private LinearLayout tagGoodsRoot;
    private LinearLayout searchRoot;
    private LinearLayout searchResultRoot;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BBSListViewAdapter viewPagerAdapter;

    private ActionBar bar;//搜索结果页的"返回"

    private SearchView searchView;//搜索框
    private RecyclerView categoryRecycler;//分类Recycler
    private RecyclerView childRecycler;//商品Recycler
    private SwipeRefreshLayout swipe;

    private LinearLayout noGoods;
    private CategoryRecyclerAdapter categoryAdapter;
    private RecyclerAdapter goodsAdapter;
    /**
     * Category objects from the server; cleared before each fetch so repeated opens do not stack
     * duplicates.
     */
    private List<JSONObject> categoryList;
    /**
     * Grid rows across all pages loaded for the current search, each a product wrapped as a
     * BBSGOODS item.
     */
    private List<MainRecycler> values;

    /**
     * Either the typed query or the category value, sent under the key that tagID selects.
     */
    private String keywords;
    /**
     * 1 sends keywords as the keywords parameter; any other value sends it as category.
     */
    private int tagID;

    /**
     * Counts pages requested, less one that failed. loadData increments it before sending, so 0
     * means nothing has been requested yet.
     */
    private int pageNumber = 0;
    /**
     * Rows a full page holds; sent with each request and used in the end-of-list test.
     */
    private int pageSize = 20;
    /**
     * 0 after a result, a failed page or reset, 1 while a next page loads, 2 once the rows held
     * fall short of pageNumber * pageSize.
     */
    private int mState = FooterState.Normal;//“上拉加载更多”的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_goods);
    }

    @Override
    protected void initViews() {
        super.initViews();
        actionBar = (ActionBar) findViewById(R.id.tag_goods_action_bar);
        tagGoodsRoot = (LinearLayout) findViewById(R.id.tag_goods_root);
        searchRoot = (LinearLayout) findViewById(R.id.search_root);
        searchResultRoot = (LinearLayout) findViewById(R.id.search_result_root);
        viewPager = (ViewPager) findViewById(R.id.tag_goods_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tag_goods_tab);

        searchView = (SearchView) findViewById(R.id.search_layout);
        bar = (ActionBar) findViewById(R.id.tag_goods_search_result_bar);
        swipe = (SwipeRefreshLayout) findViewById(R.id.tag_goods_swipe);
        childRecycler = (RecyclerView) findViewById(R.id.tag_goods_recycler);
        noGoods = (LinearLayout) findViewById(R.id.search_result_nothing);
        categoryRecycler = (RecyclerView) findViewById(R.id.search_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryRecycler.setLayoutManager(linearLayoutManager);
        // Results show two products per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        childRecycler.setLayoutManager(gridLayoutManager);
        childRecycler.addOnScrollListener(mOnScrollListener);
        values = new ArrayList<>();
        categoryList = new ArrayList<>();
        // The spinner stays on until the first search response or error turns it off.
        swipe.setRefreshing(true);
        // The tabs are set up here, before initData starts any search.
        InitViewPager();
    }

    @Override
    protected void initData() {
        super.initData();
        // TagGoodsSearchActivity hands on a typed query or a category
        if (getIntent().getStringExtra("keywords") != null) {
            // Tag 1 sends the text as keywords.
            searchGoods(1, getIntent().getStringExtra("keywords"));
        } else if (getIntent().getStringExtra("category") != null) {
            // Tag 2 is not 1, so loadData sends this value as category.
            searchGoods(2, getIntent().getStringExtra("category"));
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        //点击搜索
        actionBar.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPre();
            }
        });

        // Leaves the results panel for the tab panel; the loaded rows and the page count are kept.
        bar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchResultRoot.setVisibility(View.GONE);
                tagGoodsRoot.setVisibility(View.VISIBLE);
            }
        });


        searchView.setOnSearchListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b = false;
                // Only the search action is consumed; other editor actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyBoardCancle();
                    // Tag 1 starts a new keyword search from page 1.
                    searchGoods(1, searchView.getSearchStr());
                    b = true;
                }
                return b;
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
    }

    // 设置请求状态
    protected void setState(int state) {
        // Only the field changes until showView has built goodsAdapter; after that the footer is
        // updated too.
        mState = state;
        if (goodsAdapter != null && goodsAdapter.load != null) {
            goodsAdapter.load.setData(state);
        }
    }

    private void InitViewPager() {
        // Builds the three tab entries, with types 0, 1 and 2 in display order, and opens the
        // pager at tab 0.
        List<MenuGoodsObject> titleList = new ArrayList<>();
        MenuGoodsObject m1 = new MenuGoodsObject();
        m1.setTitle(getString(R.string.order_goods));
        m1.setType(0);

        titleList.add(m1);

        MenuGoodsObject m2 = new MenuGoodsObject();
        m2.setTitle(getString(R.string.bag));
        m2.setType(1);
        titleList.add(m2);

        MenuGoodsObject m3 = new MenuGoodsObject();
        m3.setTitle(getString(R.string.favorite));
        m3.setType(2);
        titleList.add(m3);

        viewPagerAdapter = new BBSListViewAdapter(this, titleList);
        setView(0);
    }

    private void setView(int index) {
        // The adapter is set before the current item and before setupWithViewPager, so the tab bar
        // is built from its pages.
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(index);
        tabLayout.setupWithViewPager(viewPager);
        // Posted, so the spacing is applied after setupWithViewPager has added the tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 16, 16);
            }
        });
    }

    /**
     * 设置间距
     */
    private void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads TabLayout's private mTabStrip field by reflection to reach the LinearLayout that
        // holds one view per tab.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dips are converted with the system display metrics; for example, 16 dip at density 2.0
        // gives 32 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 shares the strip evenly among the tabs, and the margins set
            // the gap on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }


    private void searchPre() {
        // Cleared first because showCategory appends to this list.
        categoryList.clear();
        getCategory();
    }

    //tag 0.分类        1.搜索框
    // str  分类         搜索框输入的内容
    public void searchGoods(int tag, String str) {
        // A new search drops earlier rows and restarts paging, so loadData asks for page 1.
        keywords = str;
        tagID = tag;
        values.clear();
        pageNumber = 0;
        loadData();
    }

    //分类
    private void getCategory() {
        // Fetched each time the category panel is opened; a refused response only shows a toast
        // and keeps the current panel.
        HttpUtils.get(HttpPath.communityGoodsCategory, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(TagGoodsActivity.this, portal.getMsg());
                } else {
                    JSONArray dataArray = portal.getResultArray();
                    showCategory(dataArray);
                }
            }
        });
    }

    private void showCategory(JSONArray data) {
        JSONObject category = new JSONObject();
        for (int i = 0; i < data.length(); i++) {
            try {
                // If an element cannot be read, the object from the previous pass (an empty one on
                // the first pass) is added in its place, so the list still gets one entry per
                // element.
                category = (JSONObject) data.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            categoryList.add(category);
        }
        // The adapter is built once; later fetches refill the same list and notify it.
        if (null == categoryAdapter) {
            categoryAdapter = new CategoryRecyclerAdapter(this, categoryList);
            categoryRecycler.setAdapter(categoryAdapter);

        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        // Shows only the category panel.
        tagGoodsRoot.setVisibility(View.GONE);
        searchResultRoot.setVisibility(View.GONE);
        searchRoot.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        // pageNumber moves before the request, so the third call after a reset sends page 3; the
        // failure callbacks take it back.
        pageNumber++;
        HttpParams params = new HttpParams();
        if (tagID == 1) {
            params.put("keywords", keywords);
        } else {
            params.put("category", keywords);
        }
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);
        HttpUtils.get(HttpPath.communitySearchGoods, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(TagGoodsActivity.this, portal.getMsg());
                    // The spinner is stopped here on refusal, in onError on a transport error, and
                    // in showView on success.
                    if (swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    // A page that failed is not counted, so the next scroll asks for it again.
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BBSProductListObject>() {
                    }.getType();
                    // Parsed into the product list object, whose goods showView appends.
                    BBSProductListObject goods = gson.fromJson(portal.getResultObject().toString(), type);
                    // Back to Normal before the rows are added, so a next-page fetch is allowed
                    // again.
                    setState(FooterState.Normal);
                    showView(goods);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (swipe.isRefreshing()) swipe.setRefreshing(false);
                // A transport error undoes the increment the same way a refused page does.
                pageNumber--;
                setState(FooterState.Normal);
            }
        });
    }

    private void showView(BBSProductListObject goods) {
        if (swipe.isRefreshing()) swipe.setRefreshing(false);
        List<MainRecycler> list = new ArrayList<>();
        // A null goods list appends nothing but still switches to the results panel.
        if (null != goods.getGoods()) {
            for (int i = 0; i < goods.getGoods().size(); i++) {
                BBSProductObject item = goods.getGoods().get(i);
                MainRecycler m = new MainRecycler();
                m.setValue(item);
                m.setType(Recycler.BBSGOODS);
                list.add(m);
            }
        }
        // Appended after earlier pages, so page 2's products follow page 1's.
        values.addAll(list);
        if (null == goodsAdapter) {
            // Created on the first results, with the end-of-list text for products; later pages
            // and searches reuse it.
            goodsAdapter = new RecyclerAdapter(values);
            goodsAdapter.isLoad(getString(R.string.load_end_pdt));
            childRecycler.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.notifyDataSetChanged();
        }

        // The results panel replaces both other panels.
        tagGoodsRoot.setVisibility(View.GONE);
        searchResultRoot.setVisibility(View.VISIBLE);
        searchRoot.setVisibility(View.GONE);

        // The empty view depends on all rows held, not on this page: page 2 returning nothing
        // after a full page 1 keeps the grid showing.
        if (values.size() == 0) {
            noGoods.setVisibility(View.VISIBLE);
        } else noGoods.setVisibility(View.GONE);
    }

    private void refreshView() {
        // Restarts the current search from page 1 with the same keywords and tagID. It calls
        // goodsAdapter directly, so it relies on showView having built the adapter.
        pageNumber = 0;
        values.clear();
        setState(FooterState.Normal);
        goodsAdapter.notifyDataSetChanged();
        loadData();
    }


    /**
     * At the bottom of the grid it does nothing while a page loads. If fewer rows are held than
     * pageNumber full pages, the end footer shows; otherwise the next page loads. Example: pages
     * of 20, 20 and 7 rows give 47 < 3 * 20, so TheEnd; with 60 rows, page 4 is requested.
     */
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (mState == FooterState.Loading) return; // 如果状态为加载状态，则不做操作
            if (values.size() < pageNumber * pageSize) setState(FooterState.TheEnd);
            else { // 加载数据
                setState(FooterState.Loading);
                loadData();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back from the tab panel closes the screen; from either search panel it returns to the
        // tabs and keeps the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tagGoodsRoot.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                searchRoot.setVisibility(View.GONE);
                searchResultRoot.setVisibility(View.GONE);
                tagGoodsRoot.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }
}
