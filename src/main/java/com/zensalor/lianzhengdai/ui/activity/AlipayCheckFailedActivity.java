/*
 * Shows why an Alipay verification failed and offers three ways forward: retry the Moxie import,
 * phone support, or online chat. onCreate registers on the EventBus, binds views, opens a loading
 * dialog and asks InteratorIml for the Alipay information. The reply comes back as a Message to
 * the handler, which closes the dialog and fills in the reason. The loading dialog is shared by
 * onCreate, the handler and onDestroy, and an OtherLoginEvent sends the user to LoginActivity.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.AlipayInformatonEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.CallDialog;
import com.zensalor.lianzhengdai.view.LoadingDialog;
import com.google.gson.Gson;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.manager.MxParam;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Result page of a failed Alipay verification: shows the reason from get_alipay_information;
 * 重新认证 runs the Moxie Alipay import again (MyMoxieAlipay opens AlipayCheckingActivity).
 */
public class AlipayCheckFailedActivity extends ToolBarActivity {
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.textView)
    TextView textView;

    /**
     * Used as the chat window title and as the source title, each with a trailing space added at
     * the call.
     */
    String title = "在线客服(8:30-17:00)";
    private Dialog loadingDialog;

    /**
     * Receives InteratorIml replies on the main thread: msg.what picks the request and msg.obj
     * holds the raw JSON text. Codes other than 16 and 25 are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 16: get_alipay_information
                case 16:
                    LoadingDialog.closeDialog(loadingDialog);
                    AlipayInformatonEntity entity = new Gson().fromJson(msg.obj.toString(), AlipayInformatonEntity.class);
                    // The reason keeps its layout text unless the reply has code 200, data and a
                    // description; no message is shown for other codes.
                    if (entity.getCode() == 200 && entity.getData() != null && entity.getData().getDescription() != null) {
                        tvReason.setText(entity.getData().getDescription());
                    }
                    break;
                // 25 is the network failure path: the dialog is closed and a network error toast
                // is shown.
                case 25:
                    LoadingDialog.closeDialog(loadingDialog);
                    ToastUtils.showToast(getApplicationContext(), "网络异常");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_check_failed);
        // Registering before the request lets an OtherLoginEvent that arrives while loading reach
        // onOtherLogin.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        pageName.setText("支付宝认证");
        // Created before the request so that case 16 or 25 has a dialog to close.
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        // The handler passed here is where every reply to this screen's requests arrives.
        interator = new InteratorIml(handler);
        interator.get_alipay_information();
    }

    @OnClick({R.id.tv_commit_review, R.id.ll_call, R.id.ll_service_online})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_commit_review:
                MxParam mxParam = new MxParam();
                // The Moxie user id is the stored uid as text, so "0" when none is stored.
                mxParam.setUserId(SPUtils.get("uid", 0) + "");
                mxParam.setTaskType(MxParam.PARAM_FUNCTION_ALIPAY);
                MoxieSDK.getInstance().start(this, mxParam, new MyMoxieAlipay(this, "alipayconfirm"));
                break;
            case R.id.ll_call:
                // The number dialled is whatever text this view shows, so changing that layout
                // text changes the number called.
                final String call = textView.getText().toString();
                new CallDialog(this).message(call).SureText("呼叫")
                        .setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                                // NEW_TASK lets the dialer start in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).builder().show();
                break;
            case R.id.ll_service_online:
                askCustomer();
                break;
        }
    }

    /**
     * 网易七鱼客服, with the user's phone as [{"key":"mobile_phone","value":…}].
     */
    private void askCustomer() {
        // Empty text when no phone is stored; the isEmpty check below also turns null into empty
        // text.
        String phone = (String) SPUtils.get("phonenumber", "");
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = SPUtils.get("uid", 0) + "";
        JSONObject item = new JSONObject();
        item.put("key", "mobile_phone");
        item.put("value", TextUtils.isEmpty(phone) ? "" : phone);
        JSONArray array = new JSONArray();
        array.add(item);
        userInfo.data = array.toJSONString();
        // The user info is set before the chat opens, so the session carries the uid and phone.
        Unicorn.setUserInfo(userInfo);
        // When the service is unavailable nothing opens and the tap gives no feedback.
        if (Unicorn.isServiceAvailable()) {
            ConsultSource source = new ConsultSource("http://support.example/chat/", title + " ", title);
            Unicorn.openServiceActivity(this, title + " ", source);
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
        // Unregistering in onDestroy matches the register in onCreate, so the bus keeps no
        // reference to a finished screen.
        EventBus.getDefault().unregister(this);
        // The dialog is closed so it does not outlive the window.
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
    }
}
