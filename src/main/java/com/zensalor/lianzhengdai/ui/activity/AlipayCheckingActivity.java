/*
 * Shows a pending Alipay verification with its submission time, plus the same phone-dial and
 * customer-service chat actions as the success screen. onCreate checks the "jump" extra; when it
 * equals "jumpbythree" it starts a self-posted handler countdown that returns to AuthActivity
 * after about three seconds and shows the back-to-main button and the notice. onCreate then
 * requests the account information through InteratorIml, and the handler's case 16 fills the time
 * view. Whenever any "jump" extra is present, the toolbar back button and the Back key also go to
 * AuthActivity. onDestroy unregisters EventBus, closes the dialog and removes pending countdown
 * messages.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.MyApplication;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.AlipayInformatonEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.DataFormat;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.CallDialog;
import com.zensalor.lianzhengdai.view.LoadingDialog;
import com.google.gson.Gson;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlipayCheckingActivity extends ToolBarActivity {
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.iv_contact_phone)
    ImageView ivContactPhone;
    @BindView(R.id.ll_call)
    LinearLayout llCall;
    @BindView(R.id.ll_service_online)
    LinearLayout llServiceOnline;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.notice)
    TextView notice;
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.backToMainActivity)
    Button backToMainActivity;
    @BindView(R.id.page_name)
    TextView pageName;
    String sourceUrl = "http://support.example/chat/";
    String sourceTitle = "网易七鱼";
    String title = "在线客服(8:30-17:00)";
    private String submitTime;
    private Dialog loadingDialog;
    private String call;
    /**
     * Any non-null value, not only "jumpbythree", makes both back paths open AuthActivity instead
     * of just finishing.
     */
    private String jump;
    /**
     * Counts the seconds left; it is only decremented by the handler's case 23 and never reset.
     */
    private int countdown = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_checking);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        // Both checks are needed: getExtras can return null, and a missing "jump" key leaves jump
        // null and the screen in its plain mode.
        if (bundle != null && bundle.getString("jump") != null) {
            jump = bundle.getString("jump");
            if (jump.equals("jumpbythree")) {
                // The handler field is initialised before onCreate runs, even though it is
                // declared lower in the class; the message is only handled after onCreate returns.
                handler.sendEmptyMessage(23);
                backToMainActivity.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
            }

        }
        pageName.setText("支付宝认证");
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        // The reply is handled by the same handler that runs the countdown, under case 16.
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_alipay_information();
    }

    @Override
    public void onStart() {
        super.onStart();
        btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果jump不等于空
                if (jump != null) {
                    // Removing the pending tick stops the countdown from opening a second
                    // AuthActivity after this one.
                    handler.removeMessages(23);
                    Intent intent = new Intent(AlipayCheckingActivity.this, AuthActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    AlipayCheckingActivity.this.finish();
                }
            }
        });
    }

    /**
     * 点手机自身返回键，跳转到认证页面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Mirrors the toolbar back button, so the hardware Back key returns to AuthActivity
            // whenever a jump extra is set.
            if (jump != null) {
                handler.removeMessages(23);
                Intent intent = new Intent(this, AuthActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听到按钮点击事件
     *
     * @param view
     */
    @OnClick({R.id.backToMainActivity, R.id.ll_call, R.id.ll_service_online})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backToMainActivity:
                // Cancels the countdown before leaving, for the same reason as on the back paths.
                handler.removeMessages(23);
                Intent intent = new Intent(this, AuthActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_call:
                jumpPhoneDialog();
                break;
            case R.id.ll_service_online:
                askCustomer();
                break;
        }
    }

    /**
     * 跳转到拨打电话界面
     */
    private void jumpPhoneDialog() {
        // The number shown on screen is the one dialled; ACTION_DIAL below only opens the dialer
        // with it filled in.
        call = textView.getText().toString();
        new CallDialog(this).message(call)
                .SureText("呼叫").setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        })
                .builder()
                .show();
    }

    /**
     * 网易七鱼客服
     */
    private void askCustomer() {
        String mobilePhone = (String) SPUtils.get("phonenumber", "");
        YSFUserInfo userInfo = new YSFUserInfo();
        // An unset uid becomes "0"; a missing phone number ends up as "" before it is sent to the
        // chat SDK.
        userInfo.userId = SPUtils.get("uid", 0) + "";
        if (TextUtils.isEmpty(mobilePhone)) {
            mobilePhone = "";
        }
        userInfo.data = userInfoData(mobilePhone).toJSONString();
        Unicorn.setUserInfo(userInfo);
        // When the service is not available nothing is opened and the user gets no message.
        if (Unicorn.isServiceAvailable()) {
            ConsultSource source = new ConsultSource(sourceUrl, title + " ", title);
            Unicorn.openServiceActivity(MyApplication.getInstance(), title + " ", source);
        }
    }

    private JSONArray userInfoData(String mobilePhone) {
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", mobilePhone, false, -1, null, null));
        return array;
    }

    /**
     * key and value are always written; hidden, index, label and href are added only when set, so
     * the call in userInfoData gives {"key":"mobile_phone","value":...}.
     */
    private JSONObject userInfoDataItem(String key, Object value, boolean hidden, int index, String label, String href) {
        JSONObject object = new JSONObject();
        object.put("key", key);
        object.put("value", value);
        if (hidden) {
            object.put("hidden", true);
        }
        if (index >= 0) {
            object.put("index", index);
        }
        if (!TextUtils.isEmpty(label)) {
            object.put("label", label);
        }
        if (!TextUtils.isEmpty(href)) {
            object.put("href", href);
        }
        return object;
    }

    /**
     * Case 16 handles the information reply and case 23 is one countdown tick; both run on the
     * main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    try {
                        LoadingDialog.closeDialog(loadingDialog);
                        Gson gson = new Gson();
                        String info = msg.obj.toString();
                        AlipayInformatonEntity alipayBean = gson.fromJson(info, AlipayInformatonEntity.class);
                        // Only a code of 200 fills tvTime; errors and malformed replies leave the
                        // layout text and are only printed.
                        if (alipayBean.getCode() == 200) {
                            AlipayInformatonEntity.DataBean data = alipayBean.getData();
                            submitTime = data.getSubmitTime();
                            if (submitTime != null) {
                                tvTime.setText(DataFormat.dataFormat(String.valueOf(submitTime)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 23:
                    // Starting from 3, the first tick runs right away and shows 2; the next two
                    // ticks a second apart show 1 and 0; one second later countdown is 0 and this
                    // branch is skipped, so AuthActivity opens about three seconds after onCreate.
                    if (countdown != 0) {
                        countdown--;
                        notice.setText(countdown + "秒后自动跳转回认证界面");
                        handler.sendEmptyMessageDelayed(23, 1000);
                    } else {
                        // Clears any duplicate ticks so that navigation happens only once.
                        handler.removeMessages(23);
                        Intent intent = new Intent(AlipayCheckingActivity.this, AuthActivity.class);
                        startActivity(intent);
                        AlipayCheckingActivity.this.finish();
                    }
                    break;
            }
        }
    };


    /**
     * Runs on the main thread, shows the event's message and replaces this screen with
     * LoginActivity.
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
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
        // Without this, a pending tick could still open AuthActivity after the activity is
        // destroyed.
        handler.removeMessages(23);
    }
}
