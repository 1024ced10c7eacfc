/*
 * Edits one shipping receiver and saves it to the server. initData takes the receiver from the
 * intent or starts a blank one, fills the fields, and loads the shared area tree into
 * MyApplication.areas when it is still null. The text watcher and the area wheel both feed
 * checkParams, which copies valid input into value and turns the action bar's save button on or
 * off. save then posts value as JSON and returns a result to the caller. initData reads the views
 * set in initViews and uses bar, so initViews must run first.
 */
package com.ixvenor.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.WheelPopup;
import com.ixvenor.entity.AreaObject;
import com.ixvenor.entity.ReceiversObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.CheckUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverActivity extends BaseActivity {
    /**
     * Receiver being edited. checkParams writes user input into it and save serializes the whole
     * object, so it is the request body.
     */
    private ReceiversObject.Receiver value;

    private EditText name, phone, city, detail;
    /**
     * Display text for the chosen area, built by joining names with no separator; province "A",
     * city "B" and area "C" give "ABC".
     */
    private String areaStr = "";
    /**
     * Leaf area id sent as areaId. A value of -1 means none is chosen, and checkParams then keeps
     * save disabled.
     */
    private int cityId = -1;
    private WheelPopup wPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.receiver_action_bar);
        name = (EditText) findViewById(R.id.receiver_name);
        phone = (EditText) findViewById(R.id.receiver_phone);
        city = (EditText) findViewById(R.id.receiver_city);
        detail = (EditText) findViewById(R.id.receiver_detail);
    }

    @Override
    protected void initData() {
        super.initData();
        // A receiver passed in means an existing entry is edited; with none, a fresh Receiver is
        // edited.
        value = (ReceiversObject.Receiver) getIntent().getSerializableExtra(Constant.OBJECT);
        if (value == null)
            value = new ReceiversObject.Receiver();

        // Taking the stored area id lets an existing receiver be saved without reopening the
        // wheel.
        cityId = value.getAreaId();
        name.setText(value.getConsignee());
        phone.setText(value.getPhone());
        detail.setText(value.getAddress());
        if (TextUtil.isString(value.getProvinceName()))
            areaStr += value.getProvinceName();
        if (TextUtil.isString(value.getCityName()))
            areaStr += value.getCityName();
        if (TextUtil.isString(value.getAreaName()))
            areaStr += value.getAreaName();
        city.setText(areaStr);
        // The area tree is cached in the application object, so it is fetched only while that
        // cache is null. Until it arrives, showWheel does nothing.
        if (MyApplication.areas == null)
            areaList();

        // Runs once with the prefilled values, so a receiver that is already complete opens with
        // save enabled.
        checkParams();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bar.setOnSaveClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWheel();
            }
        });
        // The city field is not watched; it changes only through showSelect, which calls
        // checkParams itself.
        name.addTextChangedListener(watcher);
        phone.addTextChangedListener(watcher);
        detail.addTextChangedListener(watcher);
    }

    /**
     * Created as a field initializer at construction, so it already exists when initEventListeners
     * attaches it. Any edit re-runs the full check.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkParams();
        }
    };

    /**
     * Each confirm moves one level down the tree. An Area restarts areaStr with its name and shows
     * its children. A child appends its name and then either ends the pick, when it has no
     * children, or shows them. An item appends its name and always ends the pick. Closing the
     * popup midway leaves the city text and cityId unchanged.
     */
    public void showWheel() {
        // the areas have not arrived (or failed): there is nothing to pick from
        if (MyApplication.areas == null) return;
        keyBoardCancle();
        wPopup = new WheelPopup(this, bar);
        wPopup.setItems(MyApplication.areas.getAreaList());
        wPopup.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = wPopup.getWheel().getSeletedItem();
                if (obj instanceof AreaObject.Area) {
                    AreaObject.Area area = (AreaObject.Area) obj;
                    areaStr = area.getName();
                    wPopup.setItems(area.getChildren());
                }
                if (obj instanceof AreaObject.Area.child) {
                    AreaObject.Area.child area_child = (AreaObject.Area.child) obj;
                    areaStr += area_child.getName();
                    if (area_child.getChildren() == null || area_child.getChildren().size() == 0) {
                        // A child without children is itself the leaf, so its id becomes the area
                        // id.
                        cityId = area_child.getId();
                        showSelect();
                    } else wPopup.setItems(area_child.getChildren());
                }
                if (obj instanceof AreaObject.Area.child.item) {
                    AreaObject.Area.child.item area_child_item = (AreaObject.Area.child.item) obj;
                    areaStr += area_child_item.getName();
                    cityId = area_child_item.getId();
                    showSelect();
                }
            }
        });
        wPopup.showPopup();
    }

    /**
     * Ends a pick: it shows the built text, re-checks so save can be enabled, and closes the
     * wheel.
     */
    private void showSelect() {
        city.setText(areaStr);
        checkParams();
        wPopup.dismiss();
    }

    private void areaList() {
        HttpUtils.get(HttpPath.areaList, new MyCallback(this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AreaObject>() {
                    }.getType();
                    // Gson parses the result into an AreaObject, which is stored statically so
                    // later screens reuse it.
                    MyApplication.areas = gson.fromJson(portal.getResultObject().toString(), type);
                } else MyToast.sendToast(getApplicationContext(), portal.getMsg());
            }

        });
    }

    private void save() {
        try {
            // The phone format is checked only on save, not while typing, so a malformed number
            // shows a toast instead of keeping save disabled.
            if (!CheckUtil.isPhone(value.getPhone())) {
                MyToast.sendToast(this, getString(R.string.point_phone));
                return;
            }
            Gson gson = new Gson();
            JSONObject params = new JSONObject(gson.toJson(value));
            // When the serialized id is -1, the key is dropped, so the request carries no id.
            if (params.getInt("id") == -1)
                params.remove("id");

            HttpUtils.post(HttpPath.receiverSave, params, new MyCallback(this) {

                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // On success the result goes back to the opener; ReceiverListActivity reloads
                    // its list when it gets RESULT_OK for CkRequest.RECEIVER.
                    if (portal.isOK()) new StartUtil(ReceiverActivity.this).setResult();
                    else MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks nest in the order name, phone, address, area. Each non-empty field is copied into
     * value before the next one is tested, and save is enabled only when all four pass. With name
     * "A" and an empty phone, consignee becomes "A", phone and address are not copied, and save is
     * disabled.
     */
    private void checkParams() {
        String nStr = name.getText().toString();
        String pStr = phone.getText().toString();
        String aStr = detail.getText().toString();
        if (TextUtil.isString(nStr)) {
            value.setConsignee(nStr);
            if (TextUtil.isString(pStr)) {
                value.setPhone(pStr);
                if (TextUtil.isString(aStr)) {
                    value.setAddress(aStr);
                    if (cityId != -1) {
                        value.setAreaId(cityId);
                        // areaName takes the joined areaStr, not the name of a single level.
                        value.setAreaName(areaStr);
                        bar.setSaveEnabled(true);
                    } else bar.setSaveEnabled(false);
                } else bar.setSaveEnabled(false);
            } else bar.setSaveEnabled(false);
        } else bar.setSaveEnabled(false);
    }
}
