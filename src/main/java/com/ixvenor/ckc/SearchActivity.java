/*
 * Builds the search screen from one server request that supplies the box hint, hot search tags and
 * the user's search history. A second request then turns the locally stored browse history into a
 * product grid. Typing a query or tapping any tag leads to searchContent, which logs an analytics
 * event and opens ProductListActivity with the SEARCH request code. Returning from that screen
 * reruns initData, so the screen reloads and setFlow clears old tags before adding new ones. The
 * scan button asks for camera permission before opening the QR capture screen.
 */
package com.ixvenor.ckc;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.HistoryPdtAdapter;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.customview.FlowLayout;
import com.ixvenor.customview.SearchView;
import com.ixvenor.customview.ShownGridView;
import com.ixvenor.entity.HistoryPdtObject;
import com.ixvenor.entity.SearchObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.PdtHistoryUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;
import com.ixvenor.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索
public class SearchActivity extends BaseActivity {

    private SearchView search;
    private ImageView scan;
    private FlowLayout hot, history;
    private LinearLayout history_layout;
    private ShownGridView browse_grid;
    private TextView no_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = findViewById(R.id.sc_action_bar);
        scan = findViewById(R.id.sc_scan);
        search = findViewById(R.id.sc_layout);
        hot = findViewById(R.id.sc_hot);
        history = findViewById(R.id.sc_history);
        no_history = findViewById(R.id.sc_no_history);
        browse_grid = findViewById(R.id.sc_browse_grid);
        history_layout = findViewById(R.id.sc_history_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        searchInfo();
        // Logged-out users get no history section; the request still runs and fills the hidden
        // views.
        if (!MyApplication.loginStatus) {
            history_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        search.setOnSearchListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyBoardCancle();
                    searchContent(search.getSearchStr());
                    return true;
                }
                return false;
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code, so even backing out of the product list refreshes hint, tags
        // and history, including the search just made.
        switch (requestCode) {
            case CkRequest.SEARCH:
                initData();
                break;
        }
    }

    //扫描二维码
    private void startScan() {
        List<PermissionItem> items = new ArrayList<>();
        items.add(new PermissionItem(Manifest.permission.CAMERA, getString(R.string.camera), R.drawable.permission_ic_camera));
        // The capture screen opens only from onFinish; onClose, onDeny and onGuarantee do nothing.
        HiPermission.create(this).permissions(items).checkMutiPermission(new PermissionCallback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onFinish() {
                StartUtil start = new StartUtil(SearchActivity.this);
                start.setRequest(CkRequest.SCAN);
                start.startForActivity(CaptureActivity.class);
            }

            @Override
            public void onDeny(String permisson, int position) {

            }

            @Override
            public void onGuarantee(String permisson, int position) {

            }
        });

    }

    //上传浏览历史，返回浏览历史商品列表
    private void browseHistory() {
        JSONArray params = PdtHistoryUtil.getHistory();
        // With no stored history no request is made, and the grid keeps any adapter it already
        // had.
        if (params != null && params.length() != 0) {
            HttpUtils.post(HttpPath.browseHistory, params, new MyCallback(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (!portal.isOK()) {
                        MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    } else {
                        Gson gson = new Gson();
                        List<HistoryPdtObject> list = new ArrayList<>();
                        for (int i = 0; i < portal.getResultArray().length(); i++) {
                            try {
                                list.add(gson.fromJson(portal.getResultArray().getJSONObject(i).toString(), HistoryPdtObject.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The list is shown in the reverse of the reply's order; an element that
                        // fails to parse is skipped rather than dropping the whole list.
                        Collections.reverse(list);
                        browse_grid.setAdapter(new HistoryPdtAdapter(SearchActivity.this, list));
                    }
                }
            });
        }
    }

    //获取热门搜索，搜索历史
    private void searchInfo() {
        HttpUtils.get(HttpPath.searchInfo, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    JSONObject result = portal.getResultObject();
                    try {
                        // A missing key throws here and skips the remaining views, but
                        // browseHistory below still runs because it comes after the catch.
                        search.setEditHint(result.getString("searchPlaceholder"));
                        setFlow(hot, result.getJSONArray("hotSearches"), true);
                        JSONArray array = portal.getResultObject().getJSONArray("searchHistoryList");
                        // With an empty array the label is shown and setFlow is not called, so the
                        // history layout keeps whatever tags it already held.
                        if (array.length() > 0) {
                            setFlow(history, array, false);
                            no_history.setVisibility(View.GONE);
                        } else {
                            no_history.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    browseHistory();
                }
            }
        });
    }

    //搜索内容
    private void searchContent(String str) {
        String uStr = str;
        // Analytics get the keyword, plus a comma and the user id when logged in: "shoes" becomes
        // "shoes,<id>".
        if (MyApplication.loginStatus) uStr += "," + MyApplication.getStoredUser().getUserId();
        MobclickAgent.onEvent(this, "input_search_id", uStr);
        // The keyword and a fixed title travel to ProductListActivity as a serializable
        // SearchObject.
        SearchObject item = new SearchObject();
        item.setKeyWord(str);
        item.setTitle(getString(R.string.search));
        StartUtil start = new StartUtil(this);
        start.setSerializable(item);
        start.setRequest(CkRequest.SEARCH);
        start.startForActivity(ProductListActivity.class);
    }

    //设置标签
    private void setFlow(final FlowLayout layout, JSONArray array, final boolean isHot) {
        // Clearing first keeps repeated loads from stacking duplicate tags.
        layout.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            try {
                final String item = array.getString(i);
                final TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.flow_textview, layout, false);
                tv.setText(item);
                // The tag holds a copy of the text, so the click handler reads the keyword from
                // the view alone.
                tv.setTag(item);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String str = view.getTag().toString();
                        // Hot tags log an extra hot_search_id event, and searchContent then logs
                        // input_search_id, so one tap on a hot tag produces two events.
                        if (isHot) {
                            String uStr = str;
                            if (MyApplication.loginStatus) uStr += "," + MyApplication.getStoredUser().getUserId();
                            MobclickAgent.onEvent(SearchActivity.this, "hot_search_id", uStr);
                        }
                        searchContent(str);
                    }
                });
                layout.addView(tv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
