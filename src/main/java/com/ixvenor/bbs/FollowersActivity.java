/*
 * Shows a paged list of users: either the followers or followed users of the member passed in, or
 * the users who voted on a post. initData picks the mode from the Intent extras, sets the bar
 * title and count text and asks for page 1. The type extra, which may be null, is handed to the
 * adapter and later decides between getFollowData and getPostVote. pageNumber holds the next page
 * to ask for and is rolled back on failure. Pull-to-refresh clears the list and starts again from
 * page 1, and the scroll listener loads more pages while mState is not Loading.
 */
package com.ixvenor.bbs;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.entity.UserInfoObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 关注人列表 粉丝列表 点赞列表
 */
public class FollowersActivity extends BaseActivity {

    private ActionBar bar;

    private TextView followNumber;

    private RecyclerView recycler;

    private RecyclerAdapter adapter;

    private SwipeRefreshLayout swipe;

    /**
     * Overwritten by the type extra in initData, so it can end up null. Null selects the vote
     * list.
     */
    private String type = "follower";

    private UserInfoObject userInfo;

    private List<MainRecycler> list;

    /**
     * Next page to ask for; each request sends it and then advances it.
     */
    private int pageNumber = 1;

    /**
     * Set only for the vote list. In that mode the bar title is still read from userInfo.
     */
    private String postId;

    private int mState = FooterState.Normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

    }


    @Override
    protected void initViews() {
        super.initViews();

        bar = (ActionBar) findViewById(R.id.actionBar);
        followNumber = (TextView) findViewById(R.id.follow_text);
        swipe = (SwipeRefreshLayout) findViewById(R.id.bbs_follower_list_swipe);
        recycler = (RecyclerView) findViewById(R.id.bbs_follower_recycler_view);

    }

    @Override
    protected void initData() {
        super.initData();

        type = getIntent().getStringExtra("type");
        postId = getIntent().getStringExtra("postId");
        userInfo = (UserInfoObject) getIntent().getSerializableExtra(Constant.OBJECT);
        // The follow modes need both extras. Only follower and followerList set the title and
        // count, but any non-null type is requested.
        if (type != null && userInfo != null) {
            if (type.equals("follower")) {
                bar.setTitle(getString(R.string.followers));
                followNumber.setText(userInfo.getFollowers() + getString(R.string.follower_text));
            }
            if (type.equals("followerList")) {
                bar.setTitle(getString(R.string.follow));
                followNumber.setText(userInfo.getFollows() + getString(R.string.follow_text));
            }
            getFollowData(type);
        }
        // The vote count text shows no number until getPostVote puts the total in front of it.
        if(postId != null){
            getPostVote();
            bar.setTitle(userInfo.getUserName());
            followNumber.setText(getString(R.string.vote_text));
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);
        list = new ArrayList<>();
        adapter = new RecyclerAdapter(list);
        // The adapter gets the same type string, which is null in vote mode.
        adapter.setFollowType(type);
        recycler.setAdapter(adapter);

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

    private void refresh() {
        // Setting the state back to Normal lets the scroll listener ask for pages again after it
        // reached TheEnd.
        setState(FooterState.Normal);
        list.clear();
        adapter.notifyDataSetChanged();
        // Back to page 1, as the initial load.
        pageNumber = 1;
        if (type == null) {
            getPostVote();
        } else {
            getFollowData(type);
        }
    }

    /**
     * 获取粉丝或者关注人数据
     */
    private void getFollowData(String type) {
        HttpParams params = new HttpParams();
        // Post-increment: page 1 is sent, and pageNumber is already 2 before the answer arrives.
        params.put("pageNumber", pageNumber++);
        params.put("type", type);
        // The passed user's memberId selects whose followers or followed users are listed.
        params.put("memberId", userInfo.getMemberId());
        HttpUtils.get(HttpPath.getFollowers, params, new MyCallback(this, false) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(FollowersActivity.this, portal.getMsg());
                    // A page that failed is not counted, so the next scroll asks for it again.
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    try {
                        JSONArray result = portal.getResultObject().getJSONArray("list");
                        // An empty page adds nothing, so the list stays short of (pageNumber - 1)
                        // * 20 and the next scroll shows TheEnd.
                        if (result.length() > 0) {
                            setData(result);
                        }
                        // showList resets the footer and stops the refresh spinner for empty and
                        // filled pages alike.
                        showList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network or server errors roll the page back, as a refused page does.
                pageNumber--;
                setState(FooterState.Normal);
            }
        });
    }

    /**
     * 获取点赞列表
     */
    private void getPostVote() {
        HttpParams params = new HttpParams();
        params.put("pageNumber", pageNumber++);
        HttpUtils.get(HttpPath.bbsPostVote(postId), params, new MyCallback(this, true) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(FollowersActivity.this, portal.getMsg());
                    // A page that failed is not counted, so the next scroll asks for it again.
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    try {
                        JSONArray result = portal.getResultObject().getJSONArray("list");
                        // total is the full vote count, so each page's answer rewrites the count
                        // text.
                        int total = portal.getResultObject().getInt("total");
                        followNumber.setText(total+getString(R.string.vote_text));
                        if (result.length() > 0) {
                            setData(result);
                        }
                        showList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                pageNumber--;
                setState(FooterState.Normal);
            }
        });

    }

    /**
     * 设置列表
     */
    private void setData(JSONArray array) {
        // Gson parses each element into a UserInfoObject tagged BBSFOLLOWERLIST. Rows are appended
        // here, and showList notifies the adapter.
        List<MainRecycler> main = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            MainRecycler value = new MainRecycler();
            Gson mGson = new Gson();
            Type mType = new TypeToken<UserInfoObject>() {
            }.getType();
            UserInfoObject userInfoObject = null;
            try {
                userInfoObject = mGson.fromJson(array.get(i).toString(), mType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            value.setValue(userInfoObject);
            value.setType(Recycler.BBSFOLLOWERLIST);
            main.add(value);
        }
        list.addAll(main);
    }


    private void showList() {
        setState(FooterState.Normal);
        // Only pull-to-refresh leaves the spinner running; page loads from scrolling leave it as
        // it is.
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the state for the scroll check and passes it to the adapter's footer once that
     * exists.
     */
    protected void setState(final int state) {
        mState = state;
        if (adapter != null && adapter.load != null)
            adapter.load.setData(state);
    }

    //滑动到底加载更多
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Loading means a page request is in flight, so further bottom-reached events are
            // ignored until a callback resets the state.
            if (mState != FooterState.Loading) {

                // pageNumber is already one past the page last sent. After page 1 loads it is 2,
                // so the next page is requested when the list holds 20 rows.
                if (list.size() < (pageNumber - 1) * 20) {
                    setState(FooterState.TheEnd);
                } else {
                    setState(FooterState.Loading);
                    // The mode is chosen the same way as in refresh.
                    if (type == null) {
                        getPostVote();
                    } else {
                        getFollowData(type);
                    }
                }
            }
        }
    };

}
