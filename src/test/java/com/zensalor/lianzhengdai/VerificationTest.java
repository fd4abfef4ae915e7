/*
 * Drives the verification centre (AuthActivity), its four verification forms and their checking,
 * passed and failed pages under Robolectric, against the test server held in SERVER. A typical
 * test logs in a fresh user and pushes submissions straight to server endpoints through realName,
 * bank and moxie. It reads back the decisions with decided, then builds activities and compares
 * which status text each card shows (states) and which screen each tap starts (route, routes).
 * SERVER's review delay is static state shared by every test: HOUR keeps a submission at checking,
 * while 0 lets the next status read decide it. noReviewDelay puts it back to 0 after each test.
 * photo reads the provider that realNameForm registers in MEDIA, so it only works on a form made
 * by realNameForm.
 */
package com.zensalor.lianzhengdai;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.ui.activity.*;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.view.ChangeBankDialog;
import com.zensalor.lianzhengdai.view.RealnameFailedDialog;
import com.zensalor.lianzhengdai.view.UnauthorizedDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The verification centre, the four verifications and their status pages, against the server stand-in. */
public class VerificationTest extends AppTest {

    /**
     * LUHN_BAD differs from OTHER_CARD only in its last digit, so the server's check-digit test
     * fails it (bank status 3, as in "2320"), while PASSED_CARD and OTHER_CARD pass. PASSED_CARD
     * ends in 3446, which is what the passed page shows.
     */
    private static final String PASSED_CARD = "6222020200112233446", OTHER_CARD = "4111111111111111",
            LUHN_BAD = "4111111111111112";
    /**
     * Same order as the digits of states and decided (real name, bank, operator, Alipay), so
     * routes returns one screen per digit, left to right.
     */
    private static final int[] CARDS = {R.id.cd_real_name_confirm, R.id.cd_bank_confirm, R.id.cd_phone_confirm,
            R.id.cd_zhifu_confirm};
    /** The four texts (not applied, checking, passed, failed) of each card. */
    private static final int[][] STATES = {
            {R.id.tv_real_name_status_NotApplied, R.id.tv_real_name_statusing, R.id.tv_real_name_status, R.id.tv_real_name_status_Failed},
            {R.id.tv_bank_status_NotApplied, R.id.tv_bank_statusing, R.id.tv_bank_status_success, R.id.tv_bank_status_Failed},
            {R.id.tv_phone_status_NotApplied, R.id.tv_phone_statusing, R.id.tv_phone_status, R.id.tv_phone_status_Failed},
            {R.id.tv_zhifu_status_NotApplied, R.id.tv_zhifu_statusing, R.id.tv_zhifu_status, R.id.tv_zhifu_status_Failed}};
    /**
     * Used as the review delay, an hour keeps any submission made during a test at status 1
     * (checking).
     */
    private static final long HOUR = 3600000L;
    /**
     * Replaced by each realNameForm call, so photo always writes into the provider the current
     * form's camera insert went to.
     */
    private static LegacyMedia MEDIA;

    @After
    public void noReviewDelay() {
        // SERVER outlives a single test, so a delay left at HOUR would keep every later test's
        // submissions at checking.
        SERVER.setReviewDelay(0);
    }

    // ---- the verification centre and each verification

