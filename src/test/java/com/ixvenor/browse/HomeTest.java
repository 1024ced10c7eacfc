/*
 * Drives the shop's main screen through a per-test Host and a stub shop server: the tabs and the
 * bag count, the home rows and what each opens, the category browser, the marketing popup, a goods
 * link left on the clipboard, an opened notification, and screens that are opened directly. The
 * helpers do the input that plain clicks cannot. homeRows waits for the home list, started checks
 * the class of the next started intent, tap and drag send raw MotionEvents, and clickItem fires an
 * adapter item click. listener reads SwipeRefreshLayout's private listener by reflection, and
 * popup returns the popup window shown last. Several tests change server state or HttpPath.HOST
 * and put it back before they end.
 */
package com.ixvenor.browse;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvenor.Host;
import com.ixvenor.account.AccountFragment;
import com.ixvenor.account.MessageItemActivity;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.CustomerServiceActivity;
import com.ixvenor.ckc.MainActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.SearchActivity;
import com.ixvenor.ckc.SortActivity;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.ArticleObject;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.MarketingObject;
import com.ixvenor.entity.MenuObject;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.navigation.NavigationListActivity;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.product.QuickShop;
import com.ixvenor.product.ShoppingBagActivity;
import com.ixvenor.store.StoreListActivity;
import com.ixvenor.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (tabs and the bag count), the home tab and what it opens, the category browser, a
 * goods link on the clipboard, an opened notification, and the screens nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own Host and stub server.
     */
    private final Host host = new Host();
    /**
     * The application context used for strings, the clipboard, broadcasts and popup lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void tabsOpenTheirScreensAndTabTwoCountsTheBag() {
        // launch returns a plain Activity. The first screen is the shop's MainActivity.
        MainActivity main = (MainActivity) host.launch();
        // The bag count is a view nested inside the bag tab. It starts at 0 with nothing added.
        TextView count = main.findViewById(R.id.main_tab_bag).findViewById(R.id.main_table_size);
        assertEquals("0", count.getText().toString());

        host.click(main.findViewById(R.id.main_tab_community));
        // The community and store tabs start screens of their own instead of switching the content
        // fragment.
        assertEquals(com.ixvenor.bbs.MainActivity.class.getName(), host.nextIntent().getComponent().getClassName());
        host.click(main.findViewById(R.id.main_tab_store));
        assertEquals(StoreListActivity.class.getName(), host.nextIntent().getComponent().getClassName());

        // 账户: a guest signs in first, then the account tab shows
        host.click(main.findViewById(R.id.main_tab_account));
        // A guest has no account yet, so the account tab starts login with LOGIN_BACK set. This
        // tells login to hand back a result instead of going elsewhere.
        Intent intent = host.nextIntent();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(Constant.LOGIN_BACK, false));
        Activity login = host.open(intent);
        ((TextView) login.findViewById(R.id.login_name)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_password)).setText("123456");
        host.click(login.findViewById(R.id.login_confirm));
        host.waitFor(login::isFinishing);
        // Returning login's result to the main screen makes it put AccountFragment in
        // main_content.
        host.returnResult(login, main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AccountFragment);
        host.click(main.findViewById(R.id.main_tab_home));
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AccountFragment);

        // 购物袋: a goods added from the home page counts once the main screen shows again
        RecyclerView home = homeRows(main);
        // Home row 2 is the recommend gallery; its first picture opens that goods' page.
        RecyclerView recommend = host.holder(home, 2).itemView.findViewById(R.id.gallery_recycler);
        host.click(host.holder(recommend, 0).itemView.findViewById(R.id.gallery_img));
        Activity product = host.waitForScreen(ProductActivity.class);
        host.waitFor(() -> Host.texts(product.getWindow().getDecorView()).contains("¥199.00"));
        host.click(product.findViewById(R.id.pdt_add_bag));
        // Add-to-bag opens a size popup, and picking size row 1 adds that size with a toast.
        RecyclerView sizes = popup().getContentView().findViewById(R.id.popup_pdt_size);
        host.click(host.holder(sizes, 1).itemView.findViewById(R.id.pdt_size_add));
        assertEquals(app.getString(R.string.add_complete), Host.toast());
        product.finish();
        host.back(main);
        // The count is read again only after the main screen comes back, which is when it shows
        // the added goods.
        assertEquals("1", count.getText().toString());
        host.click(main.findViewById(R.id.main_tab_bag));
        assertEquals(ShoppingBagActivity.class.getName(), host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void homeMenusAndBlocksOpenWhatTheyName() {
        MainActivity main = (MainActivity) host.launch();
        RecyclerView home = homeRows(main);
        ViewGroup menus = main.findViewById(R.id.main_menu_layout);
        // The menu strip holds the server's four menus. Menu 0 opens the category browser and menu
        // 2 a goods list, as their objects show.
        assertEquals(4, menus.getChildCount());
        host.click(menus.getChildAt(0));
        assertEquals("女装", ((MenuObject) started(SortActivity.class).getSerializableExtra(Constant.OBJECT)).getName());
        host.click(menus.getChildAt(2));
        assertEquals("/goods/list/3", ((MenuObject) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getUrl());
        host.click(main.findViewById(R.id.main_menu_home));
        // The home menu button opens the category browser at its root, which isRoot true marks.
        assertTrue(started(SortActivity.class).getBooleanExtra("isRoot", false));
        host.click(main.findViewById(R.id.main_actionbar).findViewById(R.id.action_search));
        started(SearchActivity.class);

        // 广告条: the first ad opens its goods list
        tap(host.holder(home, 0).itemView.findViewById(R.id.holder_banner));
        assertEquals("春季新品", ((BannerObject.BannerItem) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getTitleLower());
        // 推荐: more
        host.click(host.holder(home, 2).itemView.findViewById(R.id.gallery_more));
        assertEquals("本周推荐", ((NavigationObject) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getName());
        // 导航: a link opens the goods list, an image entry its second-level list
        host.click(host.holder(home, 3).itemView.findViewById(R.id.page_more));
        assertEquals("/goods/list/2", ((NavigationObject) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getUrl());
        tap(host.holder(home, 4).itemView.findViewById(R.id.page_banner));
        assertEquals("/navigation/list/1", ((NavigationObject) started(NavigationListActivity.class).getSerializableExtra(Constant.OBJECT)).getUrl());
        // 杂志: the picture unfolds its entries
        RecyclerView entries = host.holder(home, 6).itemView.findViewById(R.id.magazine_recycler);
        assertEquals(View.GONE, entries.getVisibility());
        host.click(host.holder(home, 6).itemView.findViewById(R.id.media_view_gif));
        // The magazine row's list is looked up again after the tap before its visibility is
        // checked.
        entries = host.holder(home, 6).itemView.findViewById(R.id.magazine_recycler);
        assertEquals(View.VISIBLE, entries.getVisibility());
        host.click(host.holder(entries, 1).itemView.findViewById(R.id.magazine_name));
        assertEquals("裙装专场", ((NavigationObject.child) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getName());
        // 商品组: a goods opens its page, more its list
        View group = host.holder(home, 7).itemView;
        clickItem(group.findViewById(R.id.gg_grid), 0);
        // The goods group's first grid item opens goods 2. Its more button opens list 21.
        assertEquals(2, ((NavigationObject.GoodsItem) started(ProductActivity.class).getSerializableExtra(Constant.OBJECT)).getId());
        host.click(group.findViewById(R.id.gg_more));
        assertEquals("/goods/list/21", ((NavigationObject) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getUrl());
        // 视频: off Wi-Fi a tap asks first, then plays
        View video = host.holder(home, 8).itemView.findViewById(R.id.page_video);
        host.click(video.findViewById(R.id.video_img));
        assertEquals(app.getString(R.string.point_wifi), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_msg)).getText().toString());
        // The dialog's right button confirms, and only then does the player start on the server's
        // video path.
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        ShadowVideoView player = shadowOf((android.widget.VideoView) video.findViewById(R.id.video_view));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(host.server.url() + "/video/spring.mp4", player.getVideoPath());
        // played to the end: the cover comes back over a player opened again for a replay
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_img).getVisibility());
        // After completion the cover is back and the player sits in RESUME state, ready for a
        // replay.
        assertEquals(ShadowVideoView.RESUME, player.getCurrentVideoState());
    }

    /**
     * Rows are recycled: a navigation row rebound to another timed entry counts down to that
     * one's end (entries as a server sends them with their dates: two hours, then five minutes
     * left).
     */
    @Test
    public void aReboundNavigationRowCountsDownToItsOwnEnd() {
        MainActivity main = (MainActivity) host.launch();
        RecyclerView home = homeRows(main);
        // The adapter's list is read directly so rows 3 and 4 can be replaced with timed entries.
        com.ixvenor.adapter.RecyclerAdapter adapter = (com.ixvenor.adapter.RecyclerAdapter) home.getAdapter();
        long now = System.currentTimeMillis();
        // Entry 3 ends 7,200,000 ms (two hours) after now, and entry 4 ends 300,000 ms (five
        // minutes) after now. Both began a second ago, with now sent alongside as a server does.
        for (int i = 3; i <= 4; i++)
            adapter.list.get(i).setValue(new com.google.gson.Gson().fromJson("{name:'限时',type:'linkUrl',linkType:'goods',width:750,height:300,"
                    + "images:[{source:'" + host.server.url() + "/img/nav-men.png'}],beginDate:" + (now - 1000) + ",now:" + now
                    + ",endDate:" + (now + (i == 3 ? 7200000 : 300000)) + "}", NavigationObject.class));
        RecyclerView.ViewHolder row = host.holder(home, 3);
        // The same holder is bound first to entry 3, and its countdown starts.
        adapter.onBindViewHolder(row, 3);
        host.settle();
        // The holder is then rebound to entry 4. If entry 3's countdown kept running, the text
        // would read about two hours.
        adapter.onBindViewHolder(row, 4);
        host.settle();
        String left = ((TextView) row.itemView.findViewById(R.id.page_time)).getText().toString();
        // Five minutes left shows as 00:0x, so only entry 4's timer drives the row. The message of
        // the assertion is the text itself.
        assertTrue(left, left.startsWith("00:0"));
    }

    /** A limited-time ad counts down on the home banner, and stops when the main screen closes. */
    @Test
    public void aClosedHomeStopsItsBannerCountdown() {
        // Built with a controller instead of Host.launch, so the test can take the screen through
        // pause, stop and destroy itself.
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView home = homeRows(screen.get());
        ((com.ixvenor.adapter.RecyclerAdapter) home.getAdapter()).list.get(0).setValue(new com.google.gson.Gson().fromJson(
                "{width:750,height:300,adList:[],limitedMarketing:{title:'限时',dateColor:'#FF0000',now:0,endDate:600000}}",
                BannerObject.class));
        home.getAdapter().notifyItemChanged(0);
        TextView time = host.holder(home, 0).itemView.findViewById(R.id.item_banner_time);
        // The countdown has drawn at least once before the screen closes.
        host.waitFor(() -> time.getText().length() > 0);
        screen.pause().stop().destroy();
        String ended = time.getText().toString();
        // Two more seconds of main-looper time would change a running countdown's text, so
        // unchanged text shows it stopped on destroy.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(ended, time.getText().toString());
    }

    /**
     * The recommend strip's end opens the goods list on a long drag only: a drag there that the
     * outer list cancels leaves nothing behind for the next short one.
     */
    @Test
    public void aShortDragAtTheRecommendStripsEndAfterACancelledOneOpensNothing() {
        MainActivity main = (MainActivity) host.launch();
        RecyclerView strip = host.holder(homeRows(main), 2).itemView.findViewById(R.id.gallery_recycler);
        // Scrolls far past the end. RecyclerView stops at the last item, so the strip sits at its
        // end whatever its width.
        strip.scrollBy(100000, 0);
        host.settle();
        // The first drag goes left from 300 to 240 and is then cancelled.
        drag(strip, MotionEvent.ACTION_CANCEL, 300, 250, 240, 240);
        // The second drag goes from 100 to 30, only 70 pixels, which is too short to open the
        // list. Distance left over from the cancelled drag would push it past that.
        drag(strip, MotionEvent.ACTION_UP, 100, 60, 50, 30);
        assertNull(host.nextIntent());
    }

    /** A finger down at the first x, moved through the others, ending with the action at the last. */
    private void drag(View v, int end, float... xs) {
        // Every event is at mid-height, so the drag is purely sideways.
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length - 1; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xs.length, end, xs[xs.length - 1], y, 0));
        host.settle();
    }

    @Test
    public void homeShowsTheErrorLayoutRetriesAndRefreshes() throws Exception {
        // Keeps the port so a new server can start on the same address the app already uses.
        int port = host.server.port();
        host.server.stop();
        MainActivity main = (MainActivity) host.launch();
        View error = main.findViewById(R.id.main_err_layout);
        // With no server, the first load fails and the error layout shows.
        assertEquals(View.VISIBLE, error.getVisibility());

        // The new server runs on the old port, so a retry reaches it without changing the app's
        // host.
        ShopServer again = ShopServer.start(port);
        try {
            // Tapping the error layout retries. The home then shows its nine rows and hides the
            // error.
            host.click(error);
            RecyclerView home = homeRows(main);
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(9, home.getAdapter().getItemCount());
            SwipeRefreshLayout swipe = main.findViewById(R.id.main_swipe);

            // 下拉刷新 whose navigation the server turns down: the spinner stops
            swipe.setRefreshing(true);
            // Calls the refresh listener directly, as the layout would after its spinner starts.
            listener(swipe).onRefresh();
            long end = System.currentTimeMillis() + 10000;
            // Sleeps while the main looper stays idle, for at most ten seconds. The first queued
            // task is the menu's answer; the navigation request comes after it.
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
                Thread.sleep(10);  // the menu's answer is in; the navigation is asked for next
            // Points the navigation request at a path the server does not know. HOST is put back
            // right after settling so later requests reach the server.
            HttpPath.HOST = again.url() + "/gone";
            host.settle();
            HttpPath.HOST = again.url();
            // The server's refusal shows as a toast and stops the spinner, though the menu part
            // succeeded.
            assertEquals("接口不存在", Host.toast());
            assertFalse(swipe.isRefreshing());

            // 下拉刷新 with the server gone keeps the rows shown
            again.stop();
            // With the server gone the refresh times out. It shows er_overtime and leaves the nine
            // rows as they were.
            pull(swipe);
            host.waitFor(() -> !swipe.isRefreshing());
            assertEquals(app.getString(R.string.er_overtime), Host.toast());
            assertEquals(9, home.getAdapter().getItemCount());
        } finally {
            // Stops the server even when an assertion fails first.
            again.stop();
        }
    }

    @Test
    public void marketingPopupAndItsButtonsLeadOn() {
        // Signed in, the main screen shows the marketing popup once the home has loaded.
        host.signIn("13800000001", "123456");
        MainActivity main = (MainActivity) host.launch();
        homeRows(main);
        host.waitFor(() -> popup() != null && popup().isShowing());
        PopupWindow popup = popup();
        ListView buttons = popup.getContentView().findViewById(R.id.popup_marketing_btn_list);
        assertEquals(3, buttons.getAdapter().getCount());
        // 领取优惠券: the coupon's link goes to the share popup
        clickItem(buttons, 0);
        // Picking the coupon button closes the marketing popup and opens a different popup for
        // sharing.
        assertFalse(popup.isShowing());
        host.waitFor(() -> popup() != popup && popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.share_alert_wx));
        host.click(popup().getContentView().findViewById(R.id.share_alert_wx));
        Intent share = host.nextIntent();
        // The share button starts an intent that wraps another intent under EXTRA_INTENT, whose
        // text is the coupon's http link.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));

        // the status icon: 会员规则
        View status = main.findViewById(R.id.main_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        host.click(status);
        ArticleObject article = (ArticleObject) started(ArticleActivity.class).getSerializableExtra(Constant.OBJECT);
        // The status icon opens an article whose url field holds the id "78".
        assertEquals("78", article.getUrl());
    }

    @Test
    public void categoryBrowserSwitchesMenusAndOpensGoodsLists() {
        MainActivity main = (MainActivity) host.launch();
        homeRows(main);
        host.click(((ViewGroup) main.findViewById(R.id.main_menu_layout)).getChildAt(0));
        SortActivity sort = host.waitForScreen(SortActivity.class);
        ViewGroup tabs = sort.findViewById(R.id.sort_menu_layout);
        ViewGroup left = sort.findViewById(R.id.sort_left);
        ViewGroup right = sort.findViewById(R.id.sort_right);
        assertEquals(java.util.Arrays.asList("女装", "上衣", "裙装", "全部女装"),
                java.util.Arrays.asList(title(sort), text(left, 0), text(left, 1), text(right, 0)));
        assertEquals(4, tabs.getChildCount());
        // The tab for the current menu is disabled, so it cannot be picked again.
        assertFalse(tabs.getChildAt(0).isEnabled());

        // 男装 has no link: the columns switch here
        host.click(tabs.getChildAt(1));
        assertEquals(java.util.Arrays.asList("男装", "衬衫", "全部男装"), java.util.Arrays.asList(title(sort), text(left, 0), text(right, 0)));
        assertTrue(tabs.getChildAt(0).isEnabled());
        assertFalse(tabs.getChildAt(1).isEnabled());
        assertNull(host.nextIntent());
        host.click(left.getChildAt(0));
        assertEquals("/goods/list/21", ((MenuObject.menuItem) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getUrl());
        // 配饰 links to its goods
        host.click(tabs.getChildAt(2));
        assertEquals("配饰", ((MenuObject) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getName());

        // 全部分类: the root list comes from the server
        host.click(sort.findViewById(R.id.sort_menu));
        SortActivity root = host.open(started(SortActivity.class));
        ViewGroup rootLeft = root.findViewById(R.id.sort_left);
        host.waitFor(() -> rootLeft.getChildCount() == 3);
        assertEquals(View.GONE, root.findViewById(R.id.sort_table).getVisibility());
        assertEquals(java.util.Arrays.asList("全部分类", "女装", "男装", "配饰"),
                java.util.Arrays.asList(title(root), text(rootLeft, 0), text(rootLeft, 1), text(rootLeft, 2)));
        host.click(rootLeft.getChildAt(1));
        assertEquals("/goods/list/2", ((MenuObject) started(ProductListActivity.class).getSerializableExtra(Constant.OBJECT)).getUrl());

        // opened with a menu no tab names, a tab without a link still switches the columns
        MenuObject kids = new com.google.gson.Gson().fromJson("{\"name\":\"童装\",\"url\":\"\",\"color\":\"#333333\",\"subLeft\":[],\"subRight\":[]}", MenuObject.class);
        SortActivity other = host.open(new Intent(app, SortActivity.class).putExtra(Constant.OBJECT, kids));
        host.click(((ViewGroup) other.findViewById(R.id.sort_menu_layout)).getChildAt(1));
        assertEquals("男装", title(other));
    }

    @Test
    public void aGoodsLinkOnTheClipboardOpensTheGoodsOnce() {
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds text with a goods link inside. The id in the link (3) is what
        // ProductActivity receives.
        clip.setPrimaryClip(ClipData.newPlainText("", "好物分享 " + host.server.url() + "/goods/content/3.html"));
        host.launch();
        Intent product = host.nextIntent();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(3, ((NavigationObject.GoodsItem) product.getSerializableExtra(Constant.OBJECT)).getId());
        // the link is used up: the next screen shown opens nothing
        host.open(SearchActivity.class);
        assertNull(host.nextIntent());
    }

    @Test
    public void anOpenedNotificationOpensTheScreenItsExtrasName() {
        // The package is set so the broadcast goes only to this app's receiver.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        push.putExtra("cn.jpush.android.EXTRA", "{\"scheme\":\"ckc://message?id=2\"}");
        app.sendBroadcast(push);
        host.settle();
        MessageItemActivity message = host.waitForScreen(MessageItemActivity.class);
        // The scheme's id query value reaches MessageItemActivity as the int extra id.
        assertEquals(2, message.getIntent().getIntExtra("id", -1));

        // without a scheme: the main screen
        push.putExtra("cn.jpush.android.EXTRA", "{}");
        app.sendBroadcast(push);
        host.settle();
        started(MainActivity.class);
    }

    @Test
    public void screensNothingOpensWorkAsTheirCodeExpects() {
        // 客服页: a data URI with its title
        Intent service = new Intent(app, CustomerServiceActivity.class)
                .setData(Uri.parse("ckc://customer/service?title=" + Uri.encode("在线客服")));
        CustomerServiceActivity screen = host.open(service);
        // The title comes from the data URI's title parameter, encoded there and decoded by the
        // screen.
        assertEquals("在线客服", title(screen));

        // 快速购买: an upward fling opens the sizes, a tap closes it
        QuickShop quick = new QuickShop(screen, new ProductObject());
        quick.showAtLocation(screen.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        View out = quick.getContentView().findViewById(R.id.quick_shop_out);
        long t = SystemClock.uptimeMillis();
        // An upward fling: from y 400 to 200 in 30 ms, moving through 330 and 260.
        out.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        out.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 330, 0));
        out.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 260, 0));
        out.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 200, 0));
        host.settle();
        RecyclerView sizes = quick.getContentView().findViewById(R.id.quick_shop_recycler);
        assertEquals(View.GONE, quick.getContentView().findViewById(R.id.quick_shop_top).getVisibility());
        assertEquals(View.VISIBLE, sizes.getVisibility());
        assertEquals(15, sizes.getAdapter().getItemCount());
        t = SystemClock.uptimeMillis();
        // A tap with no movement, down and up at the same point, closes the popup.
        out.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        out.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        host.settle();
        assertFalse(quick.isShowing());
    }

    private static String title(Activity screen) {
        // Reads the action bar title, which is where each screen shows its name.
        return ((TextView) screen.findViewById(R.id.action_title)).getText().toString();
    }

    private static String text(ViewGroup column, int i) {
        // The columns' children are plain TextViews, read by their index.
        return ((TextView) column.getChildAt(i)).getText().toString();
    }

    private RecyclerView homeRows(MainActivity main) {
        RecyclerView rows = main.findViewById(R.id.main_recycler);
        // The home list is visible only after the first load succeeds. Every test that reads rows
        // waits here first.
        host.waitFor(() -> rows.getVisibility() == View.VISIBLE);
        return rows;
    }

    /** The next screen started, which must be of this class. */
    private Intent started(Class<? extends Activity> screen) {
        // Consumes the next started intent. A test that expects nothing asserts null from
        // nextIntent instead.
        Intent next = host.nextIntent();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A finger down and up on the view (the banner reads whole gestures). */
    private void tap(View v) {
        // The 50 ms between down and up keeps it a tap and not a long press.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /**
     * Pull to refresh: the layout shows its spinner and, once the spinner's animation ends (no
     * animation runs here), calls its listener.
     */
    private void pull(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        listener(swipe).onRefresh();
        host.settle();
    }

    /**
     * Reads the private mListener field by reflection, because the layout does not expose its
     * listener. The code depends on that field's name.
     */
    private static SwipeRefreshLayout.OnRefreshListener listener(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
    }

    /** Taps an item of a list or grid (the row view carries what the listener reads). */
    private void clickItem(AdapterView<?> list, int position) {
        // Passing null builds a fresh row, which carries the views and tags the item listener
        // reads.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        host.settle();
    }

    private PopupWindow popup() {
        // Returns the popup window shown last, or null if none has been shown yet.
        return shadowOf(app).getLatestPopupWindow();
    }
}
