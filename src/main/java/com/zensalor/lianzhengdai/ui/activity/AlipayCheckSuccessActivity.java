/*
 * Shows the verified Alipay account together with its submission and approval times, and offers a
 * phone-dial dialog and an in-app customer-service chat. onCreate registers with EventBus, binds
 * the views and requests the account information through InteratorIml, which is given this
 * activity's handler. The handler's case 16 parses the JSON reply with Gson and fills the three
 * text views. An OtherLoginEvent shows its message and sends the user to LoginActivity. onDestroy
 * undoes the EventBus registration and closes the loading dialog.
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

public class AlipayCheckSuccessActivity extends ToolBarActivity {
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.iv_contact_phone)
    ImageView ivContactPhone;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_commit_time)
    TextView tvCommitTime;
    @BindView(R.id.tv_success_time)
    TextView tvSuccessTime;
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    /**
     * Number read from the textView label when the dial dialog opens; the dialog's click listener
     * reads it again later, so it is kept in a field.
     */
    private String call;
    /**
     * sourceUrl and title are passed to ConsultSource in askCustomer, and title plus a trailing
     * space also names the chat window.
     */
    String sourceUrl = "http://support.example/chat/";
    String sourceTitle = "网易七鱼";
    String title = "在线客服(8:30-17:00)";
    /**
     * The three values below are filled only by the handler's case 16 and are kept as fields.
     */
    private String alipayAccount;
    private String submitTime;
    private String passTime;
    private Dialog loadingDialog;
    /**
     * Runs on the main thread, so it may touch the views directly; the request made in onCreate is
     * given this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    try {
                        // The dialog is closed before parsing, so it is gone even when the reply
                        // is malformed.
                        LoadingDialog.closeDialog(loadingDialog);
                        Gson gson = new Gson();
                        String info = msg.obj.toString();
                        AlipayInformatonEntity alipayBean = gson.fromJson(info, AlipayInformatonEntity.class);
                        // Only a code of 200 updates the screen; any other code leaves the
                        // layout's default texts in place.
                        if (alipayBean.getCode() == 200) {
                            AlipayInformatonEntity.DataBean data = alipayBean.getData();
                            alipayAccount = data.getAlipayAccount();
                            passTime = data.getPassTime();
                            submitTime = data.getSubmitTime();
                            // Each field is checked on its own, so a reply missing one time still
                            // shows the others.
                            if (alipayAccount != null) {
                                tvName.setText(alipayAccount);
                            }
                            if (submitTime != null) {
                                tvCommitTime.setText(DataFormat.dataFormat(submitTime));
                            }
                            if (passTime != null) {
                                tvSuccessTime.setText(DataFormat.dataFormat(passTime));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_check_success);
        // Must be paired with the unregister in onDestroy, or EventBus keeps a reference to the
        // finished activity.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // Created before the request so the handler has a dialog to close when the reply arrives.
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        pageName.setText("支付宝认证");
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_alipay_information();
    }

    /**
     * MAIN thread mode lets the toast and the navigation run even if the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        // Uses the base-class startActivity helper that takes the target class and a flag.
        startActivity(LoginActivity.class, true);
    }

    @OnClick({R.id.ll_service_online, R.id.ll_call})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_service_online:
                askCustomer();
                break;
            case R.id.ll_call:
                jumpPhoneDialog();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The click listener is set again each time the activity becomes visible; it only finishes
        // this screen.
        btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlipayCheckSuccessActivity.this.finish();
            }
        });
    }

    /**
     * 监听到返回按钮点击事件
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通知拨打电话
     */
    private void jumpPhoneDialog() {
        // The number shown on screen is the one dialled, so changing the layout text changes the
        // number.
        call = textView.getText().toString();
        new CallDialog(this).message(call)
                .SureText("呼叫").setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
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
        // A missing phone number comes back as the "" default; the isEmpty check below also turns
        // a null into "".
        String mobilePhone = (String) SPUtils.get("phonenumber", "");
        YSFUserInfo userInfo = new YSFUserInfo();
        // Concatenation turns the stored uid into a string, so an unset uid becomes "0".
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

    /**
     * Builds the one-entry array the chat SDK receives as user data, e.g. an empty phone gives
     * [{"key":"mobile_phone","value":""}].
     */
    private JSONArray userInfoData(String mobilePhone) {
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", mobilePhone, false, -1, null, null));
        return array;
    }

    /**
     * key and value are always written; each optional field is added only when set: hidden only
     * when true, index only when 0 or more, label and href only when not empty.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here covers the case where the activity is destroyed before the reply
        // arrives.
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
    }
}
