/*
 * Shows one forum post with its comments, loaded in pages as the list scrolls, and lets the user
 * post a comment or send a reply that comes back from another screen. initData asks for the first
 * comment page. When a page succeeds and the post is not yet held, getPostContent fetches the
 * post, caches it in detailObject and puts it in as the first row. showContent then picks which
 * input bar to show and refreshes the adapter. Later pages go through the scroll listener, which
 * checks mState so only one page request runs at a time; the page callbacks set it back to Normal.
 */
package com.ixvenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.entity.BBSCommentItemObject;
import com.ixvenor.bbs.entity.BBSDetailObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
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
import org.json.JSONObject;

/**
 * 帖子详情activity
 */
public class ContentActivity extends BaseActivity {

    /**
     * Comment input bar. It shows for ordinary posts by others and is hidden for topics and for
     * one's own post.
     */
    private RelativeLayout add_layout;

    /**
     * Shown in place of add_layout when the post type is topic.
     */
    private RelativeLayout topic_participate_layout;

    private RecyclerView recycler;

    private RecyclerAdapter adapter;

    /**
     * Rows for the adapter: at most one post-detail row at index 0, then comment rows in page
     * order.
     */
    private List<MainRecycler> list;

    /**
     * Count of comment pages requested. It is 0 before the first request, goes up before each send
     * and goes down again when a page fails.
     */
    private int pageNumber = 0;

    /**
     * Footer state. While it is Loading, the scroll listener will not start a second page request.
     */
    private int mState = FooterState.Normal;

    private String postId;

    /**
     * Null until the post content loads. While it is null, each answered comment page calls
     * getPostContent again.
     */
    private BBSDetailObject detailObject;

    private TextView content_release;

    private EditText content_edit;

