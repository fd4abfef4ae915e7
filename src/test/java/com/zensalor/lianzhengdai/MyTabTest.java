/*
 * Robolectric tests that build the app's screens, tap their views and check the intents they
 * start, the dialogs and toasts they show and what the server reports afterwards. myTab brings
 * MainActivity to its 我的 tab and waits for the profile to load. tap clicks a view, waits for the
 * intent it starts and checks that the manifest resolves it. callThrough and assertChat check the
 * dial intent and the chat intent that several screens share. Server calls go through post and
 * get, and the waiting helpers poll until a condition holds.
 */
package com.zensalor.lianzhengdai;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.qiyukf.unicorn.api.ServiceChatActivity;
import com.tencent.bugly.beta.Beta;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.entity.event.LoginStatusChangeEvent;
import com.zensalor.lianzhengdai.ui.activity.AboutUsActivity;
import com.zensalor.lianzhengdai.ui.activity.AlipayCheckSuccessActivity;
import com.zensalor.lianzhengdai.ui.activity.AuthActivity;
import com.zensalor.lianzhengdai.ui.activity.BannerWebViewActivity;
import com.zensalor.lianzhengdai.ui.activity.BorrowDetailActivity;
import com.zensalor.lianzhengdai.ui.activity.InfoSuccessActivity;
import com.zensalor.lianzhengdai.ui.activity.LoginActivity;
import com.zensalor.lianzhengdai.ui.activity.RegisterActivity;
import com.zensalor.lianzhengdai.ui.activity.ResetPasswordActivity;
import com.zensalor.lianzhengdai.ui.activity.WebViewActivity;
import com.zensalor.lianzhengdai.utils.Constant;
import com.zensalor.lianzhengdai.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab, online service and call, the web pages, InfoSuccessActivity and the app update. */
public class MyTabTest extends AppTest {

    /**
     * Messages of each LoginStatusChangeEvent received while this instance is registered with the
     * default EventBus. JUnit makes a new instance per test, so the list starts empty in each
     * test. Only the countdown test registers the instance.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onLoginStatusChange(LoginStatusChangeEvent event) {
        events.add(event.getMessage());
    }

    /** MainActivity on its 我的 tab, once get_my_info has answered: that phone text and no avatar yet. */
    private static Activity myTab(String phoneText) throws Exception {
        // setup() runs the activity through create, start and resume, so the tabs exist before the
        // click.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_my);
        ImageView head = (ImageView) main.findViewById(R.id.headImage);
        // Waits both for the phone text and for the avatar to be the headimage_init resource. The
        // caller then sees the tab right after get_my_info answered, before any uploaded avatar
        // replaces the initial image.
        waitFor(() -> text(main, R.id.phone_number).equals(phoneText) && head.getDrawable() != null
                && shadowOf(head.getDrawable()).getCreatedFromResId() == R.drawable.headimage_init);
        return main;
    }

