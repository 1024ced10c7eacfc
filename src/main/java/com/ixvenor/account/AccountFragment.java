package com.ixvenor.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xiaoneng.uiapi.Ntalker;

import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.BBSCommunityActivity;
import com.ixvenor.ckc.BaseFragment;
import com.ixvenor.ckc.MainActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.RepairActivity;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.AccountItemObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.UnreadMessageCountObject;
import com.ixvenor.entity.UserObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.module_account.CouponActivity;
import com.ixvenor.order.OrderListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyAlert;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends BaseFragment {

  private MainActivity context;
  private RecyclerView recycler;
  private RecyclerAdapter adapter;
  private List<AccountItemObject> views;
  private UserObject user;
  private List<MainRecycler> values;
  private boolean mHasNewVersion = false;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_account, container, false);
    context = (MainActivity) getActivity();
    return view;
  }

  @Override public void onResume() {
    super.onResume();
    UnreadMsgCount();
  }

  @Override protected void initViews() {
    super.initViews();
    bar = (ActionBar) view.findViewById(R.id.account_action_bar);
    recycler = (RecyclerView) view.findViewById(R.id.account_recycler);
  }

  @Override protected void initData() {
    super.initData();
    user = MyApplication.getStoredUser();
    if (!user.getUsertype().equals("normal")) bar.setBackVisible(false);
    bar.setTitle(String.format(getString(R.string.account_title), user.getMobile()));
    LinearLayoutManager manager = new LinearLayoutManager(context);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    recycler.setLayoutManager(manager);
    setValues();
  }

  @Override protected void initEventListeners() {
    super.initEventListeners();
    bar.setOnSettingClick(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StartUtil start = new StartUtil(context);
        start.putExtra("hasNewVersion", mHasNewVersion);
        start.startForActivity(AccountSetActivity.class);
      }
    });
  }

  private void UnreadMsgCount() {
    if (MyApplication.loginStatus) {
      HttpParams params = new HttpParams();
      params.put("versionCode", context.appVersion(3));
      HttpUtils.get(HttpPath.UnreadMessageCount, params, new MyCallback(context) {
        @Override public void onSuccess(Response<String> response) {
          super.onSuccess(response);
          if (portal.isOK()) {
            Gson gson = new Gson();
            UnreadMessageCountObject umc = gson.fromJson(portal.getResultObject().toString(), UnreadMessageCountObject.class);
            if (umc.isAppVersionNew()) {
              bar.setSettingStatusVisible(true);
              mHasNewVersion = true;
            }
            for (int i = 0; i < values.size(); i++) {
              MainRecycler main = values.get(i);
              AccountItemObject item = (AccountItemObject) main.getValue();
              if (item.getId() == 2 && umc.getCouponCount() != 0) item.setState(String.valueOf(umc.getCouponCount()));
              if (item.getId() == 3 && umc.isVipUp()) item.setState(getString(R.string.up_vip));
              if (item.getId() == 6 && umc.getMessageCount() != 0) item.setState(String.valueOf(umc.getMessageCount()));
            }
            setViews();
          }
        }
      });
    }
  }

  private void setValues() {
    views = new ArrayList<>();
    addOrder();
    addCoupon();
    addVIP();
    addFavorite();
    addMsg();
    addService();
    addEvaluate();
    addRepair();
    addQuit();
    if (values == null) values = new ArrayList<>();
    else values.clear();
    for (int i = 0; i < views.size(); i++) {
      MainRecycler main = new MainRecycler();
      main.setType(Recycler.ACCOUNTITEM);
      main.setValue(views.get(i));
      values.add(main);
    }
    setViews();
  }

  private void setViews() {
    if (adapter == null) {
      adapter = new RecyclerAdapter(values);
      adapter.listener = new View.OnClickListener() {
        @Override public void onClick(View v) {
          AccountItemObject item = (AccountItemObject) v.getTag();
          onClickItem(item);
        }
      };
      recycler.setAdapter(adapter);
    } else adapter.notifyDataSetChanged();
  }

  private void onClickItem(AccountItemObject item) {
    switch (item.getId()) {
      case 1:
        onClickExp(OrderListActivity.class);
        break;
      case 2:
        onClickExp(CouponActivity.class);
        break;
      case 3:
        onClickExp(VIPActivity.class);
        break;
      case 4:
        onClickExp(FavoriteActivity.class);
        break;
      case 5:
        onClickExp(ContactServiceActivity.class);
        break;
      case 6:
        onClickExp(MessageListActivity.class);
        break;
      case 7:
        onClickExp(EvaluateActivity.class);
        break;
      case 8:
        onClickExp(BBSCommunityActivity.class);
        break;
      case 9://在线报修
        onClickExp(RepairActivity.class);
        break;
      case -1:
        MyAlert.Builder builder = new MyAlert.Builder(context);
        builder.setMsg(getString(R.string.point_quite)).setRight(new AlertClickListener() {
          @Override public void onClick(View v) {
            super.onClick(v);
            user.setUserId("");
            user.setToken("");
            MyApplication.umApi.deleteOauth(context, SHARE_MEDIA.WEIXIN,null);
            MyApplication.setUser(user);
            Ntalker.getBaseInstance().logout();
            context.setMain();
          }
        }).setLeft(null).show();
        break;
    }
  }

  private void onClickExp(Class clazz) {
    StartUtil start = new StartUtil(context);
    start.startForActivity(clazz);
  }


  private void addQuit() {
    AccountItemObject item = new AccountItemObject();
    item.setId(-1);
    item.setIcon(R.mipmap.quite);
    item.setName(getString(R.string.quit));
    views.add(item);
  }

  private void addOrder() {
    AccountItemObject item = new AccountItemObject();
    item.setId(1);
    item.setIcon(R.mipmap.iv_order);
    item.setName(getString(R.string.ac_order));
    views.add(item);
  }

  private void addCoupon() {
    AccountItemObject item = new AccountItemObject();
    item.setId(2);
    item.setIcon(R.mipmap.iv_coupon);
    item.setName(getString(R.string.ac_coupon));
    views.add(item);
  }

  private void addVIP() {
    AccountItemObject item = new AccountItemObject();
    item.setId(3);
    item.setIcon(R.mipmap.iv_vip);
    item.setName(getString(R.string.ac_vip));
    views.add(item);
  }

  private void addFavorite() {
    AccountItemObject item = new AccountItemObject();
    item.setId(4);
    item.setIcon(R.mipmap.iv_favorite);
    item.setName(getString(R.string.ac_favorite));
    views.add(item);
  }

  private void addService() {
    AccountItemObject item = new AccountItemObject();
    item.setId(5);
    item.setIcon(R.mipmap.iv_contact);
    item.setName(getString(R.string.ac_service));
    views.add(item);
  }

  private void addMsg() {
    AccountItemObject item = new AccountItemObject();
    item.setId(6);
    item.setIcon(R.mipmap.iv_message);
    item.setName(getString(R.string.ac_msg));
    views.add(item);
  }

  private void addEvaluate() {
    AccountItemObject item = new AccountItemObject();
    item.setId(7);
    item.setIcon(R.mipmap.iv_evaluate);
    item.setName(getString(R.string.ac_evaluate));
    views.add(item);
  }

  private void addBBS() {//社区分享
    AccountItemObject item = new AccountItemObject();
    item.setId(8);
    item.setIcon(R.mipmap.tabbar_community_selected);
    item.setName(getString(R.string.community_share));
    views.add(item);
  }

  private void addRepair() {//在线报修
    AccountItemObject item = new AccountItemObject();
    item.setId(9);
    item.setIcon(R.mipmap.iv_repair);
    item.setName(getString(R.string.repair));
    item.setHint(getString(R.string.hint_repair));
    views.add(item);
  }
}
