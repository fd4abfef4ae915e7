/*
 * Lets the user pick a loan amount on a seek bar and shows the resulting interest, management fee
 * and net amount. onCreate registers with EventBus, binds the views, then requests the borrowing
 * terms through InteratorIml, whose reply arrives in handler. The handler stores the cycle, both
 * rates and the min/max bounds in the m-fields and fills the labels; the seek bar listener reads
 * those same fields, so moving the bar before the reply arrives computes with zeros. Next step
 * passes the displayed amount text to LoanAgreeMentActivity, and a login-elsewhere event sends the
 * user to LoginActivity and closes this page.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.BorrowRateEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.NetworkUtil;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.utils.Utils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 金额选择页
 *
 */

public class JinErSelectActivity extends ToolBarActivity {


    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.ask)
    Button ask;
    @BindView(R.id.next_step)
    Button nextStep;
    @BindView(R.id.selectMoney)
    TextView selectMoneyText;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.minMoney)
    TextView minMoneyText;
    @BindView(R.id.maxMoney)
    TextView maxMoneyText;
    @BindView(R.id.cycle)
    TextView cycleText;
    @BindView(R.id.interest_rate)
    TextView interestRateText;
    @BindView(R.id.interest_money)
    TextView interestMoneyText;
    @BindView(R.id.management_expense)
    TextView managementExpenseText;
    @BindView(R.id.management_money)
    TextView managementMoneyText;
    @BindView(R.id.real_money)
    TextView realMoney;
    @BindView(R.id.bank_card)
    TextView bankCardText;

    //定义数据
    private int mCycle;
    /**
     * These terms and bounds, along with mCycle, are written only by the handler on a code-200
     * reply and read by the seek bar listener; they stay zero until then.
     */
    private double mInterest;
    private double mManagement;
    /**
     * Written only in onProgressChanged and always a multiple of 100; the handler's starting
     * amount goes to the label, not here.
     */
    private int mSelectMoney;
    private int mMinMoney;
    private int mMaxMoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jin_er_select);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        pageName.setText("我要借款");
        // The reply to this request is parsed in handler's case 20, which fills the terms and the
        // labels.
        interator = new InteratorIml(handler);
        interator.borrow_info_query();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0..100 maps linearly onto the bounds: with min 1000, max 5000 and
                // progress 37, the scale is 0.37, the offset is 4000 * 0.37 = 1480, and the amount
                // is 2480.
                double scale = (double) progress / 100;
                double offset = (mMaxMoney - mMinMoney) * scale;
                mSelectMoney = (int) offset + mMinMoney;
                // Integer division rounds down to a multiple of 100, so 2480 becomes 2400.
                mSelectMoney = mSelectMoney / 100 * 100;
                selectMoneyText.setText(mSelectMoney + "");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fees are recomputed only when the drag ends, so during a drag the amount label
                // changes while the fee labels keep their old values. For example, a cycle of 7, a
                // rate of 0.001 and an amount of 2400 give 16.8.
                double interestFee = mCycle * mInterest * mSelectMoney;//利息=周期X利息比例X选择的金额
                double managementFee = mCycle * mManagement * mSelectMoney;//管理费=周期X管理费比例X选择的金额
                String realAmount = Utils.numFormat(mSelectMoney - interestFee - managementFee);


                interestMoneyText.setText(Utils.numFormat(interestFee) + "元");
                managementMoneyText.setText(Utils.numFormat(managementFee) + "元");
                realMoney.setText(realAmount + "元");
            }
        });

    }

    //在其他设备登录时跳转到登录页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * the views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 20:
                    Gson gson = new Gson();
                    BorrowRateEntity borrowRateEntity = gson.fromJson(msg.obj.toString(), BorrowRateEntity.class);
                    // Only code 200 fills in the terms; any other code locks the bar and the
                    // next-step button and shows the server's message.
                    if (borrowRateEntity.getCode() == 200) {
                        BorrowRateEntity.DataBean dataBean = borrowRateEntity.getData();
                        mCycle = dataBean.getCycle();
                        mInterest = dataBean.getInterestRate();
                        mManagement = dataBean.getManagementExpense();
                        mMinMoney = dataBean.getMinMoney();
                        mMaxMoney = dataBean.getMaxMoney();
                        minMoneyText.setText(String.valueOf(mMinMoney));
                        maxMoneyText.setText(String.valueOf(mMaxMoney));
                        bankCardText.setText(String.valueOf(dataBean.getBankCardNumber()));
                        // With equal bounds every progress value maps to the same amount, so the
                        // bar is disabled and its thumb is placed in the middle.
                        if (mMinMoney == mMaxMoney) {
                            seekBar.setEnabled(false);
                            seekBar.setProgress(50);
                        } else {
                            seekBar.setEnabled(true);
                        }
                        // The starting amount shown is the maximum rounded down to a multiple of
                        // 100; for example, 5050 shows as 5000.
                        selectMoneyText.setText(mMaxMoney / 100 * 100 + "");
                        interestRateText.setText("借款利息(" + Utils.doubleFormat(mInterest) + "%)/天");//借款利息
                        managementExpenseText.setText("管理费用(" + Utils.doubleFormat(dataBean.getManagementExpense()) + "%)/天");
                        //计算器
                        int money = Integer.parseInt(selectMoneyText.getText().toString());
                        // The label was just set to an int string, so parsing it back yields that
                        // rounded amount, and the starting fees match what is displayed.
                        double interstFee = mCycle * mInterest * money;
                        double manageFee = mCycle * mManagement * money;
                        String realAmount = Utils.numFormat(money - interstFee - manageFee);
                        cycleText.setText(mCycle + "天");
                        interestMoneyText.setText(Utils.numFormat(interstFee) + "元");
                        managementMoneyText.setText(Utils.numFormat(manageFee) + "元");
                        realMoney.setText(realAmount + "元");
                    } else {
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                        nextStep.setEnabled(false);
                        ToastUtils.showToast(getApplicationContext(), borrowRateEntity.getMessage());
                    }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.ask, R.id.next_step})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ask:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("flag", "feilvcheck");
                startActivity(intent);
                break;
            case R.id.next_step:

                // Without a connection the user only gets a toast and stays on this page.
                if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
                    Intent agreementIntent = new Intent(this, LoanAgreeMentActivity.class);
                    // The label text is sent rather than mSelectMoney, so the starting maximum is
                    // passed on even if the bar was never moved.
                    agreementIntent.putExtra("money", selectMoneyText.getText().toString());
                    startActivity(agreementIntent);
                } else {
                    ToastUtils.showToast(this,"网络异常");
                }
                break;
        }
    }
}