    /**
     * True when the post author's memberId equals the stored user's userId; it is handed to the
     * adapter.
     */
    private boolean isMine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_content);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.bbs_content_action_bar);

        add_layout = (RelativeLayout) findViewById(R.id.bbs_content_add_layout);

        topic_participate_layout = (RelativeLayout)
                findViewById(R.id.bbs_topic_participate_layout);

        recycler = (RecyclerView) findViewById(R.id.bbs_content_recycler);

        content_release = (TextView) findViewById(R.id.bbs_content_release);

        content_edit = (EditText) findViewById(R.id.bbs_content_edit);

    }

    @Override
    protected void initData() {
        super.initData();
        // postId forms the request paths of both the comment and the content endpoints.
        postId = getIntent().getStringExtra("postId");
        getPostComments();
        LinearLayoutManager contentManager = new LinearLayoutManager(this);
        contentManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(contentManager);
        recycler.addOnScrollListener(mOnScrollListener);
        list = new ArrayList<>();
        adapter = new RecyclerAdapter(list);
        recycler.setAdapter(adapter);

    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        content_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is sent only when checkUser returns true.
                if (checkUser()) {
                    sendComment();
                }
            }
        });

        topic_participate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the reply request code is handled. The reply item comes
        // back as a Serializable under Constant.OBJECT.
        if (resultCode == RESULT_OK && requestCode == CkRequest.BBSREPLY) {
            BBSCommentItemObject item = (BBSCommentItemObject)
                    data.getSerializableExtra(Constant.OBJECT);
            commentReply(item);
        }
    }

    /**
     * 回复评论
     */
    private void commentReply(BBSCommentItemObject item) {
        // If a put fails, the exception is only logged, and the request is still posted with the
        // fields set so far.
        JSONObject params = new JSONObject();
        try {
            params.put("commentId", item.getId());
            params.put("reply", item.getReply());
            params.put("userId", MyApplication.getStoredUser().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.commentReply, params, new MyCallback(this, true) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The server message is toasted whether or not the reply succeeded, and the list
                // is not reloaded.
                MyToast.sendToast(ContentActivity.this, portal.getMsg());
            }
        });
    }

    /**
     * 获取帖子内容
     */
    private void getPostContent() {
        HttpParams params = new HttpParams();
        // The content endpoint is always asked for page 1, apart from the comment pageNumber.
        params.put("pageNumber", 1);
        HttpUtils.get(HttpPath.bbsPostContent(postId), params, new MyCallback(this, true) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(ContentActivity.this, portal.getMsg());
                } else {
                    try {
                        JSONObject result = portal.getResultObject().getJSONObject("post");
                        Gson mGson = new Gson();
                        Type mType = new TypeToken<BBSDetailObject>() {
                        }.getType();
                        detailObject = mGson.fromJson(result.toString(), mType);
                        MainRecycler main =new MainRecycler();
                        main.setType(Recycler.BBSCONTENT);
                        main.setValue(detailObject);
                        // Inserted at index 0 so the post sits above the comment rows that setList
                        // already appended. showContent then notifies the adapter.
                        list.add(0,main);
                        showContent();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * 获取帖子评论
     */
    private void getPostComments() {
        HttpParams params = new HttpParams();
        // This is a pre-increment, so the first call sends page 1. Afterwards pageNumber equals
        // the number of pages requested, less one that failed.
        params.put("pageNumber", ++pageNumber);
        HttpUtils.get(HttpPath.bbsPostComment(postId), params, new MyCallback(this, true) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(ContentActivity.this, portal.getMsg());
                    // A page that failed is not counted, so the next scroll asks for it again.
                    pageNumber--;
                    setState(FooterState.Normal);
                } else {
                    try {
                        JSONArray result = portal.getResultObject().getJSONArray("post_comments");
                        // An empty page adds no rows, so list.size stays below pageNumber * 20 and
                        // the next scroll marks the end.
                        if(result.length()>0){
                            setList(result);
                        }
                        setState(FooterState.Normal);
                        // Only the first successful page fetches the post; later pages just
                        // refresh through showContent.
                        if(detailObject == null){
                            getPostContent();
                        }else {
                            showContent();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Same rollback as for a refused page, so the failed page number is used again.
                pageNumber--;
                setState(FooterState.Normal);
            }
        });

    }


    /**
     * 设置列表
     */
    private void setList(JSONArray array) {
        // Gson parses each array element into a BBSCommentItemObject tagged BBSCOMMENT. Rows are
        // appended after the existing ones without notifying the adapter; showContent does that.
        List<MainRecycler> main = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            MainRecycler value = new MainRecycler();
            Gson mGson = new Gson();
            Type mType = new TypeToken<BBSCommentItemObject>() {
            }.getType();
            BBSCommentItemObject commentObject = null;
            try {
                commentObject = mGson.fromJson(array.get(i).toString(), mType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            value.setValue(commentObject);
            value.setType(Recycler.BBSCOMMENT);
            main.add(value);
        }
        list.addAll(main);
    }

    /**
     * 展示页面
     */
    private void showContent() {
        // 判断帖子是否是话题
        if (detailObject.getPostType().equals("topic")) {

            // A topic shows the participate bar instead of the comment input.
            add_layout.setVisibility(View.GONE);
            topic_participate_layout.setVisibility(View.VISIBLE);
        } else {
            topic_participate_layout.setVisibility(View.GONE);
            add_layout.setVisibility(View.VISIBLE);
        }
        // A post without user info keeps the bar's title and is not one's own.
        if (detailObject.getUserInfo() != null)
            bar.setTitle(detailObject.getUserInfo().getUserName());
        // Even for a post that is not a topic, the input bar is hidden when the viewer is the
        // author.
        if (detailObject.getUserInfo() != null && detailObject.getUserInfo().getMemberId().equals(
                MyApplication.getStoredUser().getUserId())) {
            add_layout.setVisibility(View.GONE);
            isMine = true;
        } else {
            isMine = false;
        }
        // Passes the ownership flag to the adapter, then rebinds all rows, which also shows rows
        // added by setList and getPostContent.
        adapter.isMine = isMine;
        adapter.notifyDataSetChanged();
    }

    /**
     * 发表评论
     */
    private void sendComment() {
        // The text is sent as typed. The field is cleared only when the server answers OK, so a
        // refused comment stays in the box for editing.
        String comment = content_edit.getText().toString();
        JSONObject params = new JSONObject();
        try {
            params.put("parentId", postId);
            params.put("reviewContent", comment);
            params.put("type", "post_comment");
            params.put("userId", MyApplication.getStoredUser().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.createComment, params, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                MyToast.sendToast(ContentActivity.this, portal.getMsg());
                if (portal.isOK()) {
                    content_edit.setText("");
                }

            }
        });
    }


    /**
     * Stores the state for the scroll check and passes it to the adapter's footer, if the adapter
     * and its load holder exist yet.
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
            if (mState != FooterState.Loading) {

                // Example: after page 1, pageNumber is 1. With 20 comments plus the post row the
                // list holds 21, and since 21 >= 20, page 2 loads. A page of 12 comments gives 13
                // < 20, so the footer shows TheEnd.
                if (list.size() < pageNumber * 20) {
                    setState(FooterState.TheEnd);
                } else {
                    // Loading is set before the request, so further scroll events are ignored
                    // until a callback resets it.
                    setState(FooterState.Loading);
                    getPostComments();
                }
            }
        }
    };

}
