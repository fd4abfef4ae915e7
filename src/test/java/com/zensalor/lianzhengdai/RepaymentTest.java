/*
 * Robolectric tests of the orders tab and the repay, renewal and repay-success screens, checked
 * against the figures and orders the server computes. repayingLoan makes a fresh verified user
 * with one loan in repayment and returns its token and id. The other helpers open a screen for a
 * loan id, read the started intent, a drawable's resource, an order-list page or a text colour.
 * SERVER.shiftLoanTime moves a loan's timing so that it is overdue. The card payer and the Alipay
 * task answer through static answer fields that tests replace; an @After method puts both back to
 * unpaid, so one test's answer never reaches the next.
 */
package com.zensalor.lianzhengdai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lianlian.pay.SecurePayService;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.entity.OrderListEntity;
import com.zensalor.lianzhengdai.entity.event.OrderRefreshEvent;
import com.zensalor.lianzhengdai.ui.activity.BorrowDetailActivity;
import com.zensalor.lianzhengdai.ui.activity.LatesActivity;
import com.zensalor.lianzhengdai.ui.activity.ReBorrowActivity;
import com.zensalor.lianzhengdai.ui.activity.RepayDetalisActivity;
import com.zensalor.lianzhengdai.ui.activity.RepaySuccessActivity;
import com.zensalor.lianzhengdai.ui.activity.RepaymentActivity;
import com.zensalor.lianzhengdai.ui.activity.WebViewActivity;
import com.zensalor.lianzhengdai.utils.Md5Encode;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders tab, repay details, repayment, renewal and RepaySuccess against the server stand-in. */
public class RepaymentTest extends AppTest {

    /**
     * The number of milliseconds in a day, 24*60*60*1000. The shifts add 60000 ms, one minute, so
     * a loan lies past the day boundary rather than exactly on it.
     */
    private static final long DAY = 86400000L;

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void unpaid() {
        SecurePayService.answer = SecurePayService.UNPAID;
        PayTask.answer = PayTask.UNPAID;
    }

    /** A verified user with contacts and a loan of money being repaid; returns {token, loan id}. */
    private static String[] repayingLoan(int money) throws Exception {
        String token = loggedInUser(newPhone(), "abc123");
        verify(token);
        giveContacts(token);
        // borrow_post returns the new loan's id as data.
        String id = post("borrow_post", token, "signUrl", "sign.png", "money", "" + money).get("data").getAsString();
        // The loan must already be 还款中, or the tests built on it would check the wrong state.
        assertEquals("还款中", detail(token, id).get("tagName").getAsString());
        return new String[]{token, id};
    }

    private static JsonObject detail(String token, String id) throws Exception {
        return post("query_borrow_detail", token, "id", id).getAsJsonObject("data");
    }

    private static <T extends Activity> T open(Class<T> screen, String id) {
        // Each screen reads the loan id from the id extra. setup() runs the lifecycle through
        // resume, so the screen starts loading at once.
        return Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
    }

