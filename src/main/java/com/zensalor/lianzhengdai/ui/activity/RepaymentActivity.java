/*
 * Runs the loan repayment screen. On creation it asks the server for the bound bank card and for
 * the repayment details of the order whose id came in the intent, and both replies arrive on the
 * shared `handler`, keyed by `msg.what`. Tapping a row sets `payType`, and the commit button sends
 * a repayment request. Its reply, under what 17, goes either to the Alipay controller or, for a
 * bank card, into a `PayOrder` handed to `MobileSecurePayer`, whose result comes back on
 * `mHandler`. Success in either path opens `BorrowDetailActivity` with the same id and closes this
 * screen, while back navigation returns to `MainActivity` and posts an order refresh event.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.app.Dialog;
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
import com.zensalor.lianzhengdai.entity.RepaymentInformationEntity;
import com.zensalor.lianzhengdai.entity.event.OrderRefreshEvent;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.BankPayutils.BaseHelper;
import com.zensalor.lianzhengdai.utils.BankPayutils.MobileSecurePayer;
import com.zensalor.lianzhengdai.utils.BankPayutils.PayOrder;
import com.zensalor.lianzhengdai.utils.MyAlipayController;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.AlipayFailedDialog;
import com.zensalor.lianzhengdai.view.LoadingDialog;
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

public class RepaymentActivity extends ToolBarActivity {

    /**
     * Order id taken from the intent extra "id", or "" when it is absent. It is sent with every
     * request and passed on to `BorrowDetailActivity` after a successful payment.
     */
    String id;
    /**
     * Selected channel: 1 is bank card and 2 is Alipay. It starts at 1 and is overwritten by the
     * server's single allowed type in case 19 and by row taps. It decides both which request the
     * commit sends and which entity class the case 17 reply is parsed into.
     */
    int payType = 1;
    /**
     * Sent as the "type" parameter with every request; nothing in this class changes it.
     */
    int type = 1;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.tv_bank_name)
    TextView tvBankName;
    @BindView(R.id.rl_pay_bank)
    RelativeLayout rlPayBank;
    @BindView(R.id.iv_bank_name)
    ImageView ivBankName;
    @BindView(R.id.iv_alipay_name)
    ImageView ivAlipayName;
    @BindView(R.id.rl_pay_by_alipay)
    RelativeLayout rlPayByAlipay;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_borrow_money)
    TextView tvBorrowMoney;
    @BindView(R.id.tv_lateFees)
    TextView tvLateFees;
    @BindView(R.id.tv_pay_money)
    TextView tvPayMoney;
    /**
     * Closed when the repayment details arrive (case 19) and again in onDestroy.
     */
    private Dialog loadingDialog;
    private double payMoney;
    private int money;
    private double lateFees;
    /**
     * Number of repayment options the server returned; it decides whether one row or both rows are
     * shown.
     */
    private int size;
    private String bankCardNumber;
    /**
     * Set only when the card number is longer than four characters, for example "123456789" gives
     * "6789".
     */
    private String fourbankCardNumber;
    private String bankName;
    /**
     * Order string from the server's Alipay reply, handed unchanged to the controller's pay call.
     */
    private String data;
    private int paytype;
    /**
     * These fields, down to `user_id`, copy the server's bank order parameters one for one so
     * `constructPreCardPayOrder` can rebuild them into a `PayOrder`.
     */
    private String busi_partner;
    private String acct_name;
    private String card_no;
    private String dt_order;
    private String id_no;
    private String id_type;
    private String money_order;
    private String no_order;
    private String notify_url;
    private String oid_partner;
    private String risk_item;
    private String sign;
    private String sign_type;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment);
        // Registered here and unregistered in onDestroy, so `onOtherLogin` receives events only
        // while this activity exists.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        pageName.setText("还款");

        loadingDialog = LoadingDialog.createLoadingDialog(RepaymentActivity.this,
                "加载中...");
        Bundle bundle = getIntent().getExtras();
        // Both the bundle and the value are checked, so `id` is never null. A missing extra gives
        // "", which is still sent with the requests.
        if (bundle != null && bundle.getString("id") != null) {
            id = bundle.getString("id");
        } else {
            id = "";
        }

        // Runs after ButterKnife.bind because the replies write straight into the bound views.
        requestRepaymentInformation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The top back button gets its listener again on every onStart, so it always runs
        // `isfinishornot`, the same path as the hardware back key.
        Button btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() { // back
            @Override
            public void onClick(View v) {
               isfinishornot();
            }
        });
    }

    public void isfinishornot(){
        // Opens `MainActivity`, then posts `OrderRefreshEvent` so subscribers reload the order
        // list, then finishes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        EventBus.getDefault().post(new OrderRefreshEvent("刷新列表界面"));
        finish();
    }

    /**
     * 重写handler
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Server replies from `InteratorIml` are told apart by `what`: 7 is the bank card
            // info, 19 is the repayment details, and 17 is the result of a commit request.
            switch (msg.what) {
                case 7: {
                    Gson gson = new Gson();
                    BankInformationEntity bankInformationEntity = gson
                            .fromJson(msg.obj.toString(),
                                    BankInformationEntity.class);
                    int code = bankInformationEntity.getCode();
                    if (code == 200) {
                        BankInformationEntity.DataBean data = bankInformationEntity
                                .getData();
                        bankCardNumber = data.getBankCardNumber();
                        bankName = data.getBankName();
                        // Keeps only the last four digits for the label, so a bank name with card
                        // "123456789" shows as "Name(6789)".
                        if (bankCardNumber.length() > 4) {
                            fourbankCardNumber = bankCardNumber.substring(bankCardNumber.length() - 4, bankCardNumber.length());
                        }
                        tvBankName.setText(bankName + "(" + fourbankCardNumber + ")");
                    }
                    break;
                }
                case 19: {
                    Gson gson = new Gson();
                    RepaymentInformationEntity repaymentInformationEntity = gson
                            .fromJson(msg.obj.toString(),
                                    RepaymentInformationEntity.class);
                    // The dialog is closed before the code is checked, so it goes away on error
                    // codes too.
                    LoadingDialog.closeDialog(loadingDialog);
                    int code = repaymentInformationEntity.getCode();
                    if (code == 200) {
                        RepaymentInformationEntity.DataBean data = repaymentInformationEntity
                                .getData();
                        List<RepaymentInformationEntity.DataBean.RepaymentsBean> repayments = data.getRepayments();
                        size = repayments.size();
                        // With exactly one option, its type becomes `payType` and only the
                        // matching row is shown (1 bank, 2 Alipay). With zero or several options
                        // both rows are shown and `payType` keeps its current value.
                        if (size == 1) {
                            RepaymentInformationEntity.DataBean.RepaymentsBean repaymentsBean = repayments.get(0);
                            paytype = repaymentsBean.getType();
                            payType = paytype;
                            if (paytype == 1) {
                                rlPayBank.setVisibility(View.VISIBLE);
                            } else if (paytype == 2) {
                                rlPayByAlipay.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rlPayByAlipay.setVisibility(View.VISIBLE);
                            rlPayBank.setVisibility(View.VISIBLE);
                        }
                        payMoney = data.getPayMoney();
                        money = data.getMoney();
                        lateFees = data.getLateFees();
                        // `payMoney` and `lateFees` are doubles, so they print with a decimal, for
                        // example "1050.0元". `money` is an int and prints as "1000元".
                        tvPayMoney.setText(payMoney + "元");
                        tvBorrowMoney.setText(money + "元");
                        tvLateFees.setText(lateFees + "元");
                    }
                    break;
                }
                case 17:
                    // `payType` must still hold the value used at commit time, because it chooses
                    // the entity class this reply is parsed into.
                    if(payType==2){
                        Gson gson = new Gson();
                        AliRepaymentEntity aliRepaymentEntit = gson
                                .fromJson(msg.obj.toString(),
                                        AliRepaymentEntity.class);
                        if (aliRepaymentEntit.getCode() == 200) {
                            data = aliRepaymentEntit.getData();
                            //支付宝支付方法
                            MyAlipayController controller = MyAlipayController.getInstance();
                            // Every branch of the completion listener re-enables `tvCommit`, which
                            // `onViewClicked` disabled when the request was sent.
                            controller.pay(RepaymentActivity.this, data, new MyAlipayController.OnAlipayCompleteListener() {

                                @Override
                                public void onComplete(boolean isNeedAsynServer, String resultCode, String result) {
                                    // Going by the code's own comments, "9000" opens the loan
                                    // detail screen and "8000" only shows a waiting toast. Any
                                    // other result shows a failure toast.
                                    if ("9000".equals(result)) {//成功
                                        tvCommit.setClickable(true);
                                        Intent intent = new Intent(RepaymentActivity.this, BorrowDetailActivity.class);
                                        intent.putExtra("id", id);
                                        startActivity(intent);
                                        finish();
                                    } else if ("8000".equals(result)) {//正在确认
                                        tvCommit.setClickable(true);
                                        Toast.makeText(RepaymentActivity.this, "等待还款", Toast.LENGTH_SHORT).show();
                                    } else {//失败
                                        tvCommit.setClickable(true);
                                        Toast.makeText(RepaymentActivity.this, "还款失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else if (aliRepaymentEntit.getCode() == 501) {
                            // Code 501 shows the server message in an `AlipayFailedDialog`; any
                            // other non-200 code shows it as a toast.
                            AlipayFailedDialog alipayFailedDialog = new AlipayFailedDialog(RepaymentActivity.this, aliRepaymentEntit.getMessage(), "");
                            alipayFailedDialog.show();
                            tvCommit.setClickable(true);

                        } else {
                            ToastUtils.showToast(RepaymentActivity.this, aliRepaymentEntit.getMessage());
                            tvCommit.setClickable(true);
                        }
                        break;
                    }
                    if(payType == 1){
                        Gson gson = new Gson();
                        BankRepaymentEntity bankRepaymentEntity = gson
                                .fromJson(msg.obj.toString(),
                                        BankRepaymentEntity.class);
                        if (bankRepaymentEntity.getCode() == 200) {
                            // The commit button is re-enabled as soon as the order parameters
                            // arrive, before the secure payer runs.
                            tvCommit.setClickable(true);
                            BankRepaymentEntity.DataBean dataBean = bankRepaymentEntity.getData();
                            busi_partner = dataBean.getBusi_partner();
                            acct_name = dataBean.getAcct_name();
                            card_no = dataBean.getCard_no();
                            dt_order = dataBean.getDt_order();
                            id_no = dataBean.getId_no();
                            id_type = dataBean.getId_type();
                            money_order = dataBean.getMoney_order();
                            no_order = dataBean.getNo_order();
                            notify_url = dataBean.getNotify_url();
                            oid_partner = dataBean.getOid_partner();
                            risk_item = dataBean.getRisk_item();
                            sign = dataBean.getSign();
                            sign_type = dataBean.getSign_type();
                            user_id = dataBean.getUser_id();
                            // Serialises the rebuilt order to the JSON string that `payAuth`
                            // takes.
                            String content4Pay = BaseHelper.toJSONString(constructPreCardPayOrder());

                            MobileSecurePayer msp = new MobileSecurePayer();
                            // The payer's result is delivered to `mHandler` with what 1, which
                            // matches the case 1 in `createHandler`. `bRet` is only logged.
                            boolean bRet = msp.payAuth(content4Pay, mHandler,
                                    1, RepaymentActivity.this,false);
                            Log.i(AuthActivity.class.getSimpleName(),
                                    String.valueOf(bRet));

                        } else if (bankRepaymentEntity.getCode() == 500) {
                            tvCommit.setClickable(true);
                            ToastUtils.showToast(RepaymentActivity.this, bankRepaymentEntity.getMessage());
                        }else {
                            tvCommit.setClickable(true);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread, so it can show the server's message, open `LoginActivity` and
     * finish this screen directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void requestRepaymentInformation() {
        // Each request batch creates a new `InteratorIml` bound to `handler`, so every reply comes
        // back to the switch above.
        interator = new InteratorIml(handler);
        Map<String, String> map = new HashMap<>();
        // The bank info call takes no parameters, and the details call gets `id` and `type`. The
        // two replies may arrive in either order because cases 7 and 19 write different views.
        map.put("id", id);
        map.put("type", String.valueOf(type));
        // 请求银行卡信息
        interator.get_bank_infornation();
        // 请求页面数据
        interator.get_repay_information(map);
    }

    /**
     * Sends `id`, `type` and `payType` (2 here). The reply arrives as what 17 and is parsed as
     * `AliRepaymentEntity`.
     */
    private void payByAlipay(){
        interator = new InteratorIml(handler);
        Map<String,String> map = new HashMap<>();
        map.put("id",String.valueOf(id));
        map.put("type",String.valueOf(type));
        map.put("payType",String.valueOf(payType));
        interator.post_alipay_information(map);
    }

    /**
     * Sends the same three parameters with `payType` 1. The reply is read in case 17 as
     * `BankRepaymentEntity` because `payType` is 1.
     */
    private void payByBank(){
        interator = new InteratorIml(handler);
        Map<String,String> map = new HashMap<>();
        map.put("id",String.valueOf(id));
        map.put("type",String.valueOf(type));
        map.put("payType",String.valueOf(payType));
        interator.post_alipay_information(map);
    }

    /**
     * Row taps only change `payType` and swap the check icons. Commit disables itself and sends
     * the request for the current channel, and each reply branch re-enables it.
     */
    @OnClick({R.id.tv_commit, R.id.rl_pay_bank, R.id.rl_pay_by_alipay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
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
                tvCommit.setClickable(false);
                if(payType == 1){
                    payByBank();
                }
                if(payType == 2){
                    payByAlipay();
                }
                break;
            default:
                break;
        }
    }
    //构造支付订单参数列表
    private PayOrder constructPreCardPayOrder() {
        // Copies the server-supplied fields into a `PayOrder` for `MobileSecurePayer`.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        dataFormat.format(now);
        PayOrder order = new PayOrder();
        order.setBusi_partner(busi_partner);
        // 商户订单号
        order.setNo_order(no_order);
        // 商户订单时间
        order.setDt_order(dt_order);
        order.setNotify_url(notify_url);
        order.setSign_type(sign_type);
        order.setUser_id(user_id);
        order.setId_no(id_no);
        order.setId_type(id_type);
        order.setAcct_name(acct_name);
        order.setMoney_order(money_order);
        order.setCard_no(card_no);
        order.setRisk_item(risk_item);
        order.setOid_partner(oid_partner);
        // The order is sorted with `BaseHelper.sortParam` before the signature is set, so the
        // server's signature is attached last and left as received.
        BaseHelper.sortParam(order);
        // 设置服务端返回的签名
        order.setSign(sign);
        return order;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        if(loadingDialog!= null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
    }
    /**
     * Created as a field, so it is bound to the thread that constructs the activity and receives
     * the payer's result on it.
     */
    private Handler mHandler = createHandler();

    private Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                // `msg.obj` is the payer's result string, parsed to JSON. Code "0000" opens the
                // loan detail screen, and "2008" shows `ret_msg` in a dialog only when
                // `result_pay` equals PROCESSING, ignoring case. Any other code shows `ret_msg`.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");
                        // 成功
                        if ("0000".equals(retCode)) {
                            Intent intent = new Intent(RepaymentActivity.this, BorrowDetailActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            finish();
                        }
                        // 处理中
                        else if ("2008".equals(retCode)) {
                            String resulPay = objContent.optString("result_pay");
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                BaseHelper.showDialog(RepaymentActivity.this, "提示", objContent.optString("ret_msg"), android.R.drawable.ic_dialog_alert);
                            }
                        }
                        // 失败
                        else {
                            BaseHelper.showDialog(RepaymentActivity.this, "提示", retMsg, android.R.drawable.ic_dialog_alert);
                        }
                    }
                    break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs `isfinishornot` first, and the event is then still passed to super.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            isfinishornot();
        }
        return super.onKeyDown(keyCode, event);
    }
}
