/*
 * Shows one order (receiver, items split into an ordinary list and an innerSale list, shipping,
 * coupon, discounts and total) and takes the user through paying it with Alipay or WeChat Pay.
 * Public fields hold the order, the current receiver, payment, shipping and coupon choices, and
 * flags such as isPre, showCost and isPerPay, which the show methods and click handlers read. Edit
 * icons open selection screens through StartUtil with a request code. payRequest gets signed
 * parameters from the server, then starts the Alipay SDK on a worker thread or sends a WeChat
 * request; the results come back through the Handler or a broadcast receiver into payNotify. A
 * confirmed payment loads marketing data and opens the order list with it, while a failure or
 * cancel shows a toast and goes to the list without it.
 */
package com.ixvenor.order;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.account.CouponSelectActivity;
import com.ixvenor.account.ReceiverListActivity;
import com.ixvenor.adapter.OrderPdtAdapter;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.wxapi.WXPayEntryActivity;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.OrderBottomView;
import com.ixvenor.customview.ShownListView;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;
import com.ixvenor.widget.MyToast;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hooks initViews, initData and initEventListeners fill and wire this screen; initViews must
 * run before initData, because initData writes arrow text into views that initViews looks up.
 */
public class OrderActivity extends BaseActivity {
    public TextView pdt_hide_arrow;
    public TextView pdt_hide_name;
    public TextView per_hide_arrow;
    public TextView per_shipping_content;
    public TextView per_shipping_number;
    public LinearLayout pdt_layout_edit;
    public LinearLayout pdt_layout_show;
    public LinearLayout pdt_layout_bottom;

    public LinearLayout per_layout;

    public ShownListView per_list;

    public RelativeLayout per_payment_layout;
    public TextView per_payment_number;

    public OrderBottomView bottomView;

    public RelativeLayout receiver_layout;
    public ImageView receiver_edit;
    public TextView receiver_name;
    public TextView receiver_phone;
    public TextView receiver_city;
    public TextView receiver_detail;

    public RelativeLayout shipping_show_layout;
    public TextView shipping_show_number;
    public TextView shipping_show_click;
    public TextView shipping_show_point;

    public RelativeLayout coupon_layout;
    public TextView coupon_content;
    public ImageView coupon_edit;

    public RelativeLayout pay_method_layout;
    public ImageView pay_method_img;
    public TextView pay_method_hint;
    public ImageView pay_method_edit;

    public RelativeLayout shipping_layout;
    public TextView shipping_content;
    public ImageView shipping_edit;

    public ShownListView pdt_list;

    public TextView shipping_cost_content;
    public TextView shipping_cost_number;

    public RelativeLayout vip_cost_layout;
    public TextView vip_cost_content;
    public TextView vip_cost_number;

    public RelativeLayout promotion_layout;
    public TextView promotion_content;
    public TextView promotion_number;

    public RelativeLayout coupon_cost_layout;
    public TextView coupon_cost_content;
    public TextView coupon_cost_number;

    public RelativeLayout payment_layout;
    public TextView payment_name;
    public TextView payment_number;

    public LinearLayout paymentAd_layout;
    public TextView paymentAd_content;

    public RelativeLayout per_hide_layout;
    public RelativeLayout pdt_hide_layout;

    public RelativeLayout number_layout;
    public TextView number_txt;
    public TextView number_copy;

    /**
     * When false, showOrder still fills every amount but leaves the coupon, shipping-cost and
     * innerSale shipping labels as they were.
     */
    public boolean showCost = true;
    public boolean isNow = false;
    /**
     * When true, showOrder writes the coupon label from the coupon and deposit discounts, and
     * gotoList does nothing unless it is given a non-null payload.
     */
    public boolean isPre = false;
    /**
     * When false, tapping the payment-method editor only shows perPoint as a toast and no picker
     * opens.
     */
    public boolean isPerPay = true;
    /**
     * Order number sent with the pay request and, on the Alipay path, in the notify body.
     */
    public String sn = "";
    public int status = 0;
    /**
     * setOrderType stores -1 here when the order has no items, and pdtHide and perHide treat that
     * like none of the listed cases.
     */
    public int orderType = 0;//0-常规 1-内购 2-两种

