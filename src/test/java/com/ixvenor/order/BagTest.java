/*
 * Drives the shopping bag end to end through Host and the test server reached by Steps.server. A
 * guest fills the bag and signs in at checkout, and a member edits quantities, deletes lines and
 * moves them to favourites. Recycled rows and failed loads are checked, and CartUtil's counting,
 * selection and edit rules are called directly. The screens and these tests share the same
 * CartUtil.getInstance(), so a cart set here is what the bag's adapter binds. Screen assertions
 * read the visible texts of an activity's window, and server assertions read the member's cart or
 * favourites list back as JSON.
 */
package com.ixvenor.order;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvenor.Host;
import com.ixvenor.ckc.R;
import com.ixvenor.entity.CartObject;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ShoppingBagActivity;
import com.ixvenor.user.LoginActivity;
import com.ixvenor.utils.CartUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bag (product/ShoppingBagActivity with its rows, delegate/CartDelegate, and its promotions,
 * customview/EventView), from the main screen's bag tab; and the rules of utils/CartUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class BagTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own Host and starts with
     * no launched app, sign-in or offline state.
     */
    private final Host host = new Host();

    /**
     * Runs after every test, failed ones included, so an open screen or a network left offline
     * cannot reach the next test.
     */
    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void guestBagJoinsTheMemberBagAtSignInAndChecksOut() {
        // Launched without signing in, so the bag below is the guest bag.
        Activity main = host.launch();
        ShoppingBagActivity bag = Steps.openBag(host, main);
        // Empty; the gift promotion says how much is missing, and links to the gift.
        host.waitFor(() -> texts(bag).contains("还差299.0元即可获得赠品"));
        // Before anything is added the empty layout is shown; the gift promotion is the left event
        // view.
        assertTrue(bag.findViewById(R.id.shopping_bag_nothing_layout).isShown());
        View gift = bag.findViewById(R.id.shopping_bag_event_left);
        // The promotion's content opens the gift's product page; it is finished and its result
        // handed back so the bag resumes as it would on a device.
        host.click(gift.findViewById(R.id.event_view_content));
        ProductActivity gifts = host.waitForScreen(ProductActivity.class);
        host.waitFor(() -> texts(gifts).containsAll(List.of("帆布收纳袋", "领取赠品")));
        gifts.finish();
        host.returnResult(gifts, bag);
        // The other promotion links to its goods.
        ProductActivity pdt = Steps.openEventGoods(host, bag);
        // Size index 1 is added to the bag; this is product 102, as the server check after sign-in
        // shows.
        Steps.pickSize(host, pdt, R.id.pdt_add_bag, 1);
        assertEquals("已加入购物袋", Host.toast());
        pdt.finish();
        host.returnResult(pdt, bag);

        // One tap on add makes the quantity 2 and the check selects the row, so the total is 2 ×
        // 199.00 = 398.00; 398 passes 299, so the missing-amount line goes away.
        View row = row(bag, 0);
        host.click(row.findViewById(R.id.cart_holder_pdt_quantity_add));
        host.click(row.findViewById(R.id.cart_holder_check));
        List<String> shown = texts(bag);
        // The whole text list is the failure message, so a mismatch shows what the screen did say.
        assertTrue(shown.toString(), shown.contains("颜色：红色 尺码：M") && shown.contains("合计：￥398.00") && shown.contains("×2"));
        assertFalse(shown.contains("还差299.0元即可获得赠品"));

        // Moving to favourites needs an account.
        host.click(bag.findViewById(R.id.action_save));
        // action_save switched the bag into its edit mode; the row is checked there and move is
        // tried as a guest.
        host.click(row(bag, 0).findViewById(R.id.cart_holder_check));
        host.click(bag.findViewById(R.id.shopping_bag_edit_move));
        assertEquals("请先登录", Host.toast());
        // Tapped again to leave the edit mode before checkout.
        host.click(bag.findViewById(R.id.action_save));

        // Checking out signs in first; the guest bag joins the member's.
        host.click(bag.findViewById(R.id.shopping_bag_select_next_txt));
        // Next as a guest opens the login screen instead of the order screen.
        LoginActivity login = host.waitForScreen(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        host.click(login.findViewById(R.id.login_confirm));
        // The bag only learns of the sign-in when the finished login screen's result is handed
        // back.
        host.waitFor(login::isFinishing);
        host.returnResult(login, bag);
        // The server's member cart now holds exactly one line, product 102 with quantity 2, so the
        // guest line was joined with its quantity rather than dropped.
        JsonArray lines = Steps.server("/cart/list", null).getAsJsonObject().getAsJsonArray("goodsList");
        assertEquals(1, lines.size());
        assertEquals(102, lines.get(0).getAsJsonObject().get("productId").getAsInt());
        assertEquals(2, lines.get(0).getAsJsonObject().get("quantity").getAsInt());

        host.pause();
        host.click(bag.findViewById(R.id.shopping_bag_select_next_txt));
        // Signed in now, the same next button opens the order screen, which shows the same 398.00.
        OrderCreateActivity create = host.waitForScreen(OrderCreateActivity.class);
        host.waitFor(() -> texts(create).contains("¥398.00"));
    }

    @Test
    public void aClosedBagStopsItsPromotionCountdown() {
        // Built through Robolectric rather than Host so the test drives the lifecycle itself and
        // can destroy the screen.
        ActivityController<ShoppingBagActivity> screen = Robolectric.buildActivity(ShoppingBagActivity.class).setup();
        TextView countdown = screen.get().findViewById(R.id.shopping_bag_event_left).findViewById(R.id.event_view_link_des);
        // Waits until the countdown has ticked at least once, so a running timer exists before the
        // screen goes.
        host.waitFor(() -> countdown.isShown() && countdown.getText().length() > 0);
        // Pause, stop and destroy in lifecycle order; the text read right after is the last one
        // the countdown may show.
        screen.pause().stop().destroy();
        String ended = countdown.getText().toString();
        // Advancing the main looper two seconds would run any pending tick, so equal text proves
        // the ticks were removed with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ended, countdown.getText().toString());
    }

    @Test
    public void memberBagChangesQuantitiesDeletesAndMovesToFavourites() {
        Activity main = host.launch();
        // Signed in before opening the bag so it loads the member's cart from the server.
        host.signIn("13800000001", "123456");
        ShoppingBagActivity bag = Steps.openBag(host, main);
        ProductActivity pdt = Steps.openEventGoods(host, bag);
        // Sizes 0 and 1 of the same goods become two lines: position 0 is product 101 and position
        // 1 is product 102, as the checks below rely on.
        Steps.pickSize(host, pdt, R.id.pdt_add_bag, 0);
        Steps.pickSize(host, pdt, R.id.pdt_add_bag, 1);
        pdt.finish();
        host.returnResult(pdt, bag);

        // Quantities go to the server before the row opens its product page.
        View row = row(bag, 1);
        // From quantity 1: +1, +1, −1 leaves 2, and opening the row's product page must have sent
        // that to the server first, so line(102) reads 2 at once.
        host.click(row.findViewById(R.id.cart_holder_pdt_quantity_add));
        host.click(row.findViewById(R.id.cart_holder_pdt_quantity_add));
        host.click(row.findViewById(R.id.cart_holder_pdt_quantity_reduce));
        host.click(row.findViewById(R.id.cart_holder_content_layout));
        pdt = host.waitForScreen(ProductActivity.class);
        assertEquals(2, line(102).get("quantity").getAsInt());
        pdt.finish();
        host.returnResult(pdt, bag);
        host.pause();

        // A row's delete, then moving the other one to favourites.
        host.click(row(bag, 0).findViewById(R.id.cart_holder_delete));
        host.waitFor(() -> line(101) == null);
        host.click(bag.findViewById(R.id.action_save));
        // After the delete, product 102 is the only row, at position 0; it is checked in edit mode
        // and moved.
        host.click(row(bag, 0).findViewById(R.id.cart_holder_check));
        host.click(bag.findViewById(R.id.shopping_bag_edit_move));
        host.waitFor(() -> line(102) == null);
        // The moved line shows up first in favourites under its product id, 102, and the cart left
        // empty brings back the empty layout.
        JsonArray favourites = Steps.server("/favorite/list?pageNumber=1&pageSize=20", null).getAsJsonObject().getAsJsonArray("data");
        assertEquals(102, favourites.get(0).getAsJsonObject().get("id").getAsInt());
        assertTrue(bag.findViewById(R.id.shopping_bag_nothing_layout).isShown());
    }

    /** Rows are recycled: a row that said a line is off sale says the next one is sold out. */
    @Test
    public void aRowReboundFromALineOffSaleToOneOutOfStockSaysSoldOut() {
        Activity main = host.launch();
        ShoppingBagActivity bag = Steps.openBag(host, main);
        // The bag's answer with a line off sale and one out of stock, as the screen takes it.
        CartUtil.getInstance().setCart("{\"isEvent\":true,\"goodsList\":["
                + "{\"id\":13,\"productId\":303,\"name\":\"c\",\"price\":30,\"quantity\":1,\"stock\":9,\"isCouldBuy\":false,\"specification\":[\"蓝色\",\"L\"]},"
                + "{\"id\":12,\"productId\":202,\"name\":\"b\",\"price\":50,\"quantity\":1,\"stock\":0,\"isCouldBuy\":true,\"specification\":[\"白色\",\"M\"]}]}");
        RecyclerView rows = bag.findViewById(R.id.shopping_bag_recycler);
        rows.getAdapter().notifyDataSetChanged();
        RecyclerView.ViewHolder holder = host.holder(rows, 0);
        android.widget.TextView state = holder.itemView.findViewById(R.id.cart_holder_pdt_state);
        assertEquals("已下架", state.getText().toString());
        // The same holder is rebound to position 1, stock 0 but still buyable, so the state view
        // must be shown again and its text replaced, not left from the bind before.
        rows.getAdapter().onBindViewHolder(holder, 1);
        assertTrue(state.isShown());
        assertEquals("已售罄", state.getText().toString());
    }

    /** A load and a pull to refresh that find no network leave a bag that can still be refreshed and edited. */
    @Test
    public void memberBagRecoversFromAFailedLoadAndAFailedRefresh() {
        host.signIn("13800000001", "123456");
        // Product 102 is put in the member's server cart before the bag exists.
        Steps.server("/cart/add", "{\"productId\":102}");
        // The bag opens while offline, so its first load fails; the network is back only
        // afterwards, and with no cart loaded the edit action stays disabled.
        host.offline();
        ShoppingBagActivity bag = host.open(ShoppingBagActivity.class);
        host.online();
        assertFalse(bag.findViewById(R.id.action_save).isEnabled());

        // Pulled with the network back: the line shows and the bag can be edited.
        SwipeRefreshLayout swipe = bag.findViewById(R.id.shopping_bag_swipe);
        // Pulled with the network back, the refresh loads the line and enables editing.
        pull(swipe);
        // The spinner going off means the refresh's answer has been handled.
        host.waitFor(() -> !swipe.isRefreshing());
        assertTrue(texts(bag).contains("颜色：红色 尺码：M"));
        assertTrue(bag.findViewById(R.id.action_save).isEnabled());

        // Pulled with no network: the spinner stops and the line stays.
        host.offline();
        // Offline during the pull and online before the wait: the failed refresh must still stop
        // the spinner, and the line shown before stays.
        pull(swipe);
        host.online();
        host.waitFor(() -> !swipe.isRefreshing());
        assertTrue(texts(bag).contains("颜色：红色 尺码：M"));
    }

    @Test
    public void cartUtilCountsTotalsSelectionEditsAndIds() {
        host.signIn("13800000001", "123456");
        // The cart is set on the util directly, with no screen involved.
        CartUtil util = CartUtil.getInstance();
        // 11: buyable; 12: out of stock; 13: off sale.
        util.setCart("{\"isEvent\":false,\"goodsList\":["
                + "{\"id\":11,\"productId\":101,\"price\":100,\"quantity\":2,\"stock\":5,\"isCouldBuy\":true,\"specification\":[\"红色\",\"S\"]},"
                + "{\"id\":12,\"productId\":202,\"price\":50,\"quantity\":1,\"stock\":0,\"isCouldBuy\":true,\"specification\":[\"白色\",\"M\"]},"
                + "{\"id\":13,\"productId\":303,\"price\":30.5,\"quantity\":3,\"stock\":9,\"isCouldBuy\":false,\"specification\":[\"蓝色\",\"L\"]}]}");
        List<CartObject.goods> lines = util.getCart().getGoodsList();
        // Cart size sums quantities over every line, buyable or not: 2 + 1 + 3 = 6.
        assertEquals(6, util.getCartSize());

        // Select all takes only what can be bought, outside the edit mode.
        util.setSave(false);
        util.selectAll(true);
        assertTrue(util.isSelectAll());
        // getDeleteIds(2) lists line ids and only 11 was taken; quantity 2, sum 100 × 2 = 200.
        assertEquals("11", util.getDeleteIds(2));
        assertEquals(2, util.getQty());
        assertEquals(200f, util.getSellSum(false), 0.001f);

        // In the edit mode every line; totals for a promotion count the buyable ones only.
        util.setSave(true);
        util.selectAll(true);
        // Every line is selected now; getDeleteIds(1) lists product ids in the same order.
        assertEquals("11,12,13", util.getDeleteIds(2));
        assertEquals("101,202,303", util.getDeleteIds(1));
        assertEquals(341.5f, util.getSellSum(false), 0.001f);
        assertEquals(200f, util.getSellSum(true), 0.001f);
        // Of the three selected lines, selectCheck returns only 11.
        assertEquals("11", util.selectCheck());
        // Deselecting one line is enough to clear select-all.
        util.deleteSelect(lines.get(0));
        assertFalse(util.isSelectAll());

        // Only changed quantities are edits; back to the server's quantity is none.
        util.add(lines.get(0));
        assertEquals("{\"11\":3}", util.synchronyCart());
        util.reduce(lines.get(0));
        assertEquals("", util.synchronyCart());

        // A reload keeps the selection by line id; deleting drops the line and its selection.
        util.addSelect(lines.get(2));
        // Round-trips the cart through Gson so setCart gets new line objects; the selection still
        // reads 13 because it is kept by line id.
        util.setCart(new Gson().toJson(util.getCart()));
        assertEquals("13", util.getDeleteIds(2));
        util.delete(util.getSelectList());
        assertEquals(2, util.getShowList().size());
        assertEquals(3, util.getCartSize());

        // A size added on the product page counts before the bag is loaded again.
        JsonObject size = new JsonObject();
        // A product-page item with only productId 505 set counts as one piece: 3 + 1 = 4.
        size.addProperty("productId", 505);
        util.add(new Gson().fromJson(size, ProductObject.product.item.class));
        assertEquals(4, util.getCartSize());
    }

    /**
     * Rows bind after loads and clicks, so this waits until the holder for the position is laid
     * out before returning its view.
     */
    private View row(ShoppingBagActivity bag, int position) {
        RecyclerView rows = bag.findViewById(R.id.shopping_bag_recycler);
        host.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pull to refresh: the layout shows its spinner and calls its listener. */
    private void pull(SwipeRefreshLayout swipe) {
        try {
            // Reads the private mListener by reflection so the test fires the same listener a real
            // swipe fires, without faking the gesture.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The spinner is turned on first, as a real pull does, so waiting for it to stop tells
            // when the refresh has finished.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once rather than letting the pull do nothing
            // quietly.
            throw new IllegalStateException(e);
        }
        // Lets the work the refresh started run before the caller checks the screen.
        host.settle();
    }

    /** The member's bag line of this SKU on the server, or null. */
    private static JsonObject line(int productId) {
        // Fetches the whole cart list on each call, so waitFor can poll it until the line
        // disappears.
        for (com.google.gson.JsonElement e : Steps.server("/cart/list", null).getAsJsonObject().getAsJsonArray("goodsList")) {
            if (e.getAsJsonObject().get("productId").getAsInt() == productId) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Collects the texts of every view in the activity's window.
     */
    private static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }
}
