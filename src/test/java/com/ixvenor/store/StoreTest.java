/*
 * Drives the store screens end to end under Robolectric: each test launches the app through its
 * Host and opens the store tab. Where a location fix is wanted, the test hands a built BDLocation
 * to LocationClient.deliver. It then compares the texts on screen, in order, with the expected
 * ones. Province and city are changed through the wheel popup, the letter bar is driven with raw
 * touch events, and the store page is checked through the dial and route intents it sends. The one
 * test that grants no location permission sees stores without distances and a city picker that
 * will not open.
 */
package com.ixvenor.store;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.ixvenor.Host;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.WheelView;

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
 * Stores: the store tab's list by the location's province and city, all stores
 * by letter with a filter, and a store's page with its phone and walking route.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /** The store tab, the location granted and a fix in Hangzhou. */
    private StoreListActivity openNearHangzhou() {
        // Granted before launch; the test that leaves this out gets no province, no working city
        // picker and no distance lines.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = host.launch();
        host.click(main.findViewById(R.id.main_tab_store));
        StoreListActivity list = host.waitForScreen(StoreListActivity.class);
        // The fix is handed over only once the screen is up, because LocationClient.deliver
        // reaches only clients already started. A fix sent earlier would reach no listener.
        host.waitFor(() -> Host.texts(list.findViewById(R.id.store_list_function_bar)).size() == 3);
        // 湖滨店 is 0.7 km from here, 西溪店 7 km
        BDLocation fix = new BDLocation();
        fix.setProvince("浙江省");
        fix.setCity("杭州市");
        // Take 湖滨店's point, 30.2571,120.1635 in the route test. 0.0029° north is about 322 m, and
        // 0.0065° east times cos 30.26° is about 624 m. The haversine gives about 703 m, shown as
        // 距离0.7km.
        fix.setLatitude(30.2600);
        fix.setLongitude(120.1700);
        LocationClient.deliver(fix);
        host.waitFor(() -> Host.texts(list.getWindow().getDecorView()).contains("湖滨店"));
        return list;
    }

    private PopupWindow popup() {
        // Robolectric's most recent popup, or null while none has been shown; pick reads the wheel
        // from it right after the click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks an item of the province/city wheel and confirms it. */
    private void pick(StoreListActivity list, int which, String item) {
        host.click(list.findViewById(which));
        PopupWindow wheel = popup();
        List<String> shown = Host.texts(wheel.getContentView());
        ((WheelView) wheel.getContentView().findViewById(R.id.popup_wheel_view)).setSeletion(shown.indexOf(item) - 1);
        host.settle();
        host.click(wheel.getContentView().findViewById(R.id.popup_wheel_next));
    }

    @Test
    public void storeTabListsTheStoresOfTheFixAndOfAPickedProvince() {
        StoreListActivity list = openNearHangzhou();
        List<String> shown = Host.texts(list.getWindow().getDecorView());
        // With the Hangzhou fix only the two 杭州市 stores are listed, each with a distance line
        // between its name and its address.
        assertEquals(Arrays.asList("门店", "浙江省 ▼", "杭州市 ▼", "他店查看",
                "湖滨店", "距离0.7km", "杭州市上城区延安路258号",
                "西溪店", "距离7.0km", "杭州市西湖区文二西路551号"), shown);

        pick(list, R.id.store_function_a1, "上海市");
        host.waitFor(() -> Host.texts(list.getWindow().getDecorView()).contains("南京西路店"));
        shown = Host.texts(list.getWindow().getDecorView());
        // The Hangzhou fix still stands, so the Shanghai stores are too far for a figure and show
        // 距离大于10km.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("上海市 ▼", "南京西路店", "淮海中路店", "距离大于10km")));
        assertFalse(shown.contains("湖滨店"));
    }

    @Test
    public void aFixWithoutAnAddressListsEveryStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = host.launch();
        host.click(main.findViewById(R.id.main_tab_store));
        StoreListActivity list = host.waitForScreen(StoreListActivity.class);
        host.waitFor(() -> Host.texts(list.findViewById(R.id.store_list_function_bar)).size() == 3);
        // An empty fix has a null province and city and coordinates 0,0. The list then falls back
        // to every store, under the placeholders 省份 and 城市.
        LocationClient.deliver(new BDLocation());
        // Waiting for a Shanghai store proves the list is not limited to one province.
        host.waitFor(() -> Host.texts(list.getWindow().getDecorView()).contains("南京西路店"));
        List<String> shown = Host.texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("省份 ▼", "城市 ▼", "湖滨店", "西溪店")));
    }

    @Test
    public void withoutLocationTheStoresComeFromThePickedProvinceAndCityWithNoDistance() {
        Activity main = host.launch();
        host.click(main.findViewById(R.id.main_tab_store));
        StoreListActivity list = host.waitForScreen(StoreListActivity.class);
        host.settle();
        // location refused: no province yet, so the city picker does not open
        host.click(list.findViewById(R.id.store_function_a2));
        // Null means no popup has been shown at all in this test, so the tap on the city picker
        // opened nothing.
        assertNull(popup());

        pick(list, R.id.store_function_a1, "浙江省");
        // Picking the province alone already fills the list; the city is picked afterwards, over
        // the filled list.
        host.waitFor(() -> Host.texts(list.getWindow().getDecorView()).contains("湖滨店"));
        pick(list, R.id.store_function_a2, "杭州市");
        host.settle();
        // With no fix the rows carry only name and address, with no 距离 line.
        assertEquals(Arrays.asList("门店", "浙江省 ▼", "杭州市 ▼", "他店查看",
                "湖滨店", "杭州市上城区延安路258号", "西溪店", "杭州市西湖区文二西路551号"),
                Host.texts(list.getWindow().getDecorView()));
    }

    @Test
    public void allStoresByLetterAndFilter() throws Exception {
        StoreListActivity list = openNearHangzhou();
        host.click(list.findViewById(R.id.store_function_a3));
        // before the stores come (here they never do), the letters and the filter find nothing
        host.offline();
        AllStoreActivity early = host.waitForScreen(AllStoreActivity.class);
        // Back online at once, so the screen opened again from the same intent below does get its
        // stores.
        host.online();
        View bar = early.findViewById(R.id.all_store_side_bar);
        // A tap in the middle of the letter bar while no rows exist. The assertion below shows it
        // neither throws nor adds rows.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        ((EditText) early.findViewById(R.id.search_edit)).setText("杭州");
        host.settle();
        assertEquals(Arrays.asList("全部门店", "杭州", "暂无门店"), Host.texts(early.getWindow().getDecorView()));

        // The same intent opened a second time; unlike the first screen, this one receives the
        // stores.
        AllStoreActivity all = host.open(early.getIntent());
        ListView rows = all.findViewById(R.id.all_store_list);
        // Waits on the adapter count, not on texts. The four rows are the two H stores, 南京西路店 and
        // 西溪店, which the filter check shows under X.
        host.waitFor(() -> rows.getCount() == 4);
        List<String> shown = Host.texts(all.getWindow().getDecorView());
        assertEquals(Arrays.asList("全部门店", "H", "湖滨店", "距离0.7km", "杭州市上城区延安路258号",
                "淮海中路店", "距离大于10km", "上海市黄浦区淮海中路300号",
                "N", "南京西路店", "距离大于10km", "上海市静安区南京西路1266号"), shown);

        // the letter bar: N jumps to 南京西路店
        View side = all.findViewById(R.id.all_store_side_bar);
        // 13.5 slots down is the middle of zero-based slot 13, so the touch falls inside one
        // letter and not on a border. The bar's letters are taken to share its height evenly; with
        // 26 letters on a 520 px bar, y is 270.
        float y = side.getHeight() * (13.5f / com.ixvenor.customview.SideBar.LETTERS.length);
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, side.getWidth() / 2f, y, 0));
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, side.getWidth() / 2f, y, 0));
        host.settle();
        // Letters sit inside the rows rather than as rows of their own, so 南京西路店 is row 2, after
        // the two H stores.
        assertEquals(2, rows.getSelectedItemPosition());

        EditText filter = all.findViewById(R.id.search_edit);
        filter.setText("杭州");
        host.settle();
        // The filter reaches beyond names: neither 湖滨店 nor 西溪店 contains 杭州, while both addresses
        // begin with 杭州市.
        assertEquals(Arrays.asList("全部门店", "杭州", "H", "湖滨店", "距离0.7km", "杭州市上城区延安路258号",
                "X", "西溪店", "距离7.0km", "杭州市西湖区文二西路551号"), Host.texts(all.getWindow().getDecorView()));
        filter.setText("北京");
        host.settle();
        // No store matches, so only the echoed filter text and the empty text 暂无门店 remain.
        assertEquals(Arrays.asList("全部门店", "北京", "暂无门店"), Host.texts(all.getWindow().getDecorView()));
    }

    @Test
    public void storePageDialsAndOpensTheWalkingRoute() {
        StoreListActivity list = openNearHangzhou();
        RecyclerView rows = list.findViewById(R.id.store_list_recycler);
        // Adapter position 0 is 湖滨店, the first row in the list the first test checks.
        host.click(rows.findViewHolderForAdapterPosition(0).itemView);
        StoreActivity store = host.waitForScreen(StoreActivity.class);
        assertEquals(Arrays.asList("门店详情", "湖滨店", "杭州市上城区延安路258号", "10:00-21:30",
                "电话：0571-87000003", "导航到门店"), Host.texts(store.getWindow().getDecorView()));

        host.click(store.findViewById(R.id.store_phone));
        Dialog alert = ShadowDialog.getLatestDialog();
        // The phone click opens a dialog holding the number and two buttons; its right button is
        // 拨打.
        assertEquals(Arrays.asList("0571-87000003", "取消", "拨打"), Host.texts(alert.getWindow().getDecorView()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        host.click(alert.findViewById(R.id.my_alert_right));
        Intent dial = host.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // tel: is followed by the number exactly as shown, dash kept.
        assertEquals("tel:0571-87000003", dial.getDataString());

        // no map app: the walking route from the fix to the store opens on the web
        host.click(store.findViewById(R.id.store_navigation));
        Intent route = host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // %f prints six decimals, so the fix's 30.26 reads 30.260000 and the store's point reads
        // 30.257100,120.163500.
        assertTrue(route.getDataString(), route.getDataString().contains("origin=latlng:30.260000,120.170000")
                && route.getDataString().contains("destination=latlng:30.257100,120.163500")
                && route.getDataString().contains("mode=walking"));
    }
}
