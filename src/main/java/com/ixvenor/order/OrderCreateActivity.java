/*
 * Runs the order confirmation screen. It shows the OrderObject passed in the intent and lets the
 * user pick a receiver, coupon, payment and shipping in child screens. After each pick it
 * recalculates the amount on the server, and at the end it submits the order. The order, the
 * current selections, sn, isNow, isPre, orderType and the views are fields it inherits and both
 * reads and writes. getOrderParams builds the one request body shared by calculateAmount and
 * orderCreate: isNow picks the pre-sale endpoints and a single-item body, otherwise the cart's ids
 * are sent. Each calculation stores the sn it gets back, and that sn goes into the next request.
 */
package com.ixvenor.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.ReceiversObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function        订单确认
 */
public class OrderCreateActivity extends OrderActivity{

    /**
     * The CartUtil singleton supplies the ids of the cart items being ordered and removes them
     * once a cart order is created.
     */
    private CartUtil util;
    /**
     * Picked from isPre in initData; showView may still replace it for inner-sale orders before it
     * reaches the bar.
     */
    private String title;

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
        util = CartUtil.getInstance();
        // Both flags default to false, which means a cart order that is not a pre-sale.
        isNow = getIntent().getBooleanExtra("isNow",false);
        isPre = getIntent().getBooleanExtra("isPre",false);
        if (isPre){
            title = getString(R.string.order_pendingPayment_deposit);
        }else{
            title = getString(R.string.order_pendingPayment);
        }

        order = (OrderObject) getIntent().getSerializableExtra(Constant.OBJECT);
        showCost = false;

