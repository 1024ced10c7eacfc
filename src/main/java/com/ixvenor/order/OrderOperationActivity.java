/*
 * Shows one order in detail and offers the actions its status allows, building on OrderActivity's
 * fields and layout. initData reads the list entry passed in the intent, takes its status, sn,
 * title and pre-sale flag, checks the final-payment time window when the status is 18, and then
 * requests the full detail. When the detail arrives it is stored in order and showView toggles
 * sections by order type and status. The bottom bar buttons cancel, pay, confirm receipt, open the
 * return notice, validate a return, start customer service or buy again; the server calls send
 * order.getOrder().getSn(), so they depend on orderDetail having filled order. onActivityResult
 * takes in a chosen payment method, and for return and shipping screens it calls
 * StartUtil.setResult.
 */
package com.ixvenor.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.OrderListObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.product.ShoppingBagActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;
import com.ixvenor.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOperationActivity extends OrderActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        super.initViews();
        
    }

    @Override
    protected void initData() {
        super.initData();
        // The caller must pass an OrderListObject.Order under Constant.OBJECT; its status and sn
        // are used before the full detail is loaded.
        OrderListObject.Order item = (OrderListObject.Order)getIntent().getSerializableExtra(Constant.OBJECT);

        status = item.getOrderStatusNumber();
        sn = item.getSn();
        bar.setTitle(TextUtil.getOrderTitle(this,item));
        // isPre is true only when the type string is exactly "preSale".
        isPre = item.getOrderType().equals("preSale");
        // For status 18 the final payment is allowed only inside the window. For example, with
        // begin 1000 and end 2000 (ms), now 500 gives the not-yet message, now 2500 gives the
        // timed-out message, and now 1500 leaves isPerPay and perPoint as OrderActivity set them.
        if (status == 18){
            long now = System.currentTimeMillis();
            if (now < item.getCouldPayTimeBegin()){
                isPerPay = false;
                perPoint = getString(R.string.point_pre_pay_time);
            }
            else if (now > item.getCouldPayTimeEnd()){
                isPerPay = false;
                perPoint = getString(R.string.point_pre_pay_time_out);
            }
        }
        // The list entry only gives the header fields; the layout is built from the full detail
        // this request returns.
        orderDetail();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bottomView.setCancel_confirm(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                // Cancel is sent at once, without the confirmation dialog used for receipt.
                orderCancel();
            }
        });
        bottomView.setPay_payment(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                // Payment stays null until onActivityResult receives a choice for
                // CkRequest.PAYMENT, so pressing pay before choosing only shows a hint.
                if (payment == null)
                    MyToast.sendToast(OrderOperationActivity.this, getString(R.string.point_payment));
                else
                    payRequest();
            }
        });

        bottomView.setPay_receipt(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                // The left button has no listener and only closes the dialog; only the right
                // button sends the receipt confirmation.
                MyAlert.Builder builder = new MyAlert.Builder(OrderOperationActivity.this);
                builder.setMsg(getString(R.string.point_receive))
                    .setLeft(getString(R.string.alert_cancel),null)
                    .setRight(getString(R.string.alert_confirm), new AlertClickListener() {
                        @Override
                        public void onClick(View view) {
                            super.onClick(view);
                            confirmReceiveGoods();
                        }
                    }).show();
            }
        });

        bottomView.setCancel_return(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(OrderOperationActivity.this);
                // Opens a fixed article in ArticleActivity with the return title; no request for
                // this order is made.
                start.putExtra(Constant.STRING, HttpPath.articleContent(82));
                start.putExtra("title",getString(R.string.ac_return));
                start.startForActivity(ArticleActivity.class);

            }
        });

        bottomView.setPay_return(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                // The return screen opens only after the server's validate check passes.
                validate();
            }
        });
        bottomView.setPay_after(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                startCustomerServiceChat();
            }
        });
        bottomView.setPay_again(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                reBuy();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A payment is used only when the picker returns RESULT_OK; a cancelled picker leaves the
        // earlier choice and the pay button state unchanged.
        if(resultCode==Activity.RESULT_OK && requestCode == CkRequest.PAYMENT) {
            payment =(OrderObject.Payment) data.getSerializableExtra(Constant.OBJECT);
            // When TextUtil.isString is false for the plugin id, bottomView.setCod(true) is
            // called; otherwise setCod(false).
            if (!TextUtil.isString(payment.getPaymentPluginId())){
                bottomView.setCod(true);
            }
            else {
                bottomView.setCod(false);
            }
            // The text hint shown by showView for statuses 8 and 18 is replaced by the chosen
            // method's logo.
            pay_method_hint.setVisibility(View.GONE);
            pay_method_img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(payment.getLogo(),pay_method_img);
            bottomView.setPayEnabled(true);
        }
        // Both codes are handled whatever the resultCode, calling StartUtil.setResult just as
        // after a successful cancel or receipt; rebuy opens the shopping bag with SHIPPING, so
        // returning from it also lands here.
        if (requestCode == CkRequest.RETURN || requestCode == CkRequest.SHIPPING){
            new StartUtil(this).setResult();
        }
    }

    private void reBuy(){
        JSONObject params = new JSONObject();
        // A JSONException is only printed; the request is still sent with whatever keys were
        // added.
        try {
            params.put("sn",order.getOrder().getSn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.cartRebuy, params, new MyCallback(this){
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                super.onSuccess(response);
                if(portal.isOK()){
                    StartUtil start = new StartUtil(OrderOperationActivity.this);
                    start.setRequest(CkRequest.SHIPPING);
                    start.startForActivity(ShoppingBagActivity.class);
                } else{
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }
            }
        });
    }

    private void orderDetail() {
        HttpParams params = new HttpParams();
        params.put("sn", sn, new boolean[0]);
        // If the server does not answer OK, a one-button alert is shown, and its button finishes
        // the activity rather than leaving a screen with no detail.
        HttpUtils.get(HttpPath.orderDetail,params, new MyCallback(this){
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<OrderObject>(){}.getType();
                    // order must be set before showView and before any action button is used,
                    // since both read it.
                    order = gson.fromJson(portal.getResultObject().toString(),type);
                    showView();
                } else {
                    new MyAlert.Builder(OrderOperationActivity.this)
                    .hideLeft()
                    .setMsg(getString(R.string.er_order_callback))
                    .setRight(getString(R.string.know), new AlertClickListener() {
                        @Override
                        public void onClick(View view) {
                            super.onClick(view);
                            finish();
                        }
                    })
                    .show();
                }
            }
        });
    }

    /**
     * 取消订单
     */
    public void orderCancel(){
        JSONObject params = new JSONObject();
        try {
            // Sent as a plain cancellation with isReturn false.
            params.put("isReturn", false);
            params.put("sn", order.getOrder().getSn());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post(HttpPath.orderCancel,params, new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    // On success StartUtil.setResult is called; on failure the server message is
                    // shown and the screen stays.
                    new StartUtil(OrderOperationActivity.this).setResult();
                } else {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }
            }
        });
    }

    /**
     * 订单验证
     */
    private void validate(){
        HttpParams params = new HttpParams();
        params.put("sn", order.getOrder().getSn(), new boolean[0]);
        HttpUtils.get(HttpPath.validate,params, new MyCallback(this){
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                super.onSuccess(response);
                if(portal.isOK()) {
                    StartUtil start = new StartUtil(OrderOperationActivity.this);
                    start.setSerializable(order);
                    start.setRequest(CkRequest.RETURN);
                    start.startForActivity(OrderReturnActivity.class);
                }else{
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                }
            }
        });
    }

    /**
     * 确认收货
     */
    private void confirmReceiveGoods(){
        JSONObject params = new JSONObject();
        try {
            params.put("sn", order.getOrder().getSn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.confirmReceiveGoods,params, new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    new StartUtil(OrderOperationActivity.this).setResult();
                } else {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }
            }
        });
    }

    private void showView() {
        // setOrderType runs first because the layout checks below read orderType.
        setOrderType();
        // Cost is shown by default; statuses 8 and 18 clear it.
        showCost = true;
        bottomView.setPre(isPre);
        bottomView.setStatusNumber(this.status);
        // An existing order is read-only here, so the receiver, coupon and shipping edit controls
        // are always hidden.
        receiver_edit.setVisibility(View.GONE);
        coupon_edit.setVisibility(View.GONE);
        shipping_edit.setVisibility(View.GONE);
        number_layout.setVisibility(View.VISIBLE);
        if (orderType == 0){  //商品订单
            pdt_layout_show.setVisibility(View.VISIBLE);
            pdt_layout_bottom.setVisibility(View.VISIBLE);
        }
        if (orderType == 1){ //预售订单
            per_layout.setVisibility(View.VISIBLE);
            per_payment_layout.setVisibility(View.VISIBLE);

        }
        // Only these four status numbers turn on the action bar's search button.
        List<Integer> statuses = Arrays.asList(7,13,14,15);
        if (statuses.contains(status)){
            bar.setSearchVisible(true);
        }
        // Each listed status adds its own sections; any other status falls to default and keeps
        // only the settings made above.
        switch (status){
            case 7:
                shipping_show_layout.setVisibility(View.VISIBLE);
                shipping_show_point.setVisibility(View.VISIBLE);

                break;
            case 8:
                // Status 8 uses a checkout-style layout: the cost is hidden, a payment method must
                // be chosen through pay_method_hint, and the number, payment and pre-payment rows
                // are hidden.
                showCost = false;
                if (TextUtil.isString(order.getPaymentAd())){
                    paymentAd_layout.setVisibility(View.VISIBLE);
                    paymentAd_content.setText(order.getPaymentAd());
                }
                // The coupon row is shown only for goods orders; if no coupon name is present, a
                // placeholder text is shown instead.
                if (orderType == 0) {
                    coupon_layout.setVisibility(View.VISIBLE);
                    if (TextUtil.isString(order.getOrder().getCouponName()))
                        coupon_content.setText(order.getOrder().getCouponName());
                    else
                        coupon_content.setText(getString(R.string.point_coupon_u));

                }
                pay_method_layout.setVisibility(View.VISIBLE);
                pay_method_hint.setVisibility(View.VISIBLE);
                shipping_layout.setVisibility(View.VISIBLE);
                number_layout.setVisibility(View.GONE);
                payment_layout.setVisibility(View.GONE);
                per_payment_layout.setVisibility(View.GONE);

                break;
            case 10:
                shipping_show_layout.setVisibility(View.VISIBLE);
                break;
            case 11:
                shipping_show_layout.setVisibility(View.VISIBLE);
                break;
            case 12:
                // The inner bottom view is shown only for pre-sale type orders with status 12.
                if (orderType == 1){
                    bottomView.showInner();
                }
                shipping_show_layout.setVisibility(View.VISIBLE);

                break;
            case 13:
                shipping_show_layout.setVisibility(View.VISIBLE);
                break;
            case 14:
                shipping_show_layout.setVisibility(View.VISIBLE);
                shipping_show_point.setVisibility(View.VISIBLE);

                break;
            case 15:
                if (isPre)
                    payment_name.setText(getString(R.string.order_pre));
                shipping_show_layout.setVisibility(View.VISIBLE);
                shipping_show_point.setVisibility(View.VISIBLE);

                break;
            case 18: //待付尾款
                showCost = false;
                coupon_layout.setVisibility(View.VISIBLE);
                // The coupon row is reused to show the coupon and deposit discounts, put into the
                // point_pay_last format in that order.
                coupon_content.setText(String.format(getString(R.string.point_pay_last),
                    String.valueOf(order.getOrder().getCouponDiscount()),
                    String.valueOf(order.getOrder().getDepositDiscount())));

                pay_method_layout.setVisibility(View.VISIBLE);
                pay_method_hint.setVisibility(View.VISIBLE);

                payment_layout.setVisibility(View.GONE);
                shipping_layout.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
        // The bottom bar is shown only after setPre and setStatusNumber, so it is visible only
        // once those calls have been made.
        bottomView.setVisibility(View.VISIBLE);
        showReceiver(this.order.getReceiver());
        showOrder(this.order.getOrder());
        showPdtList(null);
    }

}