    /**
     * Full order payload; showPdtList, setOrderType, showNumberCopy, the edit handlers and the
     * copy button all dereference it, so it must be set before any of them run.
     */
    public OrderObject order;
    /**
     * Current choices. receiver and payment are handed to the selection screens so they can mark
     * the current entry, and payment's plugin id decides which pay and notify endpoints are
     * called.
     */
    public OrderObject.Receiver receiver;
    public OrderObject.Payment payment;
    public OrderObject.Shipping shipping;
    public OrderObject.Coupon coupon;

    /**
     * Toast text shown when isPerPay is false and the payment-method editor is tapped.
     */
    public String perPoint;

    /**
     * Receives the Alipay result string from the worker thread started in alipay() and handles it
     * on the looper of the thread that ran initData.
     */
    private Handler handler;
    /**
     * Handles WeChat Pay results sent under WXPayEntryActivity.PAY_FLAG; registered in initData
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcast;
    /**
     * Set from the WeChat pay response in payRequest; the broadcast path sends this value back,
     * not sn.
     */
    private String paySn;


    /**
     * initViews looks up ids in this layout, so the content view has to be set before it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // bar comes from the base class; initEventListeners attaches the delete-order alert to its
        // search click.
        bar = (ActionBar) findViewById(R.id.order_action_bar);
        pdt_hide_arrow = (TextView) findViewById(R.id.order_pdt_hide_arrow);
        pdt_hide_name = (TextView) findViewById(R.id.order_pdt_hide_name);
        per_hide_arrow = (TextView) findViewById(R.id.order_per_hide_arrow);
        per_shipping_content = (TextView) findViewById(R.id.order_per_shipping_content);
        per_shipping_number = (TextView) findViewById(R.id.order_per_shipping_number);


        pdt_layout_edit = (LinearLayout) findViewById(R.id.order_pdt_layout_edit);
        pdt_layout_show = (LinearLayout) findViewById(R.id.order_pdt_layout_show);
        pdt_layout_bottom = (LinearLayout) findViewById(R.id.order_pdt_layout_bottom);

        per_layout = (LinearLayout) findViewById(R.id.order_per_layout);
        per_hide_layout = (RelativeLayout) findViewById(R.id.order_per_hide_layout);
        per_list = (ShownListView) findViewById(R.id.order_per_list);
        per_payment_layout = (RelativeLayout) findViewById(R.id.order_per_payment_layout);
        per_payment_number = (TextView) findViewById(R.id.order_per_payment_number);

        bottomView = (OrderBottomView) findViewById(R.id.order_bottom_layout);

        pdt_hide_layout = (RelativeLayout) findViewById(R.id.order_pdt_hide_layout);

        paymentAd_layout = (LinearLayout) findViewById(R.id.order_paymentAd_layout);
        paymentAd_content = (TextView) findViewById(R.id.order_paymentAd_content);

        number_layout = (RelativeLayout) findViewById(R.id.order_number_layout);
        number_txt = (TextView) findViewById(R.id.order_number);
        number_copy = (TextView) findViewById(R.id.order_number_copy);

        receiver_layout = (RelativeLayout) findViewById(R.id.order_receiver_layout);
        receiver_name = (TextView) findViewById(R.id.order_receiver_name);
        receiver_phone = (TextView) findViewById(R.id.order_receiver_phone);
        receiver_city = (TextView) findViewById(R.id.order_receiver_city);
        receiver_detail = (TextView) findViewById(R.id.order_receiver_detail);
        receiver_edit = (ImageView) findViewById(R.id.order_receiver_edit);

        shipping_show_layout = (RelativeLayout) findViewById(R.id.order_shipping_show_layout);
        shipping_show_number = (TextView) findViewById(R.id.order_shipping_show_number);
        shipping_show_click = (TextView) findViewById(R.id.order_shipping_show_click);
        shipping_show_point = (TextView) findViewById(R.id.order_shipping_show_point);

        coupon_layout = (RelativeLayout) findViewById(R.id.order_coupon_layout);
        coupon_content = (TextView) findViewById(R.id.order_coupon_content);
        coupon_edit = (ImageView) findViewById(R.id.order_coupon_edit);

        pay_method_layout = (RelativeLayout) findViewById(R.id.order_pay_method_layout);
        pay_method_img = (ImageView) findViewById(R.id.order_pay_method_img);
        pay_method_hint = (TextView) findViewById(R.id.order_pay_method_hint);
        pay_method_edit = (ImageView) findViewById(R.id.order_pay_method_edit);

        shipping_layout = (RelativeLayout) findViewById(R.id.order_shipping_layout);
        shipping_content = (TextView) findViewById(R.id.order_shipping_content);
        shipping_edit = (ImageView) findViewById(R.id.order_shipping_edit);

        pdt_list = (ShownListView) findViewById(R.id.order_pdt_list);

        shipping_cost_content = (TextView) findViewById(R.id.order_shipping_cost_content);
        shipping_cost_number = (TextView) findViewById(R.id.order_shipping_cost_number);

        promotion_layout = (RelativeLayout) findViewById(R.id.order_promotion_layout);
        promotion_content = (TextView) findViewById(R.id.order_promotion_content);
        promotion_number = (TextView) findViewById(R.id.order_promotion_number);

        coupon_cost_layout = (RelativeLayout) findViewById(R.id.order_coupon_cost_layout);
        coupon_cost_content = (TextView) findViewById(R.id.order_coupon_cost_content);
        coupon_cost_number = (TextView) findViewById(R.id.order_coupon_cost_number);

        vip_cost_layout = (RelativeLayout) findViewById(R.id.order_vip_cost_layout);
        vip_cost_content = (TextView) findViewById(R.id.order_vip_cost_content);
        vip_cost_number = (TextView) findViewById(R.id.order_vip_cost_number);

        payment_layout = (RelativeLayout) findViewById(R.id.order_payment_layout);
        payment_name = (TextView) findViewById(R.id.order_payment_name);
        payment_number = (TextView) findViewById(R.id.order_payment_number);
    }

    @Override
    protected void initData() {
        super.initData();
        // Alipay results: status 9000 or 8000 goes to payNotify with sn and the SDK's result and
        // memo, and any other status shows a toast and goes to the order list.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is the string returned by PayTask.pay; msg.what is not checked.
                PayResult result = new PayResult(msg.obj.toString());
                if (result.getResultStatus().equals("9000") || result.getResultStatus().equals("8000")) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("sn", sn);
                        params.put("resultStatus", result.getResultStatus());
                        params.put("result", result.getResult());
                        params.put("memo", result.getMemo());
                        payNotify(params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String mStr = "";
                    // 6001 gets the cancel message and every other unaccepted status gets the
                    // generic payment error.
                    if (result.getResultStatus().equals("6001")) {
                        mStr = getString(R.string.point_pay_cancel);
                    } else {
                        mStr = getString(R.string.er_pay);
                    }
                    MyToast.sendToast(getApplicationContext(), mStr);
                    // A null payload means the list opens only when isPre is false.
                    gotoList(null);
                }
            }
        };

        broadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result arrives as the int extra code and defaults to -1 when absent. 0 goes
                // to payNotify with paySn, -2 shows the cancel message, and any other value shows
                // the error message.
                int code = intent.getIntExtra("code", -1);
                if (code == 0) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("paySn", paySn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    payNotify(params);

                } else {
                    String msg = "";
                    if (code == -2) {
                        msg = getString(R.string.point_pay_cancel);
                    } else {
                        msg = getString(R.string.er_pay);
                    }
                    MyToast.sendToast(OrderActivity.this, msg);
                    gotoList(null);
                }
            }
        };
        // The action string shared with WXPayEntryActivity; only broadcasts with this action reach
        // the receiver.
        IntentFilter payFilter = new IntentFilter(WXPayEntryActivity.PAY_FLAG);
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcast, payFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcast, payFilter);
        }
        // Both section headers start with the arrow resource formatted with an empty argument;
        // pdtHide and perHide later replace it with fixed glyph pairs.
        pdt_hide_arrow.setText(String.format(getString(R.string.arrow_up), ""));
        per_hide_arrow.setText(String.format(getString(R.string.arrow_up), ""));
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        // Header taps collapse or expand the two item lists; pdtHide and perHide also switch the
        // related edit and summary rows.
        pdt_hide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdtHide();
            }
        });

        per_hide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                perHide();
            }
        });

        // The tapped row's tag is cast to OrderItem and passed to the product screen.
        pdt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OrderObject.OrderItem item = (OrderObject.OrderItem) view.getTag();
                StartUtil start = new StartUtil(OrderActivity.this);
                start.setSerializable(item);
                start.startForActivity(ProductActivity.class);
            }
        });

        // Same behaviour for the innerSale list.
        per_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OrderObject.OrderItem item = (OrderObject.OrderItem) view.getTag();
                StartUtil start = new StartUtil(OrderActivity.this);
                start.setSerializable(item);
                start.startForActivity(ProductActivity.class);
            }
        });

        // Opens the receiver list in check mode under request code RECEIVER, passing the current
        // receiver only when one has been chosen.
        receiver_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartUtil start = new StartUtil(OrderActivity.this);
                start.setCheck();
                if (receiver != null) {
                    start.setSerializable(receiver);
                }
                start.setRequest(CkRequest.RECEIVER);
                start.startForActivity(ReceiverListActivity.class);
            }
        });

        // The coupon picker gets the whole order under request code COUPON.
        coupon_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartUtil start = new StartUtil(OrderActivity.this);
                start.setRequest(CkRequest.COUPON);
                start.setSerializable(order);
                start.startForActivity(CouponSelectActivity.class);
            }
        });

        // With isPerPay set, the order's payment methods go into a MainRecycler, with the current
        // payment as its value when one is set, and open the shared payment/shipping picker under
        // PAYMENT.
        pay_method_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPerPay) {
                    MyToast.sendToast(getApplicationContext(), perPoint);
                } else {
                    StartUtil start = new StartUtil(OrderActivity.this);
                    start.setRequest(CkRequest.PAYMENT);
                    MainRecycler main = new MainRecycler();
                    List<OrderObject.Payment> list = order.getPaymentMethods();
                    main.setValues(list);
                    if (payment != null) {
                        main.setValue(payment);
                    }
                    start.setSerializable(main);
                    start.startForActivity(PayMentAndShippingActivity.class);
                }
            }
        });

        // Same picker as payment, fed with the shipping methods and the current shipping under
        // request code SHIPPING.
        shipping_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartUtil start = new StartUtil(OrderActivity.this);
                start.setRequest(CkRequest.SHIPPING);
                MainRecycler main = new MainRecycler();
                List<OrderObject.Shipping> list = order.getShippingMethods();
                main.setValues(list);
                if (shipping != null) {
                    main.setValue(shipping);
                }
                start.setSerializable(main);
                start.startForActivity(PayMentAndShippingActivity.class);
            }
        });

        // The action bar's search slot acts as delete; orderDelete runs only from the alert's
        // right button, and the left button has no listener.
        bar.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MyAlert.Builder(OrderActivity.this)
                        .setMsg(getString(R.string.point_order_delete))
                        .setLeft(null)
                        .setRight(new AlertClickListener() {
                            @Override
                            public void onClick(View view) {
                                super.onClick(view);
                                orderDelete();
                            }
                        })
                        .show();
            }
        });

        // Only the first tracking number is looked up; a null or empty list shows the shipping
        // error toast.
        shipping_show_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order.getOrder().getTrackingNo() != null && order.getOrder().getTrackingNo().size() > 0) {
                    delivery(order.getOrder().getTrackingNo().get(0));
                } else {
                    MyToast.sendToast(OrderActivity.this, getString(R.string.er_ship));
                }
            }
        });

        // Copies a non-empty order sn to the clipboard, then refreshes the button so it shows the
        // copied state.
        number_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (TextUtil.isString(order.getOrder().getSn())) {
                    clip.setPrimaryClip(ClipData.newPlainText("text", order.getOrder().getSn()));
                    MyToast.sendToast(OrderActivity.this, getString(R.string.point_number_copy));
                    showNumberCopy();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ORDER, used by gotoList, is handled here, by calling StartUtil.setResult; every
        // other request code goes only to the base class.
        if (requestCode == CkRequest.ORDER) {
            new StartUtil(this).setResult();
        }
    }

    /**
     * 展示订单信息
     */
    public void showOrder(OrderObject.Order item) {
        // Discounts are formatted as prices and prefixed with a minus sign, while freight and
        // innerFreight are shown as the raw strings they arrive as.
        String cStr = "-" + TextUtil.getPrice(this, item.getCouponDiscount());
        String sStr = item.getFreight();
        String pStr = "-" + TextUtil.getPrice(this, item.getPromotionDiscount());
        String vStr = "-" + TextUtil.getPrice(this, item.getMemberRankDiscount());

        String eStr = item.getInnerFreight();

        // The shipping line needs both a method name and freight. A minus sign is stripped from
        // freight first: freight "-5" fills shipping_cost_n with "5" after the method name.
        if (TextUtil.isString(item.getShippingMethodName()) && TextUtil.isString(item.getFreight())) {
            String iStr = item.getShippingMethodName();
            String fStr = item.getFreight();
            if (fStr.contains("-")) {
                fStr = fStr.replace("-", "");
            }
            iStr += String.format(getString(R.string.shipping_cost_n), fStr);
            shipping_content.setText(iStr);
        } else {
            shipping_content.setText(getString(R.string.select_shipping));
        }

        // Carrier and tracking number use only the first entry of each list. If either list is
        // missing, the line holds just the other part or nothing.
        String spStr = "";
        if (item.getDeliveryCorp() != null && item.getDeliveryCorp().size() > 0) {
            spStr = "  " + item.getDeliveryCorp().get(0) + "  ";
        }
        if (item.getTrackingNo() != null && item.getTrackingNo().size() > 0) {
            spStr += item.getTrackingNo().get(0);
        }

        shipping_show_number.setText(spStr);
        number_txt.setText(item.getSn());
        // After the sn is set, the copy button is checked against the current clipboard.
        showNumberCopy();

        coupon_cost_number.setText(cStr);
        shipping_cost_number.setText(sStr);
        promotion_number.setText(pStr);
        per_shipping_number.setText(eStr);

        vip_cost_number.setText(vStr);

        // The order amount goes to the bottom bar and to both payment totals.
        bottomView.setSum(item.getOrderAmount());

        // Labels are written only when showCost is set; the amounts above are always written.
        if (showCost) {
            if (isPre) {
                // This branch reads the coupon and deposit discounts from order, not from the item
                // argument.
                coupon_cost_content.setText(String.format(getString(R.string.point_pay_last), String.valueOf(order.getOrder().getCouponDiscount()), String.valueOf(order.getOrder().getDepositDiscount())));
            } else {
                coupon_cost_content.setText(item.getCouponName());
            }

            shipping_cost_content.setText(item.getShippingMethodName());

            per_shipping_content.setText(item.getShippingMethodName());
        }

        payment_number.setText(TextUtil.getPrice(this, item.getOrderAmount()));
        per_payment_number.setText(TextUtil.getPrice(this, item.getOrderAmount()));
    }