        showView();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bottomView.setCancel_confirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The throttled listener checks payment, then receiver, then shipping, and shows a toast
        // for the first one missing; only when all three are set does it create a normal order.
        bottomView.setPay_create(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                if (payment == null){
                    MyToast.sendToast(
                            OrderCreateActivity.this,getString(R.string.point_payment)
                    );
                    return;
                }
                if (receiver == null){
                    MyToast.sendToast(
                            OrderCreateActivity.this,getString(R.string.point_receive)
                    );
                    return;
                }
                if (shipping == null){
                    MyToast.sendToast(
                            OrderCreateActivity.this,getString(R.string.point_shipping)
                    );
                    return;
                }
                orderCreate(false);
            }
        });
        // Suspending skips those checks and passes true, so orderCreate never moves on to payment.
        bottomView.setCancel_suspend(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                orderCreate(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed picks are handled. Any OK result, whatever the request code, ends in
        // calculateAmount so that the totals match the new choice.
        if (resultCode == RESULT_OK){
            if (requestCode == CkRequest.RECEIVER){
                ReceiversObject.Receiver item = (ReceiversObject.Receiver) data.getSerializableExtra(Constant.OBJECT);

                receiver = new OrderObject.Receiver();
                receiver.setId(item.getId());
                receiver.setAddress(item.getAddress());
                // The area text starts with the province only when isString accepts it; city and
                // area are then appended. Province A, city B and area C give "ABC".
                String aStr="";
                if(TextUtil.isString(item.getProvinceName())){
                    aStr = item.getProvinceName();
                }
                aStr = aStr + item.getCityName() + item.getAreaName();
                receiver.setAreaName(aStr);
                receiver.setConsignee(item.getConsignee());
                receiver.setPhone(item.getPhone());
                receiver.setZipCode(item.getAreaId());

                showReceiver(receiver);
            }
            if (requestCode == CkRequest.COUPON){
                // A null coupon clears the coupon text, so the next calculation goes out with an
                // empty code.
                coupon = (OrderObject.Coupon) data.getSerializableExtra(Constant.OBJECT);
                if (coupon != null){
                    coupon_content.setText(coupon.getName());
                }else {
                    coupon_content.setText("");
                }
            }
            if (requestCode == CkRequest.PAYMENT){
                payment = (OrderObject.Payment) data.getSerializableExtra(Constant.OBJECT);
                //根据返回数据判断是货到付款还是在线支付
                if (!TextUtil.isString(payment.getPaymentPluginId())){
                    // A missing plugin id sets cash on delivery on the bottom bar; a payment with
                    // a plugin id is what later lets orderCreate go on to payRequest.
                    bottomView.setCod(true);
                } else{
                    bottomView.setCod(false);
                }
                pay_method_hint.setVisibility(View.GONE);
                pay_method_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(payment.getLogo(),pay_method_img);
            }
            if (requestCode == CkRequest.SHIPPING){
                shipping = (OrderObject.Shipping) data.getSerializableExtra(Constant.OBJECT);
            }

            calculateAmount();
        }
    }

    /**
     * Builds the body for both the amount calculation and order creation. Selections not made yet
     * are sent as empty strings, while payment falls back to "1". A JSONException is only logged,
     * and the fields put so far are still returned.
     */
    private JSONObject getOrderParams(){
        JSONObject params = new JSONObject();
        try {
            if (isNow){ //立即购买下单
                String type = order.getOrder().getType();
                params.put("orderSource","app");
                // An inner-sale type is sent as it is; any other type becomes preSale or general
                // depending on isPre.
                if (type.equals("innerSale")){
                    params.put("type",type);
                }else{
                    params.put("type",isPre ? "preSale" : "general");
                }

                // Only the first order item is sent, as a one-element list under
                // preSaleProductList.
                OrderObject.OrderItem item = order.getOrderItems().get(0);
                JSONObject pdt = new JSONObject();
                pdt.put("sku",item.getProductSn());
                pdt.put("quantity",item.getQuantity());
                JSONArray psp = new JSONArray();
                psp.put(pdt);
                params.put("preSaleProductList",psp);
            } else{ //购物车下单
                params.put("ids",util.getDeleteIds(2));
            }
            // sn is the value stored by the last calculateAmount response, which links creation to
            // that calculation.
            params.put("sn",sn);
            String receiverId = "";
            if (receiver != null){
                receiverId = String.valueOf(receiver.getId());
            }
            params.put("receiverId",receiverId);
            String paymentMethodId;
            if (payment != null){
                paymentMethodId = String.valueOf(payment.getId());
            }else{
                paymentMethodId = String.valueOf(1);
            }
            params.put("paymentMethodId",paymentMethodId);
            String shippingMethodId = "";
            if (shipping != null){
                shippingMethodId = String.valueOf(shipping.getId());
            }
            params.put("shippingMethodId",shippingMethodId);
            String code = "";
            if (coupon != null){
                code = coupon.getCode();
            }
            params.put("code",code);
            params.put("invoiceTitle","");
            params.put("balance","");
            params.put("memo","");
            params.put("cartToken",order.getCartToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Posts the current selections to the pre-sale or cart calculation endpoint. On success it
     * stores the returned sn and redraws the order totals and the gift coupon list.
     */
    private void calculateAmount(){
        JSONObject params = getOrderParams();
        String path;
        if (isNow){
            path = HttpPath.preSaleCalculateAmount;
        } else {
            path = HttpPath.calculateAmount;
        }
        HttpUtils.post(path, params,
                new MyCallback(this){
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        if (!portal.isOK()) {
                            MyToast.sendToast(getApplicationContext(), portal.getMsg());
                        } else {
                            // The pay button is turned on only once both a receiver and a shipping
                            // method are set. Nothing here turns it off.
                            if (receiver != null && shipping != null){
                                bottomView.setPayEnabled(true);
                            }

                            Gson gson = new Gson();
                            Type type = new TypeToken<OrderObject.Order>() {
                            }.getType();
                            OrderObject.Order item = gson.fromJson(portal.getResultObject().toString(), type);

                            sn = item.getSn();

                            showOrder(item);
                            showPdtList(item.getGiftCoupon());
                        }
                    }
                });
    }
    /**
     * Posts the same body to the matching create endpoint. After success it removes cart items
     * when the order came from the cart, then either starts payment or goes to the order list.
     */
    private void orderCreate(boolean isSuspend){
        JSONObject params = getOrderParams();
        String path;
        if (isNow){
            path = HttpPath.preSaleCreate;
        } else {
            path = HttpPath.orderCreate;
        }
        HttpUtils.post(path, params,
                new MyCallback(this){
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        if (!portal.isOK()){
                            MyToast.sendToast(getApplicationContext(), portal.getMsg());
                        }else{
                            // 移除已下单的商品: a purchase at once takes nothing from the bag.
                            if (!isNow)
                                util.delete(util.getSelectList());
                            //跳转到付款界面
                            if (payment != null &&
                                    TextUtil.isString(payment.getPaymentPluginId()) && !isSuspend){
                                // Only an online payment on a non-suspended order reaches
                                // payRequest, using the sn of the created order. If that sn cannot
                                // be read, the JSONException is logged and the screen stays where
                                // it is.
                                try {
                                    sn = portal.getResultObject().getString("sn");
                                    payRequest();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            // Cash on delivery, a missing payment or a suspended order all end on
                            // the order list.
                            gotoList(null);
                        }
                    }
                });
    }

    /**
     * Sets up the sections from orderType after setOrderType has run. It seeds the receiver from
     * the server's order, and when no shipping is chosen it auto-selects the first method and runs
     * the first calculation.
     */
    private void showView(){
        setOrderType();

        pay_method_layout.setVisibility(View.VISIBLE);
        pay_method_hint.setVisibility(View.VISIBLE);
        shipping_layout.setVisibility(View.VISIBLE);
        payment_layout.setVisibility(View.GONE);
        // 0: 普通订单, 1: 内购, 2: 团购
        switch (orderType){
            case 0:
                // Pre-sale orders of type 0 hide the coupon cost, promotion and member cost rows;
                // other type 0 orders show the coupon picker instead.
                if (isPre){
                    coupon_cost_layout.setVisibility(View.GONE);
                    promotion_layout.setVisibility(View.GONE);
                    vip_cost_layout.setVisibility(View.GONE);
                }else{
                    coupon_layout.setVisibility(View.VISIBLE);
                }
                pdt_layout_show.setVisibility(View.VISIBLE);
                pdt_layout_bottom.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Inner-sale orders replace the pending-payment title chosen in initData.
                title = getString(R.string.order_inner_sale);
                per_layout.setVisibility(View.VISIBLE);
                break;
            case 2:
                pdt_layout_show.setVisibility(View.VISIBLE);
                pdt_layout_bottom.setVisibility(View.VISIBLE);
                pdt_hide_name.setVisibility(View.VISIBLE);

                per_layout.setVisibility(View.VISIBLE);
                coupon_layout.setVisibility(View.VISIBLE);
                break;
        }

        // Set after the switch so that the inner-sale title takes effect.
        bar.setTitle(title);

        // The coupon hint only asks the user to pick a coupon when the order offers coupon codes.
        if (order.getCouponCodes().size() > 0){
            coupon_content.setText(getString(R.string.select_coupon));
            coupon_content.setTextColor(getResources().getColor(R.color.bg_price_n));
        }else {
            coupon_content.setText(getString(R.string.point_coupon));
            coupon_content.setTextColor(getResources().getColor(R.color.bg_txt));
        }

        if (TextUtil.isString(order.getPaymentAd()) && !isPre){
            paymentAd_layout.setVisibility(View.VISIBLE);
            paymentAd_content.setText(order.getPaymentAd());
        }

        bottomView.setPre(isPre);
        bottomView.setStatusNumber(-1);
        bottomView.setVisibility(View.VISIBLE);

        receiver = order.getReceiver();
        showReceiver(receiver);
        showOrder(order.getOrder());
        // Draws the product list with no gift coupon for now; calculateAmount draws it again with
        // the gift coupon from its response.
        showPdtList(null);

        // If the order offers no shipping methods, no calculation runs here and the pay button
        // stays off until the picks made in child screens trigger one.
        if (shipping == null && order.getShippingMethods().size() > 0){
            shipping = order.getShippingMethods().get(0);
            calculateAmount();
        }
    }
}
