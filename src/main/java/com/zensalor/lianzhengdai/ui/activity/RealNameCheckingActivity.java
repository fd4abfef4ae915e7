/*
 * Shows the status screen for a real-name check that is in progress. On create it asks
 * InteratorIml for the identity record, and the result comes back to the shared handler, which
 * fills in the submission time. When the screen starts with the extra jump set to "jumpbythree",
 * the same handler runs a one-second countdown that opens AuthActivity and closes this screen. The
 * back button, the back key and the return button cut the countdown short the same way, each
 * removing pending countdown messages first. Other buttons open a dial dialog or the Unicorn
 * online service chat, and a forced-logout event sends the user to LoginActivity.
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
import com.zensalor.lianzhengdai.entity.IdentityInformationEntity;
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

public class RealNameCheckingActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.iv_contact_phone)
    ImageView ivContactPhone;
    @BindView(R.id.ll_call)
    LinearLayout llCall;
    @BindView(R.id.backToMainActivity)
    Button backToMainActivity;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.ll_service_online)
    LinearLayout llServiceOnline;
    @BindView(R.id.textView)
    TextView textView;
    private Dialog loadingDialog;
    private String submitTime;
    String sourceUrl = "http://support.example/chat/";
    String sourceTitle = "网易七鱼";
    String title = "在线客服(8:30-17:00)";
    /**
     * Holds the jump extra. Any non-null value makes back and the back key go to AuthActivity, but
     * only "jumpbythree" starts the countdown.
     */
    private String jump;
    @BindView(R.id.notice)
    TextView notice;
    /**
     * Seconds left in the auto-return countdown. Only message 23 changes it, and it is never
     * reset, so the countdown runs once per instance.
     */
    private int countdown = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        //获取所在页面的状态
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing or null extra leaves jump null, so back then just finishes the screen.
            if (bundle.getString("jump") != null) {
                jump = bundle.getString("jump");
                if (jump.equals("jumpbythree")) {
                    handler.sendEmptyMessage(23);
                    backToMainActivity.setVisibility(View.VISIBLE);
                    notice.setVisibility(View.VISIBLE);
                }
            }
        }
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        pageName.setText("实名认证");
//        1、获取认证信息
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_identity_information();
    }

    /**
     * Runs on the thread that created the activity, so both cases can touch views directly.
     * Message 6 carries the identity response and message 23 is a countdown tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
//                获取实名认证信息
                case 6:
                    LoadingDialog.closeDialog(loadingDialog);
                    // msg.obj is turned into a string and parsed by Gson. Only code 200 updates
                    // the view; any other code leaves the time label as it was.
                    IdentityInformationEntity identityInformationEntity = new Gson().fromJson(msg.obj.toString(), IdentityInformationEntity.class);
                    if (identityInformationEntity.getCode() == 200) {
                        IdentityInformationEntity.DataBean dataBean = identityInformationEntity.getData();
                        submitTime = dataBean.getSubmitTime();
                        // A record with no submission time keeps whatever the layout already shows
                        // in tvTime.
                        if (submitTime != null) {
                            tvTime.setText(DataFormat.dataFormat(String.valueOf(submitTime)));
                        }
                    }
                    break;
                case 23:
                    // With countdown starting at 3 and the first message sent at once, the notice shows 2,
                    // 1 and 0 one second apart, and AuthActivity opens on the fourth message,
                    // about three seconds in. The value 3 is never shown.
                    if (countdown != 0) {
                        countdown--;
                        notice.setText("" + countdown + "秒后自动跳转回认证界面");
                        handler.sendEmptyMessageDelayed(23, 1000);
                    } else {
                        handler.removeMessages(23);
                        Intent intent = new Intent(RealNameCheckingActivity.this, AuthActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * back_btn is listed here but has no case below, because onStart later replaces its listener.
     */
    @OnClick({R.id.back_btn, R.id.ll_call, R.id.backToMainActivity, R.id.ll_service_online})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_call:
//               跳转到拨打电话页面
                jumpPhoneDialog();
                break;
            case R.id.ll_service_online:
//                在线客服
                askCustomer();
                break;
            case R.id.backToMainActivity:
                // Pending ticks are removed first so that a queued message 23 cannot open
                // AuthActivity a second time.
                handler.removeMessages(23);
                Intent intent = new Intent(RealNameCheckingActivity.this, AuthActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after ButterKnife has bound the view. A view holds only one click
        // listener, so this one takes the place of the bound one.
        btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jump != null) {
                    handler.removeMessages(23);
                    Intent intent = new Intent(RealNameCheckingActivity.this, AuthActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 被顶登陆
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        // EventBus calls this on the main thread while the activity is registered, that is between
        // onCreate and onDestroy.
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Without this, a tick still in the queue could open AuthActivity after the screen is
        // gone.
        handler.removeMessages(23);
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After handling back here, the call still falls through to the superclass with the same
        // event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (jump != null) {
                handler.removeMessages(23);
                Intent intent = new Intent(RealNameCheckingActivity.this, AuthActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private String call;

    private void jumpPhoneDialog() {
        // The number to dial is whatever textView shows at the moment the dialog opens.
        call = textView.getText().toString();
        new CallDialog(RealNameCheckingActivity.this).message(call)
                .SureText("呼叫").setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).builder().show();
    }

    /**
     * 七鱼客服集成
     */
    private void askCustomer() {
        // Missing preferences fall back to the given defaults, so an unknown uid becomes the
        // string "0".
        String mobilePhone = (String) SPUtils.get("phonenumber", "");
        YSFUserInfo userInfo = new YSFUserInfo();//七鱼呼叫的用户信息
        userInfo.userId = "" + SPUtils.get("uid", 0);// 用户帐号

        if (TextUtils.isEmpty(mobilePhone)) {
            mobilePhone = "";
        }
        // For phone "123" the data becomes a JSON array holding one object with key "mobile_phone"
        // and value "123".
        userInfo.data = userInfoData(mobilePhone).toJSONString();
        //        配置用户信息
        Unicorn.setUserInfo(userInfo);
        boolean isServiceAvailable = Unicorn.isServiceAvailable();
        // When the service reports it is unavailable, the click does nothing and shows no message.
        if (isServiceAvailable) {
            ConsultSource source = new ConsultSource(sourceUrl, "在线客服(8:30-17:00) ", title);
            Unicorn.openServiceActivity(MyApplication.getInstance(), "在线客服(8:30-17:00) ", source);
        }
    }

    /**
     * 用户信息设置
     */
    private JSONArray userInfoData(String phone) {
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", phone, false, -1, null, null));
        return array;
    }

    /**
     * Builds one entry of the user-info array. Optional fields are added only when set: hidden
     * when true, index when zero or more, and label and href when non-empty. The defaults passed
     * by userInfoData therefore produce just key and value.
     */
    private JSONObject userInfoDataItem(String key, Object value, boolean hidden, int index, String label, String uri) {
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
        if (!TextUtils.isEmpty(uri)) {
            item.put("href", uri);
        }
        return item;
    }

}
