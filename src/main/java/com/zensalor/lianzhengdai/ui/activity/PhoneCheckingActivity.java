/*
 * Shows the carrier-authentication status screen. onCreate sends the phone user information
 * request through InteratorIml with the shared handler, and the reply is handled as message 5.
 * That message closes the loading dialog and shows the submit time. When the launching intent
 * carried jump "jumpbythree", it also starts a countdown driven by message 23 that ends by opening
 * AuthActivity. The back button, the back key and the return button all clear queued ticks before
 * opening AuthActivity, so a pending tick cannot open it a second time. The screen also offers a
 * phone call, an online customer-service chat, and a redirect to LoginActivity when a
 * login-elsewhere event arrives.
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
import com.zensalor.lianzhengdai.entity.PhoneInformationEntity;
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

public class PhoneCheckingActivity extends ToolBarActivity {
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.iv_contact_phone)
    ImageView ivContactPhone;
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.notice)
    TextView notice;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.backToMainActivity)
    Button backToMainActivity;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_call)
    LinearLayout llCall;
    @BindView(R.id.ll_service_online)
    LinearLayout llServiceOnline;
    /**
     * Set from the on-screen text when the call dialog opens; the dial listener reads it later,
     * when the user confirms.
     */
    private String call;
    /**
     * Created in onCreate; closed when message 5 arrives and again in onDestroy if still set.
     */
    private Dialog loadingDialog;
    /**
     * Seconds left before the automatic return. Each message 23 decrements it and nothing resets
     * it, so the countdown runs once per activity instance.
     */
    private int countdown = 5;
    String sourceUrl = "http://helpdesk.example/chat/";
    String sourceTitle = "网易七鱼";
    /**
     * Used with and without a trailing space as the consult source title and as the chat window
     * title in askCustomer.
     */
    String title = "在线客服(8:30-17:00)";
    /**
     * Replaced in onCreate only by a non-null "jump" extra, so it never becomes null; only
     * "jumpbythree" starts the countdown.
     */
    private String jump = "";

    // 5: phone user information loaded; 23: countdown tick before returning to the auth screen
    Handler handler = new Handler() {
        // Overwritten by each successful message 5; a null time leaves the time view as it was.
        private String submitTime;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    LoadingDialog.closeDialog(loadingDialog);
                    Gson gson = new Gson();
                    PhoneInformationEntity phoneInformationEntity;
                    // msg.obj must hold the JSON reply text. Any code other than 200 leaves the
                    // screen unchanged apart from the closed dialog.
                    phoneInformationEntity = gson.fromJson(msg.obj.toString(), PhoneInformationEntity.class);
                    if (phoneInformationEntity.getCode() == 200) {
                        PhoneInformationEntity.DataBean data = phoneInformationEntity.getData();
                        submitTime = data.getSubmitTime();
                        if (submitTime != null) {
                            tvTime.setText(DataFormat.dataFormat(String.valueOf(submitTime)));
                        }
                        // Only the launch path that passes "jumpbythree" shows the return button
                        // and the countdown notice.
                        if (jump.equals("jumpbythree")) {
                            handler.sendEmptyMessage(23);
                            backToMainActivity.setVisibility(View.VISIBLE);
                            notice.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 23:
                    // countdown starts at 5. The first tick runs at once and shows 4. Later ticks show 3,
                    // 2, 1 and 0, one second apart. The tick after 0, about 5 s in, opens
                    // AuthActivity.
                    if (countdown != 0) {
                        countdown--;
                        notice.setText(countdown + "秒后自动跳转回认证界面");
                        handler.sendEmptyMessageDelayed(23, 1000);
                    } else {
                        // Clears any other tick still queued, for example from a second countdown
                        // chain, before leaving.
                        handler.removeMessages(23);
                        Intent intent = new Intent(PhoneCheckingActivity.this, AuthActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_checking);
        // Registered early so onOtherLogin can receive events; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("jump") != null) {
                jump = bundle.getString("jump");
            }
        }
        // Created before the request is sent, so message 5 always has a dialog to close.
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        pageName.setText("运营商认证");
        // The handler was created on the main thread, so the reply is processed there by
        // handleMessage.
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_phone_user_information();
    }

    @OnClick({R.id.backToMainActivity, R.id.ll_call, R.id.ll_service_online})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backToMainActivity:
                // Queued ticks are removed first; otherwise a pending tick would open AuthActivity
                // again after this screen finishes.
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

    @Override
    public void onStart() {
        super.onStart();
        // btnBack is inherited. Its click listener is replaced each time the activity starts.
        btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jump != null) {
                    jumpToAuthActivity();
                } else {
                    finish();
                }
            }
        });
    }

    private void jumpToAuthActivity() {
        handler.removeMessages(23);
        Intent intent = new Intent(this, AuthActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button's hand-off to AuthActivity, including clearing queued countdown
        // ticks.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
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

    private void jumpPhoneDialog() {
        // The number currently shown in the text view is the one that gets dialled.
        call = textView.getText().toString();
        new CallDialog(this).message(call).SureText("呼叫").setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).builder().show();
    }

    private void askCustomer() {
        // The stored phone and uid identify the user to the Unicorn chat; a missing uid becomes
        // the string "0".
        String phone = (String) SPUtils.get("phonenumber", "");
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = SPUtils.get("uid", 0) + "";
        // Turns a null stored value into an empty string, so the JSON always carries a string.
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }
        userInfo.data = userInfoData(phone).toJSONString();
        Unicorn.setUserInfo(userInfo);
        // Nothing opens when the service is unavailable.
        if (Unicorn.isServiceAvailable()) {
            ConsultSource source = new ConsultSource(sourceUrl, title + " ", title);
            Unicorn.openServiceActivity(MyApplication.getInstance(), title + " ", source);
        }
    }


    /**
     * Builds a one-entry array such as [{"key":"mobile_phone","value":phone}].
     */
    private JSONArray userInfoData(String phone) {
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", phone, false, -1, null, null));
        return array;
    }

    /**
     * Optional fields are added only when set: hidden only when true, index only when 0 or more,
     * label and href only when non-empty. The call with (false, -1, null, null) yields an item
     * holding just key and value.
     */
    private JSONObject userInfoDataItem(String key, Object value, boolean hidden, int index, String label, String href) {
        JSONObject item = new JSONObject();
        item.put("key", key);
        item.put("value", value);
        if (hidden) {
            item.put("hidden", true);
        }
        if (index >= 0) {
            item.put("index", index);
        }
        if (!TextUtils.isEmpty(label)) {
            item.put("label", label);
        }
        if (!TextUtils.isEmpty(href)) {
            item.put("href", href);
        }
        return item;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        // Shows the event's message, then sends the user to LoginActivity and closes this screen.
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the dialog from outliving the activity if message 5 never arrived.
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
        EventBus.getDefault().unregister(this);
        // Dropping queued ticks stops the countdown from opening AuthActivity after this screen is
        // gone.
        handler.removeMessages(23);
    }
}
