package com.ixvenor.account;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.WheelPopup;
import com.ixvenor.delegate.AccountDataOldDelegate;
import com.ixvenor.entity.AccountObject;
import com.ixvenor.entity.AreaObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.widget.MyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDataActivity extends BaseActivity {

  private RecyclerView recycler;
  private RecyclerAdapter adapter;
  private WheelPopup wPopup;
  private View clickView;
  private AccountObject account;
  private int cityId = -1;
  private String cityStr;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_data);
  }

  @Override protected void initViews() {
    super.initViews();
    bar = (ActionBar) findViewById(R.id.account_data_action_bar);
    recycler = (RecyclerView) findViewById(R.id.account_data_recycler);
  }

  @Override protected void initData() {
    super.initData();
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    recycler.setLayoutManager(manager);
    if (MyApplication.areas == null) areaList();
    profileInfo();
  }

  @Override protected void initEventListeners() {
    super.initEventListeners();
    bar.setOnSaveClick(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // nothing to edit or save until the profile has arrived
        if (adapter == null) return;
        if (bar.isSave())
          try {
            profileSave();
          } catch (JSONException e) {
            e.printStackTrace();
          }
        else {
          bar.setSave();
          adapter.isSave = bar.isSave();
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  public void showWheel(View v) {
    if (v != null) clickView = v;
    // the areas have not arrived (or failed): there is nothing to pick from
    if (MyApplication.areas == null) return;
    keyBoardCancle();
    wPopup = new WheelPopup(this, bar);
    wPopup.setItems(MyApplication.areas.getAreaList());
    wPopup.setListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Object object = wPopup.getWheel().getSeletedItem();
        if (object instanceof AreaObject.Area) {
          AreaObject.Area area = (AreaObject.Area) object;
          cityStr = area.getName();
          wPopup.setItems(area.getChildren());
        }
        if (object instanceof AreaObject.Area.child) {
          AreaObject.Area.child child = (AreaObject.Area.child) object;
          cityStr += child.getName();
          if (child.getChildren() != null && child.getChildren().size() != 0) {
            wPopup.setItems(child.getChildren());
          } else {
            cityId = child.getId();
            showSelect();
          }
        }
        if (object instanceof AreaObject.Area.child.item) {
          AreaObject.Area.child.item item = (AreaObject.Area.child.item) object;
          cityStr += item.getName();
          cityId = item.getId();
          showSelect();
        }
      }
    });
    wPopup.showPopup();
  }

  private void showSelect() {
    final EditText edit = (EditText) clickView;
    edit.setTag(cityId);
    edit.setText(cityStr);
    wPopup.dismiss();
  }

  public void showDatePicker(final View view) {
    final Calendar calendar = Calendar.getInstance();
    DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        String date = year + "-" + (month + 1) + "-" + day;
        final EditText edit = (EditText) view;
        edit.setTag(date);
        edit.setText(date);
      }
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    picker.getDatePicker().setMaxDate(System.currentTimeMillis());//设置最大日期
    picker.setCancelable(false);
    picker.show();
  }


  private void areaList() {
    HttpUtils.get(HttpPath.areaList, new MyCallback(this) {
      @Override public void onSuccess(Response<String> response) {
        super.onSuccess(response);
        if (!portal.isOK()) {
          MyToast.sendToast(getApplicationContext(), portal.getMsg());
        } else {
          Gson gson = new Gson();
          java.lang.reflect.Type type = new TypeToken<AreaObject>() {
          }.getType();
          MyApplication.areas = gson.fromJson(portal.getResultObject().toString(), type);
        }
      }
    });
  }

  /**
   * 查询个人资料
   */
  private void profileInfo() {
    HttpUtils.get(HttpPath.profileInfo, new MyCallback(this) {
      @Override public void onSuccess(Response<String> response) {
        super.onSuccess(response);
        if (!portal.isOK()) {
          MyToast.sendToast(getApplicationContext(), portal.getMsg());
        } else {
          Gson gson = new Gson();
          java.lang.reflect.Type type = new TypeToken<AccountObject>() {
          }.getType();
          account = gson.fromJson(portal.getResultObject().toString(), type);
          showView();
        }
      }
    });
  }

  /**
   * 修改个人资料
   */
  private void profileSave() throws JSONException {
    JSONArray obj = getInputParams();
    if (obj != null)
      HttpUtils.post(HttpPath.profileSave, obj, new MyCallback(this) {
        @Override public void onSuccess(Response<String> response) {
          super.onSuccess(response);
          if (!portal.isOK()) {
            MyToast.sendToast(getApplicationContext(), portal.getMsg());
          } else {
            finish();
          }
        }
      });
  }

  /**
   * 获取参数
   */
  private JSONArray getInputParams() {
    JSONArray array = new JSONArray();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      AccountDataOldDelegate.AccountDataOldHolder holder = (AccountDataOldDelegate.AccountDataOldHolder) adapter.holderAt(i);
      JSONObject obj = holder.getValue();
      if (obj != null)
        if (obj.has("error")) {
          try {
            MyToast.sendToast(this, obj.getString("error"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          return null;
        } else
          array.put(obj);
    }
    return array;
  }


  private void showView() {
    List<MainRecycler> dataList = new ArrayList<>();
    for (int i = 0; i < account.getMemberAttributes().size(); i++) {
      AccountObject.Attribute attr = account.getMemberAttributes().get(i);
      MainRecycler main = new MainRecycler();
      main.setType(Recycler.ACCOUNTDATA);
      main.setValue(attr);
      dataList.add(main);
    }
    adapter = new RecyclerAdapter(dataList);
    recycler.setAdapter(adapter);
  }
}
