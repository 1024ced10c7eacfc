/*
 * Shows the child entries of the NavigationObject passed in the intent, as one unpaged list that
 * pull-to-refresh can reload. initData reads the object, titles the bar with it and fetches its
 * URL once through navigationList. Each element of the response array is parsed into a
 * NavigationObject and wrapped in a MainRecycler, whose type picks the row layout. navs is the
 * very list the adapter holds, so it is cleared and refilled in place and the adapter is then
 * notified.
 */
package com.ixvenor.navigation;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @function        Navigation 列表页面
 */
public class NavigationListActivity extends BaseActivity{

    private NavigationObject nav;
    /**
     * Allocated once and shared with the adapter, so refreshes clear it instead of assigning a new
     * list.
     */
    private List<MainRecycler> navs;

    private LinearLayoutManager manager;

    private RecyclerView recycler;
    private SwipeRefreshLayout swipe;
    private RecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.nav_list_action_bar);

        swipe = (SwipeRefreshLayout) findViewById(R.id.nav_list_swipe);
        recycler = (RecyclerView) findViewById(R.id.nav_list_recycler);
    }

    @Override
    protected void initData() {
        super.initData();
        // Precondition: the extra must be a NavigationObject, since it is cast directly and its
        // name and url are used without a null check.
        nav = (NavigationObject) getIntent().getSerializableExtra(Constant.OBJECT);

        navs = new ArrayList<>();

        bar.setTitle(nav.getName());

        manager = new LinearLayoutManager(NavigationListActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);

        //获取二级列表
        navigationList(true);
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        // Refresh empties the rows and notifies the adapter before the new request, so stale
        // entries are not shown while it runs.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                navs.clear();
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                navigationList(false);
            }
        });
        // Both callbacks only call super, so scrolling triggers no paging here.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void navigationList(boolean isLoad){
        // A single GET to the entry's URL with no extra parameters; the whole list arrives in one
        // response.
        HttpUtils.get(HttpPath.getHttpPath(nav.getUrl()),
                new MyCallback(this,isLoad){
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // On a server failure only the spinner is stopped, so after a refresh the
                        // list stays empty.
                        if (!portal.isOK()){
                            MyToast.sendToast(getApplicationContext(), portal.getMsg());
                            if (swipe.isRefreshing()){
                                swipe.setRefreshing(false);
                            }
                        }else{
                            // Each element is handled on its own, so one bad element does not stop
                            // the others from being added.
                            for (int i = 0 ; i < portal.getResultArray().length() ; i++){
                                Gson gson = new Gson();
                                Type type = new TypeToken<NavigationObject>(){}.getType();
                                try {
                                    NavigationObject navigation = gson.fromJson(
                                            portal.getResultArray().getJSONObject(i).toString(), type
                                    );
                                    MainRecycler recycler = new MainRecycler();
                                    // 文字类型与其他类型使用不同的列表项
                                    if (navigation.getType().equals("txt")){
                                        recycler.setType(Recycler.MAGAZINE);
                                    } else {
                                        recycler.setType(Recycler.NAVIGATION);
                                    }
                                    recycler.setValue(navigation);
                                    navs.add(recycler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // showView runs after the whole array is added, so the adapter is
                            // notified once per response.
                            showView();

                            if (swipe.isRefreshing()){
                                swipe.setRefreshing(false);
                            }
                        }
                    }
                });
    }

    private void showView(){
        if (adapter == null){
            adapter = new RecyclerAdapter(navs);
            adapter.isNavList = true;
            recycler.setAdapter(adapter);
        }else{
            // Turns stack-from-end off on the existing manager and sets the manager again before
            // the adapter is notified.
            manager = (LinearLayoutManager) recycler.getLayoutManager();
            manager.setStackFromEnd(false);
            recycler.setLayoutManager(manager);
            adapter.notifyDataSetChanged();
        }
    }
}
