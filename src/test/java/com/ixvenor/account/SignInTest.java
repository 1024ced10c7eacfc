/*
 * Drives the account flows end to end under Robolectric: password and SMS quick sign-in, the
 * member profile form, registration, password reset, WeChat and QQ binding, a foreign member type
 * and a session ended from elsewhere. Each test works through one Host: it opens or launches
 * screens, types into fields by view id, taps views, and reads toasts and the server object's SMS
 * codes. Screens that finish hand their result back through host.returnResult, and the caller's
 * reaction is then checked. The static helpers type, shown, emailField and fields turn view
 * lookups into one call, and sendCode runs the shared phone-and-code step.
 */
package com.ixvenor.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.ixvenor.Host;
import com.ixvenor.bbs.BBSCommunityActivity;
import com.ixvenor.bbs.entity.UserInfoObject;
import com.ixvenor.ckc.MainActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.user.LoginActivity;
import com.ixvenor.user.LoginQuickActivity;
import com.ixvenor.user.RegisterActivity;
import com.ixvenor.user.RetrieveActivity;
import com.ixvenor.user.ThirdBindOrRegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, quick sign-in and the profile form, register, password reset, third-party sign-in and
 * a revoked session, through the screens that start them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Host, and
     * stop() ends it after that test.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Replaces the field's whole text. The cast throws if the id names a view that is not an
     * EditText, and the call fails if the id is not in the activity's layout.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Collects the texts of every view under the window. Callers use List.contains, which compares
     * with equals, so a check passes only when one view's whole text matches exactly.
     */
    static List<String> shown(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /** Sends an SMS code to the mobile through the screen's send button and returns it. */
    private String sendCode(Activity a, int phone, int send, String mobile) {
        // The phone field is filled before the tap, so the send button acts on this mobile.
        type(a, phone, mobile);
        host.pause(); // the send buttons take one tap a second
        host.click(a.findViewById(send));
        // The test goes on only once the server has recorded a code for this mobile. That makes
        // the toast check below see the outcome of the send.
        host.waitFor(() -> host.server.smsCode(mobile) != null);
        assertEquals("验证码已发送", Host.toast());
        return host.server.smsCode(mobile);
    }

    @Test
    public void passwordSignInGoesBackToTheAccountTab() {
        MainActivity main = (MainActivity) host.launch();
        host.click(main.findViewById(R.id.main_tab_account));
        LoginActivity login = host.waitForScreen(LoginActivity.class);
        type(login, R.id.login_name, "13800000001");
        host.click(login.findViewById(R.id.login_confirm));
        // Confirm with a name but no password is refused with a toast and the screen stays open,
        // so the same LoginActivity takes the second try.
        assertEquals("请输入密码", Host.toast());
        type(login, R.id.login_password, "123456");
        host.click(login.findViewById(R.id.login_confirm));
        // A successful sign-in finishes the login screen. Its result is then handed to main, which
        // must greet the member by mobile.
        host.waitFor(login::isFinishing);
        host.returnResult(login, main);
        assertTrue(shown(main).contains("你好，13800000001"));
    }

    @Test
    public void quickSignInWithAnSmsCodeMakesANewMember() {
        MainActivity main = (MainActivity) host.launch();
        host.click(main.findViewById(R.id.main_tab_account));
        LoginActivity login = host.waitForScreen(LoginActivity.class);
        host.click(login.findViewById(R.id.login_quick));
        LoginQuickActivity quick = host.waitForScreen(LoginQuickActivity.class);
        type(quick, R.id.login_quick_phone, "1390000");
        host.click(quick.findViewById(R.id.login_quick_send));
        // A seven-digit number is refused with a toast. The full eleven-digit mobile that sendCode
        // types next is accepted.
        assertEquals("请输入正确的手机号码", Host.toast());
        String code = sendCode(quick, R.id.login_quick_phone, R.id.login_quick_send, "13900000001");
        type(quick, R.id.login_quick_code, code);
        ((CheckBox) quick.findViewById(R.id.login_quick_agreement_check)).setChecked(true);
        host.click(quick.findViewById(R.id.login_quick_confirm));
        host.waitFor(quick::isFinishing);
        // Returning the quick screen's result to the login screen finishes that screen as well, so
        // the chain unwinds to main.
        host.returnResult(quick, login);
        assertTrue(login.isFinishing());
        host.returnResult(login, main);
        assertTrue(shown(main).contains("你好，13900000001"));
    }

    /** The form lists every attribute row at once, as on a phone's screen. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void memberInfoButtonOpensTheProfileFormThatSaves() {
        // The member is signed in before launch, so main opens with the welcome popup that the
        // next lines wait for.
        host.signIn("13800000002", "123456");
        MainActivity main = (MainActivity) host.launch();
        // the welcome popup's third button: 完善会员信息
        host.waitFor(() -> popup() != null && popup().isShowing());
        ListView buttons = popup().getContentView().findViewById(R.id.popup_marketing_btn_list);
        // An item click needs a row view, so the adapter builds the row for position 2 itself. The
        // position and id are both 2, the third entry of the list.
        buttons.performItemClick(buttons.getAdapter().getView(2, null, buttons), 2, 2);
        LoginQuickActivity form = host.waitForScreen(LoginQuickActivity.class);
        // Waiting for the loaded name means the form's rows are bound before the email row is
        // looked up.
        host.waitFor(() -> shown(form).contains("李明"));
        EditText mail = emailField(form);
        mail.setText("liming@");
        View save = form.findViewById(R.id.action_save);
        assertTrue(save.isShown());
        host.click(save);
        // An address with nothing after @ is refused on save with a toast, and the form stays open
        // for the valid address.
        assertEquals("邮箱格式不正确", Host.toast());
        mail.setText("liming@example.com");
        host.click(save);
        host.waitFor(form::isFinishing);

        // again, from one's own community profile
        host.click(main.findViewById(R.id.main_tab_community));
        host.click(host.waitForScreen(com.ixvenor.bbs.MainActivity.class).findViewById(R.id.action_search));
        host.click(host.waitForScreen(BBSCommunityActivity.class).findViewById(R.id.edit_info));
        LoginQuickActivity again = host.waitForScreen(LoginQuickActivity.class);
        // The form opened a second way must show the saved address, which shows that the first
        // save stored it.
        host.waitFor(() -> shown(again).contains("liming@example.com"));
    }

    /** On this smaller screen the form's last rows are below it: the save takes them too. */
    @Test
    public void theProfileFormSavesWithRowsBelowTheScreen() {
        host.signIn("13800000002", "123456");
        LoginQuickActivity form = host.open(LoginQuickActivity.class);
        host.waitFor(() -> shown(form).contains("李明"));
        // Save is tapped without any scrolling. Rows that were never laid out on this
        // default-sized screen must still go into the save, and the form finishing shows that the
        // save went through.
        host.click(form.findViewById(R.id.action_save));
        host.waitFor(form::isFinishing);
    }

    /** Rows are recycled: a row rebound from the mobile or the birthday shows a plain field. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aProfileFormRowReboundShowsOnlyItsOwnField() {
        host.signIn("13800000002", "123456");
        LoginQuickActivity form = host.open(LoginQuickActivity.class);
        host.waitFor(() -> shown(form).contains("李明"));
        android.support.v7.widget.RecyclerView list = form.findViewById(R.id.login_quick_recycler);
        // 头像, 手机号, 昵称, 性别, 生日 (none yet: picked from a date dialog), 所在地区, 邮箱, the switch
        android.support.v7.widget.RecyclerView.ViewHolder mobile = host.holder(list, 1), birth = host.holder(list, 4);
        assertTrue(mobile.itemView.findViewById(R.id.account_data_phone).isShown());
        // The mobile row's holder is rebound to position 2. It must then hide the phone view it
        // showed for position 1.
        list.getAdapter().onBindViewHolder(mobile, 2);
        assertFalse(mobile.itemView.findViewById(R.id.account_data_phone).isShown());
        // The birthday holder is rebound to position 6, the email row. Its edit field must be
        // typeable and must have no click listener left from the date row.
        list.getAdapter().onBindViewHolder(birth, 6);
        EditText mail = birth.itemView.findViewById(R.id.account_data_edit);
        assertTrue(mail.isFocusableInTouchMode());
        assertFalse(mail.hasOnClickListeners());
    }

    private static PopupWindow popup() {
        // Robolectric's application shadow keeps the most recently shown popup and gives null
        // until one has been shown. Callers therefore check for null before isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The profile row whose name reads 邮箱. */
    private static EditText emailField(Activity form) {
        android.support.v7.widget.RecyclerView list = form.findViewById(R.id.login_quick_recycler);
        // Only rows currently attached to the RecyclerView are searched, so the email row must be
        // on screen. When it is not, the AssertionError lists every text the screen shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.texts(row).contains("邮箱"))
                return row.findViewById(R.id.account_data_edit);
        }
        throw new AssertionError("no 邮箱 row in " + shown(form));
    }

    @Test
    public void anotherMembersProfileIsShownReadOnly() {
        host.signIn("13800000001", "123456");
        // A member other than the signed-in one is built from JSON with only an id and a name. It
        // is passed under Constant.OBJECT, so the community screen opens on that member.
        UserInfoObject poster = new Gson().fromJson("{\"memberId\":\"2\",\"userName\":\"李明\"}", UserInfoObject.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSCommunityActivity.class);
        intent.putExtra(Constant.OBJECT, poster);
        BBSCommunityActivity community = host.open(intent);
        host.click(community.findViewById(R.id.look_info));
        LoginQuickActivity look = host.waitForScreen(LoginQuickActivity.class);
        host.waitFor(() -> shown(look).contains("李明"));
        // Another member's profile hides the save action and disables the email field, so it
        // cannot be edited.
        assertFalse(look.findViewById(R.id.action_save).isShown());
        assertFalse(emailField(look).isEnabled());
    }

    @Test
    public void registerWithPhoneCodePasswordAndTheRequiredAttributes() {
        LoginActivity login = host.open(LoginActivity.class);
        host.click(login.findViewById(R.id.login_create_user));
        RegisterActivity register = host.waitForScreen(RegisterActivity.class);
        // The attribute rows arrive after the screen opens. Waiting for a known row label means
        // fields() below finds them.
        host.waitFor(() -> shown(register).contains("性别"));
        String code = sendCode(register, R.id.register_phone, R.id.register_send, "13900000002");
        type(register, R.id.register_code, code);
        type(register, R.id.register_new, "abc123");
        type(register, R.id.register_check, "abc124");
        ((CheckBox) register.findViewById(R.id.register_agreement_check)).setChecked(true);
        host.click(register.findViewById(R.id.register_confirm));
        // A confirmation that differs in its last character is refused with a toast before
        // anything else is checked.
        assertEquals("两次输入的密码不一致", Host.toast());
        type(register, R.id.register_check, "abc123");
        List<View> fields = fields(register.findViewById(R.id.register_layout));
        ((EditText) fields.get(0)).setText("新会员");
        // The second row's field opens a wheel popup. Tapping next takes the wheel's current
        // entry, which fills the field with 男.
        host.click(fields.get(1));
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        host.click(wheel.getContentView().findViewById(R.id.popup_wheel_next));
        assertEquals("男", ((EditText) fields.get(1)).getText().toString());
        host.click(register.findViewById(R.id.register_confirm));
        host.waitFor(register::isFinishing);
        assertEquals("注册成功", Host.toast());
        host.returnResult(register, login);
        assertTrue(login.isFinishing());

        // Signing in afresh with the new password proves the account exists under this mobile.
        host.signIn("13900000002", "abc123");
        assertEquals("13900000002", MyApplication.getStoredUser().getMobile());
    }

    /** The form's fields failed to load: confirm sends what there is and shows the server's answer. */
    @Test
    public void registerAfterTheFormFieldsFailedToLoad() {
        // The network is off only while the screen opens, so the attribute rows fail to load. It
        // is back on for the code and register requests.
        host.offline();
        RegisterActivity register = host.open(RegisterActivity.class);
        host.online();
        String code = sendCode(register, R.id.register_phone, R.id.register_send, "13900000005");
        type(register, R.id.register_code, code);
        type(register, R.id.register_new, "abc123");
        type(register, R.id.register_check, "abc123");
        ((CheckBox) register.findViewById(R.id.register_agreement_check)).setChecked(true);
        host.click(register.findViewById(R.id.register_confirm));
        // The refusal comes back from the server after the request, so the test polls for the
        // toast instead of checking it at once.
        host.waitFor(() -> "请填写昵称".equals(Host.toast()));
        assertFalse(register.isFinishing());
    }

    /** The edit fields of the register form's rows, in order. */
    private static List<View> fields(View layout) {
        List<View> out = new java.util.ArrayList<>();
        android.view.ViewGroup group = (android.view.ViewGroup) layout;
        for (int i = 0; i < group.getChildCount(); i++)
            out.add(group.getChildAt(i).findViewById(R.id.layout_register_edit));
        return out;
    }

    @Test
    public void resetAForgottenPasswordThenSignInWithIt() {
        LoginActivity login = host.open(LoginActivity.class);
        host.click(login.findViewById(R.id.login_lose_password));
        RetrieveActivity retrieve = host.waitForScreen(RetrieveActivity.class);
        String code = sendCode(retrieve, R.id.retrieve_phone, R.id.retrieve_send, "13800000003");
        type(retrieve, R.id.retrieve_code, code);
        type(retrieve, R.id.retrieve_new, "654321");
        type(retrieve, R.id.retrieve_check, "654320");
        host.click(retrieve.findViewById(R.id.retrieve_confirm));
        // The same mismatch check as in registration: 654320 against 654321 is refused, and the
        // reset screen stays.
        assertEquals("两次输入的密码不一致", Host.toast());
        type(retrieve, R.id.retrieve_check, "654321");
        host.click(retrieve.findViewById(R.id.retrieve_confirm));
        host.waitFor(retrieve::isFinishing);
        host.returnResult(retrieve, login);
        // After a reset the login screen holds the new password, so only the name has to be typed
        // before confirm.
        assertEquals("654321", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        type(login, R.id.login_name, "13800000003");
        host.click(login.findViewById(R.id.login_confirm));
        host.waitFor(() -> MyApplication.loginStatus);
        // A successful sign-in sets loginStatus, and the next activity started is the main screen.
        assertEquals(MainActivity.class.getName(), host.nextIntent().getComponent().getClassName());
    }

    /** WeChat and QQ sign in as this device's user on each: the first time through binding a phone. */
    @Test
    public void thirdPartySignInBindsAPhoneThenSignsStraightInAndCanBeUnbound() {
        LoginActivity login = host.open(LoginActivity.class);
        host.click(login.findViewById(R.id.login_weixin));
        ThirdBindOrRegisterActivity bind = host.waitForScreen(ThirdBindOrRegisterActivity.class);
        type(bind, R.id.third_bind_or_register_phone, "13800000001");
        host.click(bind.findViewById(R.id.third_bind_or_register_submit));
        // Submit without a code is refused with a toast before any code is sent.
        assertEquals("请输入验证码", Host.toast());
        String code = sendCode(bind, R.id.third_bind_or_register_phone, R.id.third_bind_or_register_send, "13800000001");
        type(bind, R.id.third_bind_or_register_code, code);
        host.click(bind.findViewById(R.id.third_bind_or_register_submit));
        host.waitFor(bind::isFinishing);
        host.returnResult(bind, login);
        // The phone bound here belongs to an existing member, so the stored user becomes member 1.
        assertEquals("1", MyApplication.getStoredUser().getUserId());
        MainActivity main = (MainActivity) host.waitForScreen(MainActivity.class);

        // 第三方账号: QQ binds; WeChat unbinds, then binds again
        ThirdAccountActivity third = host.open(ThirdAccountActivity.class);
        android.widget.TextView wx = third.findViewById(R.id.third_account_wx_state), qq = third.findViewById(R.id.third_account_qq_state);
        host.waitFor(() -> "已绑定".equals(wx.getText().toString()));
        assertEquals("未绑定", qq.getText().toString());
        host.click(third.findViewById(R.id.third_account_qq));
        host.waitFor(() -> "已绑定".equals(qq.getText().toString()));
        host.click(third.findViewById(R.id.third_account_wx));
        // Unbinding asks for confirmation. The dialog's right button confirms it, and the state
        // then turns to 未绑定.
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        host.waitFor(() -> "未绑定".equals(wx.getText().toString()));
        host.click(third.findViewById(R.id.third_account_wx));
        host.waitFor(() -> "已绑定".equals(wx.getText().toString()));

        // signed out from the account tab, QQ signs the same member straight in
        host.click(main.findViewById(R.id.main_tab_account));
        android.support.v7.widget.RecyclerView menu = main.findViewById(R.id.account_recycler);
        // The sign-out row is the menu's last item. Scrolling there and letting layout settle
        // attaches that row, so the loop below can find it among the children.
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        host.settle();
        for (int i = 0; i < menu.getChildCount(); i++)
            if (Host.texts(menu.getChildAt(i)).contains("退出登录")) host.click(menu.getChildAt(i));
        // Sign-out also asks for confirmation. Once it is confirmed, loginStatus is false at once.
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        assertFalse(MyApplication.loginStatus);
        login = host.open(LoginActivity.class);
        host.click(login.findViewById(R.id.login_qq));
        host.waitForScreen(MainActivity.class);
        // QQ is now bound to member 1, so tapping it skips the bind screen and signs that member
        // straight in.
        assertEquals("1", MyApplication.getStoredUser().getUserId());
    }

    @Test
    public void aRevokedSessionSendsTheUserToSignInThenToTheMainScreen() throws Exception {
        host.signIn("13800000001", "123456");
        // A second sign-in for the same member over HTTP ends the app's session, so the next
        // launch lands on the login screen.
        signInElsewhere("13800000001", "123456");
        host.launch();
        LoginActivity login = host.waitForScreen(LoginActivity.class);
        assertEquals("登录已失效，请重新登录", Host.toast());
        assertFalse(MyApplication.loginStatus);
        // Only the password is typed, so this sign-in relies on the login screen already holding
        // the member's name.
        type(login, R.id.login_password, "123456");
        host.click(login.findViewById(R.id.login_confirm));
        host.waitFor(() -> MyApplication.loginStatus);
        Intent next = host.nextIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Main is started with FLAG_ACTIVITY_CLEAR_TOP. The bit test passes whatever other flags
        // are set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The same member signs in on another device, which ends the app's session. */
    private void signInElsewhere(String mobile, String password) throws Exception {
        // Posts the same JSON body the app sends: the username and the password hashed with
        // HttpUtils.stringToMD5.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + "/member/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + mobile + "\",\"password\":\""
                    + com.ixvenor.http.HttpUtils.stringToMD5(password) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Anything but 200 fails the test. The response body is then closed unread.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Only "normal" members sign in here; a quick sign-in after a refused one goes on as the new member. */
    @Test
    public void aMemberOfAnotherTypeIsRefusedAndAQuickSignInAfterwardsHolds() {
        LoginActivity login = host.open(LoginActivity.class);
        type(login, R.id.login_name, "13800000004");
        type(login, R.id.login_password, "123456");
        host.click(login.findViewById(R.id.login_confirm));
        // The refusal arrives after the request, so the test polls for the toast.
        host.waitFor(() -> "该账号类型不支持在此登录".equals(Host.toast()));
        assertFalse(MyApplication.loginStatus);

        host.click(login.findViewById(R.id.login_quick));
        LoginQuickActivity quick = host.waitForScreen(LoginQuickActivity.class);
        String code = sendCode(quick, R.id.login_quick_phone, R.id.login_quick_send, "13800000002");
        type(quick, R.id.login_quick_code, code);
        ((CheckBox) quick.findViewById(R.id.login_quick_agreement_check)).setChecked(true);
        host.click(quick.findViewById(R.id.login_quick_confirm));
        host.waitFor(quick::isFinishing);
        host.returnResult(quick, login);
        assertTrue(MyApplication.loginStatus);
        // Quick sign-in with the second member's mobile leaves member 2 as the stored user, even
        // after the refused sign-in.
        assertEquals("2", MyApplication.getStoredUser().getUserId());
        assertEquals(MainActivity.class.getName(), host.nextIntent().getComponent().getClassName());
    }
}
