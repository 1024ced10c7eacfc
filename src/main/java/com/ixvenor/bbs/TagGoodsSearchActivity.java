/*
 * Search entry screen that lists goods categories from the server and turns a typed query into a
 * results screen. initData fetches the categories once, and showCategory puts them in a vertical
 * list. The keyboard's search action hides the keyboard and starts TagGoodsActivity with the text
 * as its keywords extra, where the search itself runs.
 */
package com.ixvenor.bbs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.ixvenor.bbs.adapter.CategoryRecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.SearchView;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagGoodsSearchActivity extends BaseActivity{

    private SearchView searchView;
    private TextView cancel;
    private RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_goods_search);
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchView = (SearchView) findViewById(R.id.search_layout);
        cancel = (TextView) findViewById(R.id.search_cancel);
        recycler = (RecyclerView) findViewById(R.id.search_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
    }

    @Override
    protected void initData() {
        super.initData();
        // One fetch per creation; a refused response shows a toast and leaves the list empty.
        getCategory();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        searchView.setOnSearchListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b = false;
                // Only the search action is consumed; other editor actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyBoardCancle();
                    search(searchView.getSearchStr());
                    b = true;
                }
                return b;
            }
        });
    }

    private void search(String str){
        StartUtil start = new StartUtil(this);
        // TagGoodsActivity reads this key in initData and runs a keyword search with it.
        start.putExtra("keywords",str);
        start.startForActivity(TagGoodsActivity.class);
    }

    //分类
    private void getCategory() {
        HttpUtils.get(HttpPath.communityGoodsCategory, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(TagGoodsSearchActivity.this, portal.getMsg());
                } else {
                    JSONArray dataArray = portal.getResultArray();
                    showCategory(dataArray);
                }
            }
        });
    }

    private void showCategory(JSONArray data){
        List<JSONObject> list = new ArrayList<>();
        JSONObject category = new JSONObject();
        for (int i = 0; i < data.length(); i++) {
            try {
                // An element that cannot be read is replaced by the object from the previous pass,
                // or by an empty one on the first pass.
                category = (JSONObject) data.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(category);
        }
        // A new adapter on each response replaces any list shown before.
        CategoryRecyclerAdapter adapter = new CategoryRecyclerAdapter(this,list);
        recycler.setAdapter(adapter);
    }
}
