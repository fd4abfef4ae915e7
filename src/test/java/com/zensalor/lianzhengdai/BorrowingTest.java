/*
 * Drives the borrowing screens against the LoanServer that AppTest starts. Most tests first
 * prepare a user through the server's own endpoints (register, verify, contacts, loans), then
 * build activities with Robolectric and assert what they show, toast or start. shiftLoanTime moves
 * a loan's time on the server so it becomes overdue or blacklisted without waiting. The main
 * looper is idled or advanced so replies, timers and touch handlers can run. The helpers below
 * fake the platform side: permission answers, the contact picker with its PhoneBook provider,
 * finger strokes and pull gestures.
 */
package com.zensalor.lianzhengdai;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.entity.LatesDetailsEntity;
import com.zensalor.lianzhengdai.ui.activity.AuthActivity;
import com.zensalor.lianzhengdai.ui.activity.BannerWebViewActivity;
import com.zensalor.lianzhengdai.ui.activity.BorrowDetailActivity;
import com.zensalor.lianzhengdai.ui.activity.ContactsActivity;
import com.zensalor.lianzhengdai.ui.activity.JinErSelectActivity;
import com.zensalor.lianzhengdai.ui.activity.LatesActivity;
import com.zensalor.lianzhengdai.ui.activity.LoanAgreeMentActivity;
import com.zensalor.lianzhengdai.ui.activity.LoginActivity;
import com.zensalor.lianzhengdai.ui.activity.WebViewActivity;
import com.zensalor.lianzhengdai.ui.adapter.LatesAdapter;
import com.zensalor.lianzhengdai.utils.Constant;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.view.HomeUnauthorizedDialog;
import com.zensalor.lianzhengdai.view.LinePathView;
import com.zensalor.lianzhengdai.view.autoScrollViewPager.AutoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab, emergency contacts, amount, agreement and signature, borrow detail, late fees. */
public class BorrowingTest extends AppTest {

    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), used to shift loan times and to check the
     * 14-day repayment date.
     */
    private static final long DAY = 86400000L;
    private final List<ActivityController<?>> homes = new ArrayList<>();

    @After
    public void closeHomes() { // their HomeFragments leave EventBus
        // pause, stop and destroy run in the order a real activity closes, so teardown code hooked
        // to any of those stages runs.
        for (ActivityController<?> c : homes) {
            c.pause().stop().destroy();
        }
    }

    // ---- home

    @Test
    public void homeShowsCreditsAndCyclingBannersThatOpenTheirLinks() throws Exception {
        // A verified user with contacts; the server gives it 3,000.00 of credit, so a 1000 loan
        // leaves 2,000.00 surplus.
        String token = borrower();
        loan(token, 1000);
        MainActivity main = home();
        assertEquals("3,000.00", text(main, R.id.credits));
        assertEquals("1,000.00", text(main, R.id.useCredits));
        assertEquals("2,000.00", text(main, R.id.surplusCredits));
        AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.autoScrollViewPager);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.indicator);
        // Three dots means three banners from get_home.
        assertEquals(3, dots.getChildCount());
        // With three banners, item 300 lines up with dot 0 (300 mod 3 = 0), and 301 with dot 1.
        assertEquals(300, pager.getCurrentItem());
        assertTrue(dots.getChildAt(0).isEnabled());

        // a tap on the page shown opens its link
        View shown = null;
        // The pager also keeps the pages next to the shown one as children; the shown page is the
        // one whose left edge equals the current scroll position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        shown.performClick();
        // The tap starts an activity instead of loading the link in place; Robolectric records
        // that start, so the intent can be read back.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerWebViewActivity.class.getName(), web.getComponent().getClassName());
        String link = Constant.SERVER + "page/about_us";
        assertEquals(link, web.getStringExtra("url"));
        // The intent is replayed into a real BannerWebViewActivity to check that its WebView loads
        // the same url that was passed in.
        Activity page = Robolectric.buildActivity(BannerWebViewActivity.class, web).setup().get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // after 4 s the pager moves on and the dots follow
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(301, pager.getCurrentItem());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
    }

    @Test
    public void borrowButtonChecksLoginBlacklistVerificationContactsAndCreditInOrder() throws Exception {
        // An empty token is treated as logged out, so the first check sends the user to
        // LoginActivity.
        SPUtils.put("token", "");
        // Each tapBorrow builds a fresh home and waits for its get_home reply, so every step sees
        // the server state left by the step before.
        assertStarted(tapBorrow(), LoginActivity.class);

        String token = loggedInUser(newPhone(), "abc123");
        MainActivity main = tapBorrow();
        Dialog jump = ShadowDialog.getLatestDialog();
        assertEquals("请先完善认证信息", text(jump, android.R.id.message));
        // Confirming the dialog is what starts AuthActivity; the dialog alone starts nothing.
        confirm(jump);
        assertStarted(main, AuthActivity.class);

        verify(token);
        assertStarted(tapBorrow(), ContactsActivity.class);

        giveContacts(token);
        assertStarted(tapBorrow(), JinErSelectActivity.class);

        String id = loan(token, 3000);
        // Older toasts are cleared so the assertion can only match one raised by this tap.
        ShadowToast.reset();
        // A 3000 loan uses all of the 3,000.00 credit, so the tap toasts and starts nothing.
        assertNull(shadowOf(tapBorrow()).getNextStartedActivity());
        assertEquals("暂无可用额度", ShadowToast.getTextOfLatestToast());

        // unpaid 31 days past the repayment day: blacklisted, before the credit check
        SERVER.shiftLoanTime(id, 45 * DAY);
        main = tapBorrow();
        Dialog black = ShadowDialog.getLatestDialog();
        assertEquals("您有借款逾期超过30天未还，暂停借款服务", text(black, R.id.tv_messsage));
        // Dismissing the blacklist dialog opens its link with ACTION_VIEW and closes the dialog.
        black.findViewById(R.id.tv_dismiss).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Constant.SERVER + "page/about_us", view.getDataString());
        assertFalse(black.isShowing());
    }

    // ---- emergency contacts

    @Test
    public void contactsPickedFromThePhoneBookAreCheckedThenPosted() throws Exception {
        String phone = newPhone();
        String token = loggedInUser(phone, "abc123");
        // Registers PhoneBook under the contacts authority, so the Uri handed back by pick()
        // resolves to one row.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // Both relationships are chosen first so that the final 下一步 is not refused for a missing
        // relationship.
        pickRelationship(a, R.id.relationship1, "爸爸");
        pickRelationship(a, R.id.relationship2, "朋友");

        // the first tap asks READ_CONTACTS, then opens the picker; the server's yes fills the slot
        click(a, R.id.name1);
        grant(a);
        // Request code 0 belongs to the first slot. The number is given with country code and
        // separators; the slot is expected to show only the 11 digits.
        pick(a, 0, "李四", "+86 138-0013-8001");
        waitFor(() -> text(a, R.id.telephone1).equals("13800138001"));
        assertEquals("李四", text(a, R.id.name1));

        // granted now: straight to the picker; the server's no (own number) empties the slot
        ((EditText) a.findViewById(R.id.name2)).setText("某人");
        ((EditText) a.findViewById(R.id.telephone2)).setText("13800138009");
        click(a, R.id.telephone2);
        // The user's own number, which the server refuses.
        pick(a, 1, "我", phone);
        waitForToast("紧急联系人不能是本人");
        waitFor(() -> text(a, R.id.telephone2).isEmpty());
        assertEquals("", text(a, R.id.name2));

        // typed in
        ((EditText) a.findViewById(R.id.name2)).setText("王五");
        ((EditText) a.findViewById(R.id.telephone2)).setText("13800138002");
        click(a, R.id.next_step);
        assertStarted(a, JinErSelectActivity.class);
        assertTrue(a.isFinishing());
        // hasContacs in get_home confirms that the two contacts reached the server, not just the
        // form.
        assertTrue(post("get_home", token).getAsJsonObject("data").get("hasContacs").getAsBoolean());
    }

    @Test
    public void contactFormRefusesIncompleteOrRepeatedContacts() throws Exception {
        String phone = newPhone();
        loggedInUser(phone, "abc123");
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // First attempt with every field empty.
        refused(a, "请正确填写信息");
        ((TextView) a.findViewById(R.id.relationship1)).setText("妈妈");
        ((TextView) a.findViewById(R.id.relationship2)).setText("同事");
        // "138001" is too short to be a mobile number.
        type(a, "李四", "13800138001", "王五", "138001");
        refused(a, "请正确填写信息");
        // Same number twice is refused as a repeat.
        type(a, "李四", "13800138001", "王五", "13800138001");
        refused(a, "联系人不能重复");
        // Same name with different numbers is refused as a repeat too.
        type(a, "李四", "13800138001", "李四", "13800138002");
        refused(a, "联系人不能重复");
        type(a, "李四", "13800138001", "王五", phone);
        refused(a, "紧急联系人不能是本人");
    }

    // ---- amount

    @Test
    public void amountScreenShowsLimitsAndFeesAndGoesOnToTheAgreement() throws Exception {
        borrower();
        JinErSelectActivity a = Robolectric.buildActivity(JinErSelectActivity.class).setup().get();
        // The screen is filled from a server reply, so the test waits for the maximum before
        // reading the rest.
        waitFor(() -> text(a, R.id.maxMoney).equals("3000"));
        assertEquals("500", text(a, R.id.minMoney));
        assertEquals("14天", text(a, R.id.cycle));
        assertEquals("借款利息(0.10%)/天", text(a, R.id.interest_rate));
        assertEquals("管理费用(0.20%)/天", text(a, R.id.management_expense));
        assertEquals("6222020200112233446", text(a, R.id.bank_card));
        // Fees for 3000 over 14 days: interest 3000 × 0.10% × 14 = 42.00, management 3000 × 0.20%
        // × 14 = 84.00, and the amount received is 3000 − 42 − 84 = 2,874.00.
        assertFees(a, "3000", "42.00元", "84.00元", "2,874.00元");

        // the bar picks whole hundreds at once; the fees follow on release
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
        // Progress 50 shows 1700 at once, but the fee fields keep their old values until the touch
        // is released.
        bar.setProgress(50);
        assertEquals("1700", text(a, R.id.selectMoney));
        assertEquals("42.00元", text(a, R.id.interest_money));
        // Robolectric has no real drag, so the listener's release callback is called by hand to
        // recompute the fees.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // 1700 × 0.10% × 14 = 23.80 and 1700 × 0.20% × 14 = 47.60, leaving 1700 − 71.40 =
        // 1,628.60.
        assertFees(a, "1700", "23.80元", "47.60元", "1,628.60元");
        bar.setProgress(33);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // 1300 gives 18.20 and 36.40, leaving 1,245.40.
        assertFees(a, "1300", "18.20元", "36.40元", "1,245.40元");

        click(a, R.id.ask);
        // The rate link opens the shared WebViewActivity, told which page to show by the flag
        // extra.
        assertEquals("feilvcheck", assertStarted(a, WebViewActivity.class).getStringExtra("flag"));
        click(a, R.id.next_step);
        // The amount chosen on the bar is handed on as a string extra.
        assertEquals("1300", assertStarted(a, LoanAgreeMentActivity.class).getStringExtra("money"));
    }

    // ---- agreement and signature

    @Test
    public void signedAgreementIsUploadedAndBorrowedIntoTheDetailScreen() throws Exception {
        String token = borrower();
        LoanAgreeMentActivity a = agreement("1700");
        // the agreement from the server; its loading dialog closes once the page is shown
        WebView web = (WebView) a.findViewById(R.id.webView);
        // Robolectric's WebView does not fetch pages, so the url it was asked to load is checked
        // instead.
        assertEquals(Constant.LOAN_AGREEMENT, shadowOf(web).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The page-finished callback is fired by hand, since no page ever loads; it is what closes
        // the loading dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, Constant.LOAN_AGREEMENT);
        assertFalse(loading.isShowing());
        View pad = a.findViewById(R.id.signView);
        // The signature pad stays hidden until 同意 is tapped.
        assertEquals(View.INVISIBLE, pad.getVisibility());
        click(a, R.id.agree);
        assertEquals(View.VISIBLE, pad.getVisibility());

        click(a, R.id.ok);
        assertEquals("您没有签名~", ShadowToast.getTextOfLatestToast());
        // Reset is off while the pad is blank and comes on after a stroke.
        assertFalse(a.findViewById(R.id.reset).isEnabled());
        sign(a);
        assertTrue(a.findViewById(R.id.reset).isEnabled());
        click(a, R.id.reset);
        ShadowToast.reset();
        // After reset the pad counts as blank again, so 确定 is refused once more.
        click(a, R.id.ok);
        assertEquals("您没有签名~", ShadowToast.getTextOfLatestToast());

        sign(a);
        click(a, R.id.ok);
        // Saving the signature asks for a storage permission first; only after it is granted is
        // the loan posted.
        grant(a);
        Intent detail = assertStarted(a, BorrowDetailActivity.class);
        // The detail screen gets the new loan's id; the server confirms that a loan of the signed
        // amount exists under it.
        JsonObject loan = post("query_borrow_detail", token, "id", detail.getStringExtra("id")).getAsJsonObject("data");
        assertEquals(1700, loan.get("money").getAsInt());
        assertTrue(a.isFinishing());
        byte[] png = Files.readAllBytes(Paths.get(a.getFilesDir().getPath(), "sign.png"));
        // A PNG file begins with byte 0x89 and then the letters "PNG", so bytes 1 to 3 show the
        // signature was saved as a PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void serverKeepsLoansWithinLimitsAndScreensShowItsRefusals() throws Exception {
        String token = loggedInUser(newPhone(), "abc123");
        // The server checks verification before anything else, then contacts, then the amount.
        assertRefused(token, 1000, "请先完善认证信息");
        verify(token);
        assertRefused(token, 1000, "请先填写紧急联系人");
        giveContacts(token);
        // 400 is below 500, 3100 above 3000, and 1050 is not a whole hundred.
        for (int money : new int[]{400, 3100, 1050}) {
            assertRefused(token, money, "借款金额须为500至3000元之间的整百数");
        }
        // the agreement screen shows the refusal and stays
        LoanAgreeMentActivity a = agreement("3500");
        click(a, R.id.agree);
        sign(a);
        click(a, R.id.ok);
        grant(a);
        waitForToast("借款金额须为500至3000元之间的整百数");
        // Nothing starts after the refusal, so the user stays on the agreement.
        assertNull(shadowOf(a).getNextStartedActivity());

        loan(token, 500);
        // A second loan is refused while the first is unpaid, even for the minimum.
        assertRefused(token, 500, "您有借款尚未还清");
        // the amount screen refuses too: bar and 下一步 off
        JinErSelectActivity amount = Robolectric.buildActivity(JinErSelectActivity.class).setup().get();
        // The amount screen learns of the unpaid loan from the server on opening, shows the same
        // message and turns its controls off.
        waitForToast("您有借款尚未还清");
        assertFalse(amount.findViewById(R.id.seekBar).isEnabled());
        assertFalse(amount.findViewById(R.id.next_step).isEnabled());
    }

    // ---- borrow detail

    @Test
    public void borrowDetailShowsTheLoanAndOffersTheSupportLines() throws Exception {
        String token = borrower();
        String id = loan(token, 1000);
        BorrowDetailActivity a = detail(id, "还款中");
        assertEquals("1,000.00", text(a, R.id.money));
        assertEquals("14天", text(a, R.id.cycle));
        // The fee for 1000 over 14 days is 1000 × (0.10% + 0.20%) × 14 = 42.00.
        assertEquals("42.00元", text(a, R.id.poundage));
        assertEquals(text(a, R.id.submitTime), text(a, R.id.borrowTime));
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Times are shown to the minute; the repayment time is exactly 14 days after submission.
        assertEquals(minutes.parse(text(a, R.id.submitTime)).getTime() + 14 * DAY,
                minutes.parse(text(a, R.id.repaymentTime)).getTime());
        // The order number is LZD, eight digits, then the loan id.
        assertTrue(text(a, R.id.orderNo).matches("订单编号 LZD\\d{8}" + id));
        // The late-fee row is hidden while the loan is not overdue.
        assertEquals(View.GONE, a.findViewById(R.id.lateFees_layout).getVisibility());

        click(a, R.id.ll_call_customer_service);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("400-000-0000", text(call, android.R.id.message));
        // Only confirming the number dialog starts the dialer.
        confirm(call);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // Online service needs a login, so with the token cleared it opens LoginActivity.
        SPUtils.put("token", "");
        click(a, R.id.ll_on_line_customer_service);
        assertStarted(a, LoginActivity.class);
    }

    @Test
    public void borrowDetailStatusColourAndRowsFollowTheTag() throws Exception {
        String token = borrower();
        String id = loan(token, 1000);
        // 16 days after borrowing is two days past the 14-day repayment date.
        SERVER.shiftLoanTime(id, 16 * DAY);
        assertColour(detail(id, "已逾期"), R.color.gray_text);

        // repaid by card two days late: settled, with the late-fee row and its details
        String order = post("post_alipay_information", token, "id", id, "type", "1", "payType", "1")
                .getAsJsonObject("data").get("no_order").getAsString();
        post("pay_notify", "", "no_order", order);
        BorrowDetailActivity settled = detail(id, "已还清");
        assertColour(settled, R.color.green_text);
        assertEquals(View.VISIBLE, settled.findViewById(R.id.yijieqing_layout).getVisibility());
        // Repaid two days late at 10 per day gives 20.00元 of late fees.
        assertEquals("2天", text(settled, R.id.overdue));
        assertEquals(View.VISIBLE, settled.findViewById(R.id.lateFees_layout).getVisibility());
        assertEquals("20.00元", text(settled, R.id.lateFees));
        click(settled, R.id.zhinajin_detail_btn);
        assertEquals(id, assertStarted(settled, LatesActivity.class).getStringExtra("id"));

        // A long delay keeps the new loan in 审核中; the finally block puts it back to 0 so later
        // tests get loans decided at once.
        SERVER.setReviewDelay(3600000);
        try {
            // This loan is allowed because the first one is settled.
            assertColour(detail(loan(token, 1000), "审核中"), R.color.colorMain);
        } finally {
            SERVER.setReviewDelay(0);
        }

        // an applicant under 18 is refused, with the reason
        String minor = loggedInUser(newPhone(), "abc123");
        // A birth date of 20150101 makes this applicant a minor.
        post("card_post", minor, "idName", "张三", "idNumber", validId("20150101"), "gender", "男",
                "idCardFrontPhoto", "f", "idCardBackPhoto", "b", "idCardHandPhoto", "h");
        verify(minor); // its own card_post is refused as already passed, so the minor's ID stays
        giveContacts(minor);
        // The minor's loan is accepted and then refused, with the age given as the reason.
        BorrowDetailActivity refused = detail(loan(minor, 800), "审核失败");
        assertColour(refused, R.color.colorMain);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.ll_loan_fail).getVisibility());
        assertEquals("申请人未满18周岁", text(refused, R.id.tv_fail_cause));
    }

    // ---- late fees

    @Test
    public void lateFeesComeInPagesOfTwentyPulledUpAndReloadWhenPulledDown() throws Exception {
        String token = borrower();
        String id = loan(token, 1000);
        // 45 days past the 14-day repayment date gives 45 daily late-fee rows: pages of 20, 20 and
        // 5.
        SERVER.shiftLoanTime(id, (14 + 45) * DAY);
        Intent intent = new Intent().putExtra("id", id);
        LatesActivity a = Robolectric.buildActivity(LatesActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 20);
        // The adapter builds row 0 directly, without depending on which rows the ListView has laid
        // out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("逾期第1天滞纳金", ((TextView) row.findViewById(R.id.lates_desc)).getText().toString());
        assertEquals("10.0", ((TextView) row.findViewById(R.id.lates_fee_red)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.lates_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));

        View layout = a.findViewById(R.id.refresh_layout);
        // An upward drag at the bottom loads the next page, giving 40 rows, then the last 5,
        // giving 45.
        pull(layout, list, -200);
        waitFor(() -> list.getAdapter().getCount() == 40);
        pull(layout, list, -200);
        waitFor(() -> list.getAdapter().getCount() == 45);
        // A downward drag at the top reloads from the first page, dropping back to 20 rows.
        pull(layout, list, 200);
        waitFor(() -> list.getAdapter().getCount() == 20);
    }

    /** A logged-in user who may borrow: verified, with two contacts; its token. */
    private static String borrower() throws Exception {
        String token = loggedInUser(newPhone(), "abc123");
        verify(token);
        giveContacts(token);
        return token;
    }

    /** A loan the server took for that user; its id. */
    private static String loan(String token, int money) throws Exception {
        JsonObject r = borrow(token, money);
        // The whole reply is the failure message, so a refusal shows its reason.
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
        return r.get("data").getAsString();
    }

    private static void assertRefused(String token, int money, String message) throws Exception {
        // A refusal is exactly code 500 with the message and nothing else.
        assertEquals("{\"code\":500,\"message\":\"" + message + "\"}", borrow(token, money).toString());
    }

    private static JsonObject borrow(String token, int money) throws Exception {
        // signUrl points at an image path on the server; the money is sent as text, as the form
        // carries it.
        return post("borrow_post", token, "signUrl", Constant.SERVER + "image/1.png", "money", "" + money);
    }

    private static Intent assertStarted(Activity a, Class<?> screen) throws Exception {
        // Fails with a timeout if nothing is started within waitFor's limit.
        Intent intent = waitForStarted(a);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A new home tab after its get_home reply, whose 我要借款 was tapped. */
    private MainActivity home() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        homes.add(c);
        MainActivity main = c.get();
        // Credits are empty until the get_home reply is shown, which is the signal that the home
        // tab is ready.
        waitFor(() -> !text(main, R.id.credits).isEmpty());
        return main;
    }

    private MainActivity tapBorrow() throws Exception {
        MainActivity main = home();
        click(main, R.id.borrow_btn);
        return main;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void pickRelationship(Activity a, int id, String relation) {
        click(a, id);
        // Tapping a relationship field opens a list dialog; the item with the wanted text is
        // clicked in it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (relation.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        // The chosen relationship must then be shown in the field.
        assertEquals(relation, text(a, id));
    }

    /** Taps the dialog's confirm button (its handler runs on the looper). */
    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click handler posts its work, so the looper is idled before the test looks
        // for results.
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the activity's last permission request: granted. */
    private static void grant(Activity a) {
        // Robolectric records a permission request as a started activity with this action; reading
        // it clears it, so later assertStarted calls see the next real screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        // An all-zero result array means every permission was granted (PERMISSION_GRANTED is 0).
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        // Idled so that work started by the grant, such as a server call, can begin.
        shadowOf(getMainLooper()).idle();
    }

    /** The system picker was opened with that code and the person picks that contact. */
    private static void pick(Activity a, int code, String name, String number) {
        // The picker is queued both as a result-expecting start and as a plain start; the second
        // read clears the plain one, so it is not mistaken for the next screen.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(picker.intent, shadowOf(a).getNextStartedActivity());
        assertEquals(code, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("vnd.android.cursor.dir/phone_v2", picker.intent.getType());
        // The name and number travel in the Uri's query, where PhoneBook.query reads them back.
        Uri contact = Uri.parse("content://com.android.contacts/data/phones/1").buildUpon()
                .appendQueryParameter("name", name).appendQueryParameter("number", number).build();
        // Delivers the pick to the activity's onActivityResult with that Uri as data.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
    }

    private static void type(Activity a, String name1, String tel1, String name2, String tel2) {
        ((EditText) a.findViewById(R.id.name1)).setText(name1);
        ((EditText) a.findViewById(R.id.telephone1)).setText(tel1);
        ((EditText) a.findViewById(R.id.name2)).setText(name2);
        ((EditText) a.findViewById(R.id.telephone2)).setText(tel2);
    }

    private static void refused(Activity a, String message) throws Exception {
        ShadowToast.reset();
        click(a, R.id.next_step);
        waitForToast(message);
        // A refusal must not leave the form.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void assertFees(Activity a, String money, String interest, String management, String real) {
        assertEquals(money, text(a, R.id.selectMoney));
        assertEquals(interest, text(a, R.id.interest_money));
        assertEquals(management, text(a, R.id.management_money));
        assertEquals(real, text(a, R.id.real_money));
    }

    private static LoanAgreeMentActivity agreement(String money) {
        Intent intent = new Intent().putExtra("money", money);
        return Robolectric.buildActivity(LoanAgreeMentActivity.class, intent).setup().get();
    }

    /** A stroke on the signature pad. */
    private static void sign(Activity a) {
        // The stroke goes through the pad's touch handling, which is what marks the pad as signed.
        LinePathView pad = (LinePathView) a.findViewById(R.id.sign);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 50);
        touch(pad, MotionEvent.ACTION_UP, 120, 40);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; metaState 0 means no modifier keys.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static BorrowDetailActivity detail(String id, String status) throws Exception {
        Intent intent = new Intent().putExtra("id", id);
        BorrowDetailActivity a = Robolectric.buildActivity(BorrowDetailActivity.class, intent).setup().get();
        // The screen fills from the server, so the test waits until the status tag shows the
        // expected text.
        waitFor(() -> text(a, R.id.tag).equals(status));
        return a;
    }

    private static void assertColour(Activity a, int colour) {
        // The tag's text colour must equal the colour resource for that status.
        assertEquals(a.getResources().getColor(colour), ((TextView) a.findViewById(R.id.tag)).getCurrentTextColor());
    }

    /** A drag over the list (dy < 0 up, > 0 down), then the refresh layout's 1 s delay. */
    private static void pull(View layout, ListView list, int dy) {
        // Load-more needs the list scrolled to its last row and refresh needs it at its first, so
        // the list is scrolled before the drag.
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
        // Lets the list settle on its new position before the touch begins.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(layout, MotionEvent.ACTION_DOWN, 50, 250);
        // Moves in two steps from y=250, so the layout sees a drag of dy and not a single jump.
        touch(layout, MotionEvent.ACTION_MOVE, 50, 250 + dy / 2);
        touch(layout, MotionEvent.ACTION_MOVE, 50, 250 + dy);
        touch(layout, MotionEvent.ACTION_UP, 50, 250 + dy);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The phone book behind the system picker: the picked row's Uri holds its name and number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to set up; returning true marks the provider as ready.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data1"});
            c.addRow(new Object[]{uri.getQueryParameter("name"), uri.getQueryParameter("number")});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Writes and type lookups are not used by the picker flow, so they do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void unauthorizedDialogWithAnUnusableLinkSaysSoAndStaysOpen() throws Exception {
        MainActivity main = home();
        // With activity checking on, starting an intent that nothing resolves fails, as on a
        // device.
        shadowOf(main.getApplication()).checkActivities(true);  // nothing opens an empty link
        // Built directly with an empty link, the dialog shows its error toast instead of opening
        // anything.
        HomeUnauthorizedDialog dialog = new HomeUnauthorizedDialog(main, "暂停借款服务", "");
        dialog.show();
        dialog.findViewById(R.id.iv_dismiss).performClick();
        assertEquals("网址错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    /** The sign button can be tapped again after a denied storage permission and after a zero amount. */
    @Test
    public void signButtonComesBackAfterDeniedPermissionOrZeroAmount() throws Exception {
        LoanAgreeMentActivity a = agreement("1700");
        click(a, R.id.agree);
        sign(a);
        click(a, R.id.ok);
        // Clears the permission-request start before the request is answered by hand.
        shadowOf(a).getNextStartedActivity();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, once for each of the two permissions requested.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1});
        assertEquals("请开启权限~", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.ok).isClickable());

        // Built with no money extra, so the amount is zero.
        LoanAgreeMentActivity noMoney = Robolectric.buildActivity(LoanAgreeMentActivity.class).setup().get();
        click(noMoney, R.id.agree);
        sign(noMoney);
        click(noMoney, R.id.ok);
        grant(noMoney);
        waitForToast("借款金额不能为0元，请重新借款");
        assertTrue(noMoney.findViewById(R.id.ok).isClickable());
    }

    /** Load-more keeps the list where it was, a reused row shows only its own fee, and a closed screen leaves EventBus. */
    @Test
    public void lateFeesKeepTheirPlaceShowOneFeePerRowAndLeaveEventBus() throws Exception {
        String id = loan(borrower(), 1000);
        SERVER.shiftLoanTime(id, (14 + 45) * DAY);
        ActivityController<LatesActivity> c = Robolectric.buildActivity(LatesActivity.class, new Intent().putExtra("id", id)).setup();
        LatesActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 20);
        pull(a.findViewById(R.id.refresh_layout), list, -200);
        waitFor(() -> list.getAdapter().getCount() == 40);
        // One more idle lets the list lay out the new rows before its position is read.
        shadowOf(getMainLooper()).idle();
        // After loading more, the list stays near where it was instead of jumping back to the
        // first row.
        assertTrue(list.getFirstVisiblePosition() > 0);

        // Two rows built from JSON: a fee of 10, then a fee of 0.
        List<LatesDetailsEntity.DataBean> rows = new Gson().fromJson("{\"data\":[{\"fee\":10},{\"fee\":0}]}",
                LatesDetailsEntity.class).getData();
        LatesAdapter adapter = new LatesAdapter(a, rows);
        View row = adapter.getView(0, null, list);
        // Row 0's view is reused for row 1, so anything row 0 set must be undone for a zero fee.
        adapter.getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.lates_fee_red).getVisibility());
        // A zero fee is shown in the yellow field, with the red one hidden.
        assertEquals("0.0", ((TextView) row.findViewById(R.id.lates_fee_yellow)).getText().toString());

        c.pause().stop().destroy();
        // After destroy the activity must no longer be registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(a));
    }
}
