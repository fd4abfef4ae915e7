/*
 * Drives the account screens under Robolectric against the test server SERVER, checking what each
 * screen shows and what the server and SPUtils hold afterwards. Helpers not defined here, such as
 * post, click, text, waitFor, waitForToast, newPhone and loggedInUser, are inherited from AppTest.
 * Each test registers on EventBus first, collects the login-state events posted meanwhile into
 * events, and close unregisters and takes down every activity started through open. register and
 * loginCode talk to the server directly, so accounts can be prepared or checked without going
 * through the screens.
 */
package com.zensalor.lianzhengdai;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.entity.event.LoginStatusChangeEvent;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.ui.activity.AuthActivity;
import com.zensalor.lianzhengdai.ui.activity.LoginActivity;
import com.zensalor.lianzhengdai.ui.activity.RegisterActivity;
import com.zensalor.lianzhengdai.ui.activity.ResetPasswordActivity;
import com.zensalor.lianzhengdai.ui.activity.WebViewActivity;
import com.zensalor.lianzhengdai.utils.Md5Encode;
import com.zensalor.lianzhengdai.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: register, log in, forgotten and changed password, logged in elsewhere, log out. */
public class AccountsTest extends AppTest {

    /**
     * Synchronized because the app may post its events from a thread other than the test's; each
     * test asserts the whole list, so a stray extra event fails it.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every activity built through open is kept here for close; an activity built directly must be
     * destroyed by its own test, as in changePasswordLeftUntouchedCloses.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void listen() {
        // Registering per test and unregistering in close keeps one test's events out of the next.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : opened) {
            // pause, stop and destroy run in lifecycle order so each activity is shut down as a
            // real one would be.
            c.pause().stop().destroy();
        }
    }

    @Subscribe
    public void on(LoginStatusChangeEvent e) {
        events.add(e.getMessage());
    }

    @Subscribe
    public void on(OtherLoginEvent e) {
        events.add("other: " + e.getMessage());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup carries the activity through create, start, resume and visible, so the returned
        // activity can be typed into and clicked.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the activity the given one started, checking its class. */
    private <T extends Activity> T openStarted(Activity from, Class<T> cls) throws Exception {
        // Comparing the started component's class name fails the test if a different screen was
        // opened.
        Intent intent = waitForStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** A person taps the field (it takes the focus; Robolectric's getCurrentFocus needs telling) and types. */
    private static void type(Activity a, int id, String text) {
        EditText edit = a.findViewById(id);
        edit.requestFocus();
        shadowOf(a).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** Clicks a button as a person can: only while it is enabled. */
    private static void press(Activity a, int id) {
        // Resetting first means a later toast check sees only what this press caused, not a toast
        // left from earlier.
        ShadowToast.reset();
        // A disabled button fails the test instead of being clicked anyway, since a person could
        // not press it.
        assertTrue("enabled", a.findViewById(id).isEnabled());
        click(a, id);
    }

    /** Presses and checks the toast shown at once. */
    private static void pressForToast(Activity a, int id, String toast) {
        press(a, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Lets the clock run one second at a time (the countdown ticks once a second). */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // Idling the main looper one second at a time runs each countdown tick in turn; after
            // sendCode the button reads 59秒后重发, 59 steps give 0秒后重发 and one more restores 发送验证码.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static void fill(Activity reg, String code, String password, String confirm) {
        type(reg, R.id.confirm_code, code);
        type(reg, R.id.password, password);
        type(reg, R.id.password_confirm, confirm);
    }

    private static void sendCode(Activity reg) throws Exception {
        press(reg, R.id.send_code);
        // waitForToast rather than an immediate check because this toast follows the server's
        // answer, not the click.
        waitForToast("验证码已发送");
    }

    private static void register(String phone, String password) throws Exception {
        // Requests a type 1 code and then registers with the MD5 of the password plus that code,
        // the same hashing loginCode uses.
        post("send_verify_code", "", "mobilePhone", phone, "type", "1");
        post("user_register", "", "mobilePhone", phone, "password", Md5Encode.MD5(password),
                "verifiyCode", SERVER.lastCode(phone, "1"));
    }

    /** The server's answer code to a login with the MD5 of that password. */
    private static int loginCode(String phone, String password) throws Exception {
        // In these tests 200 means the login was accepted and 500 that it was refused.
        return post("user_login", "", "mobilePhone", phone, "password", Md5Encode.MD5(password)).get("code").getAsInt();
    }

    /** The launcher on its 我的 tab, showing the logged-in phone. */
    private MainActivity myTab(String phone) throws Exception {
        // Returns only once the tab shows the phone, so callers can rely on the logged-in view.
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.tab_my);
        waitFor(() -> text(main, R.id.phone_number).equals(phone));
        return main;
    }

    @Test
    public void registerSendsCodeCountsDownThenLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.register);
        RegisterActivity reg = openStarted(login, RegisterActivity.class);
        assertEquals("注册", text(reg, R.id.page_name));
        String phone = newPhone();
        type(reg, R.id.phone_number, phone);
        sendCode(reg);
        // Type 1 is the code kind used for registering here, and type 2 the kind used for a
        // forgotten password.
        String code = SERVER.lastCode(phone, "1");
        assertEquals("59秒后重发", text(reg, R.id.send_code));
        // During the countdown both the resend button and the phone field are disabled.
        assertFalse(reg.findViewById(R.id.send_code).isEnabled());
        assertFalse(reg.findViewById(R.id.phone_number).isEnabled());
        seconds(59);
        assertEquals("0秒后重发", text(reg, R.id.send_code));
        seconds(1);
        assertEquals("发送验证码", text(reg, R.id.send_code));
        assertTrue(reg.findViewById(R.id.send_code).isEnabled());

        fill(reg, code, "abc123", "abc123");
        press(reg, R.id.register);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        String token = (String) SPUtils.get("token", "");
        JsonObject me = post("get_my_info", token).getAsJsonObject("data");
        assertEquals(phone, me.get("mobilePhone").getAsString());
        assertEquals(phone, SPUtils.get("phonenumber", ""));
        assertTrue((Integer) SPUtils.get("uid", 0) > 0);
        // Registering also logs in, and the list must hold exactly this one event.
        assertEquals(Collections.singletonList("注册并登录成功~"), events);
        assertEquals(200, loginCode(phone, "abc123"));
    }

    @Test
    public void registerRefusesWrongAndStaleCodesAndRegisteredPhone() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, new Intent().putExtra("type", "1"));
        String phone = newPhone();
        type(reg, R.id.phone_number, phone);
        sendCode(reg);
        String stale = SERVER.lastCode(phone, "1");
        // Waiting the full 60 seconds re-enables send_code, so a second code can be asked for and
        // the first becomes stale.
        seconds(60);
        sendCode(reg);
        String code = SERVER.lastCode(phone, "1");
        assertNotEquals(stale, code);

