/*
 * Shows the bank card that passed checking. onCreate reads the optional "changsuccess" extra, sets
 * the page title, creates a loading dialog and starts the bank information request with the
 * handler. The handler parses message 7 into a bank name, card number and pass time, and
 * showBankDetails writes them to the views, with the card cut to its last four characters and the
 * time passed through DataFormat. The change-card icon opens BankConfirmActivity. Both the toolbar
 * back button and the hardware back key go to AuthActivity when the extra equals
 * "bankchangesuccess" and otherwise just finish. Calling, online chat and the forced-login event
 * work as on the failed-check screen.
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

/**
 * 银行卡信息显示页
 */
public class BankCheckingSuccessActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.tv_bank_name)
    TextView tvBankName;
    @BindView(R.id.tv_bank_number)
    TextView tvBankNumber;
    @BindView(R.id.tv_pass_time)
    TextView tvPassTime;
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
    /**
     * Read from textView when the call dialog opens, so the dial listener uses the number shown at
     * that moment.
     */
    private String call;
    private String bankName;
    private String passTime;

    String sourceUrl = "http://support.example/chat/";
    String sourceTitle = "网易七鱼";
    String title = "在线客服(8:30-17:00)";
    /**
     * Holds the full card number from the reply; only its last four characters are ever displayed.
     */
    private String bankCardNumber;
    /**
     * Stays null when the card number has four or fewer characters, and showBankDetails then
     * leaves tvBankNumber unchanged.
     */
    private String fourbankCardNumber;
    private Dialog loadingDialog;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 7:
                    // A null data object, a null card number or a malformed reply throws inside
                    // this block. The exception is caught and printed, and the screen keeps
                    // whatever it already shows.
                    try{
                        // Closed before anything that can throw, so the dialog disappears even
                        // when parsing fails.
                        LoadingDialog.closeDialog(loadingDialog);
                        Gson gson = new Gson();
                        String content = msg.obj.toString();
                        BankInformationEntity bankInformationEntity = gson.fromJson(content,BankInformationEntity.class);
                        if(bankInformationEntity.getCode()==200){
                            BankInformationEntity.DataBean data = bankInformationEntity.getData();
                            bankCardNumber = data.getBankCardNumber();
                            bankName = data.getBankName();
                            passTime = data.getPassTime();
                            // For example, "6222020200112233" has length 16, so substring(12, 16)
                            // gives "2233".
                            if(bankCardNumber.length()>4){
                                fourbankCardNumber = bankCardNumber.substring(bankCardNumber.length()-4,bankCardNumber.length());
                            }
                            // Reached only with code 200; any other code leaves the views as the
                            // layout set them.
                            showBankDetails();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
    /**
     * Starts as "" rather than null so that onKeyDown can call equals on it. It is overwritten
     * only by a non-null extra.
     */
    private String changsuccess ="";

    /**
     * Each view is written only when its value is non-null, so a missing field keeps the layout's
     * text.
     */
    private void showBankDetails() {
        if(bankName!=null){
            tvBankName.setText(bankName);
        }
        if(fourbankCardNumber!=null){
            tvBankNumber.setText(fourbankCardNumber);
        }
        if(passTime!=null){
            tvPassTime.setText(DataFormat.dataFormat(passTime));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_message);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
           // When the extra is missing, the "" default stays and both back paths simply finish.
           if(bundle.getString("changsuccess")!=null){
               changsuccess = bundle.getString("changsuccess");
           }
        }
        loadingDialog = LoadingDialog.createLoadingDialog(BankCheckingSuccessActivity.this,"加载中...");
        pageName.setText("银行卡认证");
        InteratorIml interatorIml = new InteratorIml(handler);
        interatorIml.get_bank_infornation();
    }

    /**
     * back_btn falls to the default branch here because the listener set in onStart replaces the
     * one ButterKnife installed, since a View keeps only one click listener.
     */
    @OnClick({R.id.back_btn,R.id.iv_change_card, R.id.ll_call, R.id.ll_service_online})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_change_card://更换银行卡
                Intent intent = new Intent(BankCheckingSuccessActivity.this,BankConfirmActivity.class);
                // Unlike the failed-check screen, this activity does not finish, so it stays under
                // BankConfirmActivity.
                intent.putExtra("flag","changebank");
                startActivity(intent);
                break;
            case R.id.ll_call:
                jumpPhoneDialog();
                break;
            case R.id.ll_service_online:
                askCustomer();
                break;
            default:
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the back listener is set again each time the screen returns to
        // the foreground.
        btnBack = findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a card change, back leads to AuthActivity so the user can confirm the
                // authentication details; otherwise the screen just closes.
                if(changsuccess!=null&&changsuccess.equals("bankchangesuccess")){//若更换银行卡 点击返回确认认证信息
                    Intent intent = new Intent(BankCheckingSuccessActivity.this,AuthActivity.class);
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
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            // This applies the same rule as the toolbar button. changsuccess cannot be null here
            // because it starts as "" and only non-null extras are stored in it.
            if(changsuccess.equals("bankchangesuccess")){
                Intent intent = new Intent(BankCheckingSuccessActivity.this,AuthActivity.class);
                startActivity(intent);
                finish();
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private void jumpPhoneDialog() {
        call = textView.getText().toString();
        new CallDialog(this)
                .message(call)
                .SureText("呼叫")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).builder().show();
    }

    private void askCustomer() {
        // An empty or missing stored phone ends up as "", and a missing uid becomes the string
        // "0".
        String phone = (String) SPUtils.get("phonenumber", "");
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = SPUtils.get("uid",0)+"";
        if(TextUtils.isEmpty(phone)){
            phone = "";
        }
        userInfo.data =userInfoData(phone).toJSONString();
        Unicorn.setUserInfo(userInfo);
        // The chat opens only when the SDK reports the service as available; otherwise the tap
        // does nothing.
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
        JSONArray array = new JSONArray();
        // Produces a one-item array holding only key and value, because hidden is false, index is
        // -1 and label and href are null.
        array.add(userInfoDataItem("mobile_phone", phone, false, -1, null, null));
        return array;
    }

    /**
     * Optional fields are added only when they are set: hidden only when true, index only when 0
     * or more, and label and href only when non-empty.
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
        Intent intent = new Intent(BankCheckingSuccessActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closes the loading dialog when the activity ends before the reply has arrived.
        if(loadingDialog!=null){
            LoadingDialog.closeDialog(loadingDialog);
        }
    }
}
