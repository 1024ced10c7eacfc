/*
 * Robolectric tests of the product page, driven through Host. Each test opens a goods page in one
 * colour with an intent, then works the size popup, bag badge, colour list, favourite, share,
 * images, stock check, arrival notice, and the history and coupon goods grids. Several tests take
 * a guest step first and then sign in, so the same action gives a different outcome; the steps
 * within a test must run in order. Expected texts and prices are the test server's data.
 */
package com.ixvenor.product;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.ixvenor.Host;
import com.ixvenor.banner.Banner;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.module_account.CouponActivity;
import com.ixvenor.order.OrderCreateActivity;
import com.ixvenor.store.AllStoreActivity;
import com.ixvenor.store.StoreActivity;
import com.ixvenor.store.StoreListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product page and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Host, and stop() ends it
     * after the test.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /** Opens a goods in a colour as the home page's goods rows and a goods link do. */
    private ProductActivity open(int goodsId, String colour) {
        // The page gets its goods from a GoodsItem put under Constant.OBJECT, carrying only the
        // goods id and the colour name.
        NavigationObject.GoodsItem item = new NavigationObject.GoodsItem();
        item.setId(goodsId);
        item.setImageSpec(colour);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        intent.putExtra(Constant.OBJECT, item);
        ProductActivity page = host.open(intent);
        // Waiting for the price makes sure the goods has loaded before any test reads texts or
        // taps.
        host.waitFor(() -> page.findViewById(R.id.pdt_price).isShown());
        return page;
    }

    private static List<String> shown(Activity a) {
        // The assertions that pick texts by index depend on the order in which Host.texts returns
        // them.
        return Host.texts(a.getWindow().getDecorView());
    }

    private PopupWindow popup() {
        // The size and rest popups are not in the activity's view tree, so they are reached
        // through the application shadow's latest popup; call this only after the click that opens
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The size rows of the popup a button opened. */
    private RecyclerView sizes(Activity page, int button) {
        host.click(page.findViewById(button));
        // The popup is read straight after the click, which relies on the click opening it at
        // once.
        return popup().getContentView().findViewById(R.id.popup_pdt_size);
    }

    /** Taps a size, then the button its row shows. */
    private void take(RecyclerView sizes, int row) {
        // Rows are taken by child index, which matches the size index only while every row is laid
        // out. The size is tapped first, so its row shows the add button for the second tap.
        host.click(sizes.getChildAt(row).findViewById(R.id.pdt_size_size));
        host.click(sizes.getChildAt(row).findViewById(R.id.pdt_size_add));
    }

    private void tap(View v) {
        // A down event, then an up 10 ms later, both at the view's centre, go through the view's
        // touch handling instead of performClick; the banner in fullSizeImagesAndTheSizeReference
        // is tapped this way.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /** The shown row of the list with this text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out children are checked, so a row scrolled out of view is never found;
        // callers wait until the row appears.
        for (int i = 0; i < list.getChildCount(); i++)
            if (Host.texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    private String badge(Activity page) {
        // The badge is the first text inside the bag count view.
        return Host.texts(page.findViewById(R.id.action_bag_size)).get(0);
    }

    @Test
    public void pageShowsTheGoodsWithItsImagesColoursAndSizes() {
        // Indexes 0, 2 and 3 pick the name and the two prices; the text at index 1 is not pinned.
        ProductActivity page = open(1, "红色");
        List<String> shown = shown(page);
        assertEquals(Arrays.asList("女士圆领针织衫", "¥199.00", "¥259.00"),
                Arrays.asList(shown.get(0), shown.get(2), shown.get(3)));
        Banner banner = page.findViewById(R.id.pdt_banner);
        assertEquals(2, banner.getImages().size());
        // The path ending is checked, not the whole URL, because the host part is the test
        // server's address.
        assertTrue(((ProductObject.productImage) banner.getImages().get(0)).getLarge().endsWith("/img/g1-red-1.png"));

        // sizes of red: L is sold out, can not be picked and offers the notice and the stores
        RecyclerView sizes = sizes(page, R.id.pdt_add_bag);
        assertEquals(Arrays.asList("S", "M", "L（售罄）"), Host.texts(sizes));
        View soldOut = sizes.getChildAt(2);
        assertFalse(soldOut.findViewById(R.id.pdt_size_size).isEnabled());
        assertTrue(soldOut.findViewById(R.id.pdt_size_notice).isShown());
        // the size picked shows its button, the others none
        host.click(sizes.getChildAt(1).findViewById(R.id.pdt_size_size));
        assertEquals(Arrays.asList("S", "M", "加入购物袋", "L（售罄）"), Host.texts(sizes));
        // Dismissing and settling closes this popup before the colour is tapped, so the next
        // sizes() call opens a fresh one.
        popup().dismiss();
        host.settle();

        // the second colour: its images and its sizes (two L left)
        RecyclerView colours = page.findViewById(R.id.pdt_recycler);
        assertEquals(2, colours.getChildCount());
        // The check is on the same Banner object as before, so the second colour's images replace
        // the first ones in place.
        host.click(colours.getChildAt(1).findViewById(R.id.aditem_goods_img));
        assertTrue(((ProductObject.productImage) banner.getImages().get(0)).getLarge().endsWith("/img/g1-white-1.png"));
        // Buy now opens the same size list, now for the second colour, with its own stock labels.
        assertEquals(Arrays.asList("S", "M", "L（仅剩2件）"), Host.texts(sizes(page, R.id.pdt_buy)));
    }

    /** Rows are recycled: the picked size's row rebound to the sold-out size shows no button. */
    @Test
    public void aSizeRowReboundToASoldOutSizeShowsNoButton() {
        ProductActivity page = open(1, "红色");
        RecyclerView sizes = sizes(page, R.id.pdt_add_bag);
        host.click(sizes.getChildAt(1).findViewById(R.id.pdt_size_size));
        // This is the holder of the picked row, M at position 1.
        RecyclerView.ViewHolder picked = host.holder(sizes, 1);
        assertTrue(picked.itemView.findViewById(R.id.pdt_size_add).isShown());
        // Binding that holder to position 2 by hand mimics the list recycling it for the sold-out
        // L; its button must then hide even though the row was the picked one.
        sizes.getAdapter().onBindViewHolder(picked, 2);
        assertFalse(picked.itemView.findViewById(R.id.pdt_size_add).isShown());
    }

    @Test
    public void addToBagAsGuestAndSignedIn() {
        ProductActivity page = open(1, "红色");
        // A guest starts with an empty bag, so the badge goes from 0 to 1 after taking size 0, S.
        assertEquals("0", badge(page));
        take(sizes(page, R.id.pdt_add_bag), 0);
        assertEquals("已加入购物袋", Host.toast());
        assertEquals("1", badge(page));

        host.signIn("13800000001", "123456");
        page = open(5, "白色");
        // A signed-in bag may already hold items, so the badge is compared with its value before
        // the add and not with a fixed number.
        String before = badge(page);
        take(sizes(page, R.id.pdt_add_bag), 2);
        // Signed in, the toast is waited for, while the guest add above is checked at once.
        host.waitFor(() -> "已加入购物袋".equals(Host.toast()));
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), badge(page));
    }

    @Test
    public void buyNowConfirmsAnOrderOfThatSize() {
        ProductActivity page = open(3, "蓝色");
        take(sizes(page, R.id.pdt_buy), 1);
        // A guest pressing buy now is only told to sign in; nextIntent being null shows no screen
        // opened.
        assertEquals("请先登录", Host.toast());
        assertNull(host.nextIntent());

        host.signIn("13800000001", "123456");
        // After signing in, the same page and popup give a confirm screen; row 1 is M, as the
        // product sn ending in -M confirms.
        take(sizes(page, R.id.pdt_buy), 1);
        OrderCreateActivity order = host.waitForScreen(OrderCreateActivity.class);
        host.waitFor(() -> shown(order).contains("¥299.00"));
        assertEquals("确认订单", shown(order).get(0));
        // order.order is the order the confirm screen holds; its first item's sn puts the goods,
        // colour and size together.
        assertEquals("GD1003-blue-M", order.order.getOrderItems().get(0).getProductSn());
    }

    @Test
    public void depositForAPreSaleGoodsAndItsRestPayment() {
        ProductActivity page = open(9, "驼色");
        List<String> shown = shown(page);
        // The shown list is the assertion message, so a failure prints every text on the page.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("定金：¥100.00", "立即预定", "尾款说明")));
        assertFalse(shown.contains("立即购买"));
        // A pre-sale goods refuses the store stock check with a toast and opens nothing.
        host.click(page.findViewById(R.id.pdt_stock));
        assertEquals("预售商品暂不支持查询门店库存", Host.toast());
        assertNull(host.nextIntent());

        host.click(page.findViewById(R.id.pdt_rest));
        List<String> rest = Host.texts(popup().getContentView());
        // The rest popup lists label and amount pairs, and only the first eight texts are checked;
        // the rest is 1299.00 − 200.00 = 1099.00.
        assertEquals(Arrays.asList("售价", "¥1299.00", "市场价", "¥1599.00", "定金抵扣", "¥200.00", "尾款", "¥1099.00"),
                rest.subList(0, 8));
        popup().dismiss();

        host.signIn("13800000001", "123456");
        take(sizes(page, R.id.pdt_deposit), 0);
        OrderCreateActivity order = host.waitForScreen(OrderCreateActivity.class);
        // the deposit and the freight
        host.waitFor(() -> shown(order).contains("¥110.00"));
        // The awaited 110.00 is the 100.00 deposit plus 10.00; once it shows, the title names the
        // payment as a deposit.
        assertEquals("支付定金", shown(order).get(0));
    }

    @Test
    public void favouriteAndShare() {
        ProductActivity page = open(1, "红色");
        // Favouriting as a guest only asks the user to sign in.
        host.click(page.findViewById(R.id.pdt_favorite));
        assertEquals("请先登录", Host.toast());

        host.signIn("13800000001", "123456");
        // The page is opened again after signing in, so it loads as the signed-in member's.
        page = open(1, "红色");
        host.click(page.findViewById(R.id.pdt_favorite));
        host.waitFor(() -> "收藏成功".equals(Host.toast()));
        // A second tap on the same button undoes the favourite, so the button toggles.
        host.click(page.findViewById(R.id.pdt_favorite));
        host.waitFor(() -> "已取消收藏".equals(Host.toast()));

        host.click(page.findViewById(R.id.pdt_share_wx));
        // Sharing sends a chooser intent: its title names the target, and its wrapped EXTRA_INTENT
        // carries the goods name and its content link on the test server.
        Intent chooser = host.nextIntent();
        assertEquals("微信", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好物分享：女士圆领针织衫 " + host.server.url() + "/goods/content/1.html",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // the moments first ask to go on
        host.click(page.findViewById(R.id.pdt_share_pyq));
        // No intent is sent yet, because a dialog asks first; only its right button goes on to the
        // chooser.
        assertNull(host.nextIntent());
        Dialog ask = ShadowDialog.getLatestDialog();
        host.click(ask.findViewById(R.id.my_alert_right));
        assertEquals("朋友圈", host.nextIntent().getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void fullSizeImagesAndTheSizeReference() {
        ProductActivity page = open(1, "白色");
        tap(page.findViewById(R.id.pdt_banner));
        ProductImageActivity images = host.waitForScreen(ProductImageActivity.class);
        android.support.v4.view.ViewPager pager = images.findViewById(R.id.pdt_img_viewpager);
        // The second colour has two images, so the pager has two pages; on the first page only the
        // right arrow shows, and on the last only the left.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(images.findViewById(R.id.pdt_img_right).isShown());
        assertFalse(images.findViewById(R.id.pdt_img_left).isShown());
        pager.setCurrentItem(1);
        host.settle();
        assertTrue(images.findViewById(R.id.pdt_img_left).isShown());
        assertFalse(images.findViewById(R.id.pdt_img_right).isShown());

        // The product page is still alive behind the image screen, so its size reference button
        // can be clicked directly.
        host.click(page.findViewById(R.id.pdt_refer));
        ReferenceActivity reference = host.waitForScreen(ReferenceActivity.class);
        host.click(reference.findViewById(R.id.reference_img));
        // Tapping the reference image closes that screen.
        assertTrue(reference.isFinishing());
    }

    @Test
    public void stockCheckFindsTheStoresHoldingASize() {
        // Location is granted before the page opens, since the store list below uses a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ProductActivity page = open(1, "红色");
        host.click(page.findViewById(R.id.pdt_stock));
        StockCheckActivity check = host.waitForScreen(StockCheckActivity.class);
        RadioGroup group = check.findViewById(R.id.stock_check_group);
        // The stock check names the sizes plainly, without the popup's stock marks.
        assertEquals(Arrays.asList("S", "M", "L"), Host.texts(group));
        // no size picked yet: nothing to look up
        host.click(check.findViewById(R.id.stock_check_confirm));
        assertNull(host.nextIntent());
        host.click(check.findViewById(R.id.stock_check_size));
        host.waitForScreen(SizeTableActivity.class);

        ((RadioButton) group.getChildAt(2)).setChecked(true);
        host.click(check.findViewById(R.id.stock_check_confirm));
        StoreListActivity stores = host.waitForScreen(StoreListActivity.class);
        host.settle();
        // A fix built by hand, with province, city and coordinates, is delivered to the location
        // listener; the store names are awaited only after it arrives.
        BDLocation fix = new BDLocation();
        fix.setProvince("上海市");
        fix.setCity("上海市");
        fix.setLatitude(31.2300);
        fix.setLongitude(121.4700);
        LocationClient.deliver(fix);
        host.waitFor(() -> shown(stores).contains("淮海中路店"));
        assertTrue(shown(stores).toString(), shown(stores).containsAll(Arrays.asList("库存门店", "南京西路店", "淮海中路店")));

        // store_function_a3 opens every store's stock, which lists a store that is not in the
        // first list.
        host.click(stores.findViewById(R.id.store_function_a3));
        AllStoreActivity all = host.waitForScreen(AllStoreActivity.class);
        host.waitFor(() -> shown(all).contains("湖滨店"));
        assertTrue(shown(all).toString(), shown(all).containsAll(Arrays.asList("门店库存", "湖滨店", "淮海中路店", "南京西路店")));
        android.widget.ListView rows = all.findViewById(R.id.all_store_list);
        View first = rows.getChildAt(0);
        // performItemClick at position 0 opens the first store's page, which shows its stock of L
        // as 4.
        rows.performItemClick(first, 0, 0);
        StoreActivity store = host.waitForScreen(StoreActivity.class);
        assertTrue(shown(store).toString(), shown(store).containsAll(Arrays.asList("库存门店", "湖滨店", "尺码：", "L", "库存：", "4")));

        // Once the store list's result is handed back to the check screen, that screen finishes.
        host.returnResult(stores, check);
        assertTrue(check.isFinishing());
    }

    @Test
    public void arrivalNoticeForASoldOutSize() {
        ProductActivity page = open(1, "红色");
        RecyclerView sizes = sizes(page, R.id.pdt_add_bag);
        // The notice link sits on the sold-out row, index 2.
        host.click(sizes.getChildAt(2).findViewById(R.id.pdt_size_notice));
        ArrivalNoticeActivity notice = host.waitForScreen(ArrivalNoticeActivity.class);
        host.click(notice.findViewById(R.id.arrival_notice_confirm));
        // An empty phone number is refused with a toast, and the done view stays hidden.
        assertEquals("请输入正确的手机号码", Host.toast());
        assertFalse(notice.findViewById(R.id.arrival_notice_complete).isShown());

        ((EditText) notice.findViewById(R.id.arrival_notice_phone)).setText("13900000009");
        host.click(notice.findViewById(R.id.arrival_notice_confirm));
        // With a number filled in, the done view shows after a wait.
        host.waitFor(() -> notice.findViewById(R.id.arrival_notice_complete).isShown());
    }

    @Test
    public void goodsOfTheHistoryAndOfACoupon() {
        // Opening two goods records both; the history then lists goods 3 before goods 1.
        open(1, "白色");
        open(3, "蓝色");
        ProductCustomerActivity history = host.open(ProductCustomerActivity.class);
        GridView grid = history.findViewById(R.id.product_customer_grid);
        // The grid has no adapter until its list arrives; settling then lays out the cells.
        host.waitFor(() -> grid.getAdapter() != null);
        host.settle();
        // the last seen first
        assertEquals(Arrays.asList("商品", "热卖", "碎花连衣裙", "¥299.00", "¥399.00", "新品", "热卖", "女士圆领针织衫", "¥199.00", "¥259.00"),
                shown(history));

        // a coupon's goods, from the account tab's coupons
        host.signIn("13800000001", "123456");
        // The screen launch() returns is used as the main screen, whose account tab holds the
        // menu.
        Activity main = host.launch();
        host.click(main.findViewById(R.id.main_tab_account));
        RecyclerView menu = main.findViewById(R.id.account_recycler);
        // Menu rows appear later, so the test waits until the coupon row is laid out before
        // clicking it.
        host.waitFor(() -> row(menu, "我的优惠券") != null);
        host.click(row(menu, "我的优惠券"));
        CouponActivity coupons = host.waitForScreen(CouponActivity.class);
        RecyclerView list = coupons.findViewById(R.id.coupon_recycler);
        host.waitFor(() -> row(list, "搭配满199减25") != null);
        host.click(row(list, "搭配满199减25"));
        // Clicking the coupon row shows its rule, whose use button opens the goods the coupon
        // applies to.
        host.click(coupons.findViewById(R.id.coupon_rule_use));
        ProductCustomerActivity goods = host.waitForScreen(ProductCustomerActivity.class);
        GridView grid2 = goods.findViewById(R.id.product_customer_grid);
        host.waitFor(() -> grid2.getAdapter() != null);
        host.settle();
        // The first text is the coupon's name as the screen title, followed by the goods cells.
        assertEquals(Arrays.asList("搭配满199减25", "新品", "帆布托特包", "¥99.00", "A字半身裙", "¥129.00", "¥169.00"), shown(goods));
        // The first cell opens its product page, whose first text is that goods' name.
        host.click(grid2.getChildAt(0));
        ProductActivity product = host.waitForScreen(ProductActivity.class);
        host.waitFor(() -> product.findViewById(R.id.pdt_price).isShown());
        assertEquals("帆布托特包", shown(product).get(0));
    }
}