    /**
     * Disables the copy button and shows the copied label when the clipboard's first item equals
     * the order sn; otherwise it re-enables the button with the normal label.
     */
    private void showNumberCopy() {
        ClipboardManager clip
                = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData data = clip.getPrimaryClip();
        // A null clip or a clip with no items leaves the button as it was.
        if (data != null) {
            if (data.getItemCount() > 0) {
                CharSequence text = data.getItemAt(0).getText();
                // A clip item with no text is compared as an empty string.
                String str = text != null ? text.toString() : "";
                if (TextUtil.isString(order.getOrder().getSn()) && order.getOrder().getSn().equals(str)) {
                    number_copy.setEnabled(false);
                    number_copy.setText(getString(R.string.number_copy_r));
                } else {
                    number_copy.setEnabled(true);
                    number_copy.setText(getString(R.string.number_copy));
                }
            }
        }
    }

    /**
     * Splits the order items by type: innerSale items go to the per list, every other type to the
     * product list, and a non-null orderItem is added only to the product list.
     */
    public void showPdtList(OrderObject.OrderItem orderItem) {
        List<OrderObject.OrderItem> pdtList = new ArrayList<>();
        List<OrderObject.OrderItem> perList = new ArrayList<>();
        for (int i = 0; i < order.getOrderItems().size(); i++) {
            OrderObject.OrderItem item = order.getOrderItems().get(i);
            // getType() is dereferenced, so every item must carry a type.
            if (item.getType().equals("innerSale")) {
                perList.add(item);
            } else {
                pdtList.add(item);
            }
        }

        if (orderItem != null) {
            pdtList.add(orderItem);
        }

        // Each call builds new adapters, so calling again replaces both lists.
        showPdt(pdtList);
        showPer(perList);
    }

