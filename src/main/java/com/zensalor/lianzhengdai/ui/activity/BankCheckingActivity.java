/*
 * Shows the status of a bank-card verification, filling in the submission time once the remote
 * bank review reply reaches the shared Handler as message 7. The same Handler drives an optional
 * countdown that returns to AuthActivity, and only an intent extra jump equal to "jumpbythree"
 * starts it. The jump field decides where back navigation leads: with any jump value it reopens
 * AuthActivity, otherwise it only closes the page. Pending countdown ticks are removed on each
 * return path and again in onDestroy. The page also offers a dial dialog for the shown number, an
 * online-service entry through the Unicorn SDK, and a forced move to LoginActivity when an
 * OtherLoginEvent is posted.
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
import com.zensalor.lianzhengdai.entity.BankInformationEntity;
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

public class BankCheckingActivity extends ToolBarActivity {

    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.ll_service_online)
    LinearLayout llServiceOnline;
    /**
     * Holds the phone number text that jumpPhoneDialog reads when the call row is tapped.
     */
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.iv_contact_phone)
    ImageView ivContactPhone;
    @BindView(R.id.ll_call)
    LinearLayout llCall;
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.backToMainActivity)
    Button backToMainActivity;
    @BindView(R.id.notice)
    TextView notice;

    /**
     * Raw submission time from the bank review reply, formatted with DataFormat before display.
     */
    private String submitTime;
    private String call;
    /**
     * sourceUrl and title are passed into the ConsultSource built in askCustomer.
     */
    String sourceUrl = "http://support.example/chat/";
    String sourceTitle = "网易七鱼";
    String title = "在线客服(8:30-17:00)";
    /**
     * Set from the intent's jump extra; any non-null value makes back navigation reopen
     * AuthActivity instead of only finishing.
     */
    private String jump;
    /**
     * Created in onCreate and closed either when message 7 arrives or in onDestroy.
     */
    private Dialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_checking);
        // Registered here and unregistered in onDestroy, so onOtherLogin can fire for the whole
        // life of the activity.
        EventBus.getDefault().register(this);
        // Binding has to follow setContentView, since it looks up the @BindView ids in the
        // inflated layout; the countdown code below uses notice and backToMainActivity, so it must
        // come after this call.
        ButterKnife.bind(this);
        //获取Inten对象
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            if (bundle.getString("jump")!=null){
                jump = bundle.getString("jump");
                // Only the exact value "jumpbythree" starts the countdown; any other value still
                // sets jump and so still changes back navigation.
                if ( jump.equals("jumpbythree")){
                    // The first tick runs at once. Starting from countdown = 3, notice shows 2, 1, 0 at 0
                    // s, 1 s and 2 s, and the 3 s tick opens AuthActivity.
                    handler.sendEmptyMessage(23);
                    // The return button and the countdown notice are made visible only on this
                    // path.
                    backToMainActivity.setVisibility(View.VISIBLE);
                    notice.setVisibility(View.VISIBLE);
                }
            }
        }
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        pageName.setText("银行卡认证");
        // The bank review reply is parsed by the handler's message 7 case below.
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_bank_infornation();
    }


    @OnClick({R.id.ll_service_online, R.id.ll_call,R.id.backToMainActivity})
    public void onViewClicked(View view) {
        // Dispatches by view id. The return-button case mirrors the countdown's last tick and
        // first removes pending message 23, so the handler cannot open AuthActivity a second time.
        switch (view.getId()) {
            case R.id.ll_service_online:
                askCustomer();
                break;
            case R.id.ll_call:
                jumpPhoneDialog();
                break;
            case R.id.backToMainActivity:
                handler.removeMessages(23);
                Intent intent = new Intent(BankCheckingActivity.this, AuthActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar back listener is set again on each onStart. With a jump value it stops the
        // countdown and returns to AuthActivity; otherwise it just closes this page.
        btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {//左边按钮
            @Override
            public void onClick(View view) {
                if (jump!=null ){
                    handler.removeMessages(23);
                    Intent intent = new Intent(BankCheckingActivity.this, AuthActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the toolbar back button, and the event is still
        // passed to the superclass afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (jump!=null ){
                handler.removeMessages(23);
                Intent intent = new Intent(BankCheckingActivity.this, AuthActivity.class);
                startActivity(intent);
                finish();
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jumpPhoneDialog() {
        // The number dialed is whatever textView shows at tap time, prefixed with tel:.
        // ACTION_DIAL opens the dialer with that number without placing the call.
        call = textView.getText().toString();

        new CallDialog(BankCheckingActivity.this)
                .message(call)
                .SureText("呼叫")
                .setSureOnClickListener(new View.OnClickListener() {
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
     * 在线客服
     */
    private void askCustomer() {
        // 初始化的用户信息
        String phone = (String) SPUtils.get("phonenumber","");

        YSFUserInfo userInfo = new YSFUserInfo();
        // The uid and phone come from SPUtils with defaults 0 and "", so a missing uid is sent as
        // "0" and a missing phone as an empty value.
        userInfo.userId = ("" + SPUtils.get("uid", 0)); // 用户在本应用账户体系中的唯一标识
        userInfo.data = userInfoData(TextUtils.isEmpty(phone) ? "" : phone)
                .toJSONString(); //用户资料

        // 开发者需要调用此方法来传入用户资料,app的开发者应该在获取用户信息的页面，调用此方法，传入相关的用户资料
        Unicorn.setUserInfo(userInfo);

        // User info is set before this check, so it is passed to the SDK even when the service
        // screen is not opened.
        if (!Unicorn.isServiceAvailable()) {
            // 七鱼不可用
            return;
        }

        // The service activity is opened on the application context rather than on this activity.
        ConsultSource source = new ConsultSource(sourceUrl, "在线客服(8:30-17:00) ", title);
        Unicorn.openServiceActivity(MyApplication.getInstance(), "在线客服(8:30-17:00) ", source);
    }


    private JSONArray userInfoData(String mobilePhone) {
        // Builds the one-item array sent as user data: only the mobile phone, visible, ordered by
        // position, with no label or link.
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", mobilePhone, false, -1, null, null));
        return array;
    }

    private JSONObject userInfoDataItem(String key, Object value, boolean hide, int index, String label, String href) {
        // Adds only the optional keys whose arguments are set: hidden when true, index when
        // non-negative, label and href when non-empty. For example ("mobile_phone", "x", false,
        // -1, null, null) yields just key and value.
        JSONObject item = new JSONObject();
        item.put("key", key); // 必填，参数key
        item.put("value", value); // 必填，参数值
        if (hide) {
            item.put("hidden", true); // 选填，是否隐藏，true:代表这条信息不会显示在资料面板，但是会发送给客服
        }
        if (index >= 0) {
            item.put("index", index); // 选填，显示的排序，当不填或者负数时，会按照在array里的位置排序
        }
        if (!TextUtils.isEmpty(label)) {
            item.put("label", label); // 选填，在资料面板里的名称，hidden=false时，不填则不会显示
        }
        if (!TextUtils.isEmpty(href)) {
            item.put("href", href); // 选填，class=1时，点击资料条目，如果想要一些动作，可以填这个，例如”tel： 10086“可以拨打10086
        }
        return item;
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the toast and the activity start
     * run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(BankCheckingActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Counts down from 3; each tick of message 23 lowers it by one, and the tick that finds 0
     * leaves the page.
     */
    private int countdown = 3;
    /**
     * Created during construction on the main thread, so it uses the main looper and handleMessage
     * can touch views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:/**获取银行卡审核信息*/
                    LoadingDialog.closeDialog(loadingDialog);
                    Gson gson = new Gson();
                    // msg.obj is turned into a string and parsed by Gson. Only code 200 fills in
                    // the time, and a null submitTime leaves tvTime unchanged.
                    BankInformationEntity bankInformationEntity = gson.fromJson(msg.obj.toString(), BankInformationEntity.class);
                    if (bankInformationEntity.getCode() == 200){
                        BankInformationEntity.DataBean data = bankInformationEntity.getData();
                        submitTime = data.getSubmitTime();
                        if (submitTime!=null){
                            tvTime.setText(DataFormat.dataFormat(submitTime));
                        }
                    }
                    break;
                case 23:
                    // Each tick either decrements and reschedules itself one second later, or at 0
                    // removes pending copies and opens AuthActivity.
                    if (countdown != 0) {
                        countdown--;
                        notice.setText(countdown+"秒后自动跳转回认证界面");
                        handler.sendEmptyMessageDelayed(23, 1000);
                    } else {
                        handler.removeMessages(23);
                        Intent intent = new Intent(BankCheckingActivity.this,AuthActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and removing message 23 here keep late events and ticks away from a
        // destroyed activity, including exits through a plain finish() that skip the earlier
        // removal.
        EventBus.getDefault().unregister(this);
        handler.removeMessages(23);
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
    }
}
