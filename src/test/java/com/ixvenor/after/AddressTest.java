/*
 * Exercises the address list and the address form for a member who is signed in before every test
 * and who already has one default address. Tests open the screens through Host, wait for rows
 * loaded from the server, and find a row by any exact text it shows. pick drives the area popup
 * one level at a time. After each test, stop() ends the Host.
 */
package com.ixvenor.after;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvenor.Host;
import com.ixvenor.account.AccountSetActivity;
import com.ixvenor.account.ReceiverActivity;
import com.ixvenor.account.ReceiverListActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Addresses (account/ReceiverListActivity and ReceiverActivity): list, add with the area wheel
 * (a wrong phone number is refused first), set the default, edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private final Host host = new Host();

    @Before
    public void signIn() {
        host.signIn("13800000001", "123456");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** From the account settings: a new address in 浙江省杭州市西湖区, then made the default. */
    @Test
    public void addsAnAddressWithTheAreaWheelAndMakesItTheDefault() {
        AccountSetActivity settings = host.open(AccountSetActivity.class);
        host.click(settings.findViewById(R.id.account_address));
        ReceiverListActivity list = host.waitForScreen(ReceiverListActivity.class);
        // The list loads after the screen opens. The existing address must appear, and it must
        // carry the default marker.
        host.waitFor(() -> row(list, "收货人：张晓雨") != null);
        assertTrue(row(list, "收货人：张晓雨").findViewById(R.id.receiver_holder_default).isShown());

        host.click(list.findViewById(R.id.receiver_list_add));
        ReceiverActivity edit = host.waitForScreen(ReceiverActivity.class);
        type(edit, R.id.receiver_name, "王芳");
        type(edit, R.id.receiver_phone, "1391234");
        type(edit, R.id.receiver_detail, "文一西路8号");
        View save = edit.findViewById(R.id.action_save);
        // The phone is deliberately short. Save stays disabled until an area is picked, whatever
        // the other fields hold.
        assertFalse(save.isEnabled());

        host.click(edit.findViewById(R.id.receiver_city));
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // One popup serves all three levels. Each pick scrolls to a row and taps next, which moves
        // on to the next level. After the district pick the popup closes and the field holds the
        // three names joined.
        pick(wheel, 1); // 浙江省
        pick(wheel, 0); // 杭州市
        pick(wheel, 1); // 西湖区
        assertFalse(wheel.isShowing());
        assertEquals("浙江省杭州市西湖区", ((EditText) edit.findViewById(R.id.receiver_city)).getText().toString());
        assertTrue(save.isEnabled());

        host.click(save);
        // The phone is checked only when save is tapped. The seven-digit number is refused with a
        // toast, and the form stays open.
        assertEquals("请输入正确的手机号码", Host.toast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.receiver_phone, "13912345678");
        host.click(save);
        host.waitFor(edit::isFinishing);
        host.returnResult(edit, list);
        host.waitFor(() -> row(list, "收货人：王芳") != null);
        assertTrue(Host.texts(row(list, "收货人：王芳")).contains("浙江省杭州市西湖区"));
        assertFalse(row(list, "收货人：王芳").findViewById(R.id.receiver_holder_default).isShown());

        // Tapping a row's content makes it the default. The old default loses its marker, so only
        // one row shows it.
        host.click(row(list, "收货人：王芳").findViewById(R.id.receiver_holder_content_layout));
        host.waitFor(() -> "已设为默认地址".equals(Host.toast()));
        host.waitFor(() -> row(list, "收货人：王芳").findViewById(R.id.receiver_holder_default).isShown());
        assertFalse(row(list, "收货人：张晓雨").findViewById(R.id.receiver_holder_default).isShown());
    }

    /** The areas failed to load: a tap on the area field opens nothing and the form stays. */
    @Test
    public void theAreaWheelAfterTheAreasFailedToLoad() {
        host.offline();
        ReceiverActivity edit = host.open(ReceiverActivity.class);
        host.online();
        host.click(edit.findViewById(R.id.receiver_city));
        // With the areas never loaded, the tap leaves MyApplication.areas null and shows no popup
        // at all.
        assertNull(MyApplication.areas);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(edit.isFinishing());
    }

    /** Edit mode: an address edited through its edit icon, then deleted. */
    @Test
    public void editsAndDeletesAnAddress() {
        ReceiverListActivity list = host.open(ReceiverListActivity.class);
        host.waitFor(() -> row(list, "收货人：张晓雨") != null);
        // The list's action toggles edit mode. In that mode the tap below on the marker's view
        // opens the address for editing instead of setting a default.
        host.click(list.findViewById(R.id.action_save));
        host.click(row(list, "收货人：张晓雨").findViewById(R.id.receiver_holder_default));

        ReceiverActivity edit = host.waitForScreen(ReceiverActivity.class);
        // The form opens filled with the stored address, shown here as province, city and district
        // joined.
        assertEquals("上海市上海市静安区", ((EditText) edit.findViewById(R.id.receiver_city)).getText().toString());
        type(edit, R.id.receiver_detail, "南京西路100号");
        host.click(edit.findViewById(R.id.action_save));
        host.waitFor(edit::isFinishing);
        host.returnResult(edit, list);
        host.waitFor(() -> Host.texts(row(list, "收货人：张晓雨")).contains("南京西路100号"));

        host.click(row(list, "收货人：张晓雨").findViewById(R.id.receiver_holder_clear));
        // Deleting the only address shows the empty-list view, and the row is gone.
        host.waitFor(() -> list.findViewById(R.id.receiver_list_nothing).isShown());
        assertTrue(row(list, "收货人：张晓雨") == null);
    }

    /** 编辑 tapped before the addresses have arrived leaves the screen as it is. */
    @Test
    public void editTappedBeforeTheAddressesArrive() {
        host.unanswered();
        ReceiverListActivity list = host.open(ReceiverListActivity.class);
        host.click(list.findViewById(R.id.action_save));
        // With no answer yet there is nothing to edit, so the action keeps its label.
        assertEquals("编辑", ((TextView) list.findViewById(R.id.action_save)).getText().toString());
        host.online();
    }

    /** Scrolls the wheel to this row and taps its "next". */
    private void pick(PopupWindow popup, int index) {
        WheelView wheel = popup.getContentView().findViewById(R.id.popup_wheel_view);
        // The row height is read from the first item's layout params, so it must be a fixed size.
        // For example, index 2 with rows 40 high scrolls to y = 80.
        int rowHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getLayoutParams().height;
        wheel.scrollTo(0, index * rowHeight);
        host.click(popup.getContentView().findViewById(R.id.popup_wheel_next));
    }

    private static void type(ReceiverActivity edit, int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    private static View row(ReceiverListActivity list, String text) {
        RecyclerView recycler = list.findViewById(R.id.receiver_list_recycler);
        // Only attached rows are searched, and the first one whose texts include this exact string
        // is returned. Callers poll while it is null.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Host.texts(recycler.getChildAt(i)).contains(text))
                return recycler.getChildAt(i);
        }
        return null;
    }
}