    /** Taps the view and returns the intent it starts, checking that the manifest has its screen. */
    private static Intent tap(Activity activity, int id) throws Exception {
        click(activity, id);
        Intent intent = waitForStarted(activity);
        // resolveActivity returns null when no manifest entry matches the intent. The component
        // goes into the failure message, so a failure names the screen that could not be resolved.
        assertNotNull(intent.getComponent() + "", activity.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    private static String get(String url) throws Exception {
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body as one token. An empty body would make next() throw NoSuchElementException. The
        // try-with-resources block closes both the scanner and the stream.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /** Taps 呼叫 on the call dialog showing that number and checks the dialer gets it. */
    private static void callThrough(Activity activity, String number) throws Exception {
        // Takes the most recently shown dialog, so the caller must have just tapped the view that
        // opens the call dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(number, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("呼叫", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialer is started only after the positive button is clicked, and waitForStarted then
        // picks up that intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = waitForStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data is the number after tel:, so 400-555-0100 must arrive as tel:400-555-0100.
        assertEquals("tel:" + number, dial.getDataString());
    }

    /** Checks the chat the Qiyu stand-in was asked to open: title, user id and the phone in the user info. */
    private static void assertChat(Intent chat, String uid, String phone) {
        assertEquals(ServiceChatActivity.class.getName(), chat.getComponent().getClassName());
        // The expected title keeps its trailing space, and the comparison is exact.
        assertEquals("在线客服(8:30-17:00) ", chat.getStringExtra("title"));
        assertEquals(uid, chat.getStringExtra("userId"));
        // The data extra is a JSON array string, and it must hold exactly one entry, keyed
        // mobile_phone, carrying the user's phone.
        JsonArray data = new Gson().fromJson(chat.getStringExtra("data"), JsonArray.class);
        assertEquals(1, data.size());
        assertEquals("mobile_phone", data.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals(phone, data.get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void myTabLoggedOutSendsEveryPersonalEntryToLogin() throws Exception {
        // A logged-out user sees 未登录 in the phone row, and the logout and password rows are
        // hidden.
        Activity main = myTab("未登录");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.logout).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.resetPassword).getVisibility());
        // Each of these three entries leads to LoginActivity instead of its own screen while no
        // one is logged in.
        for (int id : new int[]{R.id.authorize, R.id.headImage, R.id.phone_number}) {
            assertEquals(LoginActivity.class.getName(), tap(main, id).getComponent().getClassName());
        }
    }

    @Test
    public void myTabLoggedInShowsPhoneAndOpensAuthPasswordChatAndDialer() throws Exception {
        String phone = newPhone();
        // The login happens before MainActivity is built, so get_my_info answers with this phone.
        loggedInUser(phone, "abc123");
        Activity main = myTab(phone);
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.resetPassword).getVisibility());
        assertEquals(AuthActivity.class.getName(), tap(main, R.id.authorize).getComponent().getClassName());
        assertEquals(ResetPasswordActivity.class.getName(), tap(main, R.id.resetPassword).getComponent().getClassName());
        click(main, R.id.phone_number);
        // Once logged in, tapping the phone row starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The uid is read back from SPUtils with 0 as the default and turned into a string to
        // match the userId extra.
        assertChat(tap(main, R.id.online_kefu), SPUtils.get("uid", 0) + "", phone);
        click(main, R.id.rl_call);
        callThrough(main, "400-555-0100");
    }

    @Test
    public void pickedAvatarIsCompressedUploadedAndShown() throws Exception {
        String token = loggedInUser(newPhone(), "abc123");
        Activity main = myTab((String) SPUtils.get("phonenumber", ""));
        click(main, R.id.headImage);
        Intent pick = waitForStarted(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The avatar is chosen with ACTION_PICK on the external images URI, that is, from the
        // gallery.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The gallery answers with a 1600x1200 photo behind a content URI.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver's shadow serves the JPEG bytes for that URI. The supplier makes a
        // fresh stream on each call, so every read starts at the first byte.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers the gallery's reply, RESULT_OK with the photo URI, as if the picker had
        // returned.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        waitForToast("头像上传成功");
        String avatar = post("get_my_info", token).getAsJsonObject("data").get("avatarUrl").getAsString();
        assertTrue(avatar, avatar.startsWith(Constant.SERVER + "image/"));
        BufferedImage uploaded = ImageIO.read(new URL(avatar));
        // The 1600x1200 photo comes back as 800x600: each side is halved and the 4:3 shape is
        // kept.
        assertEquals(800, uploaded.getWidth());
        assertEquals(600, uploaded.getHeight());
        SimpleDraweeView head = (SimpleDraweeView) main.findViewById(R.id.headImage);
        // The drawee controller's string contains the URL it loads, which shows that the new
        // avatar reached the view.
        waitFor(() -> head.getController() != null && head.getController().toString().contains(avatar));
    }

    @Test
    public void supportBlockOpensChatAndDialerAndBorrowDetailAsksLogin() throws Exception {
        // The loan detail has its own rows: 在线客服 wants a login first; its own number.
        Activity detail = Robolectric.buildActivity(BorrowDetailActivity.class).setup().get();
        // No one is logged in yet, so this row leads to the login screen.
        assertEquals(LoginActivity.class.getName(), tap(detail, R.id.ll_on_line_customer_service).getComponent().getClassName());
        click(detail, R.id.ll_call_customer_service);
        callThrough(detail, "400-000-0000");

        String phone = newPhone();
        loggedInUser(phone, "abc123");
        // The support block the verification pages share.
        Activity page = Robolectric.buildActivity(AlipayCheckSuccessActivity.class).setup().get();
        Intent chat = tap(page, R.id.ll_service_online);
        // By now the user is logged in, so the chat carries this account's uid and phone.
        assertChat(chat, SPUtils.get("uid", 0) + "", phone);
        // Opened from the application, so in a new task.
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        click(page, R.id.ll_call);
        // The number expected in the dialog is whatever textView shows on this page, not a fixed
        // one.
        callThrough(page, text(page, R.id.textView));
    }

    @Test
    public void webPagesLoadTheServerPages() throws Exception {
        Activity main = myTab("未登录");
        Intent feeRate = tap(main, R.id.feilv_check);
        // WebViewActivity chooses its page from the flag extra, and feilvcheck gives the fee-rate
        // page.
        assertEquals("feilvcheck", feeRate.getStringExtra("flag"));
        Activity fee = Robolectric.buildActivity(WebViewActivity.class, feeRate).setup().get();
        assertEquals("费率说明", text(fee, R.id.page_name));
        // getLastLoadedUrl returns what the WebView was asked to load. get then fetches that URL
        // from the server to check the page body.
        String url = shadowOf((WebView) fee.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(get(url).contains("<title>费率说明"));

        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The agreement link on RegisterActivity opens WebViewActivity too, this time titled 用户协议.
        Activity agreement = Robolectric.buildActivity(WebViewActivity.class, tap(register, R.id.protocol)).setup().get();
        assertEquals("用户协议", text(agreement, R.id.page_name));
        url = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(get(url).contains("用户注册协议"));

        Activity about = Robolectric.buildActivity(AboutUsActivity.class, tap(main, R.id.about_us)).setup().get();
        assertEquals("关于我们", text(about, R.id.page_name));
        // The about page must show some text in tv_about; its exact content is not checked.
        assertTrue(text(about, R.id.tv_about).length() > 0);

        click(main, R.id.tab_home);
        ViewPager pager = (ViewPager) main.findViewById(R.id.autoScrollViewPager);
        waitFor(() -> pager.getAdapter() != null);
        // The adapter returns Object, hence the cast. Clicking the current banner's view must
        // start BannerWebViewActivity with the banner's link.
        View banner = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        banner.performClick();
        Intent link = waitForStarted(main);
        Activity bannerPage = Robolectric.buildActivity(BannerWebViewActivity.class, link).setup().get();
        url = shadowOf((WebView) bannerPage.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Constant.SERVER + "page/about_us", url);
        assertTrue(get(url).contains("关于我们"));
    }

    @Test
    public void infoSuccessCountsDownThreeSecondsThenOpensMainAndPostsLoanEvent() throws Exception {
        // The finally block unregisters even when an assert fails, because the default bus is
        // shared by every test.
        EventBus.getDefault().register(this);
        try {
            Activity page = Robolectric.buildActivity(InfoSuccessActivity.class).setup().get();
            // The countdown reads 2 right after setup and drops by one each second on the main
            // looper. The jump comes at the third second: 2, 1, 0, then MainActivity and the
            // event.
            assertEquals("2秒后自动跳转回首页", text(page, R.id.notice));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("1秒后自动跳转回首页", text(page, R.id.notice));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("0秒后自动跳转回首页", text(page, R.id.notice));
            assertNull(shadowOf(page).getNextStartedActivity());
            assertTrue(events.isEmpty());
            // The third second both starts MainActivity and posts one event, whose message is
            // 借款成功~.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            assertEquals("[借款成功~]", events.toString());
            // Five more idle seconds start nothing, so the timed jump happens only once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(page).getNextStartedActivity());
            // After the timer has fired, the button still opens MainActivity straight away.
            assertEquals(MainActivity.class.getName(), tap(page, R.id.backToMainActivity).getComponent().getClassName());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void appUpdateUsesOwnDialogLayoutOnMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The update dialog uses the app's upgrade_dialog layout and may only show on
        // MainActivity.
        assertEquals(R.layout.upgrade_dialog, Beta.upgradeDialogLayoutId);
        assertTrue(Beta.canShowUpgradeActs.contains(MainActivity.class));
        // The views Beta's upgrade dialog looks up by tag in that layout, with the types it casts them to.
        View dialog = LayoutInflater.from(app).inflate(Beta.upgradeDialogLayoutId, null);
        assertTrue(dialog.findViewWithTag("beta_upgrade_banner") instanceof ImageView);
        for (String tag : new String[]{"beta_title", "beta_upgrade_info", "beta_upgrade_feature",
                "beta_cancel_button", "beta_confirm_button"}) {
            // The tag is the failure message, naming the view that is missing or of the wrong
            // type.
            assertTrue(tag, dialog.findViewWithTag(tag) instanceof TextView);
        }
    }

    @Test
    public void appUpdateHandsTheDownloadedApkToTheInstallerThroughBuglysProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/update.apk");
        // mkdirs creates the Download folder if it is missing; otherwise FileOutputStream would
        // fail to open the file.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The three bytes need not be a real package; the install intent only has to point at
            // an existing file.
            out.write(new byte[]{1, 2, 3});
        }
        // Bugly's own install step (no MD5 given): a content Uri from its provider on SDK 24+.
        assertTrue(com.tencent.bugly.beta.global.a.a(app, apk, ""));
        // The install intent is started from the application context, so it is read from the
        // application's shadow rather than from an activity's.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content scheme, not file, is what the SDK 24+ install path needs, and its authority
        // must be the app's fileProvider.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.zensalor.lianzhengdai.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void avatarUploadEndingAfterTheAppIsLeftStillSaysSo() throws Exception {
        String token = loggedInUser(newPhone(), "abc123");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        click(main, R.id.tab_my);
        waitFor(() -> text(main, R.id.phone_number).equals(SPUtils.get("phonenumber", "")));
        click(main, R.id.headImage);
        Intent pick = waitForStarted(main);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/8");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        c.pause().stop().destroy();  // the user leaves while the photo is compressed and sent

        // The success toast must still appear although the activity that started the upload is
        // already destroyed.
        waitForToast("头像上传成功");
        // Only the prefix of the new avatar URL is checked, which shows that the server stored the
        // upload.
        assertTrue(post("get_my_info", token).getAsJsonObject("data").get("avatarUrl").getAsString().startsWith(Constant.SERVER));
    }

    @Test
    public void infoSuccessLeftBeforeTheJumpOpensMainNoMore() throws Exception {
        Activity tapped = Robolectric.buildActivity(InfoSuccessActivity.class).setup().get();
        // One page is left by tapping the button, and the other by going back and then being
        // destroyed. Neither page may jump again when its timer would have fired.
        assertEquals(MainActivity.class.getName(), tap(tapped, R.id.backToMainActivity).getComponent().getClassName());
        ActivityController<InfoSuccessActivity> left = Robolectric.buildActivity(InfoSuccessActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Five seconds is longer than the three-second countdown of both pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // tap already took the tapped page's intent from the queue, so only a jump started by a
        // timer could show up here.
        assertNull(shadowOf(tapped).getNextStartedActivity());
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
