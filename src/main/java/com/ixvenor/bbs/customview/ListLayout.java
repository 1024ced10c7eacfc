/*
 * Shows a vertical list of board posts, fetched page by page and chosen by the Serializable passed
 * in: a MenuChildObject loads a section's posts and a MenuUserObject loads one user's posts. The
 * first page is requested during construction. Swiping down clears the list and starts again from
 * page one, and scrolling to the end asks for the next page. Both request paths share pageNumber,
 * the list and the footer state in mState, which setState also pushes to the adapter's load
 * footer. Each success appends rows to the list the adapter holds, and showList then builds the
 * adapter once or notifies it.
 */
package com.ixvenor.bbs.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.entity.BBSListItemObject;
import com.ixvenor.bbs.entity.BBSListObject;
import com.ixvenor.bbs.entity.MenuChildObject;
import com.ixvenor.bbs.entity.MenuUserObject;
import com.ixvenor.ckc.MyApplication;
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

public class ListLayout extends RelativeLayout {
    private SwipeRefreshLayout swipe;
    private RecyclerView recycler;
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * it shows after a notify.
     */
    private List<MainRecycler> list;
    private RecyclerAdapter adapter;
    /**
     * Only a MenuChildObject or a MenuUserObject leads to a request; other values load nothing.
     */
    private Serializable ser;
    /**
     * 0 means no page has been asked for yet, so the first request sends 1.
     */
    private int pageNumber = 0;
    /**
     * The scroll listener reads this and skips new requests while one is loading.
     */
    private int mState = FooterState.Normal;

    public ListLayout(Context context, Serializable ser, AttributeSet attrs) {
        super(context, attrs);
        // Inflating must come before initView, whose findViewById calls look up the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_bbs_list, this, true);
        this.ser = ser;
        initView();
        initData();
        initEventListeners();
    }

    private void initView() {
        swipe = (SwipeRefreshLayout) findViewById(R.id.bbs_list_swipe);
        recycler = (RecyclerView) findViewById(R.id.bbs_list_recycler);

    }

    private void initData() {
        list = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(mOnScrollListener);
        // The first page is asked for during construction, before the refresh listener is
        // attached.
        getList(true);
    }

    private void initEventListeners() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Keeps mState for the scroll guard and mirrors it onto the adapter's footer. Before the first
     * successful load there is no adapter, so only mState changes.
     */
    protected void setState(int state) {
        mState = state;
        if (adapter != null && adapter.load != null) {
            adapter.load.setData(state);
        }
    }

    /**
     * Chooses the request by the runtime type of ser. isLoading is handed on to MyCallback: true
     * for the first and further pages, false for a pull-to-refresh.
     */
    private void getList(boolean isLoading) {
        if (ser instanceof MenuChildObject) {
            MenuChildObject child = (MenuChildObject) ser;
            postList(child, isLoading);
        }
        if (ser instanceof MenuUserObject) {
            MenuUserObject user = (MenuUserObject) ser;
            postList(user, isLoading);
        }
    }

    private void refresh() {
        setState(FooterState.Normal);
        if (adapter != null) {
            // Old rows are removed and the adapter is told at once, so stale posts are not shown
            // while the new first page loads.
            list.clear();
            adapter.notifyDataSetChanged();
        }
        // Reset to 0 so that postList's increment sends pageNumber 1.
        pageNumber = 0;
        getList(false);
    }

    public void postList(MenuChildObject child, boolean isLoading) {
        HttpParams params = new HttpParams();
        // Incremented before sending, so pageNumber names the last page requested (a failed one is
        // taken back); the end check in onLoadNextPage relies on this.
        pageNumber++;
        params.put("pageNumber", pageNumber);
        // The user id is added only while someone is logged in.
        if (MyApplication.loginStatus)
            params.put("userId",MyApplication.getStoredUser().getUserId());
        HttpUtils.get(HttpPath.bbsPostList(child.getParentId(), child.getId()), params, new MyCallback(getContext(), isLoading) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getContext(), portal.getMsg());
                    // A page that failed is not counted, so the next scroll asks for it again.
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BBSListObject>() {
                        }.getType();
                        BBSListObject listObject = gson.fromJson(portal.getResultObject().toString(), type);
                        setList(listObject, false);
                        showList();
                    } catch (Exception e) {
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

    public void postList(MenuUserObject user, boolean isLoading) {
        // A request is sent only for the stored user's own list, or when this user's isEncrypt is
        // not 1. Otherwise nothing is sent and pageNumber keeps its value.
        if (user.getUserId().equals(MyApplication.getStoredUser().getUserId()) || user.getIsEncrypt() != 1) {
            HttpParams params = new HttpParams();
            pageNumber++;
            params.put("pageNumber", pageNumber);
            HttpUtils.get(HttpPath.userPostList(user.getUserId(), user.getType()), params, new MyCallback(getContext(), isLoading) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (!portal.isOK()) {
                        MyToast.sendToast(getContext(), portal.getMsg());
                        pageNumber--;
                        setState(FooterState.Normal);
                    } else {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BBSListObject>() {
                            }.getType();
                            BBSListObject listObject = gson.fromJson(portal.getResultObject().toString(), type);
                            setList(listObject, true);
                            showList();
                        } catch (Exception e) {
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
    }

    /**
     * Wraps each post as a BBSLIST row and appends the rows after those already held. isUser is
     * set on every item: true from the user path, false from the section path.
     */
    private void setList(BBSListObject listObject, boolean isUser) {
        List<MainRecycler> values = new ArrayList<>();
        for (int i = 0; i < listObject.getPostList().size(); i++) {
            BBSListItemObject item = listObject.getPostList().get(i);
            item.setUser(isUser);
            MainRecycler value = new MainRecycler();
            value.setValue(item);
            value.setType(Recycler.BBSLIST);
            values.add(value);
        }
        list.addAll(values);
    }

    private void showList() {
        setState(FooterState.Normal);
        if (swipe.isRefreshing())
            swipe.setRefreshing(false);
        // The adapter is built only on the first successful load, with the end-of-list text for
        // posts. Later loads only notify it, since it already holds list.
        if (adapter == null) {
            adapter = new RecyclerAdapter(list);
            adapter.isLoad(getContext().getString(R.string.load_end_bbs));
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // While a page is loading, further end-of-scroll events are ignored, so the same page
            // is not asked for twice.
            if (mState != FooterState.Loading) {
                // A full page is taken as 20 posts, so fewer rows than pageNumber times 20 means
                // the last page came back short. For example, after page 2 with 35 rows, 35 < 40
                // and the footer shows the end; with 40 rows, page 3 is requested.
                if (list.size() < pageNumber * 20) {
                    setState(FooterState.TheEnd);
                } else {
                    setState(FooterState.Loading);
                    getList(true);
                }
            }
        }
    };
}
