/*
 * Runs the shopping cart screen for both signed-in users and guests, keeping cart state in the
 * CartUtil instance that the adapter, totals and requests all share. Loading goes through getCart,
 * which picks the signed-in or guest endpoint, stores the answer in CartUtil and draws it through
 * showView and showTotal. Toggling the action bar's edit mode lets the selected lines be deleted
 * or moved to favorites. Otherwise the checkout button syncs pending edits, checks stock,
 * generates an order and opens the order screen. Leaving also sends pending edits first when
 * signed in, and returning from any started screen reloads the cart.
 */
package com.ixvenor.product;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.EventView;
import com.ixvenor.entity.EventsObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.order.OrderCreateActivity;
import com.ixvenor.user.LoginActivity;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingBagActivity extends BaseActivity{

    private RelativeLayout bottom_layout;
    private LinearLayout nothing_layout;
    private RecyclerView recycler;
    private SwipeRefreshLayout swipe;
    /**
     * The event bar: showEvents shows it, and the scroll listener slides it away.
     */
    private LinearLayout event_layout;
    private EventView left;
    private EventView right;
    private TextView nothing_link;

    private LinearLayout edit_layout;
    private TextView edit_delete;
    private TextView edit_move;

    private CheckBox bag_all;
    private TextView bag_size;
    private TextView bag_num;
    private TextView bag_next_txt;

    private RelativeLayout bag_next;

    private RecyclerAdapter adapter;

    /**
     * Set from CartUtil.getInstance in initData. Lines, selection, the edit flag, pending edits
     * and events are all read from and written to this object by the methods below.
     */
    private CartUtil util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_bag);
    }

    @Override
    protected void initViews() {
        super.initViews();

        bar = (ActionBar) findViewById(R.id.shopping_bag_action_bar);
        nothing_layout = (LinearLayout) findViewById(R.id.shopping_bag_nothing_layout);
        bottom_layout = (RelativeLayout) findViewById(R.id.shopping_bag_bottom_layout);
        nothing_link = (TextView) findViewById(R.id.shopping_bag_add);

        recycler = (RecyclerView) findViewById(R.id.shopping_bag_recycler);
        swipe = (SwipeRefreshLayout) findViewById(R.id.shopping_bag_swipe);

        event_layout = (LinearLayout) findViewById(R.id.shopping_bag_event_layout);
        left = (EventView) findViewById(R.id.shopping_bag_event_left);
        right = (EventView) findViewById(R.id.shopping_bag_event_right);

        edit_layout = (LinearLayout) findViewById(R.id.shopping_bag_edit_layout);
        edit_move = (TextView) findViewById(R.id.shopping_bag_edit_move);
        edit_delete = (TextView) findViewById(R.id.shopping_bag_edit_delete);

        bag_all = (CheckBox) findViewById(R.id.shopping_bag_select_all);
        bag_size = (TextView) findViewById(R.id.shopping_bag_select_size);
        bag_num = (TextView) findViewById(R.id.shopping_bag_select_num);
        bag_next = (RelativeLayout) findViewById(R.id.shopping_bag_select_next);
        bag_next_txt = (TextView) findViewById(R.id.shopping_bag_select_next_txt);
    }

    @Override
    protected void initData() {
        super.initData();

        util = CartUtil.getInstance();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);

        // The true value is passed as isLoad to the MyCallback of whichever list request getCart
        // picks.
        getCart(true);
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        bar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same exit path as the hardware back key in onKeyDown, so pending
                // edits are synced before the screen closes.
                synchronyCart(true);
            }
        });

        bar.setOnSaveClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCartComplete switches the bar between edit and normal mode. Its new state is
                // then copied into CartUtil, and showView copies it again.
                bar.setCartComplete();
                util.setSave(bar.isSave());

                if(bar.isSave()) {
                    // Edit mode starts with nothing selected. If the select-all box was checked,
                    // setChecked(false) fires checkedListener, which runs selectAll(false) and
                    // showView before the showView below runs again.
                    util.getSelectList().clear();
                    bag_all.setChecked(false);
                    edit_layout.setVisibility(View.VISIBLE);
                }else {
                    edit_layout.setVisibility(View.GONE);
                }

                showView();
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows disappear at once while the request runs. On any failure, showLines
                // rebuilds them from the lines CartUtil still holds.
                util.getShowList().clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                if(MyApplication.loginStatus) {
                    // When signed in, pending quantity edits are posted first, and swipeCallback
                    // reloads only after that succeeds, so the reload includes them. Guests have
                    // no server edits and reload directly.
                    synchronyCart(swipeCallback);
                }else {
                    cartListBeforeLogin(false);
                }
            }
        });

        nothing_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local StartUtil shadows the util field, which is why the cart is read
                // through ShoppingBagActivity.this.util.
                StartUtil util = new StartUtil(ShoppingBagActivity.this);
                util.setRequest(CkRequest.CART);
                util.setSerializable(ShoppingBagActivity.this.util.getCart());
                // The screen is started for a result, so coming back runs onActivityResult and
                // reloads the cart.
                util.startForActivity(ProductListActivity.class);
            }
        });

        bag_all.setOnCheckedChangeListener(checkedListener);

        edit_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the selection is empty. For guests only the local cart
                // changes. Signed-in deletes go to the server, and the local list changes only
                // after it confirms.
                if(util.getSelectList().size() > 0) {
                    if(MyApplication.loginStatus) {
                        deleteItems();
                    }else {
                        util.delete(util.getSelectList());
                        showView();
                    }
                }
            }
        });

        edit_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving to favorites needs an account, so guests only get a toast.
                if(util.getSelectList().size() > 0) {
                    if(MyApplication.loginStatus) {
                        moveFavorite();
                    }else {
                        MyToast.sendToast(getApplicationContext(),getString(R.string.point_unLogin));
                    }
                }
            }
        });

        bag_next_txt.setOnClickListener(new MyOnClickListener() {
            @Override
            public void ndClick(View view) {
                // Passing false means checkout rather than leaving; see synchronyCart(boolean).
                synchronyCart(false);
            }
        });

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set by a downward drag and cleared only when the hide animation ends, so the event
            // bar hides at the first idle state after such a drag.
            private boolean isDown = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: onScrolled with dy -8 sets isDown. When the list then settles to idle
                // while event_layout is visible, the bar slides from Y 0 down by its own height
                // over 200 ms and is set to GONE at the end.
                if(isDown && newState == RecyclerView.SCROLL_STATE_IDLE
                        && event_layout.isShown()) {
                    ObjectAnimator outDown = ObjectAnimator.ofFloat(event_layout,"Y",0,event_layout.getHeight());
                    outDown.setDuration(200);
                    outDown.start();
                    outDown.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            event_layout.setVisibility(View.GONE);
                            isDown = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Small jitter is ignored: only a |dy| above 5 counts, and only a negative dy
                // (content moving toward the top of the list) sets the flag. A dy of 12 or -3
                // leaves the flag as it was.
                boolean up = Math.abs(dy) > 5;
                if(up) {
                    if(dy<0) {
                        isDown = true;
                    }
                }
            }
        });
    }

    /**
     * Reloads for every request and result code, including returns from login, checkout and the
     * product list. getCart reads loginStatus again, so a login made in the meantime switches to
     * the signed-in endpoint.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从其他页面返回时重新获取购物车
        getCart(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the screen closes only through synchronyCart(true),
        // after any pending edits have been sent.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            synchronyCart(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        left.onDestroy();
        right.onDestroy();
    }

    /**
     * Chooses the endpoint from MyApplication.loginStatus at call time and passes isLoad through
     * unchanged.
     */
    private void getCart(boolean isLoad) {
        if(MyApplication.loginStatus) {
            cartList(isLoad);
        }else {
            cartListBeforeLogin(isLoad);
        }
    }

    //CheckBox改变监听
    private CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        // Applies the box's state to every line in CartUtil, then redraws. showTotal detaches this
        // listener while it sets the box itself, so that change does not come back here.
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            util.selectAll(isChecked);
            showView();
        }
    };

    //登录后购物车列表
    private void cartList(boolean isLoad) {
        // isLoad is passed to MyCallback. An error disables the edit button, so an unloaded cart
        // cannot be edited, until a later load succeeds. A failed refresh shows the lines held.
        HttpUtils.get(HttpPath.cartList, new MyCallback(this, isLoad) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                // portal is the response as parsed by MyCallback. On a non-OK answer during
                // pull-to-refresh, the rows the refresh cleared come back through showLines.
                if(!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    if(swipe.isRefreshing()) showLines();
                }else {
                    // Replaces the cart in CartUtil with the result JSON, then turns editing back
                    // on in case an earlier error turned it off.
                    util.setCart(portal.getResultObject().toString());
                    bar.setSaveEnabled(true);
                    showView();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                bar.setSaveEnabled(false);
                if(swipe.isRefreshing()) showLines();
            }
        });
    }

    //未登录时获取购物车列表
    private void cartListBeforeLogin(boolean isLoad) {
        // Guests send the cart parameters CartUtil holds locally. The answer is handled the same
        // way as in cartList.
        HttpUtils.get(HttpPath.cartListBeforeLogin,util.getParamsBeforeLogin(), new MyCallback(this, isLoad) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                if(!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    if(swipe.isRefreshing()) showLines();
                }else{
                    util.setCart(portal.getResultObject().toString());
                    bar.setSaveEnabled(true);
                    showView();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                bar.setSaveEnabled(false);
                if(swipe.isRefreshing()) showLines();
            }
        });
    }

    //查询活动
    private void eventList() {
        // Reached only from showView when the adapter is first built and CartUtil reports events,
        // so it runs once per adapter. A non-OK answer only shows a toast, and errors get only
        // MyCallback's default handling.
        HttpUtils.get(HttpPath.eventList, new MyCallback(this, false) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                if(!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }else {
                    util.setEvents(portal.getResultObject().toString());
                    showEvents();
                }
            }
        });
    }

    /**
     * 显示活动
     */
    private void showEvents() {
        // With one event the right slot is hidden. With two it is shown and showLine(0) is called.
        // Any other positive count leaves its visibility unchanged. Both slots get setEvent in
        // every case.
        EventsObject obj = util.getEvents();
        if(obj.getSize() > 0) {
            event_layout.setVisibility(View.VISIBLE);

            if(obj.getSize() == 1){
                right.setVisibility(View.GONE);
            }

            if(obj.getSize() == 2) {
                right.setVisibility(View.VISIBLE);
                right.showLine(0);
            }

            left.setEvent(obj.getLeft());
            right.setEvent(obj.getRight());
        }else {
            event_layout.setVisibility(View.GONE);
        }
    }

    //显示购物车内容
    private void showView() {
        // Keeps CartUtil's edit flag equal to the bar's state before anything is drawn.
        util.setSave(bar.isSave());

        // While the box is checked, all lines are selected again, so lines that a reload just
        // brought in are selected too.
        if(bag_all.isChecked()) {
            util.selectAll(true);
        }

        // The adapter is built only on the first call, over CartUtil's show list. Later calls only
        // notify it of changes.
        if(adapter == null) {
            if(util.isEvent()) eventList();

            adapter = new RecyclerAdapter(util.getShowList());
            // Row clicks call back here, so the totals, the select-all state and the checkout
            // button follow each change.
            adapter.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTotal();
                }
            };
            recycler.setAdapter(adapter);
            adapter.isMenu();
        }else {
            adapter.notifyDataSetChanged();
        }

        // Stops the pull-to-refresh spinner on every path that ends in showView, including
        // showLines after a failure.
        if(swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }

        showTotal();
    }

    /**
     * Used by pull-to-refresh. After the edit sync succeeds, it reloads the cart without a loading
     * dialog; if the sync fails, the lines held show again.
     */
    private MyCallback swipeCallback = new MyCallback(this, false) {
        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            if(!portal.isOK()) {
                MyToast.sendToast(getApplicationContext(), portal.getMsg());
                showLines();
            }else {
                cartList(false);
            }
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            showLines();
        }
    };

    /**
     * After a failed refresh: the rows the refresh cleared are built again from the lines held,
     * whose edits not yet sent stay, and the spinner stops.
     */
    private void showLines() {
        util.showLines();
        showView();
    }

    //下单前询问库存是否产品是否失效
    private void orderCheck() {
        // The ids come from CartUtil.selectCheck(). A JSONException is only printed, and the
        // request is still posted.
        JSONObject json = new JSONObject();
        try {
            json.put("ids",util.selectCheck());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.orderCheck, json, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }else {
                    //失效则重新获取数据
                    if(portal.getStatus().equals("false")) {
                        // initData rebuilds the layout manager and calls getCart(true), so the
                        // cart is reloaded before the server's message is shown.
                        initData();
                        MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    }else {
                        orderGenerate();
                    }
                }
            }
        });
    }

    //生成订单数据，返回订单类
    private void orderGenerate() {
        JSONObject json = new JSONObject();
        try {
            // The order ids come from getDeleteIds(2), the same call that deleteItems uses.
            json.put("ids",util.getDeleteIds(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.orderGenerate, json, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }else {
                    // The analytics event is sent with the user id only when signed in.
                    if(MyApplication.loginStatus) MobclickAgent.onEvent(ShoppingBagActivity.this, "cart_buy_id", MyApplication.getStoredUser().getUserId());

                    Gson gson = new Gson();
                    Type type = new TypeToken<OrderObject>() {}.getType();
                    // The result JSON is parsed into an OrderObject with Gson and passed to the
                    // order screen.
                    OrderObject object = gson.fromJson(portal.getResultObject().toString(), type);

                    StartUtil util = new StartUtil(ShoppingBagActivity.this);
                    util.setRequest(CkRequest.CART);
                    util.setSerializable(object);
                    // Started for a result with CkRequest.CART, so coming back reloads the cart
                    // through onActivityResult.
                    util.startForActivity(OrderCreateActivity.class);
                }
            }
        });
    }

    //转移至我的收藏
    private void moveFavorite() {
        JSONObject param = new JSONObject();
        try {
            // The ids come from getDeleteIds(1) and are sent with fixed paging: page 1, size 1000.
            param.put("ids",util.getDeleteIds(1));
            param.put("pageNumber",1);
            param.put("pageSize",1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.addFavorites, param, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }else {
                    // Moving takes two requests: the favorites are added first, then deleteItems
                    // removes the same selection from the cart. If that delete fails, the lines
                    // stay in the cart as well.
                    deleteItems();
                }
            }
        });
    }

    //同步购物车编辑数据
    private void synchronyCart(MyCallback callback) {
        // Sends only pending edits: deleteIds is empty and editMap is CartUtil.synchronyCart(). It
        // reads the stored user, and its callers reach it only while signed in.
        JSONObject json = new JSONObject();
        try {
            json.put("userId",MyApplication.getStoredUser().getUserId());
            json.put("deleteIds","");
            json.put("editMap",util.synchronyCart());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.cartEdit, json, callback);
    }

    //登录情况下，返回删除编辑过的数据，或下单
    private void synchronyCart(final boolean isFinish) {
        // For checkout (false), guests are sent to login for a result with CkRequest.BAG, and
        // coming back reloads the cart. For leaving (true), guests and carts with no pending edits
        // (an empty synchronyCart string) close at once without a request.
        if(!isFinish) {
            if(!MyApplication.loginStatus) {
                StartUtil startUtil = new StartUtil(this);
                startUtil.setLoginBack();
                startUtil.setRequest(CkRequest.BAG);
                startUtil.startForActivity(LoginActivity.class);
                return;
            }
        }else {
            if(!MyApplication.loginStatus) {
                finish();
                return;
            }

            if(!TextUtil.isString(util.synchronyCart())) {
                finish();
                return;
            }
        }

        synchronyCart(new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // When leaving, the screen closes whether the sync answered OK or not, and also on
                // error below. Checkout goes on to orderCheck only after an OK answer.
                if(isFinish) {
                    finish();
                }else {
                    if(!portal.isOK()) {
                        MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    }else {
                        orderCheck();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(isFinish) {
                    finish();
                }
            }
        });
    }

    //编辑中，执行删除选中购物车
    private void deleteItems() {
        // Deletes by the ids from getDeleteIds(2) with an empty editMap, so no quantity edits are
        // sent in the same request.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", MyApplication.getStoredUser().getUserId());
            json.put("deleteIds",util.getDeleteIds(2));
            json.put("editMap","");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.cartEdit, json, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }else {
                    // Removes the selection locally only after the server confirms, then reloads
                    // with isLoad set to true.
                    util.delete(util.getSelectList());
                    cartList(true);
                }
            }
        });
    }

    //显示编辑或登录下单
    private void showTotal() {
        // An empty adapter shows the empty view and hides the edit button.
        if(adapter.getItemCount() == 0) {
            nothing_layout.setVisibility(View.VISIBLE);
            bar.setSaveVisible(false);
        }else {
            nothing_layout.setVisibility(View.GONE);
            bar.setSaveVisible(true);
        }

        // The listener is detached while the box is set from CartUtil. Otherwise setChecked would
        // call selectAll and showView again.
        bag_all.setOnCheckedChangeListener(null);
        bag_all.setChecked(util.isSelectAll());
        bag_all.setOnCheckedChangeListener(checkedListener);

        bag_size.setText(String.format(getString(R.string.bag_size),util.getQty()));
        // The sum is getSellSum(false), formatted by TextUtil.getFloatStr and put into the bag_sum
        // string.
        bag_num.setText(String.format(getString(R.string.bag_sum),TextUtil.getFloatStr(util.getSellSum(false))));

        // The event views check their selection again only when CartUtil has events.
        if(util.isEvent()) {
            left.checkSelect();
            right.checkSelect();
        }

        // Checkout is disabled in edit mode. Outside edit mode, it is enabled only while at least
        // one line is selected.
        if (util.isSave()) {
            bag_next.setEnabled(false);
            bag_next_txt.setEnabled(false);
        } else {
            if (util.getSelectList().size() > 0) {
                bag_next.setEnabled(true);
                bag_next_txt.setEnabled(true);
            } else {
                bag_next.setEnabled(false);
                bag_next_txt.setEnabled(false);
            }
        }

        // The bottom bar is set visible on every call, after all of its values are filled in.
        bottom_layout.setVisibility(View.VISIBLE);
    }
}
