/*
 * Runs orders end to end against the test server through Host and Steps. It covers creating an
 * order from the bag or from a buy-at-once draft, and picking payment, shipping, receiver and
 * coupon on their own screens. It also covers paying through a preset Alipay PayTask result or
 * WeChat's pay entry, and the order list's tabs, paging and an order's detail actions. Helpers
 * create orders on the server (newOrder), open a detail as the list would (openOrder) and read an
 * order's status back (status). Each test can therefore check both what a screen shows and what
 * the server recorded; every test gets a new Host, stopped after it.
 */
package com.ixvenor.order;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvenor.Host;
import com.ixvenor.account.CouponSelectActivity;
import com.ixvenor.account.ReceiverListActivity;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.wxapi.WXPayEntryActivity;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ShoppingBagActivity;
import com.ixvenor.utils.CartUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.xiaoneng.uiapi.Ntalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders: a new order (order/OrderCreateActivity with its pickers), the order list
 * (order/OrderListActivity), an order's detail and actions (order/OrderOperationActivity),
 * payment through Alipay and WeChat (order/OrderActivity, ckc/wxapi/WXPayEntryActivity); and the
 * totals the server computes as the order screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * One Host per test instance, so sign-in, launched screens and offline state never carry over.
     */
    private final Host host = new Host();

    /**
     * Runs after every test, failed ones included.
     */
    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void orderFromTheBagTakesAddressPaymentAndCodeThenStaysUnpaid() {
        Activity main = host.launch();
        host.signIn("13800000001", "123456");
        ShoppingBagActivity bag = Steps.openBag(host, main);
        ProductActivity pdt = Steps.openEventGoods(host, bag);
        Steps.pickSize(host, pdt, R.id.pdt_add_bag, 1);
        pdt.finish();
        host.returnResult(pdt, bag);
        // Select all picks the one line just added, so next has something to order.
        host.click(bag.findViewById(R.id.shopping_bag_select_all));
        host.click(bag.findViewById(R.id.shopping_bag_select_next_txt));
        OrderCreateActivity create = host.waitForScreen(OrderCreateActivity.class);

        // Paying before a payment method is chosen only gives the choose-payment toast.
        host.click(create.findViewById(R.id.order_bottom_pay));
        assertEquals("请选择支付方式", Host.toast());

        // Row 0 of the payment picker is the first method; its result is handed back so the order
        // screen takes the choice.
        host.click(create.findViewById(R.id.order_pay_method_edit));
        PayMentAndShippingActivity payments = host.waitForScreen(PayMentAndShippingActivity.class);
        host.click(row(payments.findViewById(R.id.pay_s_recycler), 0));
        host.returnResult(payments, create);

        // The first saved receiver is chosen by its content area, not the whole row.
        host.click(create.findViewById(R.id.order_receiver_edit));
        ReceiverListActivity receivers = host.waitForScreen(ReceiverListActivity.class);
        host.click(row(receivers.findViewById(R.id.receiver_list_recycler), 0).findViewById(R.id.receiver_holder_content_layout));
        host.returnResult(receivers, create);

        host.click(create.findViewById(R.id.order_coupon_edit));
        CouponSelectActivity coupons = host.waitForScreen(CouponSelectActivity.class);
        // The code is sent with the keyboard's send action; the coupon screen finishes by itself
        // once the code is accepted.
        EditText code = coupons.findViewById(R.id.c_s_edit);
        code.setText("ZK90NEW");
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        host.waitFor(coupons::isFinishing);
        host.returnResult(coupons, create);
        // 199.00 less the coupon's 19.90 gives 179.10, shown once the server has computed it.
        host.waitFor(() -> texts(create).contains("¥179.10"));
        List<String> shown = texts(create);
        assertTrue(shown.toString(), shown.contains("收货人：张晓雨") && shown.contains("-¥19.90") && shown.contains("¥179.10"));

        // The Alipay stand-in answers unpaid: the order waits in the list.
        host.pause();
        // With the PayTask result left unpaid, paying ends on the order list with the cancelled
        // toast.
        host.click(create.findViewById(R.id.order_bottom_pay));
        OrderListActivity list = host.waitForScreen(OrderListActivity.class);
        assertEquals("支付已取消", Host.toast());
        host.waitFor(() -> texts(list).contains("待付款"));
        // The newest pending-payment order on the server: status 8, amount 179.10, its sn shown in
        // the list, and the cart emptied by the order.
        JsonObject order = Steps.server("/order/list?type=pendingPayment&pageSize=10&pageNumber=1", null)
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(8, order.get("orderStatusNumber").getAsInt());
        assertEquals(179.1f, order.get("amount").getAsFloat(), 0.001f);
        assertTrue(texts(list).contains("订单号：" + order.get("sn").getAsString()));
        assertEquals(0, Steps.server("/cart/list", null).getAsJsonObject().getAsJsonArray("goodsList").size());
    }

    @Test
    public void orderListPagesItsTabsAndHandsAnOrderToTheChat() {
        Activity main = host.launch();
        // The chat's order button needs an account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Steps.tap(host, main.getWindow().getDecorView(), "客服");
        Ntalker.getExtendInstance().extensionArea().plusFunctionClickListener.onPlusFunctionClick("订单");
        assertEquals("请先登录", Host.toast());

        host.signIn("13800000001", "123456");
        String last = null;
        // Six orders, the first two with payment 1 and the rest with 3; last keeps the sixth one's
        // sn for the pick below.
        for (int i = 0; i < 6; i++) last = newOrder(i < 2 ? 1 : 3);
        host.click(main.findViewById(R.id.main_tab_account));
        Steps.tap(host, main.getWindow().getDecorView(), "我的订单");
        OrderListActivity list = host.waitForScreen(OrderListActivity.class);
        RecyclerView rows = list.findViewById(R.id.order_list_recycler);
        // 4 seed orders, a return and 6 new: 10 a page, the footer after them.
        host.waitFor(() -> rows.getAdapter().getItemCount() == 11);
        // Scrolling far past the end asks for page 2, which brings the 11th order: 11 orders plus
        // the footer makes 12.
        rows.scrollBy(0, 100000);
        host.waitFor(() -> rows.getAdapter().getItemCount() == 12);
        // Tab b2 holds 3 adapter items and shows the unpaid state; tab b3 also holds 3, including
        // seed orders 100002 and 100004.
        host.click(list.findViewById(R.id.sort_function_b2));
        host.waitFor(() -> rows.getAdapter().getItemCount() == 3 && texts(list).contains("待付款"));
        host.click(list.findViewById(R.id.sort_function_b3));
        host.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        host.waitFor(() -> texts(list).containsAll(List.of("订单号：100002", "订单号：100004")));

        // After-sales chat on an order; its order button lists the orders to pick one to send.
        host.click(list.findViewById(R.id.sort_function_b1));
        // Back on b1, the list reloads to its first page and is scrolled to the end so the row of
        // 100003 is laid out before the tap.
        host.waitFor(() -> rows.getAdapter().getItemCount() == 11);
        rows.scrollBy(0, 100000);
        Steps.tap(host, list.getWindow().getDecorView(), "订单号：100003");
        OrderOperationActivity detail = host.waitForScreen(OrderOperationActivity.class);
        Steps.tap(host, detail.getWindow().getDecorView(), "联系售后");
        // The order function in the after-sales chat opens another order list to pick from;
        // tapping an order closes it and sends that sn as the first data field of a custom message
        // of type 1.
        Ntalker.getExtendInstance().extensionArea().plusFunctionClickListener.onPlusFunctionClick("订单");
        OrderListActivity pick = host.waitForScreen(OrderListActivity.class);
        Steps.tap(host, pick.getWindow().getDecorView(), "订单号：" + last);
        assertTrue(pick.isFinishing());
        assertEquals(last, Ntalker.getExtendInstance().message().lastCustomMsgData[0]);
        assertEquals(1, Ntalker.getExtendInstance().message().lastCustomMsgType);
    }

    @Test
    public void orderListAsksAgainForAFailedPageAndShowsOnlyTheLastTabChosen() {
        host.signIn("13800000001", "123456");
        for (int i = 0; i < 6; i++) newOrder(i < 2 ? 1 : 3);
        OrderListActivity list = host.open(OrderListActivity.class);
        RecyclerView rows = list.findViewById(R.id.order_list_recycler);
        // The adapter can still be null before the first answer, so the wait checks it first.
        host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 11);
        // The next page finds no network; scrolling down again loads it.
        host.scrollToEndOffline(rows);
        // The failed page gives the timeout string toast and leaves the list able to ask for it
        // again.
        assertEquals(list.getString(R.string.er_overtime), Host.toast());
        rows.scrollBy(0, 100000);
        host.waitFor(() -> rows.getAdapter().getItemCount() == 12);

        // A tab chosen while the one before it still loads: the list holds the last one's orders.
        host.click(list.findViewById(R.id.sort_function_b3));
        // performClick without settling leaves b3's and b1's loads in flight when b2 is clicked.
        list.findViewById(R.id.sort_function_b1).performClick();
        host.click(list.findViewById(R.id.sort_function_b2));
        host.waitFor(() -> texts(list).contains("待付款"));
        host.settle();
        // After everything settles, only b2's 3 items remain, so the earlier tabs' late answers
        // must not have replaced them.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void unpaidOrderIsPaidFromItsDetail() {
        host.launch();
        host.signIn("13800000001", "123456");
        String sn = newOrder(1);
        OrderOperationActivity detail = openOrder(sn);
        // pay is off until a payment is chosen: a finger on it starts nothing
        View pay = detail.findViewById(R.id.order_bottom_pay);
        int toasts = ShadowToast.shownToastCount();
        // A raw down and up go through the view's touch handling as a finger would; an unchanged
        // toast count shows the tap started nothing.
        pay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pay.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        choosePayment(detail, 0);
        // The next PayTask answer carries this order's sn as out_trade_no, so the payment is
        // matched to this order.
        com.alipay.sdk.app.PayTask.setResult("resultStatus={9000};memo={};result={\"out_trade_no\":\"" + sn + "\"}");
        host.pause();
        host.click(detail.findViewById(R.id.order_bottom_pay));
        host.waitForScreen(OrderListActivity.class);
        // 10 is the status the server reports once the payment has gone through.
        assertEquals(10, status(sn));
    }

    @Test
    public void newOrderHasNoTrackingYetCancelsThenDeletes() {
        host.launch();
        host.signIn("13800000001", "123456");
        String sn = newOrder(1);
        OrderOperationActivity detail = openOrder(sn);
        assertTrue(texts(detail).contains("待付款"));
        // Cancelled: the detail closes and hands back a result.
        Steps.tap(host, detail.getWindow().getDecorView(), "取消订单");
        // Confirms the cancel in the dialog shown last; the order then reads 14.
        confirm();
        host.waitFor(detail::isFinishing);
        assertEquals(14, status(sn));

        // Reopened after cancelling: the tracking request fails with its toast, and the delete
        // action is shown.
        detail = openOrder(sn);
        Steps.tap(host, detail.getWindow().getDecorView(), "查看物流");
        host.waitFor(() -> "物流信息获取失败".equals(Host.toast()));
        assertTrue(detail.findViewById(R.id.action_search).isShown());
        host.click(detail.findViewById(R.id.action_search));
        confirm();
        host.waitFor(detail::isFinishing);
        // -1 from status means the order is no longer in the member's list at all.
        assertEquals(-1, status(sn));
    }

    @Test
    public void shippedOrderShowsItsTrackingAndIsReceived() {
        host.launch();
        host.signIn("13800000001", "123456");
        // Seed order 100001 already has a carrier and tracking number.
        OrderOperationActivity detail = openOrder("100001");
        assertTrue(texts(detail).contains("顺丰速运  SF1234567890"));
        Steps.tap(host, detail.getWindow().getDecorView(), "查看物流");
        // Tracking opens ArticleActivity, whose WebView gets its HTML through loadDataWithBaseURL;
        // the shadow records the last call, so the wait ends when the page is loaded.
        ArticleActivity tracking = host.waitForScreen(ArticleActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) Steps.shown(tracking.getWindow().getDecorView(), R.id.article_web);
        host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("顺丰速运 运单号：SF1234567890"));
        tracking.finish();
        // Confirming receipt closes the detail, and the server then reports 12.
        Steps.tap(host, detail.getWindow().getDecorView(), "确认收货");
        confirm();
        host.waitFor(detail::isFinishing);
        assertEquals(12, status("100001"));
    }

    @Test
    public void completedOrderIsBoughtAgain() {
        host.launch();
        host.signIn("13800000001", "123456");
        OrderOperationActivity detail = openOrder("100004");
        // Buying a completed order again opens the bag with that order's line in it.
        Steps.tap(host, detail.getWindow().getDecorView(), "再次购买");
        ShoppingBagActivity bag = host.waitForScreen(ShoppingBagActivity.class);
        host.waitFor(() -> texts(bag).contains("颜色：卡其 尺码：30"));
    }

    @Test
    public void weChatPayResultReachesTheOrderScreen() {
        host.launch();
        host.signIn("13800000001", "123456");
        // Payment 2 makes the order a WeChat one before the detail opens.
        String sn = newOrder(2);
        OrderOperationActivity detail = openOrder(sn);
        choosePayment(detail, 1);
        host.pause();
        host.click(detail.findViewById(R.id.order_bottom_pay));
        // No WeChat app is installed on the test device, so paying only gives the install toast.
        host.waitFor(() -> "请先安装微信".equals(Host.toast()));

        // WeChat answers through the app's pay entry as it does on a phone.
        PayResp resp = new PayResp();
        // errCode 0 is packed as WeChat packs a response, with the token key the SDK checks, and
        // sent through MMessageActV2 to WXPayEntryActivity.
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The intent MMessageActV2 started is taken from Host and opened; the entry screen
        // finishes at once after passing the result on.
        Activity entry = host.open(host.nextIntent());
        assertTrue(entry.isFinishing());
        host.waitForScreen(OrderListActivity.class);
        // The order then reads 10, as after the Alipay payment.
        assertEquals(10, status(sn));
    }

    @Test
    public void orderScreenShowsTheTotalsTheServerComputes() {
        host.launch();
        host.signIn("13800000001", "123456");
        // Buying one piece under 199 at once (the draft the product page's buy opens the order
        // with): freight, and a coupon whose minimum it misses.
        OrderCreateActivity create = buyAtOnce("GD1008-beige-小号");
        // One piece at 99.00 plus 10.00 freight makes 109.00.
        host.waitFor(() -> texts(create).contains("¥109.00"));
        List<String> shown = texts(create);
        assertTrue(shown.toString(), shown.contains("快递配送（运费￥10.00）") && shown.contains("¥109.00"));

        host.click(create.findViewById(R.id.order_coupon_edit));
        CouponSelectActivity coupons = host.waitForScreen(CouponSelectActivity.class);
        // No saved coupon fits this order, so the list shows its empty layout.
        assertTrue(coupons.findViewById(R.id.c_s_nothing).isShown());
        EditText code = coupons.findViewById(R.id.c_s_edit);
        code.setText("MJ30B0004");
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The code is refused with the server's minimum message because 99 is under 199.
        host.waitFor(() -> "订单金额未满199.00元，不能使用该优惠券".equals(Host.toast()));
        coupons.finish();

        // Picking up in the store: no freight.
        host.click(create.findViewById(R.id.order_shipping_edit));
        PayMentAndShippingActivity shipping = host.waitForScreen(PayMentAndShippingActivity.class);
        // Shipping row 1, store pickup, drops the freight: 99.00 + 0.00 = 99.00.
        host.click(row(shipping.findViewById(R.id.pay_s_recycler), 1));
        host.returnResult(shipping, create);
        host.waitFor(() -> texts(create).contains("¥99.00"));
        shown = texts(create);
        assertTrue(shown.toString(), shown.contains("门店自提（运费￥0.00）") && shown.contains("¥99.00"));
    }

    /**
     * The order screen's rows show only their own parts: a goods row's view reused for the gift
     * (over 299) keeps no size or price, and an order's coupon offers no delete.
     */
    @Test
    public void orderScreenRowsShowOnlyTheirOwnParts() {
        host.launch();
        host.signIn("13800000001", "123456");
        OrderCreateActivity create = buyAtOnce("GD1003-blue-M");
        // Over 299 the order holds two rows, the goods and the gift.
        host.waitFor(() -> create.pdt_list.getAdapter() != null && create.pdt_list.getAdapter().getCount() == 2);
        // Opening the hidden layout lays out the goods rows so getChildAt(0) exists.
        host.click(create.findViewById(R.id.order_pdt_hide_layout));
        View row = create.pdt_list.getChildAt(0);
        // Row 0's view is passed back as the convertView for the gift at position 1, so any size,
        // price or mark left in it would still show.
        create.pdt_list.getAdapter().getView(1, row, create.pdt_list);
        for (int id : new int[]{R.id.item_order_pdt_size, R.id.item_order_pdt_price, R.id.item_order_pdt_marke})
            assertEquals("", ((android.widget.TextView) row.findViewById(id)).getText().toString());

        host.click(create.findViewById(R.id.order_coupon_edit));
        CouponSelectActivity coupons = host.waitForScreen(CouponSelectActivity.class);
        View coupon = row(coupons.findViewById(R.id.c_s_recycler), 0);
        assertTrue(coupon.isShown());
        // The coupon row on this screen is shown with its delete hidden.
        assertFalse(coupon.findViewById(R.id.coupon_holder_delete).isShown());
    }

    @Test
    public void buyingAtOnceLeavesTheLinesChosenInTheBag() {
        host.signIn("13800000001", "123456");
        Steps.server("/cart/add", "{\"productId\":102}");
        ShoppingBagActivity bag = host.open(ShoppingBagActivity.class);
        host.waitFor(() -> texts(bag).contains("颜色：红色 尺码：M"));
        // The bag's only line, product 102, is selected before another goods is bought at once.
        host.click(bag.findViewById(R.id.shopping_bag_select_all));

        // Another goods bought at once, paid on delivery.
        OrderCreateActivity create = buyAtOnce("GD1008-beige-小号");
        host.waitFor(() -> texts(create).contains("¥109.00"));
        host.click(create.findViewById(R.id.order_pay_method_edit));
        PayMentAndShippingActivity payments = host.waitForScreen(PayMentAndShippingActivity.class);
        // Row 2 is paid on delivery, so paying goes straight to the order list.
        host.click(row(payments.findViewById(R.id.pay_s_recycler), 2));
        host.returnResult(payments, create);
        host.pause();
        host.click(create.findViewById(R.id.order_bottom_pay));
        host.waitForScreen(OrderListActivity.class);

        // The bag's selection and line are still there after the buy-at-once order.
        assertEquals(1, CartUtil.getInstance().getSelectList().size());
        assertEquals(102, CartUtil.getInstance().getCart().getGoodsList().get(0).getProductId());
    }

    /** The order screen as the product page's buy opens it: the draft of one piece of this sku. */
    private OrderCreateActivity buyAtOnce(String sku) {
        // Gets from the server the draft for one piece of the sku and opens the order screen with
        // it, isNow true and isPre false.
        JsonObject draft = Steps.server("/goods/presale_generate", "[{\"sku\":\"" + sku + "\",\"quantity\":1,\"type\":\"general\"}]").getAsJsonObject();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCreateActivity.class);
        intent.putExtra(Constant.OBJECT, new Gson().fromJson(draft, OrderObject.class));
        intent.putExtra("isNow", true);
        intent.putExtra("isPre", false);
        return host.open(intent);
    }

    /** An order made on the server for test data (payment 1 Alipay, 2 WeChat, 3 cash on delivery). */
    private static String newOrder(int payment) {
        // Always sku GD1004-black-S, receiver 1 and shipping 1; only the payment id varies, and
        // the new order's sn is returned.
        return Steps.server("/order/presale/create", "{\"preSaleProductList\":[{\"sku\":\"GD1004-black-S\",\"quantity\":1}],"
                + "\"receiverId\":\"1\",\"shippingMethodId\":\"1\",\"paymentMethodId\":\"" + payment + "\"}")
                .getAsJsonObject().get("sn").getAsString();
    }

    /** The order's detail, opened from its row in the order list as the list opens it. */
    private OrderOperationActivity openOrder(String sn) {
        JsonObject row = null;
        // Scans one 50-order page of all orders for the row with this sn.
        for (com.google.gson.JsonElement e : Steps.server("/order/list?type=all&pageSize=50&pageNumber=1", null).getAsJsonObject().getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("sn").getAsString().equals(sn)) row = e.getAsJsonObject();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderOperationActivity.class);
        intent.putExtra(Constant.OBJECT, new Gson().fromJson(row, com.ixvenor.entity.OrderListObject.Order.class));
        OrderOperationActivity detail = host.open(intent);
        // Waits for the receiver line so the detail has loaded before the test taps anything.
        host.waitFor(() -> texts(detail).contains("收货人：张晓雨"));
        return detail;
    }

    private void choosePayment(OrderOperationActivity detail, int position) {
        // Opens the payment picker, taps the row at the position and hands the result back to the
        // detail.
        host.click(detail.findViewById(R.id.order_pay_method_edit));
        PayMentAndShippingActivity payments = host.waitForScreen(PayMentAndShippingActivity.class);
        host.click(row(payments.findViewById(R.id.pay_s_recycler), position));
        host.returnResult(payments, detail);
    }

    /** The order's status in the member's order list on the server, -1 when it is not there. */
    private static int status(String sn) {
        // Reads one 50-order page of all orders, enough for the seed and test orders here.
        for (com.google.gson.JsonElement e : Steps.server("/order/list?type=all&pageSize=50&pageNumber=1", null).getAsJsonObject().getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("sn").getAsString().equals(sn)) return e.getAsJsonObject().get("orderStatusNumber").getAsInt();
        }
        return -1;
    }

    /** The confirm button of the dialog shown last. */
    private void confirm() {
        // The latest dialog is the confirm the previous tap opened; my_alert_right is its confirm
        // button.
        Dialog alert = ShadowDialog.getLatestDialog();
        host.click(alert.findViewById(R.id.my_alert_right));
    }

    private View row(RecyclerView rows, int position) {
        // Waits until the holder for the position is laid out, since picker and list rows bind
        // after their loads.
        host.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects the texts of every view in the activity's window.
     */
    private static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }
}
