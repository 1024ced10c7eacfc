/*
 * Lists the user's receivers and lets them be picked, edited, added, deleted or made default.
 * receiverList fetches the list, makes the first row default when none is, and passes it to
 * showView, which builds one adapter on the first load and refreshes it afterwards. What a tap
 * does depends on two modes. With isCheck from the intent, a tap returns the tapped receiver to
 * the caller; otherwise it makes that receiver default. The action bar toggle puts the adapter
 * into edit mode, where a tap opens ReceiverActivity. A successful default, delete or editor
 * return calls receiverList again, so the rows are redrawn from the server.
 */
package com.ixvenor.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.ReceiversObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverListActivity extends BaseActivity {
    private RecyclerAdapter adapter;
    /**
     * Row models for the adapter. Each load clears and refills this same list instead of replacing
     * it.
     */
    private List<MainRecycler> list;

    private TextView add;
    private RecyclerView recycler;
    private LinearLayout nothing;

    /**
     * Receiver passed in by the caller and handed to the adapter as itemChecked; its type is
     * OrderObject's, not ReceiversObject's.
     */
    private OrderObject.Receiver receiver;
    /**
     * True when the screen is opened to choose a receiver. It is read once from Constant.CHECK and
     * defaults to false, which gives the management mode.
     */
    private boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.receiver_list_action_bar);
        add = (TextView) findViewById(R.id.receiver_list_add);
        recycler = (RecyclerView) findViewById(R.id.receiver_list_recycler);
        nothing = (LinearLayout) findViewById(R.id.receiver_list_nothing);
    }

    @Override
    protected void initData() {
        super.initData();
        isCheck = getIntent().getBooleanExtra(Constant.CHECK, false);
        receiver = (OrderObject.Receiver) getIntent().getSerializableExtra(Constant.OBJECT);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);

        receiverList();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bar.setOnSaveClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to edit until the list has arrived
                if (adapter == null) return;
                // bar.setSave flips the bar's state and the adapter copies it, so row taps switch
                // between their normal action and editing.
                bar.setSave();
                adapter.setSave(bar.isSave());
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(ReceiverListActivity.this);
                start.setRequest(CkRequest.RECEIVER);
                // Opens the editor without a receiver, so it creates a new one. The request code
                // lets onActivityResult reload the list on success.
                start.startForActivity(ReceiverActivity.class);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from ReceiverActivity reloads; a cancel leaves the list as it
        // is.
        if (resultCode == RESULT_OK && requestCode == CkRequest.RECEIVER)
            receiverList();
    }

    /**
     * Returns early when the receiver is already default (isDefault 1), so tapping the default row
     * sends nothing. On success it shows a toast and reloads the list.
     */
    public void setDefault(final ReceiversObject.Receiver value) {
        if (value.getIsDefault() == 1) return;
        JSONObject params = new JSONObject();
        try {
            params.put("id", value.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.receiverDefault, params, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), getString(R.string.point_receiver_default));
                    receiverList();
                } else MyToast.sendToast(getApplicationContext(), portal.getMsg());
            }

        });
    }

    public void receiverDelete(ReceiversObject.Receiver value) {
        JSONObject params = new JSONObject();
        try {
            // The server key is "ids", given a single id. A success reloads the list.
            params.put("ids", value.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.receiverDelete, params, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) receiverList();
                else MyToast.sendToast(getApplicationContext(), portal.getMsg());
            }

        });
    }

    private void receiverList() {
        HttpUtils.get(HttpPath.receiverList, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ReceiversObject>() {
                    }.getType();
                    ReceiversObject receivers = gson.fromJson(portal.getResultObject().toString(), type);
                    // If rows exist but none is default, the first is made default. The rows show
                    // at once; that request's success reloads the list with the default. If it
                    // fails, the rows stay as they are.
                    if (receivers.getReceivers() != null && receivers.getReceivers().size() > 0 && !hasDefault(receivers))
                        setDefault(receivers.getReceivers().get(0));
                    showView(receivers);
                } else MyToast.sendToast(getApplicationContext(), portal.getMsg());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // After a failed load, the edit toggle and the add button are disabled; no code
                // here enables them again.
                bar.setSaveEnabled(false);
                add.setEnabled(false);
            }
        });
    }

    /**
     * Assumes getReceivers() is non-null. receiverList checks that first, and the && order there
     * ensures this method runs only after that check.
     */
    private boolean hasDefault(ReceiversObject receivers) {
        for (int i = 0; i < receivers.getReceivers().size(); i++)
            if (receivers.getReceivers().get(i).getIsDefault() == 1) return true;
        return false;
    }

    private void showView(ReceiversObject receivers) {
        if (list == null) list = new ArrayList<>();
        else list.clear();

        // A null receivers list is treated like an empty one, so the empty view is shown.
        if (receivers.getReceivers() != null) {
            for (int i = 0; i < receivers.getReceivers().size(); i++) {
                ReceiversObject.Receiver receiver = receivers.getReceivers().get(i);
                MainRecycler main = new MainRecycler();
                main.setValue(receiver);
                // view type of a receiver row
                main.setType(Recycler.RECEIVERITEM);
                list.add(main);
            }
        }
        // nothing is the empty-state layout, shown only when there are zero rows.
        if (list.size() > 0) nothing.setVisibility(View.GONE);
        else nothing.setVisibility(View.VISIBLE);

        // The adapter and its click listener are made only once. Later loads just notify the
        // adapter, so isCheck, itemChecked and the listener keep the values set on the first load.
        if (adapter == null) {
            adapter = new RecyclerAdapter(list);
            adapter.isCheck = isCheck;
            adapter.itemChecked = receiver;
            adapter.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row view carries its receiver as its tag; the listener reads it back to
                    // know which row was tapped.
                    ReceiversObject.Receiver receiver = (ReceiversObject.Receiver) v.getTag();
                    StartUtil start = new StartUtil(ReceiverListActivity.this);
                    start.setSerializable(receiver);
                    // Outside edit mode, check mode returns the receiver through
                    // StartUtil.setResult, and otherwise the tap makes it default. In edit mode
                    // the editor opens with this receiver, under the same request code that add
                    // uses.
                    if (!adapter.isSave) {
                        if (isCheck) start.setResult();
                        else setDefault(receiver);
                    } else {
                        start.setRequest(CkRequest.RECEIVER);
                        start.startForActivity(ReceiverActivity.class);
                    }
                }
            };
            recycler.setAdapter(adapter);
            // Rows get their menu only in management mode, not when a receiver is being chosen.
            if (!isCheck) adapter.isMenu();
        } else adapter.notifyDataSetChanged();
    }
}
