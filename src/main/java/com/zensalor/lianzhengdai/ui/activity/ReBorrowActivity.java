/*
 * Shows the renewal terms for the loan whose id arrives in the intent extras, lets the user choose
 * bank card or Alipay, and submits the renewal payment. onCreate fires two requests through
 * InteratorIml, and their JSON replies arrive on `handler`, routed by msg.what: case 19 fills the
 * amounts and decides which payment rows appear, and case 7 fills the bank label. The commit
 * button posts a payment request whose reply, case 17, is read by the current payType, either as
 * an Alipay order string for MyAlipayController or as bank fields built into a PayOrder for
 * MobileSecurePayer, which reports back on mHandler. A successful payment opens
 * BorrowDetailActivity with the same id and closes this screen, while the back button and back key
 * go to MainActivity and post an OrderRefreshEvent. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.AliRepaymentEntity;
import com.zensalor.lianzhengdai.entity.BankInformationEntity;
import com.zensalor.lianzhengdai.entity.BankRepaymentEntity;
import com.zensalor.lianzhengdai.entity.ReBorrowInformationEntity;
import com.zensalor.lianzhengdai.entity.event.OrderRefreshEvent;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.BankPayutils.BaseHelper;
import com.zensalor.lianzhengdai.utils.BankPayutils.MobileSecurePayer;
import com.zensalor.lianzhengdai.utils.BankPayutils.PayOrder;
import com.zensalor.lianzhengdai.utils.MyAlipayController;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.AlipayFailedDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ReBorrowActivity extends ToolBarActivity {

    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.tv_reborrow_money)
    TextView tvReborrowMoney;
    @BindView(R.id.tv_renborrow_cycle)
    TextView tvRenborrowCycle;
    @BindView(R.id.tv_reborrow_interestMoney)
    TextView tvReborrowInterestMoney;
    @BindView(R.id.tv_reboorow_managermoney)
    TextView tvReboorowManagermoney;
    @BindView(R.id.tv_reborow_lateFees)
    TextView tvReborowLateFees;
    @BindView(R.id.rl_pay_bank)
    RelativeLayout rlPayBank;
    @BindView(R.id.rl_pay_by_alipay)
    RelativeLayout rlPayByAlipay;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Reused by both fee-page clicks in onViewClicked to open WebViewActivity.
     */
    private Intent intent;
    /**
     * Loan id from the extras, or "" when absent, so the request maps never hold null; it is sent
     * with every request and handed on to BorrowDetailActivity.
     */
    String id;
    @BindView(R.id.tv_bank_name)
    TextView tvBankName;
    @BindView(R.id.iv_bank_name)
    ImageView ivBankName;
    @BindView(R.id.iv_alipay_name)
    ImageView ivAlipayName;
    /**
     * Chosen payment method: 1 is bank card, 2 is Alipay, default 1. The row clicks set it, and so
     * does case 19 when the server offers one option; it decides which request commit sends and
     * how reply 17 is parsed.
     */
    int payType = 1;
    /**
     * Sent as "type" with every request; nothing in this class changes it from 2.
     */
    int type = 2;
    /**
     * Alipay order string from a successful reply 17, passed unchanged to MyAlipayController.pay.
     */
    private String data;
    /**
     * Payment type of the single repayment option in reply 19; it is copied into payType at once.
     */
    private int paytype;
    private InteratorIml interatorIml;
    private String bankName;
    private String bankCardNumber;
    /**
     * Last four digits of bankCardNumber, shown in brackets after the bank name.
     */
    private String fourbankCardNumber;
    /**
     * The fields from here through sign_type hold the bank order returned in reply 17 and are read
     * by constructPreCardPayOrder, so they must be assigned before it is called.
     */
    private String money_order;
    private String id_type;
    private String no_order;
    private String dt_order;
    private String card_no;
    private String acct_name;
    private String id_no;
    private String sign;
    private String notify_url;
    private String busi_partner;
    private String user_id;
    private String risk_item;
    private String oid_partner;
    private String sign_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reborrow);
        // Registered before any request is sent, so an OtherLoginEvent posted while the requests
        // run still reaches onOtherLogin.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        pageName.setText("续借");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("id") != null) {
            id = bundle.getString("id");
        } else {
            id = "";
        }

        requestReBorrowInformation();
    }

    /**
     * Builds the interactor bound to `handler` and keeps it in the field, then asks for the
     * repayment information (id plus type) and the bank information; each reply has its own case
     * in handleMessage, so neither depends on the other.
     */
    private void requestReBorrowInformation() {
        interatorIml = new InteratorIml(handler);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("type", String.valueOf(type));
        interatorIml.get_repay_information(map);
        interatorIml.get_bank_infornation();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // These amounts live only inside this handler and are filled by case 19 for display.
        private double payMoney;
        private double managementMoney;
        private double interestMoney;
        private int money;
        private int cycle;
        private double lateFees;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 19:
                    ReBorrowInformationEntity reBorrowInformationEntity = new Gson().fromJson(msg.obj.toString(), ReBorrowInformationEntity.class);

                    if (reBorrowInformationEntity.getCode() == 200) {
                        ReBorrowInformationEntity.DataBean data = reBorrowInformationEntity.getData();
                        List<ReBorrowInformationEntity.DataBean.RepaymentsBean> repayments = data.getRepayments();
                        int size = repayments.size();
                        // With exactly one repayment option, only its row is shown and payType is
                        // forced to it. For example, one entry of type 2 shows only the Alipay row
                        // and makes commit pay by Alipay. With any other count, including zero,
                        // both rows show and payType keeps its current value.
                        if (size == 1) {
                            ReBorrowInformationEntity.DataBean.RepaymentsBean repaymentsBean = repayments.get(0);
                            paytype = repaymentsBean.getType();
                            payType = paytype;
                            if (paytype == 1) {
                                //银行卡
                                rlPayBank.setVisibility(View.VISIBLE);
                            } else if (paytype == 2) {
                                //支付宝
                                rlPayByAlipay.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rlPayByAlipay.setVisibility(View.VISIBLE);
                            rlPayBank.setVisibility(View.VISIBLE);
                        }
                        cycle = data.getCycle();
                        interestMoney = data.getInterestMoney();
                        lateFees = data.getLateFees();
                        managementMoney = data.getManagementMoney();
                        money = data.getMoney();
                        payMoney = data.getPayMoney();
                        // Doubles print through String.valueOf, so a payMoney of 1050 appears as
                        // "1050.0元", while money and cycle are ints and print without a decimal
                        // part.
                        tvPayAllMoney.setText(String.valueOf(payMoney)+"元");
                        tvReborrowMoney.setText(money + "元");
                        tvRenborrowCycle.setText(cycle + "天");
                        // The concatenation runs before String.valueOf, so the result equals
                        // interestMoney + "元".
                        tvReborrowInterestMoney.setText(String.valueOf(interestMoney+ "元"));
                        tvReboorowManagermoney.setText(String.valueOf(managementMoney+ "元"));
                        tvReborowLateFees.setText(lateFees + "元");

                    }
                    break;
                case 17:
                    // The branch is chosen by payType at the moment the reply arrives, so it must
                    // still name the method the commit sent.
                    if (payType == 2) {//支付宝
                        AliRepaymentEntity aliRepaymentEntity = new Gson().fromJson(msg.obj.toString(), AliRepaymentEntity.class);
                        if (aliRepaymentEntity.getCode() == 200) {

                            data = aliRepaymentEntity.getData();
                            final MyAlipayController controller = MyAlipayController.getInstance();
                            // 支付宝支付
                            controller.pay(ReBorrowActivity.this, data, new MyAlipayController.OnAlipayCompleteListener() {
                                @Override
                                public void onComplete(boolean isNeedAsynServer,
                                                       String resultCode, String result) {
                                    // The Alipay callback compares the `result` argument: "9000"
                                    // opens BorrowDetailActivity with this id and finishes, while
                                    // "8000" and any other value re-enable commit and show
                                    // different toasts.
                                    if ("9000".equals(result)) {
                                        tvCommit.setClickable(true);
                                        Intent intent = new Intent(ReBorrowActivity.this, BorrowDetailActivity.class);
                                        intent.putExtra("id", id);
                                        startActivity(intent);
                                        ReBorrowActivity.this.finish();
                                    } else if ("8000".equals(result)) {
                                        tvCommit.setClickable(true);
                                        Toast.makeText(ReBorrowActivity.this, "等待续借", Toast.LENGTH_SHORT).show();
                                    } else {
                                        tvCommit.setClickable(true);
                                        Toast.makeText(ReBorrowActivity.this, "续借失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else if (aliRepaymentEntity.getCode() == 501) {
                            // Code 501 shows the server message in an AlipayFailedDialog; any
                            // other non-200 code shows it as a toast, and both re-enable commit.
                            AlipayFailedDialog alipayFailedDialog = new AlipayFailedDialog(ReBorrowActivity.this, aliRepaymentEntity.getMessage(), "");
                            alipayFailedDialog.show();
                            tvCommit.setClickable(true);
                        } else {
                            ToastUtils.showToast(ReBorrowActivity.this, aliRepaymentEntity.getMessage());
                            tvCommit.setClickable(true);
                        }
                    } else if (payType == 1) {//银行卡
                        // If parsing throws, the stack trace is printed, the failure shown and the
                        // commit button turned back on.
                        try {
                            BankRepaymentEntity bankRepaymentEntity = new Gson().fromJson(msg.obj.toString(), BankRepaymentEntity.class);
                            if (bankRepaymentEntity.getCode() == 200) {
                                // Commit is re-enabled as soon as the order arrives, so mHandler's
                                // outcomes never need to touch the button.
                                tvCommit.setClickable(true);
                                BankRepaymentEntity.DataBean data = bankRepaymentEntity.getData();
                                busi_partner = data.getBusi_partner();
                                acct_name = data.getAcct_name();
                                card_no = data.getCard_no();
                                dt_order = data.getDt_order();
                                id_no = data.getId_no();
                                id_type = data.getId_type();
                                money_order = data.getMoney_order();
                                no_order = data.getNo_order();
                                notify_url = data.getNotify_url();
                                oid_partner = data.getOid_partner();
                                risk_item = data.getRisk_item();
                                sign = data.getSign();
                                sign_type = data.getSign_type();
                                user_id = data.getUser_id();
                                // The stored fields become a sorted PayOrder that is serialised to
                                // JSON; mHandler is handed to the payer, and mHandler acts on
                                // messages whose what is 1, the same number passed here.
                                String content4Pay = BaseHelper.toJSONString(constructPreCardPayOrder());
                                MobileSecurePayer msp = new MobileSecurePayer();
                                boolean bRet = msp.payAuth(content4Pay, mHandler, 1, ReBorrowActivity.this, false);
                                // Only logs the boolean returned by payAuth; nothing else reads
                                // it.
                                Log.i(AuthActivity.class.getSimpleName(), String.valueOf(bRet));
                            }else if( bankRepaymentEntity.getCode()==500){
                                tvCommit.setClickable(true);
                                ToastUtils.showToast(ReBorrowActivity.this,bankRepaymentEntity.getMessage());
                            }else {
                                tvCommit.setClickable(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvCommit.setClickable(true);
                            ToastUtils.showToast(ReBorrowActivity.this, "续借失败");
                        }
                    }
                    break;
                case 7:
                    // Bank information reply: the label becomes name plus last four digits. For
                    // example, card "6222020200112233" with name "X" shows "X(2233)". A card
                    // number of four or fewer characters leaves fourbankCardNumber as it was.
                    BankInformationEntity bankInformationEntity = new Gson().fromJson(msg.obj.toString(), BankInformationEntity.class);
                    if (bankInformationEntity.getCode() == 200) {
                        BankInformationEntity.DataBean data = bankInformationEntity.getData();
                        bankCardNumber = data.getBankCardNumber();
                        bankName = data.getBankName();
                        if (bankCardNumber.length() > 4) {
                            fourbankCardNumber = bankCardNumber.substring(bankCardNumber.length() - 4, bankCardNumber.length());
                        }
                        tvBankName.setText(bankName + "(" + fourbankCardNumber + ")");
                    }
                    break;
            }
        }
    };
    /**
     * ButterKnife binds every annotated field regardless of where it is declared, so this view is
     * ready before case 19 writes to it.
     */
    @BindView(R.id.tv_pay_all_money)
    TextView tvPayAllMoney;

    /**
     * Both fee icons open the same WebViewActivity page with flag "feilvcheck". The two rows set
     * payType and swap the checked icons.
     */
    @OnClick({R.id.iv_lates, R.id.iv_lates_two, R.id.rl_pay_bank, R.id.rl_pay_by_alipay, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_lates:
                intent = new Intent(ReBorrowActivity.this, WebViewActivity.class);
                intent.putExtra("flag", "feilvcheck");
                startActivity(intent);
                break;
            case R.id.iv_lates_two:
                intent = new Intent(ReBorrowActivity.this, WebViewActivity.class);
                intent.putExtra("flag", "feilvcheck");
                startActivity(intent);
                break;
            case R.id.rl_pay_bank:
                payType = 1;
                ivBankName.setImageResource(R.drawable.button_checked);
                ivAlipayName.setImageResource(R.drawable.button_unchecked);
                break;
            case R.id.rl_pay_by_alipay:
                payType = 2;
                ivAlipayName.setImageResource(R.drawable.button_checked);
                ivBankName.setImageResource(R.drawable.button_unchecked);
                break;
            case R.id.tv_commit:
                // Disabled before sending so repeated taps cannot submit twice; the reply handling
                // re-enables it.
                tvCommit.setClickable(false);
                // payType holds one value, so at most one of these two calls runs; a payType other
                // than 1 or 2 sends nothing.
                if (payType == 1) {
                    payByBank();
                }
                if (payType == 2) {
                    payByAlipay();
                }
                break;
        }
    }

    /**
     * Posts id, type and payType through post_alipay_information on a new interactor bound to
     * `handler`; the reply comes back as case 17.
     */
    private void payByAlipay() {
        InteratorIml interatorIml = new InteratorIml(handler);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("type", String.valueOf(type));
        map.put("payType", String.valueOf(payType));
        interatorIml.post_alipay_information(map);
    }

    /**
     * Builds the same map and calls the same post_alipay_information as payByAlipay; the two
     * differ only in the payType value in the map at call time.
     */
    private void payByBank() {
        InteratorIml interatorIml = new InteratorIml(handler);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("type", String.valueOf(type));
        map.put("payType", String.valueOf(payType));
        interatorIml.post_alipay_information(map);
    }

    /**
     * Copies every stored order field into a new PayOrder and sorts its parameters with
     * BaseHelper.sortParam. The server's sign is set only after sorting, so it is passed through
     * as received and not computed here.
     */
    private PayOrder constructPreCardPayOrder() {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        dataFormat.format(date);
        PayOrder payOrder = new PayOrder();

        payOrder.setBusi_partner(busi_partner);
        payOrder.setNo_order(no_order); // 商户订单号

        payOrder.setDt_order(dt_order); // 商户订单时间

        payOrder.setNotify_url(notify_url);
        payOrder.setSign_type(sign_type);
        payOrder.setUser_id(user_id);
        payOrder.setId_no(id_no);
        payOrder.setId_type(id_type);
        payOrder.setAcct_name(acct_name);
        payOrder.setMoney_order(money_order);
        payOrder.setCard_no(card_no);
        payOrder.setRisk_item(risk_item);
        payOrder.setOid_partner(oid_partner);

        BaseHelper.sortParam(payOrder);
        payOrder.setSign(sign);
        return payOrder;
    }

    /**
     * 统一一个Handler
     */
    private Handler mHandler = createHandler();

    @SuppressLint("HandlerLeak")
    private Handler createHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast to String and parsed into JSON; ret_code "0000" opens
                // BorrowDetailActivity with this id and finishes. Code "2008" shows ret_msg in a
                // dialog only when result_pay is "PROCESSING", ignoring case, and shows nothing
                // otherwise. Any other code shows ret_msg in a dialog.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {

                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");
                        //  检验返回码
                        if ("0000".equals(retCode)) {
                            Intent intent = new Intent(ReBorrowActivity.this, BorrowDetailActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            ReBorrowActivity.this.finish();
                        } else if ("2008".equals(retCode)) {
                            String resulPay = objContent.optString("result_pay");
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                BaseHelper.showDialog(ReBorrowActivity.this, "提示", objContent.optString("ret_msg"), android.R.drawable.ic_dialog_alert);
                            }
                        } else {
                            // 失败原因
                            BaseHelper.showDialog(ReBorrowActivity.this, "提示", retMsg, android.R.drawable.ic_dialog_alert);
                        }
                        break;
                    }
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Runs on the main thread; shows the event message, opens LoginActivity and closes this
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared exit path for the back button and the back key: it opens MainActivity, posts an
     * OrderRefreshEvent for any subscriber to refresh its list, then finishes.
     */
    public void isfinishornot() {
        startActivity(new Intent(this, MainActivity.class));
        EventBus.getDefault().post(new OrderRefreshEvent("刷新列表界面"));
        finish();

    }

    /**
     * 返回
     */
    @Override
    public void onStart() {
        // The back button listener is set again on every start; backBtn is not in the @OnClick
        // list, so this is its only click handler.
        super.onStart();
        Button btn_back = findViewById(R.id.back_btn);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isfinishornot();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is still passed to super afterwards, so default back-key handling also runs
        // after isfinishornot.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            isfinishornot();
        }
        return super.onKeyDown(keyCode, event);
    }
}
