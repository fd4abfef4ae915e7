/*
 * Shows the repayment details of one loan and lets the user choose between repaying and renewing
 * it. onCreate binds views, reads the id extra, preselects repay and asks InteratorIml for that
 * loan's detail. The handler fills in the amounts when the reply has code 200. The id read in
 * onCreate goes to every screen opened from here, and the repay flag set by select decides where
 * 确定 leads. An OtherLoginEvent sends the user to login.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.BorrowDetailEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.utils.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 还款详情 of the loan in extra "id": amount, fee, status, times, late fees. The user picks 还款
 * (repay) or 续借 (renew) and 确定 opens RepaymentActivity or ReBorrowActivity. Views are bound by
 * the shipped RepayDetalisActivity_ViewBinding.
 */
public class RepayDetalisActivity extends ToolBarActivity {
    TextView tvReplayMoney;
    ImageView ivReplayPicture;
    TextView tvRenewDollars;
    ImageView ivRenewPicture;
    TextView tvCommit;
    Button backBtn;
    TextView pageName;
    TextView tvPayOrReborrowPoundage;
    TextView tvPayOrReborrowStatus;
    TextView tvPayOrReborrowBorrowTime;
    TextView tvPayOrReborrowOverdue;
    TextView tvPayOrReborrowLateFees;
    LinearLayout llLateFees;
    TextView tvorderNo;
    TextView tvmoney;
    LinearLayout llBack;

    /**
     * The loan id from the extra; empty text when the extra is absent, never null.
     */
    private String id;
    /**
     * true: 还款 selected; false: 续借.
     */
    private boolean repay = true;

    /**
     * Only code 18 is handled, so a network failure or a non-200 reply leaves the fields as laid
     * out, with no message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 18: query_borrow_detail
                case 18:
                    BorrowDetailEntity entity = new Gson().fromJson(msg.obj.toString(), BorrowDetailEntity.class);
                    if (entity.getCode() == 200 && entity.getData() != null) {
                        BorrowDetailEntity.DataBean data = entity.getData();
                        tvmoney.setText(Utils.numFormat(data.getMoney()));
                        // The fee is taken when the loan is paid out: repaying costs the amount and
                        // the late fees, renewing the fee of a new cycle and the late fees.
                        tvReplayMoney.setText(Utils.numFormat(data.getMoney() + data.getLateFees()) + "元");
                        // With money 1000, poundage 100 and lateFees 30, the repay line shows
                        // numFormat(1030) and this renew line numFormat(130), each followed by 元.
                        tvRenewDollars.setText(Utils.numFormat(data.getPoundage() + data.getLateFees()) + "元");
                        tvPayOrReborrowPoundage.setText(Utils.numFormat(data.getPoundage()) + "元");
                        tvPayOrReborrowStatus.setText(data.getTagName());
                        tvPayOrReborrowBorrowTime.setText(data.getBorrowTime());
                        // Overdue is a count of days shown as it comes, e.g. 0天 when the loan is
                        // not late.
                        tvPayOrReborrowOverdue.setText(data.getOverdue() + "天");
                        tvPayOrReborrowLateFees.setText(Utils.numFormat(data.getLateFees()) + "元");
                        // The late fee row is shown only when the fees are above zero and is
                        // hidden at 0.
                        llLateFees.setVisibility(data.getLateFees() > 0 ? View.VISIBLE : View.GONE);
                        tvorderNo.setText("订单编号 " + data.getOrderNo());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_detalis);
        new RepayDetalisActivity_ViewBinding(this);
        EventBus.getDefault().register(this);
        pageName.setText("还款详情");
        // A missing extra becomes empty text, so the request below still sends an id key.
        id = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        // This back area closes the screen.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Preselecting repay makes both check images match the repay field before the user taps.
        select(true);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        interator = new InteratorIml(handler);
        interator.query_borrow_detail(map);
    }

    /**
     * Stores the choice and swaps the two check images so that exactly one appears checked.
     */
    private void select(boolean repay) {
        this.repay = repay;
        ivReplayPicture.setImageResource(repay ? R.drawable.button_checked : R.drawable.button_unchecked);
        ivRenewPicture.setImageResource(repay ? R.drawable.button_unchecked : R.drawable.button_checked);
    }

    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_repay:
                select(true);
                break;
            case R.id.rl_reborrow:
                select(false);
                break;
            case R.id.tv_commit:
                // Both targets get the same id extra; which one opens depends only on the last
                // select call.
                intent = new Intent(this, repay ? RepaymentActivity.class : ReBorrowActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.iv_lates:
                intent = new Intent(this, LatesActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            // Both delay labels open the fee rate page through WebViewActivity with flag
            // feilvcheck.
            case R.id.tv_delaying:
            case R.id.tv_renew_delaying_details:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("flag", "feilvcheck");
                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
