/*
 * Shows the details of one loan order, fetched by the "id" intent extra. The status text is
 * coloured by the numeric tag, and settled, late-fee or failure sections are revealed depending on
 * that tag. The only server reply handled is message 18 from query_borrow_detail. The screen also
 * offers a phone dialog, an online support chat (only when a stored token exists) and a jump to
 * LatesActivity for the same id. Both the toolbar back button and the hardware back key go through
 * isfinishornot, which reopens MainActivity and posts an OrderRefreshEvent before finishing.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.BorrowDetailEntity;
import com.zensalor.lianzhengdai.entity.event.OrderRefreshEvent;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.DataFormat;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.utils.Utils;
import com.zensalor.lianzhengdai.view.CallDialog;
import com.google.gson.Gson;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BorrowDetailActivity extends ToolBarActivity {


    @BindView(R.id.page_name)
    TextView pageName;
    /**
     * Taken from the "id" extra, or "" when it is absent. The same value is sent to the detail
     * query and passed on to LatesActivity.
     */
    String id;
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.cycle)
    TextView cycle;
    @BindView(R.id.poundage)
    TextView poundage;
    @BindView(R.id.tag)
    TextView tvStatus;
    @BindView(R.id.submitTime)
    TextView submitTime;
    @BindView(R.id.borrowTime)
    TextView borrowTime;
    @BindView(R.id.repaymentTime)
    TextView repaymentTime;
    @BindView(R.id.yijieqing_layout)
    LinearLayout yijieqing_layout;
    @BindView(R.id.lateFees_layout)
    LinearLayout lateFees_layout;
    @BindView(R.id.overdue)
    TextView overdue;
    @BindView(R.id.lateFees)
    TextView lateFees;
    @BindView(R.id.zhinajin_detail_btn)
    TextView zhinajinDetailBtn;
    @BindView(R.id.orderNo)
    TextView orderNo;
    @BindView(R.id.ll_loan_fail)
    LinearLayout llLoanFail;
    @BindView(R.id.tv_fail_cause)
    TextView tvFailCase;
    @BindView(R.id.ll_call_customer_service)
    LinearLayout llCall;
    @BindView(R.id.ll_on_line_customer_service)
    LinearLayout llOnline;


    /**
     * Handles only message 18; any other code falls through the switch without effect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 18:
                    BorrowDetailEntity borrowDetailEntity = new Gson().fromJson(message.obj.toString(), BorrowDetailEntity.class);
                    // Views are filled only for a 200 code with a non-null data object. Otherwise
                    // the layout keeps its initial texts.
                    if (borrowDetailEntity.getCode() == 200) {
                        final BorrowDetailEntity.DataBean dataBean = borrowDetailEntity.getData();
                        if (dataBean != null) {
                            // Amounts go through Utils.numFormat, and day counts and money get the
                            // "天" and "元" suffixes. submitTime and repaymentTime are turned into
                            // strings with "" + before DataFormat.dataFormat, while borrowTime is
                            // shown exactly as received.
                            money.setText(Utils.numFormat(dataBean.getMoney()));
                            cycle.setText(dataBean.getCycle() + "天");
                            poundage.setText(Utils.numFormat(dataBean.getPoundage()) + "元");
                            tvStatus.setText(dataBean.getTagName());
                            submitTime.setText(DataFormat.dataFormat("" + dataBean.getSubmitTime()));
                            borrowTime.setText(dataBean.getBorrowTime());
                            repaymentTime.setText(DataFormat.dataFormat("" + dataBean.getRepaymentTime()));
                            tvFailCase.setText(dataBean.getFail());
                            overdue.setText(dataBean.getOverdue() + "天");
                            lateFees.setText(Utils.numFormat(dataBean.getLateFees()) + "元");
                            orderNo.setText("订单编号 " + dataBean.getOrderNo());
                            // Tags 0 and 5 use the main colour, 2 uses gray, and 3 and 4 use green
                            // and show the settled section. Tag 5 also reveals the failure-reason
                            // panel. Example: tag 3 with lateFees 0 shows the settled section but
                            // leaves the late-fee row at its layout default. Any other tag keeps
                            // the default colour and shows no extra section.
                            switch (dataBean.getTag()) {
                                case 0:
                                    tvStatus.setTextColor(getResources().getColor(R.color.colorMain));
                                    break;
                                case 2:
                                    tvStatus.setTextColor(getResources().getColor(R.color.gray_text));
                                    break;
                                case 3:
                                    tvStatus.setTextColor(getResources().getColor(R.color.green_text));
                                    yijieqing_layout.setVisibility(View.VISIBLE);
                                    if (dataBean.getLateFees() > 0) {
                                        lateFees_layout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 4:
                                    tvStatus.setTextColor(getResources().getColor(R.color.green_text));
                                    yijieqing_layout.setVisibility(View.VISIBLE);
                                    if (dataBean.getLateFees() > 0) {
                                        lateFees_layout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 5:
                                    tvStatus.setTextColor(getResources().getColor(R.color.colorMain));
                                    llLoanFail.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_detail);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        pageName.setText("借款详情");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("id") != null) {
            id = bundle.getString("id");
        } else {
            id = "";
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // A local instance is enough because only one request is made and its reply goes to the
        // handler field.
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.query_borrow_detail(map);
    }

    /**
     * btnBack is inherited from ToolBarActivity. Its listener is set again on every start so that
     * a tap runs isfinishornot.
     */
    @Override
    public void onStart() {
        super.onStart();
        btnBack = this.findViewById(R.id.back_btn);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isfinishornot();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After isfinishornot runs, the key event is still passed to super, so the default back
        // handling also sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            isfinishornot();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens MainActivity and broadcasts OrderRefreshEvent so that subscribers can reload their
     * order list, then closes this screen.
     */
    public void isfinishornot() {
        Intent intent = new Intent(BorrowDetailActivity.this, MainActivity.class);
        startActivity(intent);
        EventBus.getDefault().post(new OrderRefreshEvent("刷新列表界面"));
        finish();
    }

    /**
     * One handler serves three views and picks the action by view id.
     */
    @OnClick({R.id.ll_call_customer_service, R.id.ll_on_line_customer_service, R.id.zhinajin_detail_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_call_customer_service:
                jumpPhoneDialog();
                break;
            case R.id.ll_on_line_customer_service:
                //获取token判断有没有登录如果登陆开启在线客服，否则跳转到登录界面
                String token = (String) SPUtils.get("token", "");
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    askCustomer();
                }
                break;
            case R.id.zhinajin_detail_btn:
                Intent intent = new Intent(this, LatesActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
        }
    }


    //创建拨打电话的对话框
    private void jumpPhoneDialog() {
        // The confirm button fires ACTION_DIAL with a tel: URI, which opens the dialer with the
        // number filled in rather than placing the call. NEW_TASK is set on the intent.
        new CallDialog(this)
                .message("400-000-0000")
                .SureText("呼叫")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).builder().show();
    }

    //接入在线客服
    private void askCustomer() {
        // When Unicorn reports the service unavailable, the tap does nothing and shows no message.
        if (Unicorn.isServiceAvailable()) {
            ConsultSource source = new ConsultSource("http://chat.example/chat/", "在线客服(8:30-17:00) ", "在线客服(8:30-17:00)");
            Unicorn.openServiceActivity(this, "在线客服(8:30-17:00) ", source);
        }
    }


    /**
     * Delivered on the main thread, so it can start LoginActivity and finish this screen directly.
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
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
