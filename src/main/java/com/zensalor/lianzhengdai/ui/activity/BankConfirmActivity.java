/*
 * Collects a bank card number and submits it together with the user's identity name and mobile
 * phone, either as a first bank authentication or as a bank change, chosen by the "flag" intent
 * extra. onCreate starts two fetches through InteratorIml, and their replies come back to the
 * handler by message code: 6 fills idName and 8 fills mobilePhone. onViewClicked refuses to send
 * until both are present, then posts the card data; the reply arrives as code 3 for authentication
 * or 22 for a change, and 25 covers failure. The commit button is made unclickable while a request
 * is in flight and clickable again in each reply branch. An OtherLoginEvent sends the user to the
 * login screen.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.BankCommitInformationEntitiy;
import com.zensalor.lianzhengdai.entity.ChangeBankEntity;
import com.zensalor.lianzhengdai.entity.IdentityInformationEntity;
import com.zensalor.lianzhengdai.entity.MyInfoEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.NetworkUtil;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.ChangeBankDialog;
import com.zensalor.lianzhengdai.view.LoadingDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BankConfirmActivity extends ToolBarActivity {
    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvphone;
    @BindView(R.id.et_bank_number)
    EditText etBankNumber;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Built in onCreate around the handler, so every reply from the fetches and the submit calls
     * is dispatched to handleMessage on this activity.
     */
    private InteratorIml interatorIml;
    /**
     * Null until message 6 returns code 200. While it is null, onViewClicked will not submit and
     * shows a network-error toast instead.
     */
    private String idName;
    /**
     * Null until message 8 returns code 200. Like idName, it is required before a submit.
     */
    private String mobilePhone;
    private String bankCardNumber;
    private Dialog loadingDialog;
    /**
     * Only "bankAuth" and "changebank" lead to a request. Any other value, including the empty
     * default, makes a non-empty card number click do nothing.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_confirm);
        // Registration is needed for onOtherLogin to receive events. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        pageName.setText("银行卡认证");
        // This dialog is closed by the message 8, 22 or 25 response, or in onDestroy.
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        // A missing bundle or missing key yields "", so the later flag.equals calls never run on
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("flag") != null) {
            flag = bundle.getString("flag");
        } else {
            flag = "";
        }
        // Forces the soft keyboard to show when the window opens, ready for card number entry.
        showKebord();
        // The handler field is initialised during construction, before onCreate runs, so it is
        // never null here. The two requests are sent back to back, and their replies may arrive in
        // either order.
        interatorIml = new InteratorIml(handler);
        interatorIml.get_identity_information();
        interatorIml.get_my_info();
    }

    private void showKebord() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Created on the main thread during activity construction, so its messages are handled on the
     * UI thread and can touch views directly. Codes that match no case are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // The reply body is read as text through msg.obj.toString() and parsed by
                    // Gson. Only a 200 code updates state.
                    IdentityInformationEntity identityInformationEntity = new Gson().fromJson(msg.obj.toString(), IdentityInformationEntity.class);
                    if (identityInformationEntity.getCode() == 200) {
                        IdentityInformationEntity.DataBean data = identityInformationEntity.getData();
                        idName = data.getIdName();
                        if (idName != null && tvName != null) {
                            tvName.setText(idName);
                        }
                    }
                    break;
                case 8:
                    MyInfoEntity myInfoEntity = new Gson().fromJson(msg.obj.toString(), MyInfoEntity.class);
                    LoadingDialog.closeDialog(loadingDialog);
                    if (myInfoEntity.getCode() == 200) {
                        MyInfoEntity.DataBean dataBean = myInfoEntity.getData();
                        mobilePhone = dataBean.getMobilePhone();
                        if (mobilePhone != null && tvphone != null) {
                            tvphone.setText(mobilePhone);
                        }
                    }
                    break;
                case 3:
                    // This is the reply to post_bank_information. Both branches make the button
                    // clickable again. On success BankCheckingActivity opens with
                    // jump="jumpbythree", but this screen is not finished, so Back returns to it.
                    BankCommitInformationEntitiy bankCommitInformationEntitiy = new Gson().fromJson(msg.obj.toString(), BankCommitInformationEntitiy.class);
                    if (bankCommitInformationEntitiy.getCode() == 200) {
                        tvCommit.setClickable(true);
                        ToastUtils.showToast(BankConfirmActivity.this, bankCommitInformationEntitiy.getMessage());
                        Intent intent = new Intent(BankConfirmActivity.this, BankCheckingActivity.class);
                        intent.putExtra("jump", "jumpbythree");
                        startActivity(intent);
                    } else {
                        tvCommit.setClickable(true);
                        ToastUtils.showToast(BankConfirmActivity.this, bankCommitInformationEntitiy.getMessage());
                    }
                    break;
                case 22:
                    LoadingDialog.closeDialog(loadingDialog);
                    ChangeBankEntity changeBankEntity = new Gson().fromJson(msg.obj.toString(), ChangeBankEntity.class);
                    // Code 200 opens the success screen and finishes this one. Code 500 shows the
                    // server message in a ChangeBankDialog, any other code in a toast.
                    if (changeBankEntity.getCode() == 200) {
                        tvCommit.setClickable(true);
                        ToastUtils.showToast(BankConfirmActivity.this, changeBankEntity.getMessage());
                        Intent intent = new Intent(BankConfirmActivity.this, BankCheckingSuccessActivity.class);
                        intent.putExtra("changsuccess", "bankchangesuccess");
                        startActivity(intent);
                        finish();
                    } else if (changeBankEntity.getCode() == 500) {
                        tvCommit.setClickable(true);
                        ChangeBankDialog changeBankDialog = new ChangeBankDialog(BankConfirmActivity.this, changeBankEntity.getMessage());
                        changeBankDialog.show();
                    } else {
                        tvCommit.setClickable(true);
                        ToastUtils.showToast(BankConfirmActivity.this, changeBankEntity.getMessage());
                    }
                    break;
                case 25:
                    // The button is re-enabled and the loading dialog closed on any failure; the toast
                    // is shown only when the device reports no connection.
                    tvCommit.setClickable(true);
                    LoadingDialog.closeDialog(loadingDialog);
                    if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(getApplicationContext(), "网络异常");
                    }
                    break;
            }
        }
    };


    /**
     * Example: flag "bankAuth", idName "A" and mobilePhone "B" are loaded, and the user types
     * "6222". The button is disabled and {name=A, mobileName=B, cardNumber=6222} is posted, with
     * the reply arriving as code 3. If either value is still missing, the button is re-enabled and
     * a toast is shown.
     */
    @OnClick(R.id.tv_commit)
    public void onViewClicked() {
        bankCardNumber = etBankNumber.getText().toString();
        if (TextUtils.isEmpty(bankCardNumber)) {
            ToastUtils.showToast(BankConfirmActivity.this, "请输入银行卡号");
        } else {
            // flag is never null here because onCreate falls back to "".
            if (flag.equals("bankAuth")) {
                tvCommit.setClickable(false);
                Map<String, String> map = new HashMap<>();
                if (idName != null && mobilePhone != null && etBankNumber != null) {
                    map.put("name", idName);
                    map.put("mobileName", mobilePhone);
                    map.put("cardNumber", bankCardNumber);
                    interatorIml.post_bank_information(map);
                } else {
                    tvCommit.setClickable(true);
                    ToastUtils.showToast(getApplicationContext(), "网络异常");
                }
            } else if (flag.equals("changebank")) {
                tvCommit.setClickable(false);
                // A new dialog is stored in loadingDialog, so the close calls in cases 22 and 25,
                // in the else branch below and in onDestroy act on this instance.
                loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
                Map<String, String> map = new HashMap<>();
                if (idName != null && mobilePhone != null && etBankNumber != null) {
                    map.put("name", idName);
                    map.put("mobileName", mobilePhone);
                    map.put("cardNumber", bankCardNumber);
                    interatorIml.post_bank_change_information(map);
                } else {
                    tvCommit.setClickable(true);
                    LoadingDialog.closeDialog(loadingDialog);
                    ToastUtils.showToast(getApplicationContext(), "网络异常");
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so it can start LoginActivity and finish this screen directly.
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
        // Closes whichever dialog loadingDialog currently holds when the activity is destroyed.
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
    }
}
