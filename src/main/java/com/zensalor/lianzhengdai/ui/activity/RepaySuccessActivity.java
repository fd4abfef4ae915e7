/*
 * Shows a repayment-success page that counts down three seconds, then opens BorrowDetailActivity
 * with the id it received and finishes itself. A handler message drives each tick and also posts
 * an OrderRefreshEvent. The back button and the hardware back key both jump early, and
 * jumpToBorrowDetails removes pending ticks so the countdown cannot jump a second time.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.event.OrderRefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class RepaySuccessActivity extends ToolBarActivity {

    @BindView(R.id.page_name)
    TextView pageName;

    @BindView(R.id.back_btn)
    Button backBtn;

    @BindView(R.id.notice)
    TextView notice;

    private int secondCount = 3;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_success);
        ButterKnife.bind(this);
        pageName.setText("还款成功");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("id") != null) {
            // If the extras or the id are missing, the id falls back to an empty string, which is
            // still passed on as the id extra.
            id = bundle.getString("id");
        } else {
            id = "";
        }

        // The first tick runs at once instead of after a delay.
        handler.sendEmptyMessage(0x0017);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The click listener is set in onStart, so it is attached again each time the page
        // restarts.
        btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBorrowDetails();
            }
        });
    }


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            EventBus.getDefault().post(new OrderRefreshEvent("刷新~"));
            // From 3 the text reads 2, 1 and 0 at one-second steps, and the tick after reaching 0
            // jumps, about three seconds after the first tick. The refresh event is posted on each
            // of those four ticks.
            if (secondCount != 0) {
                secondCount--;
                notice.setText(secondCount + "秒后自动跳转回详情界面");
                handler.sendEmptyMessageDelayed(0x0017, 1000);
            } else {
                jumpToBorrowDetails();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key jumps to the details page and then lets the default key handling run as
        // well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            jumpToBorrowDetails();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void jumpToBorrowDetails() {
        // Removing pending ticks keeps the countdown from starting a second jump.
        handler.removeMessages(0x0017);
        Intent intent = new Intent(RepaySuccessActivity.this, BorrowDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
        finish();
    }
}
