/*
 * Shows why a real-name verification was rejected and lets the user call support, open in-app
 * customer chat, or go to resubmit identity details. onCreate binds the views, registers with
 * EventBus and hands the handler to an InteratorIml. The handler's case 6 closes the loading
 * dialog, parses msg.obj into an IdentityInformationEntity and shows its description in
 * tvCommitReview. onDestroy undoes the EventBus registration, and an OtherLoginEvent closes the
 * screen and opens LoginActivity. The chat path sends the stored phone number and uid as user
 * info, then opens the service screen only if the SDK reports it available.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class RealNameCheckFailedActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.tv_commit_review)
    TextView tvCommitReview;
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
     * Set when the dialog is built and read again when its confirm button is pressed, so the
     * dialer gets the number that was on screen at that moment.
     */
    private String call;
    String sourceUrl = "http://hzad.qiyukf.com/chat/";
    String sourceTitle = "网易七鱼";
    String title = "在线客服(8:30-17:00)";
    private String description;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_real_name_check_failed);
        // The registration must be balanced by the unregister in onDestroy, or the bus keeps a
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
        // Binding has to follow setContentView so the @BindView fields resolve, and pageName is
        // used right after.
        ButterKnife.bind(this);

        //设置头部导航栏字体
        pageName.setText("实名认证");

        // 创建Dialog
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

        // The handler passed here is the one whose case 6 parses the identity-information
        // response, and it writes to views that are already bound at this point.
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_identity_information();
    }

    /**
     * tv_commit_picture has no bound field, but ButterKnife still attaches this listener to it by
     * id.
     */
    @OnClick({R.id.ll_call, R.id.ll_service_online, R.id.tv_commit_picture})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_call:
                jumpPhoneDialog();
                break;
            case R.id.ll_service_online:
                askCustomer();
                break;
            case R.id.tv_commit_picture:
                Intent intent = new Intent(this, RealNameInformationCheckActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * ThreadMode.MAIN lets the toast and startActivity run on the UI thread; finish() keeps Back
     * from returning to this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(RealNameCheckFailedActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, the main thread, so handleMessage may update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6://实名认证信息
                    LoadingDialog.closeDialog(loadingDialog);
                    Gson gson = new Gson();
                    IdentityInformationEntity identityInformationEntity = gson.fromJson(msg.obj.toString(), IdentityInformationEntity.class);
                    // Only code 200 reads data; any other code shows the server's message in a
                    // toast. A null description leaves the layout's own text in place.
                    if (identityInformationEntity.getCode() == 200) {
                        IdentityInformationEntity.DataBean dataBean = identityInformationEntity.getData();
                        description = dataBean.getDescription();
                        if (description != null) {
                            tvCommitReview.setText(description);
                        }
                    }else {
                        ToastUtils.showToast(RealNameCheckFailedActivity.this, identityInformationEntity.getMessage());
                    }
                    break;
            }
        }
    };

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
        // The number comes from the text displayed in textView, so changing that text changes what
        // is dialed.
        call = textView.getText().toString();
        new CallDialog(this)
                .message(call)
                .SureText("呼叫")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in, for example
                        // "tel:12345" for text "12345"; the user still has to place the call.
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
        String mobilePhone = (String) SPUtils.get("phonenumber","");

        YSFUserInfo userInfo = new YSFUserInfo();
        // A missing uid falls back to 0, so userId becomes "0".
        userInfo.userId = SPUtils.get("uid",0)+"";
        // TextUtils.isEmpty is also true for null, so the JSON value is always a string, never
        // null.
        if(TextUtils.isEmpty(mobilePhone)){
            mobilePhone = "";
        }
        userInfo.data = userInfoData(mobilePhone).toJSONString();
        // User info is set before the chat opens so the session carries this user's id and phone.
        Unicorn.setUserInfo(userInfo);

        // When the service is unavailable nothing opens and no message is shown.
        if(Unicorn.isServiceAvailable())
        {
            ConsultSource source = new ConsultSource(sourceUrl, title+" ", "在线客服(8:30-17:00)");
            Unicorn.openServiceActivity(MyApplication.getInstance(), title+" ", source);
        }
    }
    /**
     * Builds a one-element array holding only the mobile_phone entry.
     */
    private JSONArray userInfoData(String mobilePhone){
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", mobilePhone, false, -1, null, null));
        return array;
    }

    /**
     * Optional keys are added only when meaningful: hidden when hide is true, index when it is 0
     * or more, label and href when non-empty. Example: ("mobile_phone", "", false, -1, null, null)
     * gives {"key":"mobile_phone","value":""}.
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
