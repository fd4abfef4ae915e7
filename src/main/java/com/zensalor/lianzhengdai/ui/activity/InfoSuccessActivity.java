package com.zensalor.lianzhengdai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.event.LoginStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class InfoSuccessActivity extends ToolBarActivity {

    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.notice)
    TextView notice;
    @BindView(R.id.backToMainActivity)
    Button backToMainActivity;
    /**
     * Seconds left on the countdown. The handler decrements before displaying, so the page shows
     * 2, then 1, then 0.
     */
    private int secondsLeft = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_success);
        ButterKnife.bind(this);
        pageName.setText("我要借款");
        // Starts the countdown at once, so the first tick already shows 2.
        handler.sendEmptyMessage(23);
    }

    @OnClick(R.id.backToMainActivity)
    public void onViewClicked() {
        // The countdown's jump is not needed any more.
        handler.removeMessages(23);
        Intent intent = new Intent(InfoSuccessActivity.this, MainActivity.class);
        startActivity(intent);
    }

    // counts down once per second, then returns to the main page
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Because secondsLeft starts at 3, the jump happens on the fourth message, about 3 seconds
            // after onCreate. This page is not finished, so it stays on the back stack.
            if (secondsLeft == 0) {
                // Drops any queued tick so nothing runs after the jump.
                handler.removeMessages(23);
                Intent intent = new Intent(InfoSuccessActivity.this, MainActivity.class);
                startActivity(intent);

                EventBus.getDefault().post(new LoginStatusChangeEvent("借款成功~"));
            } else {
                secondsLeft--;
                notice.setText(secondsLeft + "秒后自动跳转回首页");
                handler.sendEmptyMessageDelayed(23, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the jump: the countdown stops with the page.
        handler.removeCallbacksAndMessages(null);
    }
}
