/*
 * Robolectric tests that drive the app's search, scan, goods-list, inner-sale code and
 * navigation/ad-list screens as a user would. Each test works through the shared Host, which signs
 * in, launches and waits for screens, clicks, and stands up the test server whose replies the
 * assertions check. The private helpers below read the goods list's adapter rows and the
 * action-bar title, fetch the latest popup, and fake gestures, pull-to-refresh and a camera frame.
 * Several tests point the static HttpPath.HOST at a missing path to make the server refuse a
 * request, then set it back before the next call.
 */
package com.ixvenor.browse;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvenor.Host;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.ArticleListActivity;
import com.ixvenor.ckc.MainActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.SearchActivity;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.SearchObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.navigation.AdListActivity;
import com.ixvenor.navigation.NavigationListActivity;
import com.ixvenor.product.GetCodeActivity;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search and the barcode scan, the goods list with its inner-sale code, and the navigation and
 * ad lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own Host and server.
     */
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ShadowCamera keeps its camera list in static state, so clearing it here keeps the back
     * camera added by the scan test out of later tests.
     */
    @After
    public void stop() {
        host.stop();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void searchFindsGoodsAndKeepsHistoryAndViewedGoods() {
        host.signIn("13800000001", "123456");
        MainActivity main = (MainActivity) host.launch();
        host.click(main.findViewById(R.id.main_actionbar).findViewById(R.id.action_search));
        SearchActivity search = host.waitForScreen(SearchActivity.class);
        EditText edit = search.findViewById(R.id.search_edit);
        // The hint arrives with the hot-words reply, so waiting for it means the hot tags below
        // have been filled.
        host.waitFor(() -> edit.getHint() != null && edit.getHint().toString().equals("搜索 针织衫 / 衬衫"));
        assertEquals(Arrays.asList("针织衫", "连衣裙", "衬衫", "托特包"), Host.texts(search.findViewById(R.id.sc_hot)));
        // Before any search the empty-history placeholder shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.sc_no_history).getVisibility());

        // a keyword with no hits shows what may be liked instead
        edit.setText("羽绒服");
        // Firing the IME search action on the field starts the search just as the keyboard's
        // search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity list = host.waitForScreen(ProductListActivity.class);
        // Five rows come back for a keyword with no hits, and the first row's type marks them as
        // suggestions, not results.
        host.waitFor(() -> rows(list).size() == 5);
        assertEquals(225, rows(list).get(0).getType());
        assertEquals(View.GONE, list.findViewById(R.id.p_list_size_layout).getVisibility());
        list.finish();
        // Finishing the list and handing its result back returns control to the search screen,
        // which then refreshes its history.
        host.returnResult(list, search);

        // a hot tag searches for itself; a goods viewed from the results is remembered
        host.click(((ViewGroup) search.findViewById(R.id.sc_hot)).getChildAt(2));
        ProductListActivity found = host.waitForScreen(ProductListActivity.class);
        assertEquals("衬衫", ((SearchObject) found.getIntent().getSerializableExtra(Constant.OBJECT)).getKeyWord());
        host.waitFor(() -> rows(found).size() == 3);
        assertEquals("搜索", title(found));
        assertEquals("3", ((TextView) found.findViewById(R.id.p_list_total)).getText().toString());
        // Opening the first result is what records it among the viewed goods shown later on the
        // search screen.
        host.click(host.holder(found.findViewById(R.id.p_list_recycler), 0).itemView);
        Activity product = host.waitForScreen(ProductActivity.class);
        product.finish();
        found.finish();
        host.returnResult(found, search);
        host.waitFor(() -> search.findViewById(R.id.sc_no_history).getVisibility() == View.GONE);
        // History lists the newest keyword first: the hot-tag search came after the keyword typed
        // by hand.
        assertEquals(Arrays.asList("衬衫", "羽绒服"), Host.texts(search.findViewById(R.id.sc_history)));
        GridView viewed = search.findViewById(R.id.sc_browse_grid);
        host.waitFor(() -> viewed.getAdapter() != null);
        // Asking the adapter for cell 0 with no view to reuse builds the first viewed-goods cell,
        // so its name can be read without laying out the grid.
        View first = viewed.getAdapter().getView(0, null, viewed);
        assertEquals("女士真丝衬衫", ((TextView) first.findViewById(R.id.product_name)).getText().toString());
    }

    @Test
    public void aScannedCodeSearchesForIt() throws Exception {
        // The capture screen needs the camera permission and at least one camera, so a back-facing
        // camera is registered under id 0.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        SearchActivity search = host.open(SearchActivity.class);
        host.click(search.findViewById(R.id.sc_scan));
        CaptureActivity capture = host.waitForScreen(CaptureActivity.class);

        // the preview surface comes up, and the camera hands over a frame holding a QR code
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // The fake surface holder never calls its callbacks by itself, so calling surfaceCreated
        // on each one here stands in for the preview surface appearing, which lets the capture
        // screen start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera the capture screen opened is read from its private field so a frame can be
        // pushed through the preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized to the camera's own preview size, so the buffer has the layout the
        // preview callback expects.
        shadowOf(camera).invokePreviewCallback(frame("GD1003", size.width, size.height));
        ProductListActivity list = host.waitForScreen(ProductListActivity.class);
        // Once a code is read the capture screen finishes itself and opens the goods list searched
        // by that text.
        assertTrue(capture.isFinishing());
        host.waitFor(() -> rows(list).size() == 1);
        assertEquals("碎花连衣裙", ((PdtListObject.GoodsItem) rows(list).get(0).getValue()).getName());
    }

    @Test
    public void goodsListPagesAndSwitchesColumns() {
        ProductListActivity list = allGoods();
        RecyclerView recycler = list.findViewById(R.id.p_list_recycler);
        // The server reports 21 goods, and the first page carries 20 of them.
        assertEquals("21", ((TextView) list.findViewById(R.id.p_list_total)).getText().toString());
        assertEquals(20, rows(list).size());

        // 上拉加载: the next page joins the list, then the end shows
        recycler.scrollBy(0, 100000);
        host.waitFor(() -> rows(list).size() == 21);
        recycler.scrollBy(0, 100000);
        host.settle();
        // Goods fill positions 0 to 20, so position 21 is the footer row that shows the
        // end-of-list text.
        RecyclerView.ViewHolder footer = host.holder(recycler, 21);
        assertEquals(app.getString(R.string.load_end_pdt), ((TextView) footer.itemView.findViewById(R.id.load_text)).getText().toString());

        // two fingers pinching in: 4 columns, spreading: 2
        GridLayoutManager grid = (GridLayoutManager) recycler.getLayoutManager();
        // With fingers at x=50 and x=50+spread, 400 to 200 brings them together, which gives 4
        // columns; 200 to 400 spreads them back to 2.
        pinch(recycler, 400, 200);
        assertEquals(4, grid.getSpanCount());
        pinch(recycler, 200, 400);
        assertEquals(2, grid.getSpanCount());

        // 大图: one row per goods with its colours, across the whole width
        host.click(list.findViewById(R.id.p_function_mode));
        assertEquals(230, rows(list).get(0).getType());
        // A span size of 2 in the 2-column grid means the first row spans the full width.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals("大图", ((TextView) list.findViewById(R.id.p_function_mode)).getText().toString());
    }

    @Test
    public void goodsListTakesOnlyTheLastOrderChosenAndAsksAgainForAFailedPage() {
        ProductListActivity list = allGoods();
        RecyclerView recycler = list.findViewById(R.id.p_list_recycler);
        // Sorted while the next page is still on its way: the list holds the new order alone.
        recycler.scrollBy(0, 100000);
        list.findViewById(R.id.p_function_order).performClick();
        popup().getContentView().findViewById(R.id.popup_order_up).performClick();
        host.waitFor(() -> !list.<android.support.v4.widget.SwipeRefreshLayout>findViewById(R.id.p_list_swipe).isRefreshing());
        // Settling lets any late reply to the old page arrive, so a count of 20 shows it was
        // dropped rather than added to the new order.
        host.settle();
        assertEquals(20, rows(list).size());
        // Sorted ascending by price, the cheapest goods, at 59, comes first.
        assertEquals(59f, ((PdtListObject.GoodsItem) rows(list).get(0).getValue()).getPrice(), 0);

        // The next page finds no network; scrolling down again loads it.
        host.scrollToEndOffline(recycler);
        assertEquals(app.getString(R.string.er_overtime), Host.toast());
        recycler.scrollBy(0, 100000);
        // The failed page was not counted as loaded: scrolling down again asks for it once more
        // and the list reaches all 21.
        host.waitFor(() -> rows(list).size() == 21);
    }

    @Test
    public void goodsListSortsAndFilters() {
        ProductListActivity list = allGoods();
        host.click(list.findViewById(R.id.p_function_order));
        host.click(popup().getContentView().findViewById(R.id.popup_order_up));
        // The list can still hold the old rows while the refresh runs, so the wait needs both rows
        // and a stopped spinner.
        host.waitFor(() -> !rows(list).isEmpty() && !list.<android.support.v4.widget.SwipeRefreshLayout>findViewById(R.id.p_list_swipe).isRefreshing());
        assertEquals(59f, ((PdtListObject.GoodsItem) rows(list).get(0).getValue()).getPrice(), 0);
        assertEquals(79f, ((PdtListObject.GoodsItem) rows(list).get(1).getValue()).getPrice(), 0);

        // 筛选: 颜色 黄色
        host.click(list.findViewById(R.id.p_function_filter));
        PopupWindow filters = popup();
        RecyclerView headers = filters.getContentView().findViewById(R.id.filter_recycler);
        assertEquals(3, headers.getAdapter().getItemCount());
        // The filter popup lists three groups, and the one at position 1 holds the colour options.
        RecyclerView colours = host.holder(headers, 1).itemView.findViewById(R.id.filter_view);
        View yellow = null;
        // The colour options are scanned by label because their order comes from the server, and
        // the one labelled 黄色 is kept.
        for (int i = 0; i < colours.getAdapter().getItemCount(); i++) {
            CheckBox option = host.holder(colours, i).itemView.findViewById(R.id.filter_item_name);
            if (option.getText().toString().equals("黄色")) yellow = option;
        }
        host.click(yellow);
        host.click(filters.getContentView().findViewById(R.id.filter_confirm));
        host.waitFor(() -> rows(list).size() == 1);
        assertEquals("碎花连衣裙", ((PdtListObject.GoodsItem) rows(list).get(0).getValue()).getName());

        // 默认 clears the choice
        host.click(list.findViewById(R.id.p_function_filter));
        host.click(popup().getContentView().findViewById(R.id.filter_default));
        // Back to the default, the first page of 20 goods loads again.
        host.waitFor(() -> rows(list).size() == 20);
    }

    @Test
    public void innerSaleAsksForTheCodeSentBySms() {
        MainActivity main = (MainActivity) host.launch();
        RecyclerView home = main.findViewById(R.id.main_recycler);
        host.waitFor(() -> home.getVisibility() == View.VISIBLE);
        // The home row at position 6 opens its entry list when its picture is clicked, and the
        // first entry leads to the inner-sale goods list.
        host.click(host.holder(home, 6).itemView.findViewById(R.id.media_view_gif));
        RecyclerView entries = host.holder(home, 6).itemView.findViewById(R.id.magazine_recycler);
        host.click(host.holder(entries, 0).itemView.findViewById(R.id.magazine_name));
        ProductListActivity list = host.waitForScreen(ProductListActivity.class);
        assertEquals("内购会", title(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.p_list_ver_layout).getVisibility());
        assertEquals("请输入内购码", ((TextView) list.findViewById(R.id.p_list_ver_label)).getText().toString());
        // Pressing the verify button with the code field empty only shows a prompt and sends no
        // request.
        host.click(list.findViewById(R.id.p_list_ver_in));
        assertEquals(app.getString(R.string.point_ver_number), Host.toast());
        host.click(list.findViewById(R.id.p_list_ver_btn));
        Intent rules = host.nextIntent();
        assertEquals(ArticleListActivity.class.getName(), rules.getComponent().getClassName());
        // The rules button opens the article list with this relative url.
        assertEquals("article/list/18", rules.getStringExtra("url"));

        // 获取内购码
        host.click(list.findViewById(R.id.p_list_ver_reg));
        GetCodeActivity get = host.waitForScreen(GetCodeActivity.class);
        EditText phone = get.findViewById(R.id.get_code_ver_edit);
        // Confirm checks the phone in three steps: empty gives one prompt, a 7-digit number
        // another, and an 11-digit number sends the code and closes the screen.
        host.click(get.findViewById(R.id.get_Code_ver_confirm));
        assertEquals(app.getString(R.string.point_get_code), Host.toast());
        phone.setText("1380000");
        host.click(get.findViewById(R.id.get_Code_ver_confirm));
        assertEquals(app.getString(R.string.point_phone), Host.toast());
        phone.setText("13800000009");
        host.click(get.findViewById(R.id.get_Code_ver_confirm));
        host.waitFor(get::isFinishing);
        assertEquals(app.getString(R.string.point_invited_code), Host.toast());
        // The test server keeps the code it sent for each number, so the test can type the real
        // one.
        String code = host.server.smsCode("13800000009");
        assertNotNull(code);

        EditText edit = list.findViewById(R.id.p_list_ver_edit);
        // This always picks a wrong code: if the real code is 000000 it types 111111, otherwise
        // 000000.
        edit.setText("000000".equals(code) ? "111111" : "000000");
        host.click(list.findViewById(R.id.p_list_ver_in));
        host.waitFor(() -> "内购码无效".equals(Host.toast()));
        edit.setText(code);
        host.click(list.findViewById(R.id.p_list_ver_in));
        // Once the right code is accepted the code panel hides.
        host.waitFor(() -> list.findViewById(R.id.p_list_ver_layout).getVisibility() == View.GONE);

        // verified once: the entry opens without asking again
        ProductListActivity again = host.open(list.getIntent());
        assertEquals(View.GONE, again.findViewById(R.id.p_list_ver_layout).getVisibility());
    }

    @Test
    public void navigationListLeadsToAPagedAdListThatShares() throws Exception {
        MainActivity main = (MainActivity) host.launch();
        RecyclerView home = main.findViewById(R.id.main_recycler);
        host.waitFor(() -> home.getVisibility() == View.VISIBLE);
        // The banner reacts to a whole down-and-up gesture, so it is tapped with raw touch events
        // rather than a click.
        tap(host.holder(home, 4).itemView.findViewById(R.id.page_banner));
        NavigationListActivity navs = host.waitForScreen(NavigationListActivity.class);
        RecyclerView recycler = navs.findViewById(R.id.nav_list_recycler);
        host.waitFor(() -> recycler.getAdapter() != null);
        List<Integer> types = new ArrayList<>();
        // The adapter's list holds one row per page entry, and their types show the mix of rows
        // the server sent.
        for (MainRecycler row : ((RecyclerAdapter) recycler.getAdapter()).list) types.add(row.getType());
        assertEquals(Arrays.asList(204, 209, 204), types);
        assertEquals("穿搭专题", title(navs));
        // 下拉刷新 that the server turns down stops the spinner; the next one brings the rows back
        SwipeRefreshLayout swipe = navs.findViewById(R.id.nav_list_swipe);
        // A HOST under a missing path makes the server answer with its not-found message; it is
        // set back right after, because the pull settles at once and later requests must reach the
        // real server.
        HttpPath.HOST = host.server.url() + "/gone";
        pull(swipe);
        HttpPath.HOST = host.server.url();
        assertEquals("接口不存在", Host.toast());
        assertFalse(swipe.isRefreshing());
        pull(swipe);
        assertEquals(3, recycler.getAdapter().getItemCount());

        tap(host.holder(recycler, 2).itemView.findViewById(R.id.page_banner));
        AdListActivity ads = host.waitForScreen(AdListActivity.class);
        assertEquals("街拍合集", title(ads));
        RecyclerView adRows = ads.findViewById(R.id.ad_list_recycler);
        // The first page of the ad list holds 20 rows.
        host.waitFor(() -> adRows.getAdapter() != null && ((RecyclerAdapter) adRows.getAdapter()).list.size() == 20);
        // a next page lost to the network, then one the server turns down, then one that comes
        host.offline();
        adRows.scrollBy(0, 1000000);
        host.waitFor(() -> app.getString(R.string.er_overtime).equals(Host.toast()));
        HttpPath.HOST = host.server.url() + "/gone";
        // Stepping back a little before scrolling to the end again makes the list reach its end
        // anew, so it asks for the page once more.
        adRows.scrollBy(0, -10);
        adRows.scrollBy(0, 1000000);
        host.settle();
        assertEquals("接口不存在", Host.toast());
        HttpPath.HOST = host.server.url();
        adRows.scrollBy(0, -10);
        adRows.scrollBy(0, 1000000);
        // After two failed attempts the page comes through, and 20 rows grow to 22.
        host.waitFor(() -> ((RecyclerAdapter) adRows.getAdapter()).list.size() == 22);

        // 分享: the links of the looks
        host.click(ads.findViewById(R.id.ad_list_share));
        host.click(popup().getContentView().findViewById(R.id.share_alert_wx));
        Intent chooser = host.nextIntent();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds one link per line, 22 in all, one for each loaded row.
        assertEquals(22, text.split("\n").length);
        assertTrue(text.startsWith(host.server.url() + "/look/street-1.html"));
    }

    /** The goods list of the home menu 全部. */
    private ProductListActivity allGoods() {
        // The home menu row has four entries, and the last one opens the full goods list.
        MainActivity main = (MainActivity) host.launch();
        ViewGroup menus = main.findViewById(R.id.main_menu_layout);
        host.waitFor(() -> menus.getChildCount() == 4);
        host.click(menus.getChildAt(3));
        ProductListActivity list = host.waitForScreen(ProductListActivity.class);
        host.waitFor(() -> rows(list).size() == 20);
        assertEquals("全部", title(list));
        return list;
    }

    /**
     * An adapter is only set once the first reply arrives, so an empty list is returned until then
     * and waitFor predicates can poll without null checks; after that the adapter's own list is
     * returned.
     */
    private static List<MainRecycler> rows(ProductListActivity list) {
        RecyclerView recycler = list.findViewById(R.id.p_list_recycler);
        return recycler.getAdapter() == null ? new ArrayList<>() : ((RecyclerAdapter) recycler.getAdapter()).list;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.action_title)).getText().toString();
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Pull to refresh: the layout shows its spinner and, once the spinner's animation ends (no
     * animation runs here), calls its listener.
     */
    private void pull(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) only shows the spinner and never calls the listener, so the private
        // listener is read by reflection and called directly, as a finished pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.settle();
    }

    /** A finger down and up on the view (the banner reads whole gestures). */
    private void tap(View v) {
        // Down and up land on the view's centre 50 ms apart, then pending work is run.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /** Two fingers on the list, moving from one spread to another, then lifted. */
    private void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        // The spread steps through from, the midpoint and to; for 400 to 200 the fingers end 400,
        // 300 and 200 apart, pointer 0 staying at x=50.
        float[] spreads = {from, (from + to) / 2, to};
        for (int step = 0; step < spreads.length; step++) {
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = 50 + i * spreads[step];
                at[i].y = 200;
            }
            // Each move carries both pointers, ids 0 and 1, at the same height, 20 ms apart.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Lifting ends the gesture so the list can apply the new column count.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
        host.settle();
    }

    /** A camera preview frame (NV21) whose brightness shows the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is drawn as a square as large as the shorter side: a 640×480 preview gets a
        // 480×480 code in its top-left corner.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size brightness plane followed by colour data at half that size, so
        // 640×480 needs 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Every byte starts at 255, so the brightness plane is white.
        java.util.Arrays.fill(data, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the brightness plane is written: each dark module sets the byte in row y,
                // column x, with rows width bytes apart.
                if (code.get(x, y)) data[y * width + x] = 0;
            }
        }
        return data;
    }
}