    @Test
    public void centreOpensFromMyAndHomeAndReloadsOnResume() throws Exception {
        // The user is logged in but has nothing verified, so borrowing must lead to the centre.
        String phone = newPhone(), token = loggedInUser(phone, "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner indicator gaining children is taken as the sign that the home page finished
        // its first load.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.indicator)).getChildCount() > 0);
        click(main, R.id.borrow_btn);
        // Borrowing while unverified shows a dialog whose positive button jumps to the centre.
        AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
        jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("AuthActivity", route(waitForStarted(main)));
        click(main, R.id.tab_my);
        waitFor(() -> text(main, R.id.phone_number).equals(phone));
        click(main, R.id.authorize);
        Intent intent = waitForStarted(main);
        assertEquals("AuthActivity", route(intent));

        // The controller is kept so the activity can later be paused and resumed without being
        // rebuilt.
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, intent).setup();
        AuthActivity auth = controller.get();
        waitLoaded();
        // A fresh user has applied for nothing, so each card shows its first text.
        assertEquals("0000", states(auth));
        // With delay 0 the real name passes (2) and the bad card fails (3). With HOUR the carrier
        // import stays checking (1), and Alipay is untouched (0), giving "2310".
        realName(token, validId("19900307"));
        bank(token, LUHN_BAD);
        SERVER.setReviewDelay(HOUR);
        moxie("carrier");
        // Only the resume can bring in the new statuses, so the page must refetch on resume for
        // "2310" to appear.
        controller.pause().resume();
        waitLoaded();
        assertEquals("2310", states(auth));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.iv_bankcard_failed).getVisibility());
    }

    @Test
    public void realNameFormTakesThreePhotosAndSubmits() throws Exception {
        String id = validId("19900307");
        loggedInUser(newPhone(), "abc123");
        Activity form = realNameForm();
        // Sex index 1 is the first real choice; index 0 is what realNameFormChecksInOrder treats
        // as no sex chosen.
        fill(form, "张三", id, 1);
        photo(form, R.id.iv_identity_front);
        photo(form, R.id.iv_identity_opposite);
        photo(form, R.id.iv_identity_byhand);
        // Three photos and a valid ID make the submit start the checking page with jump
        // "jumpbythree".
        click(form, R.id.tv_commit);
        Intent checking = waitForStarted(form);
        assertEquals("RealNameCheckingActivity jumpbythree", route(checking));

        // The delay is 0, so the first submission is already decided. A second submit is refused
        // with the passed message rather than resubmitted.
        click(form, R.id.tv_commit);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RealnameFailedDialog);
        assertEquals("您已通过实名认证", text(ShadowDialog.getLatestDialog(), R.id.tv_messsage));

        Activity c = Robolectric.buildActivity(RealNameCheckingActivity.class, checking).setup().get();
        waitFor(() -> !text(c, R.id.tv_time).isEmpty());
        // The notice is read once tv_time has text, and secondsBack then counts three one-second
        // steps before the page returns to the centre.
        assertEquals("2秒后自动跳转回认证界面", text(c, R.id.notice));
        assertEquals(3, secondsBack(c));

        // Built with no intent, so the page fills itself from the server's stored record.
        Activity ok = Robolectric.buildActivity(RealNameCheckSuccessActivity.class).setup().get();
        waitFor(() -> text(ok, R.id.tv_name).equals("张三"));
        assertEquals(id, text(ok, R.id.tv_user_identification));
        // Expiry as two dotted dates, e.g. 2020.01.01-2030.01.01; commit time in the form
        // 2024-01-01 12:00.
        assertTrue(text(ok, R.id.tv_expiry_date).matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d"));
        assertTrue(text(ok, R.id.tv_commit_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(text(ok, R.id.tv_commit_time), text(ok, R.id.tv_success_time));
    }

    @Test
    public void bankCardIsCheckedThenPassedAndChanged() throws Exception {
        String phone = newPhone(), token = loggedInUser(phone, "abc123");
        realName(token, validId("19900307"));
        // HOUR from here keeps the bank card at checking: real name 2, bank 1, "2100".
        SERVER.setReviewDelay(HOUR);
        Activity form = bankForm(new Intent().putExtra("flag", "bankAuth"), phone);
        enter(form, R.id.et_bank_number, PASSED_CARD);
        click(form, R.id.tv_commit);
        Intent checking = waitForStarted(form);
        assertEquals("BankCheckingActivity jumpbythree", route(checking));
        assertEquals("2100", decided(token));
        Activity c = Robolectric.buildActivity(BankCheckingActivity.class, checking).setup().get();
        waitFor(() -> !text(c, R.id.tv_time).isEmpty());
        assertEquals("2秒后自动跳转回认证界面", text(c, R.id.notice));
        assertEquals(3, secondsBack(c));

        // Back to 0 so opening the success page reads the statuses and lets the server pass the
        // card.
        SERVER.setReviewDelay(0);
        Activity ok = Robolectric.buildActivity(BankCheckingSuccessActivity.class).setup().get();
        waitFor(() -> text(ok, R.id.tv_bank_name).equals("中国工商银行"));
        // Only the last four digits of PASSED_CARD are shown.
        assertEquals("3446", text(ok, R.id.tv_bank_number));
        assertFalse(text(ok, R.id.tv_pass_time).isEmpty());
        click(ok, R.id.iv_change_card);
        Intent change = shadowOf(ok).getNextStartedActivity();
        assertEquals("BankConfirmActivity changebank", route(change));

        // The change intent keeps its flag "changebank" and is re-pointed at BankConfirmActivity
        // by bankForm.
        Activity form2 = bankForm(change, phone);
        enter(form2, R.id.et_bank_number, PASSED_CARD);
        click(form2, R.id.tv_commit);
        // Resubmitting the card already bound is refused with a ChangeBankDialog, and nothing is
        // started.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangeBankDialog);
        assertEquals("新卡号与当前银行卡相同", text(ShadowDialog.getLatestDialog(), R.id.tv_messsage));
        // A different card completes the change: the success page opens with changsuccess set and
        // the form closes.
        enter(form2, R.id.et_bank_number, OTHER_CARD);
        click(form2, R.id.tv_commit);
        Intent changed = waitForStarted(form2);
        assertEquals("BankCheckingSuccessActivity", route(changed));
        assertEquals("bankchangesuccess", changed.getStringExtra("changsuccess"));
        assertTrue(form2.isFinishing());
    }

    @Test
    public void operatorImportOpensPhoneCheckingThatCountsBack() throws Exception {
        String token = loggedInUser(newPhone(), "abc123");
        realName(token, validId("19900307"));
        // HOUR keeps the import at checking, so the statuses read "2010".
        SERVER.setReviewDelay(HOUR);
        AuthActivity auth = auth();
        // Tapping an operator card with nothing applied runs the import from the centre itself,
        // which toasts, closes its loading dialog and opens the checking page.
        click(auth, R.id.cd_phone_confirm);
        Intent checking = waitForStarted(auth);
        assertEquals("PhoneCheckingActivity jumpbythree", route(checking));
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2010", decided(token));

        Activity c = Robolectric.buildActivity(PhoneCheckingActivity.class, checking).setup().get();
        waitFor(() -> !text(c, R.id.tv_time).isEmpty());
        // The operator checking page counts back from five seconds, two more than the real-name
        // and bank pages.
        assertEquals("4秒后自动跳转回认证界面", text(c, R.id.notice));
        assertEquals(5, secondsBack(c));
    }

    @Test
    public void phoneConfirmFormAndForgetPasswordChecks() throws Exception {
        // The form's own checks need no login: agreement first, then both fields.
        Activity form = Robolectric.buildActivity(PhoneConfirmActivity.class).setup().get();
        click(form, R.id.tv_commit);
        assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());
        // Each tap flips the agreement: checked shows the commit drawable, unchecked the greyed
        // one. The third tap leaves it checked.
        click(form, R.id.iv_checked_not);
        assertEquals(R.drawable.button_picture_commit, look(form));
        click(form, R.id.iv_checked_not);
        assertEquals(R.drawable.button_picture_not_commit, look(form));
        click(form, R.id.iv_checked_not);
        click(form, R.id.tv_commit);
        assertEquals("请输入手机号和服务密码", ShadowToast.getTextOfLatestToast());
        // Twelve digits are cut to eleven and spaced 3-4-4: "138123456789" becomes "138 1234
        // 5678".
        enter(form, R.id.et_zhifubao_name, "138123456789");
        assertEquals("138 1234 5678", text(form, R.id.et_zhifubao_name));
        // Spaces typed in the service password are removed: "12 34 56" becomes "123456".
        enter(form, R.id.et_service_name, "12 34 56");
        assertEquals("123456", text(form, R.id.et_service_name));
        click(form, R.id.tv_commit);
        assertEquals("PhoneCheckingActivity", route(shadowOf(form).getNextStartedActivity()));

        click(form, R.id.tv_click_here);
        Activity forget = Robolectric.buildActivity(ForgetPassWordActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // The forget page checks phone, ID and name in that order. Each round expects the toast
        // for the first empty field and then fills that field.
        String[] toasts = {"请输入手机号", "请输入身份证号", "请输入姓名"};
        int[] fields = {R.id.et_phone_name, R.id.et_zhifubao_name, R.id.et_real_name};
        String[] values = {"13812345678", "11010519900307", "张三"};
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            click(forget, R.id.tv_commit);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            enter(forget, fields[i], values[i]);
        }
        // After reset a null toast means the fourth submit raised none; only presence is checked,
        // so the 14-digit ID passes here.
        ShadowToast.reset();
        click(forget, R.id.tv_commit);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayImportPassesAfterRealNameAndFailedPageRetries() throws Exception {
        // No real name is submitted, so the Alipay import is decided as failed.
        String phone = newPhone(), token = loggedInUser(phone, "abc123");
        AuthActivity auth = auth();
        click(auth, R.id.cd_zhifu_confirm);
        Intent checking = waitForStarted(auth);
        assertEquals("AlipayCheckingActivity jumpbythree", route(checking));
        Activity c = Robolectric.buildActivity(AlipayCheckingActivity.class, checking).setup().get();
        waitFor(() -> !text(c, R.id.tv_time).isEmpty());
        assertEquals(3, secondsBack(c));

        // Imported before the real name passed: failed, with the reason; 重新认证 imports again.
        assertEquals("0003", decided(token));
        Activity failed = Robolectric.buildActivity(AlipayCheckFailedActivity.class).setup().get();
        waitFor(() -> text(failed, R.id.tv_reason).equals("请先通过实名认证，再进行支付宝认证"));
        // Passing the real name first lets the retry from the failed page be decided as passed,
        // "2002".
        realName(token, validId("19900307"));
        click(failed, R.id.tv_commit_review);
        assertEquals("AlipayCheckingActivity jumpbythree", route(waitForStarted(failed)));
        assertEquals("2002", decided(token));

        Activity ok = Robolectric.buildActivity(AlipayCheckSuccessActivity.class).setup().get();
        // The Alipay success page shows the account as the user's phone.
        waitFor(() -> text(ok, R.id.tv_name).equals(phone));
        assertFalse(text(ok, R.id.tv_commit_time).isEmpty());
        assertEquals(text(ok, R.id.tv_commit_time), text(ok, R.id.tv_success_time));
    }

    @Test
    public void certificationActivityOpensItsLayout() {
        // The page has no server data to wait for; finding page_name shows its layout was
        // inflated.
        Activity a = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.page_name));
    }

    // ---- routing, blacklist, form checks and server decisions

    @Test
    public void cardsRouteByTheirState() throws Exception {
        loggedInUser(newPhone(), "abc123");
        // With all four at 0, only the operator and Alipay cards import in place and start
        // checking pages with jump "jumpbythree"; the other two open forms.
        assertEquals(Arrays.asList("RealNameInformationCheckActivity", "BankConfirmActivity bankAuth",
                "PhoneCheckingActivity jumpbythree", "AlipayCheckingActivity jumpbythree"), routes("0000"));

        String token = loggedInUser(newPhone(), "abc123");
        // The delay is set before the real name, so it stays checking: "1000".
        SERVER.setReviewDelay(HOUR);
        realName(token, validId("19900307"));
        assertEquals("RealNameCheckingActivity", routes("1000").get(0));

        token = loggedInUser(newPhone(), "abc123");
        // The real name is decided first at 0, then HOUR keeps the bank card and both imports at
        // checking, giving "2111".
        SERVER.setReviewDelay(0);
        realName(token, validId("19900307"));
        SERVER.setReviewDelay(HOUR);
        bank(token, PASSED_CARD);
        moxie("carrier");
        moxie("alipay");
        assertEquals(Arrays.asList("RealNameCheckSuccessActivity", "BankCheckingActivity", "PhoneCheckingActivity",
                "AlipayCheckingActivity"), routes("2111"));

        SERVER.setReviewDelay(0);
        // With delay 0 all four pass. A passed operator still routes to PhoneCheckingActivity, now
        // without an extra.
        verify(loggedInUser(newPhone(), "abc123"));
        assertEquals(Arrays.asList("RealNameCheckSuccessActivity", "BankCheckingSuccessActivity",
                "PhoneCheckingActivity", "AlipayCheckSuccessActivity"), routes("2222"));

        token = loggedInUser(newPhone(), "abc123");
        // The bad check character fails the real name. Both imports after it fail too, while the
        // bank card stays unapplied: "3033".
        realName(token, badId());
        moxie("carrier");
        moxie("alipay");
        assertEquals(Arrays.asList("RealNameCheckFailedActivity", "BankConfirmActivity bankAuth",
                "PhoneCheckingActivity jumpbythree", "AlipayCheckFailedActivity"), routes("3033"));
    }

    @Test
    public void blacklistedUserGetsUnauthorizedDialogWithLink() throws Exception {
        // The user is fully verified with contacts given, so only the overdue loan can bar them.
        String token = loggedInUser(newPhone(), "abc123");
        verify(token);
        giveContacts(token);
        String loan = post("borrow_post", token, "money", "500", "signUrl", "sign").get("data").getAsString();
        // Moves the loan 50 days back (50 × 86400000 ms), past the 30 days the dialog's message
        // names.
        SERVER.shiftLoanTime(loan, 50 * 86400000L);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UnauthorizedDialog);
        Dialog black = ShadowDialog.getLatestDialog();
        assertEquals("您有借款逾期超过30天未还，暂停借款服务", text(black, R.id.tv_messsage));
        // Dismissing opens the about_us page of the same server through an ACTION_VIEW intent and
        // closes the dialog.
        black.findViewById(R.id.tv_dismiss).performClick();
        Intent link = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:" + SERVER.getPort() + "/page/about_us", link.getDataString());
        assertFalse(black.isShowing());

        // While barred, tapping a card shows the dialog again and starts nothing.
        click(auth, R.id.cd_real_name_confirm);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnauthorizedDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void realNameFormChecksInOrder() throws Exception {
        loggedInUser(newPhone(), "abc123");
        Activity form = realNameForm();
        // Each row gives name, ID, sex index and the toast expected. A 14-digit ID with sex 0
        // fails on sex, with sex 1 on the ID, and a valid ID with no photos on the photos.
        String[][] steps = {
                {"", "", "0", "请输入姓名"},
                {"张三", "", "0", "请输入身份证号"},
                {"张三", "11010519900307", "0", "请输入性别"},
                {"张三", "11010519900307", "1", "身份证号有误，请重新输入"},
                {"张三", validId("19900307"), "2", "照片信息不完整"}};
        for (String[] step : steps) {
            fill(form, step[0], step[1], Integer.parseInt(step[2]));
            click(form, R.id.tv_commit);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // A refused camera permission asks to allow it and takes no photo.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(form, R.id.iv_identity_front);
        ShadowActivity.PermissionsRequest ask = shadowOf(form).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED, returned as the user's answer to the request.
        form.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{-1});
        assertEquals("请开启权限~", ShadowToast.getTextOfLatestToast());
        // Drains every start-for-result so that none of them, at any position, can be a camera
        // capture.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()));
        }
    }

    @Test
    public void serverDecidesByCheckDigitLuhnAndImportOrder() throws Exception {
        String token = loggedInUser(newPhone(), "abc123");
        // A failed real name also fails the following operator import: "3030".
        realName(token, badId());
        moxie("carrier");
        assertEquals("3030", decided(token));
        Activity failed = Robolectric.buildActivity(RealNameCheckFailedActivity.class).setup().get();
        waitFor(() -> text(failed, R.id.tv_commit_review).equals("身份证号码校验未通过，请核对后重新提交"));
        // Retaking from the failed page reopens the real-name form.
        click(failed, R.id.tv_commit_picture);
        assertEquals("RealNameInformationCheckActivity", route(shadowOf(failed).getNextStartedActivity()));

        token = loggedInUser(newPhone(), "abc123");
        realName(token, validId("19900307"));
        // The real name passes, the bank card fails its check digit and the operator import
        // passes, so the bank card, second in routes, leads to the failed page.
        bank(token, LUHN_BAD);
        moxie("carrier");
        assertEquals("BankCheckingFailedActivity", routes("2320").get(1));
        Activity bankFailed = Robolectric.buildActivity(BankCheckingFailedActivity.class).setup().get();
        waitFor(() -> text(bankFailed, R.id.tv_commit_review).equals("银行卡号校验未通过，请核对卡号后重新提交"));
        click(bankFailed, R.id.tv_commit_picture);
        assertEquals("BankConfirmActivity bankAuth", route(shadowOf(bankFailed).getNextStartedActivity()));
        assertTrue(bankFailed.isFinishing());
    }

    // ---- helpers

    /** Submits the real name with that ID (photos as plain names) and lets the server decide it. */
    private static void realName(String token, String id) throws Exception {
        post("card_post", token, "idName", "张三", "idNumber", id, "gender", "男",
                "idCardFrontPhoto", "f", "idCardBackPhoto", "b", "idCardHandPhoto", "h");
        decided(token);
    }

    /**
     * The phone is the one saved under phonenumber in SPUtils, so the card is filed for the
     * logged-in user.
     */
    private static void bank(String token, String card) throws Exception {
        post("post_bank_information", token, "name", "张三", "mobileName", (String) SPUtils.get("phonenumber", ""),
                "cardNumber", card);
        decided(token);
    }

    /** The Moxie stand-in's notice of the logged-in user's import, decided at once when the delay is 0. */
    private static void moxie(String taskType) throws Exception {
        // The notice carries no token, only the saved uid. The statuses are then read with the
        // saved token to decide the import.
        post("moxie_notify", "", "userId", SPUtils.get("uid", 0) + "", "taskType", taskType);
        decided((String) SPUtils.get("token", ""));
    }

    /** The server's four statuses (real name, bank, operator, Alipay), e.g. "2310"; reading them decides them. */
    private static String decided(String token) throws Exception {
        // Joins the four JSON values as printed, e.g. 2, 3, 1, 0 give "2310".
        JsonObject d = post("get_all_confirm_status", token).getAsJsonObject("data");
        return "" + d.get("cardAuth") + d.get("bankAuth") + d.get("operatorAuth") + d.get("alipayAuth");
    }

    /** An ID number like validId's with a wrong check character. */
    private static String badId() {
        // Keeps the first 17 characters and swaps the 18th between '1' and '2', so it never equals
        // the valid check character: a valid id ending in '1' gets '2', any other gets '1'.
        String id = validId("19900307");
        return id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1');
    }

    private static void waitLoaded() throws Exception {
        // The centre shows a loading dialog while it fetches, so this waits for that dialog to
        // close.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static AuthActivity auth() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitLoaded();
        return auth;
    }

    /** Which text each card shows: 0 not applied, 1 checking, 2 passed, 3 failed. */
    private static String states(Activity auth) {
        // For each card, appends the index of its one visible text; two visible texts fail the
        // test, and none gives -1 in the string.
        StringBuilder s = new StringBuilder();
        for (int[] card : STATES) {
            int shown = -1;
            for (int i = 0; i < 4; i++) {
                if (auth.findViewById(card[i]).getVisibility() == View.VISIBLE) {
                    assertEquals("one text per card", -1, shown);
                    shown = i;
                }
            }
            s.append(shown);
        }
        return s.toString();
    }

    /** Opens the centre, checks that it shows these states, and taps each card in turn. */
    private static List<String> routes(String expected) throws Exception {
        // The centre stays open across all four taps, and each tap's started intent is read before
        // the next tap.
        AuthActivity auth = auth();
        assertEquals(expected, states(auth));
        List<String> routes = new ArrayList<>();
        for (int card : CARDS) {
            click(auth, card);
            routes.add(route(waitForStarted(auth)));
        }
        return routes;
    }

    /** One-second steps of the main looper until the page goes back to AuthActivity and closes. */
    private static int secondsBack(Activity page) {
        // Advances the main looper up to ten seconds and returns the step at which the page
        // started AuthActivity and began finishing; -1 if it never did.
        for (int s = 1; s <= 10; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null) {
                assertEquals("AuthActivity", route(next));
                assertTrue(page.isFinishing());
                return s;
            }
        }
        return -1;
    }

    /** The started screen's simple name, then its flag or jump extra if any. */
    private static String route(Intent intent) {
        // flag wins over jump, e.g. RealNameCheckingActivity with jump "jumpbythree" gives
        // "RealNameCheckingActivity jumpbythree".
        String name = intent.getComponent().getClassName();
        String extra = intent.getStringExtra("flag") != null ? intent.getStringExtra("flag") : intent.getStringExtra("jump");
        return name.substring(name.lastIndexOf('.') + 1) + (extra == null ? "" : " " + extra);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The drawable resource behind the submit button. */
    private static int look(Activity form) {
        // Robolectric's drawable shadow records which resource id the background was inflated
        // from.
        return shadowOf(form.findViewById(R.id.tv_commit).getBackground()).getCreatedFromResId();
    }

    private static void enter(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
        // Idling runs whatever the text watchers posted, such as the phone spacing, before the
        // field is read back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity bankForm(Intent intent, String phone) throws Exception {
        // setClass lets a bare intent or one captured from another page start the form.
        Activity form = Robolectric.buildActivity(BankConfirmActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), BankConfirmActivity.class)).setup().get();
        // The form is ready only once the server's name and the user's phone are filled in.
        waitFor(() -> text(form, R.id.tv_name).equals("张三") && text(form, R.id.tv_phone).equals(phone));
        return form;
    }

    /** The real-name form with storage mounted and the camera and storage permissions granted. */
    private static Activity realNameForm() {
        // The form needs mounted storage and all three permissions before it will start the
        // camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The app's photo uri comes from an insert under the "media" authority, which now reaches
        // LegacyMedia.
        ShadowContentResolver.registerProviderInternal("media", MEDIA = new LegacyMedia());
        return Robolectric.buildActivity(RealNameInformationCheckActivity.class).setup().get();
    }

    private static void fill(Activity form, String name, String id, int sex) {
        enter(form, R.id.et_user_name, name);
        enter(form, R.id.et_identity, id);
        ((Spinner) form.findViewById(R.id.sp_user_sex)).setSelection(sex);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a photo slot and answers the camera intent with a small picture written at the path the activity gave
     * its MediaStore row; waits for the uploaded photo's preview.
     */
    private static void photo(Activity form, int id) throws Exception {
        click(form, id);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // Also takes the camera start off the plain started list, so a later waitForStarted sees
        // only newer starts.
        shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The newest inserted path is the one this tap registered. A 40×30 PNG is written there as
        // the camera's picture.
        try (FileOutputStream out = new FileOutputStream(MEDIA.paths.get(MEDIA.paths.size() - 1))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, so the activity must read the picture back through its own
        // uri.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> {
            Drawable d = ((ImageView) form.findViewById(id)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
        });
    }

    /** MediaStore as the app (target SDK 28) sees it: a row keeps its _data path (Robolectric's refuses _data). */
    public static class LegacyMedia extends ContentProvider {
        /**
         * Paths in insert order; photo relies on the last one being the current shot.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        // not called
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Submit can be tapped again, with no loading dialog left, when the name is not known yet or the request fails. */
    @Test
    public void bankFormCanBeSubmittedAgainAfterNoNameOrAFailedRequest() throws Exception {
        for (String flag : new String[]{"bankAuth", "changebank"}) {  // not logged in: the identity reply is refused
            // With no login, the identity request is refused, so submitting takes the error path
            // for both flags.
            Activity form = Robolectric.buildActivity(BankConfirmActivity.class, new Intent().putExtra("flag", flag)).setup().get();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            enter(form, R.id.et_bank_number, PASSED_CARD);
            click(form, R.id.tv_commit);
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
            // After the error, the button accepts taps again and no loading dialog stays open.
            assertTrue(form.findViewById(R.id.tv_commit).isClickable());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        String phone = newPhone(), token = loggedInUser(phone, "abc123");
        realName(token, validId("19900307"));
        Activity form = bankForm(new Intent().putExtra("flag", "changebank"), phone);
        enter(form, R.id.et_bank_number, OTHER_CARD);
        form.findViewById(R.id.tv_commit).performClick();
        // The activity's handler is read reflectively so a failure message can be delivered while
        // the real request is still in flight.
        Handler handler = ReflectionHelpers.getField(form, "handler");
        handler.handleMessage(handler.obtainMessage(25, "HTTP 500"));  // what InteratorIml hands over for a failed request
        // The failure must free the button and close the dialog even with a request outstanding.
        assertTrue(form.findViewById(R.id.tv_commit).isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The real request still finishes afterwards, and its answer still shows the dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangeBankDialog);  // the server's own answer
    }
}