    private void showPdt(List<OrderObject.OrderItem> list) {
        OrderPdtAdapter adapter = new OrderPdtAdapter(this, list);
        pdt_list.setAdapter(adapter);
    }

    private void showPer(List<OrderObject.OrderItem> list) {
        OrderPdtAdapter adapter = new OrderPdtAdapter(this, list);
        per_list.setAdapter(adapter);
    }

    /**
     * The layout is shown either way. With null, only the name line changes, to the placeholder
     * consignee, and phone, area and address keep their earlier text. The parameter shadows the
     * receiver field, which this method leaves unchanged.
     */
    public void showReceiver(OrderObject.Receiver receiver) {
        receiver_layout.setVisibility(View.VISIBLE);
        String nStr = "";
        if (receiver != null) {
            nStr = String.format(getString(R.string.consignee), receiver.getConsignee());
            receiver_phone.setText(receiver.getPhone());
            receiver_city.setText(receiver.getAreaName());
            receiver_detail.setText(receiver.getAddress());
        } else {
            nStr = String.format(getString(R.string.consignee), getString(R.string.point_receiver));
        }
        receiver_name.setText(nStr);
    }

    /**
     * Folds the item types into orderType: the first item sets 0 or 1, and a later item of the
     * other kind makes it 2.
     */
    public void setOrderType() {
        // Example: [ordinary, innerSale] goes -1, 0, 2; [innerSale, innerSale] goes -1, 1 and
        // stays 1; an empty item list leaves -1.
        int type = -1;
        for (int i = 0; i < order.getOrderItems().size(); i++) {
            OrderObject.OrderItem item = order.getOrderItems().get(i);
            if (item.getType().equals("innerSale")) {
                if (type == -1) {
                    type = 1;
                }
                if (type == 0) {
                    type = 2;
                }
            } else {
                if (type == -1) {
                    type = 0;
                }
                if (type == 1) {
                    type = 2;
                }
            }
        }
        orderType = type;
    }