    private static void assertStarted(Activity from, Class<?> screen, String id) throws Exception {
        Intent next = waitForStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    private static int picture(Activity a, int id) {
        // getCreatedFromResId gives the resource a drawable came from, which tells the checked and
        // unchecked buttons apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ListView page(FragmentActivity main, int position) {
        // The orders tab is found by its tag, order. Each page is found by the tag
        // FragmentPagerAdapter gives it: android:switcher:, the pager id, a colon and the
        // position. Position 0 holds the borrowed loans and position 1 those to repay. The page's
        // view must already exist.
        Fragment orders = main.getSupportFragmentManager().findFragmentByTag("order");
        return orders.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView().findViewById(R.id.listView);
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row from the adapter, passing null so no view is recycled, and reads one
        // text view in it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static int colour(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void ordersTabListsLoansRestylesTabsOpensDetailsAndReloads() throws Exception {
        String[] loan = repayingLoan(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_order);
        // The two pages load separately, so waiting on both counts avoids reading a list that is
        // still empty.
        waitFor(() -> page(main, 0).getCount() == 1 && page(main, 1).getCount() == 1);
        ListView borrowed = page(main, 0), toRepay = page(main, 1);
        // The amount is shown with a thousands separator and two decimals, so 1000 becomes
        // 1,000.00元.
        assertEquals("1,000.00元", row(borrowed, 0, R.id.tv_order_money));
        assertTrue(row(borrowed, 0, R.id.tv_order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("还款中", row(toRepay, 0, R.id.tv_order_status));

        // The selected tab's text takes colorMain and the other tab takes white_text. This is
        // checked after a tap and after a swipe, so both paths must restyle the tabs.
        int focused = main.getResources().getColor(R.color.colorMain), white = main.getResources().getColor(R.color.white_text);
        ViewPager pager = main.findViewById(R.id.viewPager);
        click(main, R.id.tab_right);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(focused, colour(main, R.id.tab_right));
        assertEquals(white, colour(main, R.id.tab_left));
        pager.setCurrentItem(0);  // a swipe back
        // idle runs the pending main-looper work before the colours are read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(focused, colour(main, R.id.tab_left));
        assertEquals(white, colour(main, R.id.tab_right));

        // performItemClick with a null view runs the list's item-click listener for row 0. Each
        // page opens a different screen for the same loan id.
        borrowed.performItemClick(null, 0, 0);
        assertStarted(main, BorrowDetailActivity.class, loan[1]);
        toRepay.performItemClick(null, 0, 0);
        assertStarted(main, RepayDetalisActivity.class, loan[1]);

        // Paid elsewhere: the lists change only once an OrderRefreshEvent comes.
        String no = post("post_alipay_information", loan[0], "id", loan[1], "type", "1", "payType", "1")
                .getAsJsonObject("data").get("no_order").getAsString();
        // pay_notify with that order number, sent with an empty token, marks the order paid on the
        // server without any screen involved.
        post("pay_notify", "", "no_order", no);
        EventBus.getDefault().post(new OrderRefreshEvent("刷新列表界面"));
        // After the refresh, the repay page is empty and the same loan shows 已还清 on the first
        // page.
        waitFor(() -> page(main, 1).getCount() == 0 && "已还清".equals(row(page(main, 0), 0, R.id.tv_order_status)));
        // The empty-state text is a sibling of the list, so it is looked up through the list's
        // parent.
        assertEquals(View.VISIBLE, ((View) page(main, 1).getParent()).findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void ordersTabListsEveryOrderPastTheFirstPage() throws Exception {
        String[] loan = repayingLoan(1000);
        String oldest = loan[1];
        for (int i = 0; i < 20; i++) {  // repaid, then borrowed again: 21 orders
            String no = post("post_alipay_information", loan[0], "id", loan[1], "type", "1", "payType", "1")
                    .getAsJsonObject("data").get("no_order").getAsString();
            post("pay_notify", "", "no_order", no);
            // Each pass repays the current loan and borrows again. loan[1] always holds the newest
            // id, while oldest keeps the first one.
            loan[1] = post("borrow_post", loan[0], "signUrl", "sign.png", "money", "1000").get("data").getAsString();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_order);
        // Twenty-one rows means the list kept loading past the first page. Only the newest loan is
        // still being repaid.
        waitFor(() -> page(main, 0).getCount() == 21 && page(main, 1).getCount() == 1);
        // The list is newest first, so the oldest order sits in the last position, 20.
        assertEquals(oldest, ((OrderListEntity.DataBean) page(main, 0).getItemAtPosition(20)).getId());
    }

    @Test
    public void repayDetailsShowOverdueLoanAndOpenTheChosenScreen() throws Exception {
        String[] loan = repayingLoan(1000);
        RepayDetalisActivity fresh = open(RepayDetalisActivity.class, loan[1]);
        waitFor(() -> text(fresh, R.id.tv_pay_or_reborrow_status).equals("还款中"));
        // A fresh loan is not overdue: it shows 0 days and no late-fee row.
        assertEquals("0天", text(fresh, R.id.tv_pay_or_reborrow_overdue));
        assertEquals(View.GONE, fresh.findViewById(R.id.ll_lateFees).getVisibility());
        SERVER.shiftLoanTime(loan[1], 16 * DAY + 60000);  // 14-day cycle: 2 days overdue
        RepayDetalisActivity a = open(RepayDetalisActivity.class, loan[1]);
        waitFor(() -> text(a, R.id.money).length() > 0);
        assertEquals("还款详情", text(a, R.id.page_name));
        assertEquals("1,000.00", text(a, R.id.money));
        // The figures for 1000, two days overdue. The fee is 42.00, and the late fees are 20.00,
        // 1% of the amount per day. Repaying costs 1000 + 20 = 1,020.00, and renewing costs 42 +
        // 20 = 62.00.
        assertEquals("42.00元", text(a, R.id.tv_pay_or_reborrow_poundage));
        assertEquals("已逾期", text(a, R.id.tv_pay_or_reborrow_status));
        assertEquals(detail(loan[0], loan[1]).get("borrowTime").getAsString(), text(a, R.id.tv_pay_or_reborrow_borrowTime));
        assertEquals("2天", text(a, R.id.tv_pay_or_reborrow_overdue));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_lateFees).getVisibility());
        assertEquals("20.00元", text(a, R.id.tv_pay_or_reborrow_lateFees));
        assertEquals("1,020.00元", text(a, R.id.tv_replay_money));
        assertEquals("62.00元", text(a, R.id.tv_renew_dollars));
        assertEquals("订单编号 " + detail(loan[0], loan[1]).get("orderNo").getAsString(), text(a, R.id.orderNo));

        // Repayment is chosen at first. Tapping rl_reborrow swaps the two images and the screen
        // that commit opens.
        assertEquals(R.drawable.button_checked, picture(a, R.id.iv_replay_picture));
        click(a, R.id.tv_commit);
        assertStarted(a, RepaymentActivity.class, loan[1]);
        click(a, R.id.rl_reborrow);
        assertEquals(R.drawable.button_unchecked, picture(a, R.id.iv_replay_picture));
        assertEquals(R.drawable.button_checked, picture(a, R.id.iv_renew_picture));
        click(a, R.id.tv_commit);
        assertStarted(a, ReBorrowActivity.class, loan[1]);
        click(a, R.id.iv_lates);
        assertStarted(a, LatesActivity.class, loan[1]);
        // Both delay links open the fee-rate page with the feilvcheck flag.
        for (int link : new int[]{R.id.tv_delaying, R.id.tv_renew_delaying_details}) {
            click(a, link);
            Intent web = waitForStarted(a);
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("feilvcheck", web.getStringExtra("flag"));
        }
        click(a, R.id.back_btn);
        // back_btn finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void repaymentByCardAndByAlipayUnpaid() throws Exception {
        String[] loan = repayingLoan(1000);
        String[] order = new String[1];
        // The payer's answer is wrapped so that it keeps the order JSON it was given and then
        // answers as the unpaid default does.
        SecurePayService.answer = json -> {
            order[0] = json;
            return SecurePayService.UNPAID.pay(json);
        };
        RepaymentActivity a = open(RepaymentActivity.class, loan[1]);
        // Waits until both the amount and the card name have been filled in.
        waitFor(() -> text(a, R.id.tv_pay_money).length() > 0 && text(a, R.id.tv_bank_name).length() > 0);
        assertEquals("还款", text(a, R.id.page_name));
        assertEquals("1000元", text(a, R.id.tv_borrow_money));
        // This screen shows the plain numbers, 1000 and 0.0, with no separator, unlike the details
        // page.
        assertEquals("0.0元", text(a, R.id.tv_lateFees));
        assertEquals("1000.0元", text(a, R.id.tv_pay_money));
        // The card name ends with the last four digits of the card number in brackets:
        // 6222020200112233446 gives (3446).
        assertTrue(text(a, R.id.tv_bank_name).endsWith("(3446)"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_pay_bank).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_pay_by_alipay).getVisibility());

        click(a, R.id.tv_commit);  // bank card is chosen at first
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The unpaid card answer shows its message in an alert dialog.
        assertEquals("用户中途取消支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(order[0].contains("\"money_order\":\"1000.00\"") && order[0].contains("\"card_no\":\"6222020200112233446\""));
        // A sign of 32 hex digits is the length of an MD5 digest written in hex.
        assertTrue(order[0].matches(".*\"sign\":\"[0-9a-f]{32}\".*"));

        click(a, R.id.rl_pay_by_alipay);
        assertEquals(R.drawable.button_checked, picture(a, R.id.iv_alipay_name));
        assertEquals(R.drawable.button_unchecked, picture(a, R.id.iv_bank_name));
        click(a, R.id.tv_commit);
        // The unpaid Alipay answer only shows a toast. The loan stays 还款中 and the screen stays
        // open.
        waitForToast("还款失败");
        assertEquals("还款中", detail(loan[0], loan[1]).get("tagName").getAsString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void renewalShowsTheTermsAndPaysByCardAndByAlipayUnpaid() throws Exception {
        String[] loan = repayingLoan(2000);
        SERVER.shiftLoanTime(loan[1], 15 * DAY + 60000);  // 1 day overdue
        ReBorrowActivity a = open(ReBorrowActivity.class, loan[1]);
        waitFor(() -> text(a, R.id.tv_pay_all_money).length() > 0 && text(a, R.id.tv_bank_name).length() > 0);
        assertEquals("续借", text(a, R.id.page_name));
        assertEquals("2000元", text(a, R.id.tv_reborrow_money));
        assertEquals("14天", text(a, R.id.tv_renborrow_cycle));
        // For 2000, one day overdue: interest 28.0 (1.4%), management 56.0 (2.8%) and late fees
        // 20.0. The total is 28 + 56 + 20 = 104.0.
        assertEquals("28.0元", text(a, R.id.tv_reborrow_interestMoney));
        assertEquals("56.0元", text(a, R.id.tv_reboorow_managermoney));
        assertEquals("20.0元", text(a, R.id.tv_reborow_lateFees));
        assertEquals("104.0元", text(a, R.id.tv_pay_all_money));

        click(a, R.id.tv_commit);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("用户中途取消支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(a, R.id.rl_pay_by_alipay);
        click(a, R.id.tv_commit);
        waitForToast("续借失败");
        click(a, R.id.iv_lates);
        // On this screen, iv_lates opens the fee-rate page.
        assertEquals("feilvcheck", waitForStarted(a).getStringExtra("flag"));
        // The failed renewal left the loan unpaid, and by now it is overdue.
        assertEquals("已逾期", detail(loan[0], loan[1]).get("tagName").getAsString());
    }

    /** Paid answers (card on RepaymentActivity, Alipay on ReBorrowActivity) open the loan; 8000 waits; 501 a dialog. */
    @Test
    public void paymentResultBranchesOfBothScreens() throws Exception {
        String[] loan = repayingLoan(2000);
        // ret_code 0000 is a successful card answer. The screen then opens the loan's details and
        // finishes.
        SecurePayService.answer = j -> "{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}";
        RepaymentActivity repay = open(RepaymentActivity.class, loan[1]);
        waitFor(() -> text(repay, R.id.tv_pay_money).length() > 0);
        click(repay, R.id.tv_commit);
        assertStarted(repay, BorrowDetailActivity.class, loan[1]);
        assertTrue(repay.isFinishing());

        // resultStatus 8000 only shows 等待续借 and keeps the screen open, so the same screen can
        // commit again. With 9000 it then opens the loan's details.
        PayTask.answer = o -> Collections.singletonMap("resultStatus", "8000");
        ReBorrowActivity renew = open(ReBorrowActivity.class, loan[1]);
        waitFor(() -> text(renew, R.id.tv_pay_all_money).length() > 0);
        click(renew, R.id.rl_pay_by_alipay);
        click(renew, R.id.tv_commit);
        waitForToast("等待续借");
        PayTask.answer = o -> Collections.singletonMap("resultStatus", "9000");
        click(renew, R.id.tv_commit);
        assertStarted(renew, BorrowDetailActivity.class, loan[1]);
        assertTrue(renew.isFinishing());

        // Overdue after the screen opened: 2020 is over Alipay's 2000 limit, the server answers 501.
        RepaymentActivity late = open(RepaymentActivity.class, loan[1]);
        waitFor(() -> text(late, R.id.tv_pay_money).length() > 0);
        assertEquals(View.VISIBLE, late.findViewById(R.id.rl_pay_by_alipay).getVisibility());
        // The shift comes after the screen loaded, so the screen still offers Alipay and only the
        // server's answer refuses it.
        SERVER.shiftLoanTime(loan[1], 15 * DAY + 60000);
        click(late, R.id.rl_pay_by_alipay);
        click(late, R.id.tv_commit);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("支付宝单笔还款限额2000元，请使用银行卡还款", ((TextView) refused.findViewById(R.id.tv_messsage)).getText().toString());
        // The refusal starts no screen.
        assertNull(shadowOf(late).getNextStartedActivity());
    }

    @Test
    public void repaySuccessCountsDownThenOpensTheLoan() throws Exception {
        RepaySuccessActivity a = open(RepaySuccessActivity.class, "1001");
        // The countdown starts at 2 and reads 0 after two seconds. The jump comes at the third
        // second and carries the id that was passed in.
        assertEquals("2秒后自动跳转回详情界面", text(a, R.id.notice));
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0秒后自动跳转回详情界面", text(a, R.id.notice));
        // peek leaves the queue untouched, so this check cannot take the intent that assertStarted
        // reads later.
        assertNull(shadowOf(a).peekNextStartedActivity());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertStarted(a, BorrowDetailActivity.class, "1001");
        assertTrue(a.isFinishing());
    }

    /** Repayment and renewal figures, the allowed ways, the signed orders and what paying them does. */
    @Test
    public void serverComputesFiguresOrdersAndSettlement() throws Exception {
        String[] loan = repayingLoan(3000);
        SERVER.shiftLoanTime(loan[1], 17 * DAY + 60000);  // 3 days overdue: late fees 3 * 30
        JsonObject repay = post("get_repay_information", loan[0], "id", loan[1], "type", "1").getAsJsonObject("data");
        assertEquals(90.0, repay.get("lateFees").getAsDouble(), 0);
        assertEquals(3090.0, repay.get("payMoney").getAsDouble(), 0);
        assertEquals("[{\"type\":1}]", repay.get("repayments").toString());  // over Alipay's limit
        JsonObject renew = post("get_repay_information", loan[0], "id", loan[1], "type", "2").getAsJsonObject("data");
        // Renewal for 3000: interest 42 plus management 84 plus the 90 in late fees gives 42 + 84
        // + 90 = 216. Both ways of paying are allowed.
        assertEquals(42.0, renew.get("interestMoney").getAsDouble(), 0);
        assertEquals(84.0, renew.get("managementMoney").getAsDouble(), 0);
        assertEquals(216.0, renew.get("payMoney").getAsDouble(), 0);
        assertEquals(2, renew.getAsJsonArray("repayments").size());
        RepaymentActivity screen = open(RepaymentActivity.class, loan[1]);  // the one way allowed: one row
        waitFor(() -> text(screen, R.id.tv_pay_money).equals("3090.0元"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_pay_bank).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_pay_by_alipay).getVisibility());

        JsonObject card = post("post_alipay_information", loan[0], "id", loan[1], "type", "2", "payType", "1").getAsJsonObject("data");
        assertEquals("216.00", card.get("money_order").getAsString());
        // Rebuilds the string the server signs: every field except sign, sorted by key in the
        // TreeMap and joined as key=value with &. Its MD5 is then compared without regard to case.
        Map<String, String> fields = new TreeMap<>();
        card.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue().getAsString()));
        String sign = fields.remove("sign");
        StringBuilder sorted = new StringBuilder();
        fields.forEach((k, v) -> sorted.append(sorted.length() == 0 ? "" : "&").append(k).append('=').append(v));
        assertEquals(Md5Encode.MD5(sorted.toString()).toLowerCase(), sign.toLowerCase());
        String ali = post("post_alipay_information", loan[0], "id", loan[1], "type", "2", "payType", "2").get("data").getAsString();
        // The Alipay order is a query string that ends in &sign= followed by 32 hex digits.
        assertTrue(ali.contains("total_amount=216.00") && ali.matches(".*&sign=[0-9a-f]{32}$"));
        JsonObject over = post("post_alipay_information", loan[0], "id", loan[1], "type", "1", "payType", "2");
        // Repaying 3090 by Alipay is over the limit, so the server answers with code 501.
        assertEquals(501, over.get("code").getAsInt());

        // Renewal paid: this loan is renewed, a new one of the same amount repays a cycle later, fees gone.
        post("pay_notify", "", "out_trade_no", ali.replaceFirst(".*out_trade_no=([^&]+).*", "$1"));
        assertEquals(4, detail(loan[0], loan[1]).get("tag").getAsInt());
        JsonObject rows = post("get_order_list", loan[0], "type", "2");
        assertEquals(1, rows.getAsJsonArray("data").size());
        // The only row left in that list is the new loan the renewal made.
        String next = rows.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(3000, detail(loan[0], next).get("money").getAsInt());
        assertEquals(0.0, detail(loan[0], next).get("lateFees").getAsDouble(), 0);
        // Paying the card order for the same renewal afterwards answers 500.
        assertEquals(500, post("pay_notify", "", "no_order", card.get("no_order").getAsString()).get("code").getAsInt());
    }

    @Test
    public void ordersTabKeepsTwoPagesWhenItsViewIsMadeAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_order);
        Fragment orders = main.getSupportFragmentManager().findFragmentByTag("order");
        // Detaching and then attaching the fragment destroys and remakes its view. The pager must
        // still end up with exactly two pages.
        main.getSupportFragmentManager().beginTransaction().detach(orders).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(orders).commitNow();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** The card orders that repayment and renewal hand to the payer carry the server's id_type and match its sign. */
    @Test
    public void cardOrdersCarryTheIdTypeTheirSignCovers() throws Exception {
        String[] loan = repayingLoan(1000);
        List<String> orders = new CopyOnWriteArrayList<>();  // the payer answers on its own thread
        SecurePayService.answer = json -> {
            orders.add(json);
            return SecurePayService.UNPAID.pay(json);
        };
        RepaymentActivity repay = open(RepaymentActivity.class, loan[1]);
        waitFor(() -> text(repay, R.id.tv_pay_money).length() > 0);
        click(repay, R.id.tv_commit);
        ReBorrowActivity renew = open(ReBorrowActivity.class, loan[1]);
        waitFor(() -> text(renew, R.id.tv_pay_all_money).length() > 0);
        click(renew, R.id.tv_commit);
        // The two orders arrive on the payer's thread, so the test waits until both are in. Their
        // order in the list is not assumed.
        waitFor(() -> orders.size() == 2);
        for (String order : orders) {
            JsonObject o = new Gson().fromJson(order, JsonObject.class);
            assertEquals("0", o.get("id_type").getAsString());
            // The same rule as the card order check above: every field except sign, sorted by key,
            // joined as key=value with &.
            String signed = o.entrySet().stream().filter(e -> !e.getKey().equals("sign")).sorted(Map.Entry.comparingByKey())
                    .map(e -> e.getKey() + "=" + e.getValue().getAsString()).collect(Collectors.joining("&"));
            assertEquals(Md5Encode.MD5(signed).toLowerCase(), o.get("sign").getAsString().toLowerCase());
        }
    }
}
