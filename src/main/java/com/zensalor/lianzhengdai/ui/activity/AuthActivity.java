/*
 * Shows the state of the four verifications and routes each tap to the screen or Moxie import that
 * fits that state. Each onResume closes any old loading dialog, opens a new one and asks for all
 * statuses. The handler stores the reply in status, repaints each card with show, and opens the
 * blacklist dialog when the user is flagged. Taps read that stored status, so they act on the last
 * reply rather than a fresh one. A blacklisted user gets the dialog instead of any screen.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.AllConfirmStatusEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.LoadingDialog;
import com.zensalor.lianzhengdai.view.UnauthorizedDialog;
import com.google.gson.Gson;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.manager.MxParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 认证中心: the four verifications (real name, bank card, phone operator, Alipay), each card in one
 * of its states 0 未认证, 1 认证中, 2 认证成功, 3 认证失败. A tap opens the screen of that state.
 * Views are bound by the shipped AuthActivity_ViewBinding.
 */
public class AuthActivity extends ToolBarActivity {
    /**
     * The view fields below are assigned by AuthActivity_ViewBinding in onCreate; before that they
     * are null.
     */
    TextView page_name;
    Button backBtn;
    ImageView ivName;
    TextView tvRealNameStatus;
    CardView cdRealNameConfirm;
    ImageView ivBankcard;
    TextView tvBankStatus;
    ImageView ivPhone;
    TextView tvPhoneStatus;
    ImageView ivZhifubao;
    TextView tvZhifuStatus;
    TextView tvRealNameStatusing;
    TextView tvRealNameStatusNotApplied;
    TextView tvRealNameStatusFailed;
    TextView tvBankStatusFailed;
    TextView tvBankStatusNotApplied;
    TextView tvBankStatusing;
    TextView tvPhoneStatusFailed;
    TextView tvPhoneStatusNotApplied;
    TextView tvPhoneStatusing;
    TextView tvZhifuStatusFailed;
    TextView tvZhifuStatusNotApplied;
    TextView tvZhifuStatusing;
    ImageView ivBankcardFailed;
    ImageView ivPhoneFailed;
    ImageView ivZhifubaoFailed;

    /**
     * Replaced by load and by the operator card tap, and closed in onDestroy.
     */
    private Dialog loadingDialog;
    /**
     * The last statuses; null until the first reply.
     */
    private AllConfirmStatusEntity.DataBean status;

