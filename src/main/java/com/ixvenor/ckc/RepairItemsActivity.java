/*
 * Shows the fault phenomenon list fetched from the server and returns the tapped entry to the
 * caller under the "cause" extra, which RepairActivity reads for its CAUSE request.
 */
package com.ixvenor.ckc;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RepairItemsAdapter;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//商品维修 , 故障现象列表
public class RepairItemsActivity extends BaseActivity {
    private ListView list;
    private List<String> lists;
    private RepairItemsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_items);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = findViewById(R.id.repair_items_action_bar);
        list = findViewById(R.id.repair_items_list);
    }

    @Override
    protected void initData() {
        super.initData();
        lists = new ArrayList<>();
        // The list starts empty and is filled only when the request succeeds; until then the
        // ListView has no adapter.
        allItem();
    }

    @Override
    protected void initEventListeners() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name sent back is read from the row's tag, not looked up in lists by
                // position.
                String itemName = view.getTag().toString();
                StartUtil start = new StartUtil(RepairItemsActivity.this);
                start.putExtra("cause", itemName);
                start.setResult();
            }
        });
    }

    //故障现象列表
    private void allItem() {
        HttpUtils.get(HttpPath.repairAllItems, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    JSONArray result = portal.getResultArray();
                    // Each result element is an object whose "item" string becomes one row; an
                    // element that fails to parse is logged and skipped, so the list can end up
                    // shorter than the array.
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            lists.add(result.getJSONObject(i).getString("item"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter is created once, after the loop, so all rows appear together.
                    adapter = new RepairItemsAdapter(RepairItemsActivity.this, lists);
                    list.setAdapter(adapter);
                }
            }
        });
    }
}
