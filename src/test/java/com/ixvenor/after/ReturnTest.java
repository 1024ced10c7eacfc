/*
 * Drives the return flow end to end under Robolectric against Host's test server. Each test signs
 * in, then opens an order or return screen from the same order-list row the app would pass, and
 * taps through the reason, cause, album and product screens. It then checks both the views and the
 * server's own record, fetched with call. Results between screens are handed back explicitly with
 * host.returnResult, so a sub-screen must finish before its caller reads the outcome.
 * OrderReturnUtil is reached through getInstance, so the selection the screens build can be read
 * back from it, and returnRules drives that instance directly without any screen.
 */
package com.ixvenor.after;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvenor.Host;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.OrderListObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.OrderReturnObject;
import com.ixvenor.order.OrderOperationActivity;
import com.ixvenor.order.OrderReturnActivity;
import com.ixvenor.order.ReturnCauseActivity;
import com.ixvenor.order.WhyReturnActivity;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.OrderReturnUtil;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Returns (order/OrderReturnActivity with WhyReturnActivity and ReturnCauseActivity): asking to
 * return items with reasons and photos, cancelling, the exchange through the product page, and
 * following an approved return (its address and shipment details).
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnTest {
    /** A 1×1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /**
     * JUnit makes a new instance for each test, so every test gets its own Host and runs from
     * signIn to stop.
     */
    private final Host host = new Host();

    @Before
    public void signIn() {
        // Every test here runs as this member, and call sends this member's stored token, so call
        // only works after this has run.
        host.signIn("13800000001", "123456");
    }

    @After
    public void stop() {
        // @After runs even when the test fails, so the next test never inherits this Host.
        host.stop();
    }

    /**
     * Order 100002: each of its two items gets a reason and its own photos (a reason without a
     * photo is refused first); the photos are filed under their own items; then the return is
     * cancelled.
     */
    @Test
    public void asksToReturnTwoItemsWithReasonsAndPhotosThenCancels() throws Exception {
        // openOrder returns only once the bottom action is shown, and startReturn taps that same
        // action.
        OrderOperationActivity order = openOrder("100002");
        OrderReturnActivity screen = startReturn(order);

        // Item 0 first tries to save with no photo, then gets two photos; item 1 gets one. The
        // counts 2 and 1 read back below therefore show whether each photo was filed under its own
        // row.
        giveReason(screen, 0, "商品质量问题", true, photo("shirt-1.png"), photo("shirt-2.png"));
        giveReason(screen, 1, "商品与描述不符", false, photo("bag-1.png"));
        View next = screen.findViewById(R.id.return_bottom_next);
        assertTrue(next.isEnabled());
        // The next button only asks for confirmation; it is the dialog's right button that
        // submits, and the point layout shows once the return is made.
        host.click(next);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        host.waitFor(() -> screen.findViewById(R.id.order_return_point_layout).isShown());

        // The screens write into the shared OrderReturnUtil instance, so its show list still holds
        // each item's reason and uploaded urls after submitting.
        List<OrderReturnObject.ReturnItem> items = OrderReturnUtil.getInstance().getShowList();
        assertEquals("商品质量问题", items.get(0).getReasonObj().getCause());
        assertEquals(2, items.get(0).getReasonObj().getUrls().size());
        for (String url : items.get(0).getReasonObj().getUrls())
            assertTrue(url, url.contains("shirt-"));
        assertEquals(1, items.get(1).getReasonObj().getUrls().size());
        assertTrue(items.get(1).getReasonObj().getUrls().get(0).contains("bag-1"));

        host.click(screen.findViewById(R.id.return_bottom_cancel));
        host.waitFor(screen::isFinishing);
        // HttpURLConnection throws on an HTTP error status, so this 404 is the code field inside a
        // normal answer: after cancelling, the server has no return for the order.
        assertEquals(404, call("/refund/detail?sn=100002").get("code").getAsInt());
    }

    /**
     * Order 100002 again: a reason opened anew offers its photo to the picker as ticked, so one
     * more joins it; the other item needs no photo. A photo upload that finds no network is sent
     * again with the next tap, and the return is made.
     */
    @Test
    public void editsAReasonKeepingItsPhotosAndSendsAgainAfterAFailedUpload() throws Exception {
        OrderReturnActivity screen = startReturn(openOrder("100002"));
        // Only one photo this time, so in the reopened reason grid that photo is at position 0 and
        // position 1 is the cell after it.
        giveReason(screen, 0, "商品质量问题", false, photo("shirt-1.png"));
        // Tapping refund on a row that already has a reason opens the reason screen again for that
        // item.
        host.click(row(screen, 0).findViewById(R.id.return_holder_check_refund));
        WhyReturnActivity why = host.waitForScreen(WhyReturnActivity.class);
        GridView grid = why.findViewById(R.id.why_return_grid);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        AlbumActivity album = host.waitForScreen(AlbumActivity.class);
        // The picker's input list is used as passed. When it is absent, picked starts empty and
        // holds only the new file.
        ArrayList<AlbumFile> ticked = album.getIntent().getParcelableArrayListExtra(Album.KEY_INPUT_CHECKED_LIST);
        ArrayList<AlbumFile> picked = ticked == null ? new ArrayList<>() : ticked;
        picked.add(albumFile(photo("shirt-2.png")));
        album.onAlbumResult(picked);
        host.click(why.findViewById(R.id.action_save));
        host.returnResult(why, screen);
        // Two paths are expected: the ticked shirt-1 plus the new shirt-2.
        assertEquals(2, OrderReturnUtil.getInstance().getShowList().get(0).getReasonObj().getPaths().size());
        // forgetPhotoFirst is false and no photos are given, so this cause must save without any
        // photo.
        giveReason(screen, 1, "不喜欢/不想要了", false);

        View next = screen.findViewById(R.id.return_bottom_next);
        // Offline while confirming, the photo upload fails. The screen shows er_overtime and stays
        // open, so the same button and a fresh confirmation must send again once online.
        host.offline();
        host.click(next);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        host.online();
        assertEquals(screen.getString(R.string.er_overtime), Host.toast());
        host.click(next);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        host.waitFor(() -> screen.findViewById(R.id.order_return_point_layout).isShown());
        // Both items reached the server after the retry.
        assertEquals(2, call("/refund/detail?sn=100002").getAsJsonObject("result").getAsJsonArray("items").size());
    }

    /**
     * The exchange: the product page opened in exchange mode picks another size (the item's own
     * size is refused first), and the return asks for it.
     */
    @Test
    public void exchangesAnItemForAnotherSize() {
        OrderReturnActivity screen = startReturn(openOrder("100002"));
        // The row is checked before its change action is tapped, the same order giveReason uses
        // for a refund.
        host.click(row(screen, 0).findViewById(R.id.return_holder_check));
        host.click(row(screen, 0).findViewById(R.id.return_holder_check_change));
        // Accepting this dialog is what opens the product page for the exchange.
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));

        ProductActivity product = host.waitForScreen(ProductActivity.class);
        // pdt_deposit may not exist until the product has loaded, hence the null check inside the
        // wait.
        host.waitFor(() -> product.findViewById(R.id.pdt_deposit) != null && product.findViewById(R.id.pdt_deposit).isShown());
        host.click(product.findViewById(R.id.pdt_deposit));
        // The size list lives in the latest popup window the application showed, read through
        // Robolectric's shadow.
        PopupWindow sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = sizes.getContentView().findViewById(R.id.popup_pdt_size);
        // M is the size already on the order (the aReturnRow data uses GD1005-blue-M for this
        // goods). Adding it is therefore refused with a toast, and save stays disabled.
        host.click(sizeRow(list, "M").findViewById(R.id.pdt_size_size));
        host.click(sizeRow(list, "M").findViewById(R.id.pdt_size_add));
        assertEquals("请选择与原商品不同的尺码", Host.toast());
        assertFalse(product.findViewById(R.id.action_save).isEnabled());
        host.click(sizeRow(list, "L").findViewById(R.id.pdt_size_size));
        host.click(sizeRow(list, "L").findViewById(R.id.pdt_size_add));
        View submit = product.findViewById(R.id.action_save);
        assertTrue(submit.isEnabled());
        host.click(submit);
        // Save finishes the product page by itself; returnResult then passes its result to the
        // return screen.
        assertTrue(product.isFinishing());
        host.returnResult(product, screen);

        host.click(screen.findViewById(R.id.return_bottom_next));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        host.waitFor(() -> screen.findViewById(R.id.order_return_point_layout).isShown());
        JsonObject item = call("/refund/detail?sn=100002").getAsJsonObject("result")
                .getAsJsonArray("items").get(0).getAsJsonObject();
        // The server records the row as an exchange to the L sku of the same item.
        assertEquals("change", item.get("returnType").getAsString());
        assertEquals("GD1005-blue-L", item.get("changeSku").getAsString());
    }

    /**
     * A return asked for one refund and one exchange: the refund row's view reused for the
     * exchange shows its change action again (rows are recycled).
     */
    @Test
    public void aReturnRowReboundToAnExchangeShowsItsChangeAction() {
        // Posts straight to the server to make a return with one refund row and one change row,
        // without going through the screens. The token is the member signed in by @Before.
        Host.call("/refund/create", "[{\"sn\":\"100002\",\"goodsId\":8,\"goodsSn\":\"GD1008-beige-小号\",\"quantity\":1,"
                + "\"returnType\":\"refund\",\"cause\":\"不喜欢/不想要了\"},{\"sn\":\"100002\",\"goodsId\":5,"
                + "\"goodsSn\":\"GD1005-blue-M\",\"quantity\":1,\"returnType\":\"change\",\"changeSku\":\"GD1005-blue-L\"}]",
                MyApplication.getStoredUser().getToken());
        // The return's own sn comes from the server's detail, because openReturn looks its row up
        // in the order list by that sn.
        OrderReturnActivity screen = openReturn(call("/refund/detail?sn=100002").getAsJsonObject("result").get("sn").getAsString());
        ListView rows = screen.findViewById(R.id.order_return_shown);
        host.waitFor(() -> rows.getAdapter() != null);
        // The item rows appear only after this toggle is tapped; then both are laid out.
        host.click(screen.findViewById(R.id.order_return_pdt_hide));
        host.waitFor(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(0);
        assertFalse(row.findViewById(R.id.return_holder_check_change).isShown());
        // Binding position 1 into row 0's view reproduces a recycled row. The change action must
        // now show and refund must hide, so the adapter has to set both on every bind.
        rows.getAdapter().getView(1, row, rows);
        assertTrue(row.findViewById(R.id.return_holder_check_change).isShown());
        assertFalse(row.findViewById(R.id.return_holder_check_refund).isShown());
    }

    /**
     * Return R900001 (approved), opened from the order list: its return address, then the
     * shipment details (empty fields are asked about first).
     */
    @Test
    public void followsAnApprovedReturnWithItsAddressAndShipment() throws Exception {
        // R900001 is opened the same way the order list opens a return row.
        OrderReturnActivity screen = openReturn("R900001");
        host.waitFor(() -> screen.findViewById(R.id.order_return_approved_layout).isShown());
        View next = screen.findViewById(R.id.return_bottom_next);
        // The first tap on next shows the return address and courier.
        host.click(next);
        host.waitFor(() -> text(screen, R.id.order_return_address_detail).contains("申富路88号"));
        assertEquals("快递公司：顺丰速运", text(screen, R.id.order_return_address_company));

        // The second tap, with the shipment fields still empty, opens a confirmation. The left
        // button backs out so the fields can be filled.
        host.click(next);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定提交物流信息吗？", ((TextView) ask.findViewById(R.id.my_alert_msg)).getText().toString());
        host.click(ask.findViewById(R.id.my_alert_left));
        ((EditText) screen.findViewById(R.id.order_return_ship_company)).setText("顺丰速运");
        ((EditText) screen.findViewById(R.id.order_return_ship_number)).setText("SF7770001234");
        ((EditText) screen.findViewById(R.id.order_return_ship_quantity)).setText("1");
        host.pause(); // the button takes one tap a second
        host.click(next);
        // Submitting the shipment finishes the screen.
        host.waitFor(screen::isFinishing);

        // Opening the same return again shows the stored tracking number in a field that can no
        // longer be edited.
        OrderReturnActivity shipped = openReturn("R900001");
        host.waitFor(() -> "SF7770001234".equals(text(shipped, R.id.order_return_ship_number)));
        assertFalse(shipped.findViewById(R.id.order_return_ship_number).isEnabled());
    }

    /** OrderReturnUtil's rules: selection, when "next" is allowed, whole-order refund, and the refundCreate body. */
    @Test
    public void returnRules() throws Exception {
        // Gson accepts the unquoted JSON here. Item a has quantity 2 and two spec values; item b
        // has quantity 1.
        OrderObject order = new Gson().fromJson("{order:{sn:'1'},orderItems:["
                + "{goodsId:5,productSn:'A',name:'a',quantity:2,specification:['蓝色','M']},"
                + "{goodsId:8,productSn:'B',name:'b',quantity:1,specification:['米色']}]}", OrderObject.class);
        OrderReturnUtil util = OrderReturnUtil.getInstance();
        util.setOrderReturn(order);
        OrderReturnObject.ReturnItem a = util.getShowList().get(0), b = util.getShowList().get(1);
        // A freshly set order starts in refund mode with nothing chosen, so next is off.
        assertTrue(util.isRefund());
        assertFalse(util.canNext());

        // setCheck alone doesn't enable next. The item also needs setCheckItem and a reason
        // through setRefund.
        util.setCheck(a);
        assertFalse(util.canNext());
        assertFalse(util.isSelectAll());
        util.setCheckItem(a);
        util.setRefund(reason("尺码不合适"));
        assertTrue(util.canNext());

        // b becomes an exchange: its change sku and spec are filled before setChange.
        util.setCheckItem(b);
        b.setChangeSku("B2");
        b.setReturnsSpecification(Arrays.asList("米色", "大号"));
        util.setChange();
        // Both items are chosen, a for refund and b for exchange, so the order counts as fully
        // selected but not as refunded whole. getCheckList(false) yields one item.
        assertTrue(util.isSelectAll());
        assertTrue(util.canNext());
        assertFalse(util.isRefundAll());
        assertEquals(1, util.getCheckList(false).size());

        // The body's quantity is taken from the shipped quantity: a was ordered twice, but setting
        // 1 here gives quantity 1 below.
        a.setShippedQuantity(1);
        JSONArray params = util.getParams();
        assertEquals(2, params.length());
        JSONObject first = params.getJSONObject(0), second = params.getJSONObject(1);
        assertEquals("1", first.getString("sn"));
        assertEquals(1, first.getInt("quantity"));
        assertEquals("refund", first.getString("returnType"));
        assertEquals("尺码不合适", first.getString("cause"));
        assertEquals("change", second.getString("returnType"));
        assertEquals("B2", second.getString("changeSku"));
        assertEquals("大号", second.getJSONArray("returnsSpecification").getString(1));

        // Unchecking b clears its exchange: changeSku becomes an empty string and returnType
        // becomes null.
        util.removeCheck(b);
        assertEquals("", b.getChangeSku());
        assertEquals(null, b.getReturnType());
        // allRefund gives this reason to every item, and puts a's shipped quantity back to its
        // ordered 2.
        util.allRefund(reason("不喜欢/不想要了"));
        assertTrue(util.isRefundAll());
        assertEquals(2, a.getShippedQuantity());
        assertEquals(1, util.getCheckList(true).size());
        JSONArray urls = new JSONArray(Arrays.asList("u1"));
        // Index 0 of the true list lands on b here, so the urls are read back from b.
        util.setUpUrls(true, 0, urls);
        assertEquals(Arrays.asList("u1"), b.getReasonObj().getUrls());

        // removeAll drops the selections and reasons: next is off again and a has no reason.
        util.removeAll();
        assertFalse(util.canNext());
        assertEquals(null, a.getReasonObj());
    }

    /* ---------- steps ---------- */

    /** The order's detail screen, opened as the order list's row opens it. */
    private OrderOperationActivity openOrder(String sn) {
        // Goes through listRow, so sn must be among the first 50 orders of the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderOperationActivity.class);
        intent.putExtra(Constant.OBJECT, listRow(sn));
        OrderOperationActivity order = host.open(intent);
        // Once order_bottom_pay shows, the order has loaded; startReturn taps this same button.
        host.waitFor(() -> order.findViewById(R.id.order_bottom_pay).isShown());
        return order;
    }

    /** A return row (status 0-6) of the order list opens the return screen itself. */
    private OrderReturnActivity openReturn(String sn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderReturnActivity.class);
        intent.putExtra(Constant.OBJECT, listRow(sn));
        // Unlike openOrder, nothing waits here; each caller waits for the part of the screen it
        // needs.
        return host.open(intent);
    }

    /** "Return" on a received order: the server's check, then the return screen. */
    private OrderReturnActivity startReturn(OrderOperationActivity order) {
        host.click(order.findViewById(R.id.order_bottom_pay));
        OrderReturnActivity screen = host.waitForScreen(OrderReturnActivity.class);
        // Both items of order 100002 are listed, and next stays off until an item has a reason.
        assertEquals(2, ((ListView) screen.findViewById(R.id.order_return_shown)).getChildCount());
        assertFalse(screen.findViewById(R.id.return_bottom_next).isEnabled());
        return screen;
    }

    /** Checks the row, taps "refund", picks the cause, adds the photos and saves the reason. */
    private void giveReason(OrderReturnActivity screen, int index, String cause, boolean forgetPhotoFirst, File... photos) {
        host.click(row(screen, index).findViewById(R.id.return_holder_check));
        host.click(row(screen, index).findViewById(R.id.return_holder_check_refund));
        WhyReturnActivity why = host.waitForScreen(WhyReturnActivity.class);

        host.click(why.findViewById(R.id.why_return_cause));
        ReturnCauseActivity causes = host.waitForScreen(ReturnCauseActivity.class);
        // Any cause other than the first two maps to return_cause_3, which is how 不喜欢/不想要了 is
        // chosen.
        int id = cause.equals("商品质量问题") ? R.id.return_cause_1 : cause.equals("商品与描述不符") ? R.id.return_cause_2 : R.id.return_cause_3;
        host.click(causes.findViewById(id));
        host.returnResult(causes, why);
        // The chosen cause must be shown on the reason screen once the cause screen's result is
        // handed back.
        assertEquals(cause, text(why, R.id.why_return_cause));

        View save = why.findViewById(R.id.action_save);
        if (forgetPhotoFirst) {
            // Saving with no photo shows this toast and keeps the reason screen open.
            host.click(save);
            assertEquals("请上传商品照片", Host.toast());
            assertFalse(why.isFinishing());
        }
        // With no photos the album is never opened.
        if (photos.length > 0) {
            host.click(why.findViewById(R.id.why_return_add_layout));
            AlbumActivity album = host.waitForScreen(AlbumActivity.class);
            // the picker's own "done" with the files the user ticked
            ArrayList<AlbumFile> picked = new ArrayList<>();
            for (File photo : photos) {
                picked.add(albumFile(photo));
            }
            album.onAlbumResult(picked);
            // The photo grid shows once the picked files have reached the reason screen.
            host.waitFor(() -> why.findViewById(R.id.why_return_grid).isShown());
        }
        // Saving must finish the reason screen; its result is then handed back to the return
        // screen.
        host.click(save);
        assertTrue(why.isFinishing());
        host.returnResult(why, screen);
    }

    /**
     * Only the path and the image type are set, which is what the reason screen reads from the
     * picked files.
     */
    private static AlbumFile albumFile(File photo) {
        AlbumFile file = new AlbumFile();
        file.setPath(photo.getPath());
        file.setMediaType(AlbumFile.TYPE_IMAGE);
        return file;
    }

    /* ---------- reading ---------- */

    private static View row(OrderReturnActivity screen, int index) {
        // getChildAt counts laid-out rows, so an index is valid only while that row is on screen;
        // both rows of 100002 are.
        return ((ListView) screen.findViewById(R.id.order_return_shown)).getChildAt(index);
    }

    private static View sizeRow(RecyclerView list, String size) {
        // Only laid-out rows are searched, and a size not found ends the test with an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.pdt_size_size);
            if (text.getText().toString().equals(size))
                return list.getChildAt(i);
        }
        throw new AssertionError("no size " + size);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static OrderReturnObject.ReturnReason reason(String cause) {
        OrderReturnObject.ReturnReason reason = new OrderReturnObject.ReturnReason();
        reason.setCause(cause);
        return reason;
    }

    private static File photo(String name) throws Exception {
        // The same name gives the same file: each call overwrites it in the app cache with the PNG
        // bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file;
    }

    /** The order list's row for this sn, as the list hands it to the screen it opens. */
    private OrderListObject.Order listRow(String sn) {
        // Reads only page 1 with 50 orders. The row is parsed into the list's own entity, so the
        // opened screen gets the object it expects.
        for (JsonElement e : call("/order/list?type=all&pageNumber=1&pageSize=50").getAsJsonObject("result").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("sn").getAsString().equals(sn))
                return new Gson().fromJson(e, OrderListObject.Order.class);
        }
        throw new AssertionError("no order " + sn);
    }

    /** The server's answer to a GET, with the signed-in member's token. */
    private JsonObject call(String path) {
        try {
            // The path is appended to the test server's base url, and the token header carries the
            // signed-in member.
            HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + path).openConnection();
            c.setRequestProperty("token", MyApplication.getStoredUser().getToken());
            try (InputStream in = c.getInputStream()) {
                // The body is decoded as UTF-8 and must be a JSON object.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error status that makes getInputStream throw, ends
            // the test as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