    /**
     * Replies from InteratorIml, with msg.obj as JSON text; codes other than 10 and 25 are
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 10: get_all_confirm_status
                case 10:
                    LoadingDialog.closeDialog(loadingDialog);
                    AllConfirmStatusEntity entity = new Gson().fromJson(msg.obj.toString(), AllConfirmStatusEntity.class);
                    if (entity.getCode() == 200 && entity.getData() != null) {
                        // status is stored before the cards are painted, so any tap after this
                        // reply routes by it.
                        status = entity.getData();
                        // Real name has no failed icon, so null is passed. For example, bankAuth 3
                        // shows tvBankStatusFailed and ivBankcardFailed and hides the other three
                        // bank texts.
                        show(status.getCardAuth(), tvRealNameStatusNotApplied, tvRealNameStatusing, tvRealNameStatus, tvRealNameStatusFailed, null);
                        show(status.getBankAuth(), tvBankStatusNotApplied, tvBankStatusing, tvBankStatus, tvBankStatusFailed, ivBankcardFailed);
                        show(status.getOperatorAuth(), tvPhoneStatusNotApplied, tvPhoneStatusing, tvPhoneStatus, tvPhoneStatusFailed, ivPhoneFailed);
                        show(status.getAlipayAuth(), tvZhifuStatusNotApplied, tvZhifuStatusing, tvZhifuStatus, tvZhifuStatusFailed, ivZhifubaoFailed);
                        // The blacklist dialog shows again on every load while hasBlack holds, so
                        // each return to this screen shows it.
                        if (status.isHasBlack()) {
                            showBlack();
                        }
                    } else if (entity.getMessage() != null) {
                        ToastUtils.showToast(getApplicationContext(), entity.getMessage());
                    }
                    break;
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
        setContentView(R.layout.activity_auth);
        // Binding must come before page_name is used on the next lines, or it is still null.
        new AuthActivity_ViewBinding(this);
        EventBus.getDefault().register(this);
        page_name.setText("认证中心");
        // The interator is created here because onResume, which runs after onCreate, calls load,
        // and load needs it.
        interator = new InteratorIml(handler);
    }

    /**
     * The statuses reload each time the screen shows again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // Closing the previous dialog first keeps repeated resumes from stacking dialogs.
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
        loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
        interator.get_all_confirm_status();
    }

    /**
     * One card: the text of its state is shown, the other three are hidden; failedIcon (if any)
     * shows on state 3 only.
     */
    private void show(int state, TextView notApplied, TextView checking, TextView passed, TextView failed, ImageView failedIcon) {
        // A state outside 0..3 hides all four texts and the icon.
        notApplied.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        checking.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        passed.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        failed.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (failedIcon != null) {
            failedIcon.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the message and link from status, so it needs status to be non-null; both callers run
     * only after status is set.
     */
    private void showBlack() {
        new UnauthorizedDialog(this, status.getBlackMessage(), status.getBlackUrl()).show();
    }

    /**
     * Routes a card tap by the stored state. A missing status triggers a reload instead, and a
     * blacklisted user only sees the blacklist dialog.
     */
    public void onViewClicked(View view) {
        // Before the first reply nothing is known: ask again.
        if (status == null) {
            load();
            return;
        }
        if (status.isHasBlack()) {
            showBlack();
            return;
        }
        switch (view.getId()) {
            case R.id.cd_real_name_confirm:
                open(status.getCardAuth(), RealNameInformationCheckActivity.class, RealNameCheckingActivity.class,
                        RealNameCheckSuccessActivity.class, RealNameCheckFailedActivity.class);
                break;
            case R.id.cd_bank_confirm:
                // Bank state 0 opens BankConfirmActivity with flag bankAuth, which open cannot do
                // because it passes no extras. The other states go through open, which has no
                // screen for state 0.
                if (status.getBankAuth() == 0) {
                    Intent intent = new Intent(this, BankConfirmActivity.class);
                    intent.putExtra("flag", "bankAuth");
                    startActivity(intent);
                } else {
                    open(status.getBankAuth(), null, BankCheckingActivity.class,
                            BankCheckingSuccessActivity.class, BankCheckingFailedActivity.class);
                }
                break;
            case R.id.cd_phone_confirm:
                if (status.getOperatorAuth() == 0) {
                    // MyMoxieCallBack closes this dialog when the import succeeds.
                    loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
                    startMoxie(MxParam.PARAM_FUNCTION_CARRIER, new MyMoxieCallBack(this, "operatorauthconfirm", loadingDialog));
                } else if (status.getOperatorAuth() == 3) {
                    startMoxie(MxParam.PARAM_FUNCTION_CARRIER, new MyMoxiePhoneConfirm(this, "operatorauthconfirm"));
                } else {
                    startActivity(new Intent(this, PhoneCheckingActivity.class));
                }
                break;
            case R.id.cd_zhifu_confirm:
                if (status.getAlipayAuth() == 0) {
                    // Unlike the operator card, no new loading dialog is created here; the one
                    // loadingDialog holds now is passed along.
                    startMoxie(MxParam.PARAM_FUNCTION_ALIPAY, new MyMoxieCallBack(this, "alipayconfirm", loadingDialog));
                } else {
                    open(status.getAlipayAuth(), null, AlipayCheckingActivity.class,
                            AlipayCheckSuccessActivity.class, AlipayCheckFailedActivity.class);
                }
                break;
        }
    }

    /**
     * Opens the screen of state 0..3 (no extras).
     */
    private void open(int state, Class<?> notApplied, Class<?> checking, Class<?> passed, Class<?> failed) {
        // Any state other than 1, 2 or 3 falls to notApplied. For example, open(5, null, A, B, C)
        // picks null and starts nothing.
        Class<?> cls = state == 1 ? checking : state == 2 ? passed : state == 3 ? failed : notApplied;
        if (cls != null) {
            startActivity(new Intent(this, cls));
        }
    }

    /**
     * Moxie data import of taskType for this user.
     */
    private void startMoxie(String taskType, MoxieCallBack callBack) {
        MxParam mxParam = new MxParam();
        // The Moxie user id is the stored uid as text, "0" when none is stored.
        mxParam.setUserId(SPUtils.get("uid", 0) + "");
        mxParam.setTaskType(taskType);
        MoxieSDK.getInstance().start(this, mxParam, callBack);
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
        // Unregistering here matches the register in onCreate.
        EventBus.getDefault().unregister(this);
        // The last dialog made by load or a tap is closed so it does not outlive the window.
        if (loadingDialog != null) {
            LoadingDialog.closeDialog(loadingDialog);
        }
    }
}