        fill(reg, stale, "abc123", "abc123");
        press(reg, R.id.register);
        waitForToast("验证码错误");
        // Makes a wrong code of the same length by changing the first digit: a leading 9 becomes
        // 1, anything else 9, e.g. 482913 becomes 982913.
        type(reg, R.id.confirm_code, code.charAt(0) == '9' ? "1" + code.substring(1) : "9" + code.substring(1));
        press(reg, R.id.register);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        // No stored token shows neither refused attempt logged the user in.
        assertEquals("", SPUtils.get("token", ""));

        String taken = newPhone();
        register(taken, "abc123");
        RegisterActivity again = open(RegisterActivity.class, new Intent().putExtra("type", "1"));
        type(again, R.id.phone_number, taken);
        // press rather than sendCode: the server refuses this phone, so the 验证码已发送 toast never
        // comes.
        press(again, R.id.send_code);
        waitForToast("该手机号已注册");
        assertEquals("发送验证码", text(again, R.id.send_code));
        // Any code fails here because the phone is taken, and the existing account must still log
        // in with its first password.
        fill(again, "123456", "abc123", "abc123");
        press(again, R.id.register);
        waitForToast("该手机号已注册");
        assertEquals(200, loginCode(taken, "abc123"));
    }

    @Test
    public void registerFormChecksInOrderAndAgreementLink() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, new Intent().putExtra("type", "1"));
        // Each press fixes one field so the next check shows, revealing the order of the checks;
        // an empty phone is caught first by both buttons.
        pressForToast(reg, R.id.send_code, "手机号码不能为空！");
        pressForToast(reg, R.id.register, "手机号码不能为空！");
        type(reg, R.id.phone_number, "12345678901");
        fill(reg, "123", "abc12", "abc12");
        pressForToast(reg, R.id.send_code, "请输入有效的手机号码！");
        // For register the code is checked before the phone's validity, although send_code rejects
        // 12345678901 at once.
        pressForToast(reg, R.id.register, "验证码不合法！");
        type(reg, R.id.confirm_code, "1234");
        pressForToast(reg, R.id.register, "密码格式不正确！");
        type(reg, R.id.password, "abc123");
        pressForToast(reg, R.id.register, "重复密码格式不正确！");
        type(reg, R.id.password_confirm, "abc124");
        pressForToast(reg, R.id.register, "输入密码与确认密码不一致，请重新输入密码！");
        type(reg, R.id.password_confirm, "abc123");
        // Only with the rest of the form correct does register reject 12345678901.
        pressForToast(reg, R.id.register, "请输入有效的手机号码！");
        type(reg, R.id.phone_number, newPhone());
        // The agreement starts ticked here, so one click unticks it.
        click(reg, R.id.agree_button);
        pressForToast(reg, R.id.register, "请先同意《用户注册协议》！");
        // With ten digits both buttons are disabled outright rather than answering with a toast.
        type(reg, R.id.phone_number, "1391234567");
        assertFalse(reg.findViewById(R.id.register).isEnabled());
        assertFalse(reg.findViewById(R.id.send_code).isEnabled());

        click(reg, R.id.protocol);
        WebViewActivity web = openStarted(reg, WebViewActivity.class);
        assertEquals("userlicenseagreement", web.getIntent().getStringExtra("flag"));
        assertEquals("用户协议", text(web, R.id.page_name));
        // The agreement page comes from the test server, so the expected URL is built from its
        // port.
        assertEquals("http://localhost:" + SERVER.getPort() + "/page/user_agreement",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void loginChecksFormRefusesWrongPasswordThenStoresSession() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        LoginActivity login = open(LoginActivity.class, null);
        pressForToast(login, R.id.login, "手机号码不能为空！");
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, "abc12");
        pressForToast(login, R.id.login, "密码格式不正确！");
        type(login, R.id.password, "abc124");
        press(login, R.id.login);
        waitForToast("密码错误");
        // After a refused login the button is clickable again, so the user can retry.
        assertTrue(login.findViewById(R.id.login).isClickable());
        assertEquals("", SPUtils.get("token", ""));

        type(login, R.id.password, "abc123");
        press(login, R.id.login);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, SPUtils.get("phonenumber", ""));
        // A successful login also sets the Bugly crash-report user id to the phone.
        assertEquals(phone, CrashReport.getUserId());
        JsonObject me = post("get_my_info", (String) SPUtils.get("token", "")).getAsJsonObject("data");
        assertEquals(phone, me.get("mobilePhone").getAsString());
        assertTrue((Integer) SPUtils.get("uid", 0) > 0);
        assertEquals(Collections.singletonList("登陆成功~"), events);
    }

    @Test
    public void forgottenPasswordSetsNewPassword() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.forget_password);
        RegisterActivity reg = openStarted(login, RegisterActivity.class);
        assertEquals("忘记密码", text(reg, R.id.page_name));
        assertEquals("重置", text(reg, R.id.register));
        // The forgotten-password form hides the agreement, so nothing needs ticking before the
        // reset.
        assertEquals(View.GONE, reg.findViewById(R.id.agreementLayout).getVisibility());
        type(reg, R.id.phone_number, phone);
        sendCode(reg);
        fill(reg, SERVER.lastCode(phone, "2"), "xyz789", "xyz789");
        press(reg, R.id.register);
        waitForToast("密码重置成功");
        waitFor(reg::isFinishing);
        // 500 for the old password and 200 for the new one confirm the server replaced it.
        assertEquals(500, loginCode(phone, "abc123"));
        assertEquals(200, loginCode(phone, "xyz789"));
    }

    @Test
    public void changePasswordChecksThenChangesIt() throws Exception {
        String phone = newPhone();
        loggedInUser(phone, "abc123");
        MainActivity main = myTab(phone);
        assertEquals(View.VISIBLE, main.findViewById(R.id.resetPassword).getVisibility());
        click(main, R.id.resetPassword);
        ResetPasswordActivity rp = openStarted(main, ResetPasswordActivity.class);
        assertEquals("修改登录密码", text(rp, R.id.page_name));
        type(rp, R.id.oldPassword, "abc12");
        pressForToast(rp, R.id.confirm, "旧密码格式不正确！");
        type(rp, R.id.oldPassword, "abc124");
        type(rp, R.id.newPassword, "new12");
        pressForToast(rp, R.id.confirm, "新密码格式不正确！");
        type(rp, R.id.newPassword, "new123");
        type(rp, R.id.confirm_newPassword, "new12");
        pressForToast(rp, R.id.confirm, "确认密码格式不正确！");
        type(rp, R.id.confirm_newPassword, "new124");
        pressForToast(rp, R.id.confirm, "输入密码与确认密码不一致，请重新输入密码！");
        type(rp, R.id.confirm_newPassword, "new123");
        press(rp, R.id.confirm);
        // Every format check now passes, so the refusal comes from the server and the screen stays
        // open for another try.
        waitForToast("原密码错误");
        assertFalse(rp.isFinishing());

        type(rp, R.id.oldPassword, "abc123");
        press(rp, R.id.confirm);
        waitForToast("修改密码成功");
        waitFor(rp::isFinishing);
        assertEquals(500, loginCode(phone, "abc123"));
        assertEquals(200, loginCode(phone, "new123"));
    }

    @Test
    public void changePasswordLeftUntouchedCloses() throws Exception {
        // Built directly rather than through open, so this test destroys it itself.
        ActivityController<ResetPasswordActivity> c = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        click(c.get(), R.id.back_btn);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void loginElsewhereSendsOpenScreenToLogin() throws Exception {
        String phone = newPhone();
        loggedInUser(phone, "abc123");
        MainActivity main = myTab(phone);
        // In this test, a second server login for the same phone is what makes the app's session
        // count as logged in elsewhere.
        assertEquals(200, loginCode(phone, "abc123"));
        click(main, R.id.authorize);
        AuthActivity auth = openStarted(main, AuthActivity.class);
        waitFor(auth::isFinishing);
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        // The MainActivity left open also drops back to 未登录 on its own.
        waitFor(() -> text(main, R.id.phone_number).equals("未登录"));
        assertEquals(Collections.singletonList("other: 您的账号已在其他设备登录"), events);
    }

    @Test
    public void logoutForgetsSession() throws Exception {
        String phone = newPhone();
        loggedInUser(phone, "abc123");
        MainActivity main = myTab(phone);
        click(main, R.id.logout);
        assertEquals("未登录", text(main, R.id.phone_number));
        assertEquals("", SPUtils.get("token", ""));
        assertEquals("", SPUtils.get("phonenumber", ""));
        assertEquals(0, SPUtils.get("uid", 0));
        // isShown is false once the views are hidden, so neither account action stays visible
        // after logout.
        assertFalse(main.findViewById(R.id.logout).isShown());
        assertFalse(main.findViewById(R.id.resetPassword).isShown());
        assertEquals(Collections.singletonList("退出登录~"), events);
    }

    @Test
    public void changePasswordTakesALowercaseJTypedOnTheKeyboard() throws Exception {
        String phone = newPhone();
        loggedInUser(phone, "jack12");
        ResetPasswordActivity rp = open(ResetPasswordActivity.class, null);
        // Unlike type, this goes through the field's input connection as a soft keyboard would,
        // and the next line checks the lowercase j arrives intact.
        keyboard(rp, R.id.oldPassword, "jack12");
        assertEquals("jack12", text(rp, R.id.oldPassword));
        keyboard(rp, R.id.newPassword, "jojo12");
        keyboard(rp, R.id.confirm_newPassword, "jojo12");
        press(rp, R.id.confirm);
        waitForToast("修改密码成功");
        assertEquals(200, loginCode(phone, "jojo12"));
    }

    /** Types the text on the soft keyboard: the input method commits it to the field. */
    private static void keyboard(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }
}
