/*
 * Drives the account tab and the screens it opens end to end under Robolectric against the stub
 * server, with a fresh Host for each test that is stopped after it. Most tests sign in through the
 * real login screen, then open or follow screens and act through clicks, typing, touch events and
 * direct rebinding of list rows. They wait on what a screen shows, on toasts or on the server's
 * own state, and reopening a screen proves that a change reached the server. The helpers row,
 * started, drag and clickListRow find rows by visible text, check and open the next started
 * screen, and simulate a finger. Host.offline, unanswered and online supply the failing-network
 * cases.
 */
package com.ixvenor.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvenor.Host;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.MainActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.entity.AccountItemObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.store.AllStoreActivity;
import com.ixvenor.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.xiaoneng.uiapi.Ntalker;

import static com.ixvenor.account.SignInTest.shown;
import static com.ixvenor.account.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account tab and the screens it opens: settings, profile, password, phone, version, VIP,
 * favourites, messages, customer service and the store evaluation.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A field initialiser, and JUnit makes a new instance for every test, so each test gets its
     * own server and host address.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * FileProvider keeps the first app's directories in a static map, and each test's app has
     * its own (the apk download and the message picture go through it).
     */
    @Before
    public void freshFileProvider() throws Exception {
        // The field is private and static, so it is opened by reflection and read with a null
        // target.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The list row showing the text (the list is scrolled to it first). */
    private View row(RecyclerView list, String text) {
        // Every position is scrolled to in turn because only laid-out children can be searched;
        // the first child whose visible texts include the text is returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.settle();
            for (int j = 0; j < list.getChildCount(); j++) {
                // Matches one whole trimmed text exactly, not a substring of one.
                if (Host.texts(list.getChildAt(j)).contains(text))
                    return list.getChildAt(j);
            }
        }
        // Reached when no position brought up a matching row.
        throw new AssertionError("no row " + text);
    }

    private <T extends Activity> T started(Class<T> screen) {
        Intent next = host.nextIntent();
        // Fails unless the app's next started intent targets exactly that class, then builds the
        // screen from that same intent so its extras arrive.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return host.open(next);
    }

    @Test
    public void accountTabMenuSettingsAndSignOut() {
        host.signIn("13800000001", "123456");
        MainActivity main = (MainActivity) host.launch();
        host.click(main.findViewById(R.id.main_tab_account));
        RecyclerView menu = main.findViewById(R.id.account_recycler);
        // Waits until the message row shows the count 2, meaning the unread count has arrived from
        // the server.
        host.waitFor(() -> Host.texts(row(menu, "消息中心")).contains("2"));
        host.click(row(menu, "消息中心"));
        // The message list is only checked as started; the test carries on from the main screen.
        started(MessageListActivity.class);

        // The settings button sits inside the account tab's action bar.
        host.click(main.findViewById(R.id.account_action_bar).findViewById(R.id.action_setting));
        AccountSetActivity settings = started(AccountSetActivity.class);
        host.click(settings.findViewById(R.id.third_login));
        started(ThirdAccountActivity.class);

        // Scrolling to the last position lays out the sign-out row, which is found by its
        // AccountItemObject tag id of -1 rather than by its text.
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        host.settle();
        View quit = null;
        for (int i = 0; i < menu.getChildCount(); i++)
            if (((AccountItemObject) menu.getChildAt(i).getTag()).getId() == -1)
                quit = menu.getChildAt(i);
        // If no laid-out child had id -1, quit is still null here and the click fails.
        host.click(quit);
        // Confirms the sign-out dialog with its right-hand button.
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        assertFalse(MyApplication.loginStatus);
        // The greeting for the signed-in account must be gone from the main screen.
        assertFalse(shown(main).contains("你好，13800000001"));
    }

    /** Rows are recycled: a menu row shows only its own count, as text or as the coupons' marker. */
    @Test
    public void aReboundMenuRowShowsOnlyItsOwnCount() {
        host.signIn("13800000001", "123456");
        MainActivity main = (MainActivity) host.launch();
        host.click(main.findViewById(R.id.main_tab_account));
        RecyclerView menu = main.findViewById(R.id.account_recycler);
        host.waitFor(() -> Host.texts(row(menu, "消息中心")).contains("2"));
        // 1 我的优惠券 (its count a marker), 4 消息中心 (its count as text)
        RecyclerView.ViewHolder coupons = host.holder(menu, 1), messages = host.holder(menu, 4);
        // Before any rebinding, the coupons row shows its marker.
        assertTrue(coupons.itemView.findViewById(R.id.account_item_alarm).isShown());
        // Binding the coupons holder as position 4 mimics recycling: the marker from the earlier
        // bind must be hidden again.
        menu.getAdapter().onBindViewHolder(coupons, 4);
        assertFalse(coupons.itemView.findViewById(R.id.account_item_alarm).isShown());
        // The reverse case: the messages holder bound as position 1 must hide its count text.
        menu.getAdapter().onBindViewHolder(messages, 1);
        assertFalse(messages.itemView.findViewById(R.id.account_item_state).isShown());
    }

    @Test
    public void editTheProfile() {
        host.signIn("13800000001", "123456");
        AccountSetActivity settings = host.open(AccountSetActivity.class);
        host.click(settings.findViewById(R.id.account_data));
        AccountDataActivity data = started(AccountDataActivity.class);
        // Waits for the profile to arrive from the server.
        host.waitFor(() -> shown(data).contains("张晓雨"));
        // The first tap on action_save switches the screen to editing; the second tap, after the
        // change, saves.
        host.click(data.findViewById(R.id.action_save));
        EditText name = (EditText) row(data.findViewById(R.id.account_data_recycler), "昵称")
                .findViewById(R.id.account_old_data_edit);
        // Editing enables the nickname field.
        assertTrue(name.isEnabled());
        name.setText("张小雨");
        host.click(data.findViewById(R.id.action_save));
        // The screen finishes once the save has gone through.
        host.waitFor(data::isFinishing);

        // A second screen loads the profile anew, proving the change reached the server and not
        // just the view.
        AccountDataActivity again = host.open(AccountDataActivity.class);
        host.waitFor(() -> shown(again).contains("张小雨"));
    }

    /** In a short window (as with the keyboard up) the last rows are below it: the save takes them too. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void editTheProfileInAShortWindow() {
        // The qualifiers give a 320×240 dp window, too short for every profile row to be laid out
        // at once.
        host.signIn("13800000001", "123456");
        AccountDataActivity data = host.open(AccountDataActivity.class);
        host.waitFor(() -> shown(data).contains("张晓雨"));
        // First tap enters editing, as in editTheProfile.
        host.click(data.findViewById(R.id.action_save));
        ((EditText) row(data.findViewById(R.id.account_data_recycler), "昵称")
                .findViewById(R.id.account_old_data_edit)).setText("张小雨");
        host.click(data.findViewById(R.id.action_save));
        host.waitFor(data::isFinishing);

        AccountDataActivity again = host.open(AccountDataActivity.class);
        host.waitFor(() -> shown(again).contains("张小雨"));
    }

    /** 编辑 tapped before the profile has arrived leaves the screen as it is. */
    @Test
    public void editTappedBeforeTheProfileArrives() {
        host.signIn("13800000001", "123456");
        // unanswered is set before the screen opens, so its profile request hangs and the screen
        // never has data.
        host.unanswered();
        AccountDataActivity data = host.open(AccountDataActivity.class);
        // A tap on the edit button with no profile loaded yet.
        host.click(data.findViewById(R.id.action_save));
        // The button keeps its label, showing that editing never started.
        assertEquals("编辑", ((TextView) data.findViewById(R.id.action_save)).getText().toString());
        // online closes the silent socket so the hanging request ends before stop.
        host.online();
    }

    /** Rows are recycled: the area row's picker leaves a row rebound to the e-mail, which takes typing. */
    @Test
    public void aProfileRowReboundFromTheAreaTakesTyping() {
        host.signIn("13800000001", "123456");
        AccountDataActivity data = host.open(AccountDataActivity.class);
        host.waitFor(() -> shown(data).contains("张晓雨"));
        host.click(data.findViewById(R.id.action_save));
        RecyclerView list = data.findViewById(R.id.account_data_recycler);
        // 手机号, 昵称, 性别, 生日, 所在地区, 邮箱
        RecyclerView.ViewHolder area = host.holder(list, 4);
        // Rebinding that holder as position 5, the e-mail row, must undo the picker setup.
        list.getAdapter().onBindViewHolder(area, 5);
        EditText mail = area.itemView.findViewById(R.id.account_old_data_edit);
        // The rebound field takes keyboard focus again and has no click listener left over from
        // the picker.
        assertTrue(mail.isFocusableInTouchMode());
        assertFalse(mail.hasOnClickListeners());
    }

    /** A gender kept as its code shows as 男, and saving the profile keeps the code. */
    @Test
    public void savingTheProfileKeepsTheGendersCode() {
        host.signIn("13800000001", "123456");
        // The token of the signed-in member, for calls made straight to the server.
        String token = MyApplication.getStoredUser().getToken();
        // Writes the gender's code to the server directly, bypassing the app's screens.
        Host.call("/member/profile/save", "[{\"attribute\":\"memberAttribute_4\",\"value\":\"male\"}]", token);
        AccountDataActivity data = host.open(AccountDataActivity.class);
        // The screen translates the stored code into its label.
        host.waitFor(() -> shown(data).contains("男"));
        // Edit then save, with nothing changed in between.
        host.click(data.findViewById(R.id.action_save));
        host.click(data.findViewById(R.id.action_save));
        host.waitFor(data::isFinishing);
        String gender = null;
        // Reads the profile back from the server and takes the value of the attribute keyed
        // gender.
        for (com.google.gson.JsonElement e : Host.call("/member/profile", null, token).getAsJsonObject("result").getAsJsonArray("memberAttributes"))
            if (e.getAsJsonObject().get("key").getAsString().equals("gender"))
                gender = e.getAsJsonObject().get("value").getAsString();
        // The save must have sent the code back, not the label the screen showed.
        assertEquals("male", gender);
    }

    @Test
    public void changeThePasswordThenSignInWithIt() {
        host.signIn("13800000001", "123456");
        AccountSetActivity settings = host.open(AccountSetActivity.class);
        host.click(settings.findViewById(R.id.account_change_password));
        ModifyPasswordActivity modify = started(ModifyPasswordActivity.class);
        type(modify, R.id.modify_pw_old, "123456");
        type(modify, R.id.modify_pw_new, "abc789");
        // The confirmation differs from the new password by one character.
        type(modify, R.id.modify_pw_check, "abc788");
        host.click(modify.findViewById(R.id.action_save));
        // The mismatch is reported as a toast right after the click's settle, with no waiting on
        // the server.
        assertEquals("两次输入的新密码不一致", Host.toast());
        type(modify, R.id.modify_pw_check, "abc789");
        host.click(modify.findViewById(R.id.action_save));
        // A successful change signs the user out.
        host.waitFor(() -> !MyApplication.loginStatus);
        // The app then starts the login screen.
        LoginActivity login = started(LoginActivity.class);
        // The login screen arrives prefilled with the new password.
        assertEquals("abc789", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        host.click(login.findViewById(R.id.login_confirm));
        host.waitFor(() -> MyApplication.loginStatus);
    }

    @Test
    public void changeThePhoneThenSignInWithIt() {
        host.signIn("13800000001", "123456");
        AccountSetActivity settings = host.open(AccountSetActivity.class);
        host.click(settings.findViewById(R.id.account_change_phone));
        ModifyPhoneActivity modify = started(ModifyPhoneActivity.class);
        // A number one digit short is refused before any code is sent.
        type(modify, R.id.modify_ph_phone, "1390000000");
        host.click(modify.findViewById(R.id.modify_ph_send));
        assertEquals("请输入正确的手机号码", Host.toast());
        type(modify, R.id.modify_ph_phone, "13900000003");
        host.click(modify.findViewById(R.id.modify_ph_send));
        // The stub server records the SMS code it would have sent; the test reads it from there.
        host.waitFor(() -> host.server.smsCode("13900000003") != null);
        type(modify, R.id.modify_ph_code, host.server.smsCode("13900000003"));
        host.click(modify.findViewById(R.id.action_save));
        host.waitFor(() -> !MyApplication.loginStatus);
        LoginActivity login = started(LoginActivity.class);
        // The login screen arrives prefilled with the new phone number.
        assertEquals("13900000003", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
        type(login, R.id.login_password, "123456");
        host.click(login.findViewById(R.id.login_confirm));
        host.waitFor(() -> MyApplication.loginStatus);
        // Signing in with the new number yields the same user id as before, so the existing
        // account was changed rather than a new one created.
        assertEquals("1", MyApplication.getStoredUser().getUserId());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        host.signIn("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSetActivity.class);
        // The extra tells the settings screen that a newer version exists, which shows its marker.
        intent.putExtra("hasNewVersion", true);
        AccountSetActivity settings = host.open(intent);
        assertTrue(settings.findViewById(R.id.version_status).isShown());
        host.click(settings.findViewById(R.id.version));
        VersionActivity version = started(VersionActivity.class);
        assertEquals("1.0", ((TextView) version.findViewById(R.id.version_code)).getText().toString());
        // The update button shows once the server's version answer arrives.
        host.waitFor(() -> version.findViewById(R.id.version_update).isShown());
        host.click(version.findViewById(R.id.version_update));
        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] install = new Intent[1];
        // The download has to finish before the install intent is started.
        host.waitFor(() -> (install[0] = host.nextIntent()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The MIME type Android uses for an installable package.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void vipRankAndSpending() {
        host.signIn("13800000001", "123456");
        MainActivity main = (MainActivity) host.launch();
        host.click(main.findViewById(R.id.main_tab_account));
        host.click(row(main.findViewById(R.id.account_recycler), "会员中心"));
        VIPActivity vip = started(VIPActivity.class);
        host.waitFor(() -> vip.findViewById(R.id.vip_layout).isShown());
        // 500 in the store and the paid orders online reach silver (from 1000); gold is at 5000
        List<String> shown = shown(vip);
        assertTrue(shown.contains("会员等级：银卡会员"));
        assertTrue(shown.contains("¥500.00"));
        // Remaining spending is the gold threshold minus the total shown after 累计消费, with the ¥
        // stripped and two decimals; for example, a total of ¥1200.00 would give ¥3800.00.
        assertEquals("¥" + String.format("%.2f", 5000 - Float.parseFloat(
                shown.get(shown.indexOf("累计消费") + 1).substring(1))), shown.get(shown.indexOf("距离升级还需消费") + 1));
    }

    @Test
    public void favouritesAreListedAndDeleted() {
        host.signIn("13800000003", "123456");
        // A different account, one with favourites.
        FavoriteActivity favorite = host.open(FavoriteActivity.class);
        RecyclerView list = favorite.findViewById(R.id.favorite_recycler);
        host.waitFor(() -> shown(favorite).contains("碎花连衣裙"));
        assertTrue(shown(favorite).contains("男士牛津纺衬衫"));
        host.click(favorite.findViewById(R.id.action_search));
        // The delete button inside the row for that product.
        host.click(row(list, "碎花连衣裙").findViewById(R.id.product_clear));
        host.waitFor(() -> !shown(favorite).contains("碎花连衣裙"));

        // Reopening lists from the server, proving the delete reached it.
        FavoriteActivity again = host.open(FavoriteActivity.class);
        host.waitFor(() -> shown(again).contains("男士牛津纺衬衫"));
        assertFalse(shown(again).contains("碎花连衣裙"));
    }

    @Test
    public void aFavouriteAddedFromTheEmptyListShowsOnReturn() {
        // An account with no favourites, so the empty layout shows.
        host.signIn("13800000002", "123456");
        FavoriteActivity favorite = host.open(FavoriteActivity.class);
        host.waitFor(() -> favorite.findViewById(R.id.favorite_nothing_layout).isShown());
        host.click(favorite.findViewById(R.id.favorite_add));
        ProductListActivity goods = started(ProductListActivity.class);
        RecyclerView list = goods.findViewById(R.id.p_list_recycler);
        host.waitFor(() -> shown(goods).contains("碎花连衣裙"));
        host.click(row(list, "碎花连衣裙"));
        ProductActivity product = started(ProductActivity.class);
        // The favourite button exists only once the product has loaded, hence the null check.
        host.waitFor(() -> product.findViewById(R.id.pdt_favorite) != null && product.findViewById(R.id.pdt_favorite).isShown());
        host.click(product.findViewById(R.id.pdt_favorite));
        host.waitFor(() -> "收藏成功".equals(Host.toast()));
        // Finishing both screens and handing the goods list's result to the favourites screen
        // mimics going back to it, which then reloads.
        product.finish();
        goods.finish();
        host.returnResult(goods, favorite);
        host.waitFor(() -> shown(favorite).contains("碎花连衣裙"));
    }

    @Test
    public void readAMessageAndShareItAsAnImage() {
        host.signIn("13800000001", "123456");
        MessageListActivity messages = host.open(MessageListActivity.class);
        RecyclerView list = messages.findViewById(R.id.msg_list_recycler);
        host.waitFor(() -> shown(messages).contains("春季新品上市"));
        host.click(row(list, "春季新品上市"));
        MessageItemActivity item = started(MessageItemActivity.class);
        host.waitFor(() -> shown(item).contains("春季新品已上架，快来看看吧。"));
        host.click(item.findViewById(R.id.msg_item_share));
        // The share menu is a PopupWindow, fetched as the latest one the app showed.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        host.click(share.getContentView().findViewById(R.id.share_alert_wx));
        // The share goes through a chooser, whose EXTRA_INTENT holds the actual send.
        Intent chooser = host.nextIntent();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The picture is shared through the app's FileProvider, which is why the cache is cleared
        // before each test.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.ixvenor.ckc.fileprovider/"));

        // Back on the main screen, the unread count has dropped to 1 after one message was read.
        MainActivity main = (MainActivity) host.launch();
        host.click(main.findViewById(R.id.main_tab_account));
        host.waitFor(() -> Host.texts(row(main.findViewById(R.id.account_recycler), "消息中心")).contains("1"));
    }

    @Test
    public void deleteAMessage() {
        host.signIn("13800000001", "123456");
        MessageListActivity messages = host.open(MessageListActivity.class);
        RecyclerView list = messages.findViewById(R.id.msg_list_recycler);
        host.waitFor(() -> shown(messages).contains("会员积分说明"));
        // The delete button inside that message's row.
        host.click(row(list, "会员积分说明").findViewById(R.id.ac_msg_delete));
        host.waitFor(() -> !shown(messages).contains("会员积分说明"));

        // Reopening lists from the server, proving the delete reached it.
        MessageListActivity again = host.open(MessageListActivity.class);
        host.waitFor(() -> shown(again).contains("春季新品上市"));
        assertFalse(shown(again).contains("会员积分说明"));
    }

    /** The first load fails; a pull once the network is back lists the messages. */
    @Test
    public void messagesPulledAfterAFailedFirstLoad() throws Exception {
        host.signIn("13800000001", "123456");
        // Offline before opening, so the first load fails.
        host.offline();
        MessageListActivity messages = host.open(MessageListActivity.class);
        // The first request has already failed against the closed port, so the network can come
        // back now.
        host.online();
        SwipeRefreshLayout swipe = messages.findViewById(R.id.msg_list_swipe);
        // The refresh listener is private and runs only on a real pull gesture, so reflection
        // fetches it and the test calls it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, as a pull would leave it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.waitFor(() -> shown(messages).contains("春季新品上市"));
    }

    /**
     * Back on the list with no network, the old rows go with the reload; once the network is
     * back, a scroll to the end loads them again, even after a scroll whose load failed.
     */
    @Test
    public void messagesComeBackByScrollingAfterFailedLoads() {
        host.signIn("13800000001", "123456");
        MessageListActivity messages = host.open(MessageListActivity.class);
        RecyclerView list = messages.findViewById(R.id.msg_list_recycler);
        host.waitFor(() -> shown(messages).contains("春季新品上市"));
        host.offline();
        int toasts = ShadowToast.shownToastCount();
        // back resumes the list, which reloads; with the network down that reload fails with a
        // toast.
        host.back(messages);
        host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The old rows are gone along with the failed reload.
        assertFalse(Host.texts(list).contains("春季新品上市"));
        // A drag while still offline fails with a second toast.
        drag(list);
        host.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        host.online();
        // The same drag with the network back loads the rows again.
        drag(list);
        host.waitFor(() -> Host.texts(list).contains("春季新品上市"));
    }

    /** A finger drags the list up and lets go. */
    private void drag(View list) {
        // All three events share one down time; y moves from 300 to 200 to 100, an upward drag of
        // 200 px over 200 ms, which moves the content toward the end.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        host.settle();
    }

    @Test
    public void contactServiceByChatPolicyAndPhone() {
        // Granted in advance so the chat, camera and call paths don't stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        ContactServiceActivity service = host.open(ContactServiceActivity.class);
        host.click(service.findViewById(R.id.contact_service_online));
        // Opening the chat sets the chat library's base instance title to the customer_service
        // string.
        assertEquals(service.getString(R.string.customer_service), Ntalker.getBaseInstance().title);
        host.click(service.findViewById(R.id.contact_service_return));
        ArticleActivity policy = started(ArticleActivity.class);
        WebView web = policy.findViewById(R.id.article_web);
        // The policy text comes from the server and is loaded with loadDataWithBaseURL, which the
        // shadow records.
        host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("签收后7天内"));
        host.click(service.findViewById(R.id.contact_service_phone));
        // Confirms the call dialog with its right-hand button.
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        Intent call = host.nextIntent();
        // The dial intent carries the service number as a tel: URI.
        assertEquals("tel:400-5550-123", call.getData().toString());
    }

    @Test
    public void evaluateAStoreWithACause() {
        host.signIn("13800000001", "123456");
        EvaluateActivity evaluate = host.open(EvaluateActivity.class);
        // Lets the store list arrive before the store picker is tapped.
        host.settle();
        host.click(evaluate.findViewById(R.id.evaluate_store));
        AllStoreActivity stores = started(AllStoreActivity.class);
        ListView storeList = stores.findViewById(R.id.all_store_list);
        clickListRow(storeList, "湖滨店");
        // The picked store goes back to the evaluation screen as a result.
        host.returnResult(stores, evaluate);
        assertTrue(shown(evaluate).contains("湖滨店"));
        host.click(evaluate.findViewById(R.id.evaluate_submit));
        // Submitting without a cause is refused with a toast.
        assertEquals("请选择原因", Host.toast());

        host.click(evaluate.findViewById(R.id.evaluate_why));
        EvaluateCauseActivity causes = started(EvaluateCauseActivity.class);
        clickListRow(causes.findViewById(R.id.cause_list), "服务热情");
        host.returnResult(causes, evaluate);
        host.click(evaluate.findViewById(R.id.evaluate_submit));
        // The thank-you view shows once the server has accepted the evaluation.
        host.waitFor(() -> evaluate.findViewById(R.id.evaluate_ok).isShown());
    }

    /** Before the stores have arrived, the store and cause pickers open nothing. */
    @Test
    public void evaluatePickersBeforeTheStoresArrive() {
        host.signIn("13800000001", "123456");
        // Requests hang, so the store list never arrives.
        host.unanswered();
        EvaluateActivity evaluate = host.open(EvaluateActivity.class);
        host.click(evaluate.findViewById(R.id.evaluate_store));
        host.click(evaluate.findViewById(R.id.evaluate_why));
        // Neither tap started a screen.
        assertNull(host.nextIntent());
        // online closes the silent socket so the hanging request ends before stop.
        host.online();
    }

    private void clickListRow(ListView list, String text) {
        // Only children already laid out are searched; the list is never scrolled.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (Host.texts(child).contains(text)) {
                // The adapter position is the first visible position plus the child's index; 0 is
                // passed as the id.
                list.performItemClick(child, list.getFirstVisiblePosition() + i, 0);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Host.texts(list));
    }
}