    /**
     * Collapsing the product list shows its edit row and, for a mixed order (2), the innerSale
     * section; expanding reverses both.
     */
    private void pdtHide() {
        if (pdt_list.getVisibility() == View.VISIBLE) {
            pdt_list.setVisibility(View.GONE);
            // The arrow text switches between two fixed glyph pairs, one for each state.
            pdt_hide_arrow.setText("\u2571\u2572");

            pdt_layout_edit.setVisibility(View.VISIBLE);
            if (orderType == 2) {
                per_layout.setVisibility(View.VISIBLE);
            }
        } else {
            pdt_list.setVisibility(View.VISIBLE);
            pdt_hide_arrow.setText("\u2572\u2571");

            pdt_layout_edit.setVisibility(View.GONE);
            if (orderType == 2) {
                per_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collapsing the innerSale list shows the product edit row for orderType 1, and for 2 also the
     * product show and bottom rows; expanding hides them again. For 0 or -1 only the list and
     * arrow change.
     */
    private void perHide() {
        if (per_list.getVisibility() == View.VISIBLE) {
            per_list.setVisibility(View.GONE);
            per_hide_arrow.setText("\u2571\u2572");

            if (orderType == 1) {
                pdt_layout_edit.setVisibility(View.VISIBLE);
            }
            if (orderType == 2) {
                pdt_layout_edit.setVisibility(View.VISIBLE);
                pdt_layout_show.setVisibility(View.VISIBLE);
                pdt_layout_bottom.setVisibility(View.VISIBLE);
            }
        } else {
            per_list.setVisibility(View.VISIBLE);
            per_hide_arrow.setText("\u2572\u2571");

            if (orderType == 1) {
                pdt_layout_edit.setVisibility(View.GONE);
            }
            if (orderType == 2) {
                pdt_layout_edit.setVisibility(View.GONE);
                pdt_layout_show.setVisibility(View.GONE);
                pdt_layout_bottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the server for a tracking page URL for one tracking number and opens it in
     * ArticleActivity with the shipping title. If portal.isOK() is false its message is shown; a
     * result without url only logs the JSONException.
     */
    private void delivery(String trackingNo) {
        HttpParams params = new HttpParams();
        params.put("trackingNo", trackingNo);
        HttpUtils.get(HttpPath.shippingDelivery, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    try {
                        String url = portal.getResultObject().getString("url");

                        StartUtil start = new StartUtil(OrderActivity.this);
                        start.putExtra(Constant.STRING, url);
                        start.putExtra("title", getString(R.string.shipping_content));
                        start.startForActivity(ArticleActivity.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Picks the pay endpoint from the payment plugin id and sends sn with tradeType app, so
     * payment must be set first. On success Alipay gets the params string for its SDK, while
     * WeChat gets a params object plus paySn, which is kept for the broadcast notify.
     */
    public void payRequest() {
        String path = "";
        HttpParams params = new HttpParams();
        params.put("sn", sn);

        if (payment.getPaymentPluginId().equals("alipayDirectPaymentPlugin")) {
            path = HttpPath.alipay;
        }
        if (payment.getPaymentPluginId().equals("wxpayPaymentPlugin")) {
            path = HttpPath.weChatPay;
        }
        params.put("tradeType", "app");

        HttpUtils.get(path, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    try {
                        // The plugin id is checked again here, so the branch follows the payment
                        // current when the response arrives.
                        if (payment.getPaymentPluginId().equals("alipayDirectPaymentPlugin")) {
                            String pStr = portal.getResultObject().getString("params");
                            alipay(pStr);
                        }
                        if (payment.getPaymentPluginId().equals("wxpayPaymentPlugin")) {
                            JSONObject params = portal.getResultObject().getJSONObject("params");
                            paySn = portal.getResultObject().getString("paySn");
                            weChatPay(params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the order sn to the delete endpoint; on success it sets a result for the caller
     * through StartUtil, and on failure it shows the server message.
     */
    private void orderDelete() {
        JSONObject params = new JSONObject();
        try {
            params.put("sn", order.getOrder().getSn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.orderDelete, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    new StartUtil(OrderActivity.this).setResult();
                }
            }
        });
    }

    /**
     * Chooses the notify endpoint the same way payRequest chooses the pay endpoint, so payment
     * must still be the method used to pay. A status of "true" leads to marketingIndex; any other
     * status shows an error and goes to the list.
     */
    private void payNotify(JSONObject params) {
        String path = "";

        if (payment.getPaymentPluginId().equals("alipayDirectPaymentPlugin")) {
            path = HttpPath.alipayNotify;
        }
        if (payment.getPaymentPluginId().equals("wxpayPaymentPlugin")) {
            path = HttpPath.weChatPayNotify;
        }

        HttpUtils.post(path, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    if (portal.getStatus().equals("true")) {
                        marketingIndex();
                    } else {
                        MyToast.sendToast(getApplicationContext(), getString(R.string.er_pay));
                        gotoList(null);
                    }
                }
            }
        });
    }

    /**
     * Opens the order list under ORDER with the given payload and StartUtil's flags. With isPre
     * set it does nothing when ser is null, so failures and cancels keep the user on this screen;
     * only a payload from marketingIndex moves on.
     */
    public void gotoList(Serializable ser) {
        if (ser != null || !isPre) {
            StartUtil start = new StartUtil(OrderActivity.this);
            start.setRequest(CkRequest.ORDER);
            start.setSerializable(ser);
            start.setFlags();
            start.startForActivity(OrderListActivity.class);
        }
    }

    /**
     * Fetches marketing content for the order position with ids 0 and the stored user's id, then
     * parses it with Gson into a MarketingObject. A non-null result opens the list even when isPre
     * is set.
     */
    public void marketingIndex() {
        HttpParams params = new HttpParams();
        params.put("userId", MyApplication.getStoredUser().getUserId());
        params.put("ids", 0);
        params.put("position", "order");

        HttpUtils.get(HttpPath.marketingIndex, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<MarketingObject>() {
                    }.getType();
                    MarketingObject marketing = gson.fromJson(portal.getResultObject().toString(), type);
                    gotoList(marketing);
                }
            }
        });
    }

    /**
     * PayTask.pay blocks, so it runs on a new thread, and its result string is posted to handler
     * to be handled on the looper thread.
     */
    private void alipay(final String pStr) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderActivity.this);
                String result = alipay.pay(pStr, true);
                Message msg = new Message();
                msg.what = Constant.PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Works only when the WeChat app is installed. The PayReq is filled from the server params
     * keys and sent through the shared API object, and this screen handles the outcome only in the
     * receiver registered in initData.
     */
    private void weChatPay(JSONObject params) {
        if (MyApplication.wx_api.isWXAppInstalled()) {
            PayReq req = new PayReq();
            try {
                req.appId = params.getString("appid");
                req.partnerId = params.getString("partnerid");
                req.prepayId = params.getString("prepayid");
                req.packageValue = params.getString("package");
                req.nonceStr = params.getString("noncestr");
                req.timeStamp = params.getString("timestamp");
                req.sign = params.getString("sign");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyApplication.wx_api.sendReq(req);
        } else {
            MyToast.sendToast(this, getString(R.string.er_insert_wx));
        }
    }

    /**
     * Unregisters the payment receiver before the base teardown, matching the registration in
     * initData.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcast);
        super.onDestroy();
    }
}
