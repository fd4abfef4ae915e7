/*
 * Shows the result screen for a bank card check that did not pass. onCreate creates a loading
 * dialog and starts a bank information request through InteratorIml, handing it the handler. The
 * handler parses message 7 with Gson and, on code 200, puts the server's description into
 * tvCommitReview. From this screen the user can dial the number shown in textView, open the
 * Unicorn online chat with their stored phone and uid attached, or resubmit through
 * BankConfirmActivity. An OtherLoginEvent sends the user to LoginActivity; the EventBus
 * registration made in onCreate is removed in onDestroy.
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

public class BankCheckingFailedActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.tv_commit_picture)
    TextView tvCommitPicture;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.ll_call)
    LinearLayout llCall;
    @BindView(R.id.iv_contact_phone)
    ImageView ivContactPhone;
    @BindView(R.id.ll_service_online)
    LinearLayout llServiceOnline;
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.tv_commit_review)
    TextView tvCommitReview;

    @BindView(R.id.tv_reason)
    TextView tvReason;
    /**
     * Read from textView when the call dialog opens and kept in a field so the dialog's click
     * listener dials that same value.
     */
    private String call;

    /**
     * Passed as the first ConsultSource argument when the chat is opened; sourceTitle is not read
     * anywhere in this class.
     */
    String sourceUrl = "http://support.example/chat/";
    String sourceTitle = "网易七鱼";
    String title = "在线客服(8:30-17:00)";

    private Dialog loadingDialog;
    /**
     * Created during field initialisation on the UI thread, so it uses the main looper and
     * handleMessage may touch views directly.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 7:
                    // Closed before the reply is parsed, so the dialog goes away whatever code the
                    // reply carries.
                    LoadingDialog.closeDialog(loadingDialog);
                    Gson gson = new Gson();
                    String content = msg.obj.toString();
                    BankInformationEntity bankInformationEntity = gson.fromJson(content,BankInformationEntity.class);
                    // Any code other than 200 leaves the review text as the layout set it, and so
                    // does a null description below.
                    if(bankInformationEntity.getCode()==200){
                        BankInformationEntity.DataBean dataBean = bankInformationEntity.getData();
                        String description = dataBean.getDescription();
                        if(description!=null){
                            tvCommitReview.setText(description);
                        }
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_checking_failed);
        // Paired with the unregister call in onDestroy so that onOtherLogin only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // Kept in a field so both the message 7 branch and onDestroy can close the same dialog.
        loadingDialog = LoadingDialog.createLoadingDialog(BankCheckingFailedActivity.this,"加载中...");
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_bank_infornation();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity first and then still passes the key on to the default
        // handling.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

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
                // Disabled so that a second tap cannot start another BankConfirmActivity before
                // this screen finishes.
                tvCommitPicture.setClickable(false);
                Intent intent = new Intent(this,BankConfirmActivity.class);
                // The extra "bankAuth" marks a request from this screen, unlike "changebank",
                // which BankCheckingSuccessActivity sends.
                intent.putExtra("flag","bankAuth");
                startActivity(intent);
                finish();
                break;
        }
    }
    private void jumpPhoneDialog() {
        // For example, if textView shows 400-123, the dialog displays 400-123 and the dial intent
        // gets the URI "tel:400-123".
        call = textView.getText().toString();
        new CallDialog(this)
                .message(call)
                .SureText("呼叫")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+call));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).builder().show();
    }

    private void askCustomer(){
        // Defaults to "" when no number is stored; the isEmpty check below also turns a null into
        // "".
        String phone = (String) SPUtils.get("phonenumber", "");
        YSFUserInfo userInfo = new YSFUserInfo();
        // The uid defaults to 0, so the user id string is "0" when no uid is stored.
        userInfo.userId = SPUtils.get("uid",0)+"";
        if(TextUtils.isEmpty(phone)){
            phone = "";
        }
        userInfo.data =userInfoData(phone).toJSONString();
        Unicorn.setUserInfo(userInfo);
        // The chat screen opens only when the SDK reports the service as available; otherwise the
        // tap does nothing.
        if (Unicorn.isServiceAvailable()) {
            ConsultSource source = new ConsultSource(sourceUrl, title+" ", title);
            Unicorn.openServiceActivity(MyApplication.getInstance(), title+" ", source);
        }
    }
    /**
     * 给用户信息赋值
     *
     * @return 用户信息
     */
    private JSONArray userInfoData(String phone) {
        // Holds one item, for example [{"key":"mobile_phone","value":"13800000000"}], which
        // becomes the chat user's data string.
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("mobile_phone", phone, false, -1, null, null));
        return array;
    }

    /**
     * Optional fields are added only when they are set: hidden only when true, index only when 0
     * or more, and label and href only when non-empty. The call ("mobile_phone", p, false, -1,
     * null, null) therefore yields just key and value.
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
    public void onOtherLogin(OtherLoginEvent event){
        ToastUtils.showToast(getApplicationContext(),event.getMessage());
        Intent intent = new Intent(BankCheckingFailedActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closes the dialog when the activity ends before the bank reply has arrived.
        if(loadingDialog!=null){
            LoadingDialog.closeDialog(loadingDialog);
        }
    }
}
