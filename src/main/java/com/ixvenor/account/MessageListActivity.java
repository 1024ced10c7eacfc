/*
 * Shows the user's messages in a paged list with pull-to-refresh and load-more on scroll. Each
 * call to getMsgList raises pageNumber before asking for that page, and lowers it again on
 * failure, so the next attempt requests the same page. showView appends the results to values,
 * which is the same list the adapter displays. mState stops a second page request from starting
 * while one is loading, and setState mirrors that state onto the adapter's footer.
 */
package com.ixvenor.account;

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
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.FooterState;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.AcMsgObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.RecyclerScrollListener;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity{

    private RecyclerView recycler;
    private SwipeRefreshLayout swipe;
    /**
     * This list instance is handed to the adapter. It is only cleared and appended to, never
     * replaced, so a notify call is enough to update the screen.
     */
    private List<MainRecycler> values;
    private RecyclerAdapter adapter;

    /**
     * Holds a FooterState value. Loading blocks further page requests, and TheEnd is shown once no
     * full page can follow.
     */
    private int mState = FooterState.Normal;
    /**
     * pageNumber is the last page requested; 0 means none yet. After two successful pages it is 2,
     * and values can hold at most 40 items.
     */
    private int pageNumber = 0, pageSize = 20;
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // a page request is already running
            if (mState == FooterState.Loading) {
                return;
            }
            // fewer items than requested so far means the last page was reached
            if (values.size() < (pageNumber*pageSize)) {
                // For example, with pageNumber 2 and 35 items, 35 < 40, so the end footer is shown
                // and no request is sent.
                setState(FooterState.TheEnd);
            } else {
                setState(FooterState.Loading);
                // Passes false for isLoad, unlike onResume, which passes true.
                getMsgList(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
    }

    @Override
    protected void initViews() {
        super.initViews();

        bar = (ActionBar) findViewById(R.id.msg_list_action_bar);
        recycler = (RecyclerView) findViewById(R.id.msg_list_recycler);
        swipe = (SwipeRefreshLayout) findViewById(R.id.msg_list_swipe);
    }

    @Override
    protected void initData() {
        super.initData();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);
        values = new ArrayList<>();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets paging, empties the list and resets the footer before
                // requesting page 1 again.
                pageNumber = 0;
                values.clear();
                setState(FooterState.Normal);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getMsgList(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back to the front, including the first time, the list is
        // rebuilt from page 1.
        pageNumber = 0;
        values.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getMsgList(true);
    }


    private void getMsgList(boolean isLoad) {
        HttpParams params = new HttpParams();
        // The counter is raised before the request so the params carry the page being asked for: 0
        // becomes 1 on the first load.
        pageNumber++;
        params.put("pageSize", pageSize);
        params.put("pageNumber", pageNumber);

        HttpUtils.get(HttpPath.MsgList, params, new MyCallback(this, isLoad) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                    // the page was not loaded: the next scroll asks for it again
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AcMsgObject>() {}.getType();
                    AcMsgObject acMsg = gson.fromJson(portal.getResultObject().toString(), type);
                    // The footer goes back to Normal before the items are added, so the next
                    // scroll can request another page.
                    setState(FooterState.Normal);
                    showView(acMsg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
                // A transport error rolls the page back the same way a server-side failure does.
                pageNumber--;
                setState(FooterState.Normal);
            }
        });
    }

    /**
     * Items are added only while the total is non-zero, fewer items are held than the total, and
     * the message list is non-null. For example, with a total of 25, page 1 adds 20 and page 2
     * adds 5. After that, 25 is not below 25, so any further results are ignored.
     */
    private void showView(AcMsgObject acMsg) {
        List<MainRecycler> list = new ArrayList<>();
        if (acMsg.getTotal() != 0 && values.size() < acMsg.getTotal() && acMsg.getMessage() != null) {
            for (int i = 0; i < acMsg.getMessage().size(); i++) {
                AcMsgObject.Message item = acMsg.getMessage().get(i);
                MainRecycler m = new MainRecycler();
                m.setValue(item);
                m.setType(Recycler.ACMSG);
                list.add(m);
            }
        }
        values.addAll(list);

        // The adapter is created lazily on the first result, with the end-of-list text. Later
        // results only notify it.
        if (adapter == null) {
            adapter = new RecyclerAdapter(values);
            adapter.isLoad(getString(R.string.load_end_msg));
            recycler.setAdapter(adapter);
            adapter.isMenu();
        } else {
            adapter.notifyDataSetChanged();
        }
        // Stops the pull-to-refresh spinner once results are shown.
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
    }
    
    /**
     * The state is always stored. The footer is updated only once the adapter and its load footer
     * exist, so calls made before the first result affect only mState.
     */
    protected void setState(int state) {
        mState = state;
        if (adapter != null && adapter.load != null) {
            adapter.load.setData(state);
        }
    }
}
