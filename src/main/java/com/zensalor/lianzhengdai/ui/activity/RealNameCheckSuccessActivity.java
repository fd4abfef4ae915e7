/*
 * Shows the details of a passed real-name verification (name, ID number, ID expiry, submit time
 * and pass time) and offers call and in-app chat shortcuts to support. onCreate binds the views,
 * registers with EventBus and hands the handler to an InteratorIml. The handler's case 6 closes
 * the loading dialog, parses msg.obj into an IdentityInformationEntity, copies five DataBean
 * fields into members, and then calls showRealNameInformation to fill the views. onStart wires the
 * back button and onKeyDown handles the hardware back key, both by finishing. onDestroy
 * unregisters from EventBus; an OtherLoginEvent sends the user to LoginActivity.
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

public class RealNameCheckSuccessActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_user_identification)
    TextView tvUserIdentification;
    @BindView(R.id.tv_expiry_date)
    TextView tvExpiryDate;
    @BindView(R.id.tv_commit_time)
    TextView tvCommitTime;
    @BindView(R.id.tv_success_time)
    TextView tvSuccessTime;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.ll_call)
    LinearLayout llCall;
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.ll_service_online)
    LinearLayout llServiceOnline;
    @BindView(R.id.iv_contact_phone)
    ImageView ivContactPhone;
    /**
     * Read by the dial listener when confirm is pressed, so it holds the number shown when the
     * dialog was built.
     */
    private String call;
    String sourceUrl = "http://hzad.qiyukf.com/chat/";
    String sourceTitle = "网易七鱼";
    String title = "在线客服(8:30-17:00)";
    /**
     * These five fields are written only by the handler on code 200 and read only by
     * showRealNameInformation.
     */
    private String idName; //证件姓名
    private String idNumber; //证件号码
    private String idValidityPeriod;//身份证到期时间
    private String submitTime; //申请时间
    private String passTime;//审核通过时间
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_real_name_check_success);
        // Balanced by the unregister in onDestroy; without it the bus would keep a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        // Must follow setContentView so the bound views exist before pageName is set and before
        // the handler writes to them.
        ButterKnife.bind(this);

        //设置头部导航栏字体
        pageName.setText("实名认证");

        // 创建Dialog
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

        // The handler passed here is the one whose case 6 parses the identity-information
        // response.
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_identity_information();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible, so this listener is set again on
        // every return; tapping back simply finishes the activity.
        btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key press finishes the screen; the event still goes to super afterwards, and
        // super's return value is what this method reports.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike the rejection screen there is no resubmit action here, only call and chat.
     */
    @OnClick({R.id.ll_call, R.id.ll_service_online})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_call:
                jumpPhoneDialog();
                break;
            case R.id.ll_service_online:
                askCustomer();
                break;
        }
    }


    /**
     * Delivered on the main thread so the toast and activity switch are safe; finish() removes
     * this screen from the back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(RealNameCheckSuccessActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Created with the no-argument constructor, so it runs on the main thread's looper and may
     * touch views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6://实名认证信息
                    LoadingDialog.closeDialog(loadingDialog);
                    Gson gson = new Gson();
                    IdentityInformationEntity identityInformationEntity = gson.fromJson(msg.obj.toString(), IdentityInformationEntity.class);
                    // Non-200 responses are ignored here: the views keep their layout text and no
                    // message is shown.
                    if (identityInformationEntity.getCode() == 200) {
                        IdentityInformationEntity.DataBean dataBean = identityInformationEntity.getData();
                        idName = dataBean.getIdName();
                        idNumber = dataBean.getIdNumber();
                        idValidityPeriod = dataBean.getIdValidityPeriod();
                        submitTime = dataBean.getSubmitTime();
                        // All five values are stored before showRealNameInformation runs, because
                        // that method reads the members rather than dataBean.
                        passTime = dataBean.getPassTime();

                        //展示基本信息
                        showRealNameInformation();
                    }
                    break;
            }
        }
    };

    /**
     * Each field is checked on its own, so a response missing some values still fills the rest,
     * and a null keeps the view's previous text.
     */
    private void showRealNameInformation() {
        if (idName != null) {
            tvName.setText(idName);
        }
        if (idNumber != null) {
            tvUserIdentification.setText(idNumber);
        }
        if (idValidityPeriod != null) {
            tvExpiryDate.setText(idValidityPeriod);
        }
        if (submitTime != null) {
            // The two timestamps go through DataFormat.dataFormat before display, while name, ID
            // number and expiry are shown exactly as received.
            tvCommitTime.setText(DataFormat.dataFormat(String.valueOf(submitTime)));
        }
        if (passTime != null) {
            tvSuccessTime.setText(DataFormat.dataFormat(String.valueOf(passTime)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
    }

    /**
     * 拨打电话
     */
    private void jumpPhoneDialog() {
        // The number shown in the dialog and dialed later is the text currently in textView.
        call = textView.getText().toString();
        new CallDialog(this)
                .message(call)
                .SureText("呼叫")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in (text
                        // "12345" gives "tel:12345"); the user places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).builder().show();
    }

    /**
     * 跳转到聊天页面
     */
    private void askCustomer() {
        String mobilePhone = (String) SPUtils.get("phonenumber", "");

        YSFUserInfo userInfo = new YSFUserInfo();
        // A missing uid defaults to 0 and becomes the string "0".
        userInfo.userId = SPUtils.get("uid", 0) + "";
        // isEmpty also catches null, so the mobile_phone value sent is never null.
        if (TextUtils.isEmpty(mobilePhone)) {
            mobilePhone = "";
        }
        userInfo.data = userInfoData(mobilePhone).toJSONString();
        // Must be set before openServiceActivity so the chat session carries this user's details.
        Unicorn.setUserInfo(userInfo);

        // If the service is unavailable the tap does nothing and shows no feedback.
        if (Unicorn.isServiceAvailable()) {
            // The title gets a trailing space, and the same padded string is also passed as
            // openServiceActivity's title.
            ConsultSource source = new ConsultSource(sourceUrl, title + " ", "在线客服(8:30-17:00)");
            Unicorn.openServiceActivity(MyApplication.getInstance(), title + " ", source);
        }
    }

    /**
     * Wraps the single mobile_phone entry in the array form the user-info data field expects as a
     * JSON string.
     */
    private JSONArray userInfoData(String mobilePhone) {
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", mobilePhone, false, -1, null, null));
        return array;
    }

    /**
     * Only key and value are always present; hidden, index, label and href appear only when hide
     * is true, index is 0 or more, or the strings are non-empty. The call above passes false, -1,
     * null, null, so it yields {"key":"mobile_phone","value":...}.
     */
    private JSONObject userInfoDataItem(String key, Object value, boolean hide, int index, String label, String url) {
        JSONObject item = new JSONObject();
        item.put("key", key);
        item.put("value", value);
        if (hide) {
            item.put("hidden", true);
        }
        if (index >= 0) {
            item.put("index", index);
        }
        if (!TextUtils.isEmpty(label)) {
            item.put("label", label);
        }
        if (!TextUtils.isEmpty(url)) {
            item.put("href", url);
        }
        return item;
    }
}
