/*
 * Drives one screen that serves both sign-up and password reset. The "type" intent extra picks the
 * mode, and mType "1" (the default) means sign-up. Text watchers on the four inputs keep a flag
 * per field and enable the submit button only when all four are set, while the send-code button
 * follows the phone length. Requests go through interator, which is built with this activity's
 * handler, so each server reply comes back as a Message whose what value picks a branch in
 * handleMessage. A successful sign-up goes straight into a login request, whose reply stores the
 * session and opens the main screen; a successful reset just closes the page.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.LoginEntity;
import com.zensalor.lianzhengdai.entity.SendVerifyCodeEntity;
import com.zensalor.lianzhengdai.entity.event.LoginStatusChangeEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.Md5Encode;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.utils.ValidateUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends ToolBarActivity {

    private static final String TAG = "RegisterActivity";

    @BindView(R.id.page_name)
    TextView pageName;

    /**
     * Seconds left before the send-code button unlocks again. SEND_CODE messages count it down
     * from 60, and it is reset to 60 once it reaches zero.
     */
    private int second_count = 60;

    //  获取验证码
    private final static int SEND_CODE = 1;
    /**
     * The four is* flags record whether each input passes its watcher's test; BtnRegisterIsEnable
     * reads all four together.
     */
    private boolean isPhone;   //  手机号码
    private boolean isVerifyCode;  //  验证码
    private boolean isPassword;   //  密码
    private boolean isConfirmPassword;   //  重复密码
    /**
     * Starts true and changes only through the agree button. It is not part of the enable check
     * and is tested only when register is clicked.
     */
    private boolean isAgree = true;   //  是否同意用户协议

    private InputMethodManager inputMethodManager;  //  输入法

    /**
     * Screen mode: "1" is sign-up and any other value is reset mode. It is also sent unchanged as
     * the type field of the verification-code request.
     */
    private String mType = "1"; //  默认为注册界面

    @BindView(R.id.phone_number)
    EditText etPhoneNumber;
    @BindView(R.id.confirm_code)
    EditText etVcode;
    @BindView(R.id.password)
    EditText etPassword;
    @BindView(R.id.password_confirm)
    EditText etPasswordConfirm;

    @BindView(R.id.register)
    Button btnRegister;

    @BindView(R.id.send_code)
    Button btnSendVcode;
    @BindView(R.id.agreementLayout)
    LinearLayout agreementLayout;
    @BindView(R.id.agree_button)
    Button agreeButton;
    @BindView(R.id.protocol)
    TextView protocol;  //  用户协议

    /**
     * The order matters: bind must come before initData and initListener, which use bound views.
     * interator is created with the handler so that replies reach handleMessage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ButterKnife.bind(this);
        showKebord();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initData();

        initListener();

        interator = new InteratorIml(handler);

    }

    /**
     * 弹出键盘
     */
    private void showKebord() {
        // Asks the window to show the soft keyboard when it gains focus; onPause hides it again
        // through hideSoftInput.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the length is checked here: exactly 11 characters enables the send button,
                // while 10 or 12 disables it. The number's format is checked by ValidateUtil on
                // click.
                if (etPhoneNumber.getText().toString().length() == 11) {
                    isPhone = true;
                    btnSendVcode.setEnabled(true);
                } else {
                    isPhone = false;
                    btnSendVcode.setEnabled(false);
                }

                BtnRegisterIsEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etVcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty code counts here; the minimum of 4 characters is enforced only
                // when register is clicked.
                if (TextUtils.isEmpty(etVcode.getText())) {
                    isVerifyCode = false;
                } else {
                    isVerifyCode = true;
                }

                BtnRegisterIsEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A non-empty password is enough to enable the button. The 6-character minimum and
                // the match with the confirm field are checked on click.
                if (TextUtils.isEmpty(etPassword.getText())) {
                    isPassword = false;
                } else {
                    isPassword = true;
                }

                BtnRegisterIsEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPasswordConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same rule as the password field; whether the two fields are equal is left to the
                // click handler.
                if (TextUtils.isEmpty(etPasswordConfirm.getText())) {
                    isConfirmPassword = false;
                } else {
                    isConfirmPassword = true;
                }

                BtnRegisterIsEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // A missing or empty type extra falls back to "1", so the screen opens in sign-up mode by
        // default.
        mType = TextUtils.isEmpty(getIntent().getStringExtra("type")) ? "1" : getIntent().getStringExtra("type");

        if (TextUtils.equals("1", mType)) {
            pageName.setText("注册");
            btnRegister.setText("注册");
            etPhoneNumber.setHint(getString(R.string.register_phone_edit_hint));
        } else {

            pageName.setText("忘记密码");
            btnRegister.setText("重置");
            etPhoneNumber.setHint(getString(R.string.reset_password_phone_edit_hint));
            // Reset mode hides the agreement row, but isAgree keeps its initial true value, so the
            // agreement check on submit still passes.
            agreementLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 验证注册界面按钮是否可以点击
     */
    private void BtnRegisterIsEnable() {

        // All four flags must hold. For example, a valid 11-digit phone and both passwords with an
        // empty code leaves the button disabled.
        if (isPhone && isVerifyCode && isPassword && isConfirmPassword) {
            btnRegister.setEnabled(true);
        } else {
            btnRegister.setEnabled(false);
        }
    }

    @OnClick({R.id.agree_button, R.id.send_code, R.id.register, R.id.protocol})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.agree_button:
                if (isAgree) {
                    isAgree = false;
                    agreeButton.setBackgroundResource(R.drawable.button_unchecked);
                } else {
                    isAgree = true;
                    agreeButton.setBackgroundResource(R.drawable.button_checked);
                }
                break;
            case R.id.protocol:
                // Opens WebViewActivity with the fixed "flag" extra for the user agreement.
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("flag","userlicenseagreement");
                startActivity(intent);
                break;
            case R.id.register:

                // The checks run in order, and the first failure shows a toast and returns, which
                // skips the later checks and the request.
                if (TextUtils.isEmpty(etPhoneNumber.getText())) {
                    Toast.makeText(RegisterActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(etVcode.getText()) || etVcode.getText().toString().length() < 4) {
                    Toast.makeText(RegisterActivity.this, "验证码不合法！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(etPassword.getText()) || etPassword.getText().toString().length() < 6) {
                    Toast.makeText(RegisterActivity.this, "密码格式不正确！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(etPasswordConfirm.getText()) || etPasswordConfirm.getText().toString().length() < 6) {
                    Toast.makeText(RegisterActivity.this, "重复密码格式不正确！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The passwords must match exactly; a mismatch is reported before the phone format
                // is checked.
                if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {

                    Toast.makeText(RegisterActivity.this, "输入密码与确认密码不一致，请重新输入密码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!ValidateUtil.isMobileOrPhone(etPhoneNumber.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "请输入有效的手机号码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isAgree) {

                    Toast.makeText(RegisterActivity.this, "请先同意《用户注册协议》！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("mobilePhone", etPhoneNumber.getText().toString());
                // Only the MD5 hash of the password is sent. The login that follows sign-up hashes
                // the same field the same way, so the two values match.
                params.put("password", Md5Encode.MD5("" + etPassword.getText().toString()));
                params.put("verifiyCode", "" + etVcode.getText().toString());

                // Sign-up and reset send the same three parameters and differ only in the
                // interator call.
                if (mType.equals("1")) {
                    interator.user_register(params);
                } else {
                    interator.user_forget_password(params);
                }

                // Stays disabled until a reply arrives, which stops duplicate submissions; the
                // reply branches re-enable it.
                btnRegister.setEnabled(false);
                break;
            case R.id.send_code:
                // Unlike the register branch, this one trims the phone number before validating
                // and sending it.
                String phoneNumber = etPhoneNumber.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showToast(getApplicationContext(), "手机号码不能为空！");
                    return;
                }

                if (!ValidateUtil.isMobileOrPhone(phoneNumber)) {
                    ToastUtils.showToast(getApplicationContext(), "请输入有效的手机号码！");
                    return;
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("mobilePhone", phoneNumber);
                map.put("type", mType);

                // The countdown does not start here; it begins only when a reply with a code other
                // than 500 arrives in handleMessage.
                interator.send_verify_code(map);

                break;
        }
    }


    /**
     * Created during field setup on the main thread, so it handles messages on the main looper and
     * may update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SEND_CODE:

                    // Each tick lowers the count and reposts itself one second later. Starting
                    // from 60, the button reads 59, 58 and so on down to 0, and the next tick
                    // restores the label and re-enables the phone field and button, 60 seconds
                    // after the first tick.
                    if (second_count > 0) {
                        second_count--;
                        btnSendVcode.setText(second_count + "秒后重发");

                        handler.sendEmptyMessageDelayed(SEND_CODE, 1000);
                    } else {
                        second_count = 60;
                        btnSendVcode.setText("发送验证码");

                        etPhoneNumber.setEnabled(true);
                        btnSendVcode.setEnabled(true);
                    }
                    break;

                case 4:

                    // msg.obj is read through toString and parsed as the send-code reply.
                    SendVerifyCodeEntity sendVerifyCodeEntity = new Gson().fromJson(msg.obj.toString(), SendVerifyCodeEntity.class);
                    try {

                        // Code 500 shows the server message and leaves the inputs unlocked, with
                        // no countdown.
                        if (sendVerifyCodeEntity.getCode() == 500) {
                            ToastUtils.showToast(getApplicationContext(), sendVerifyCodeEntity.getMessage());
                            return;
                        }

                        ToastUtils.showToast(getApplicationContext(), sendVerifyCodeEntity.getMessage());

                        // Locking the phone field keeps its watcher from re-enabling the send
                        // button during the countdown.
                        etPhoneNumber.setEnabled(false);
                        btnSendVcode.setEnabled(false);
                        // A delay of 0 runs the first tick at once, so the label changes to 59
                        // right away.
                        handler.sendEmptyMessageDelayed(SEND_CODE, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                case 3:

                    LoginEntity registerEntity = new Gson().fromJson(msg.obj.toString(), LoginEntity.class);

                    // Only code 500 re-enables register. On 200 the button stays off while the
                    // follow-up login runs.
                    if (registerEntity.getCode() == 500) {
                        ToastUtils.showToast(getApplicationContext(), registerEntity.getMessage());
                        btnRegister.setEnabled(true);
                    }

                    if (registerEntity.getCode() == 200) {

                        ToastUtils.showToast(getApplicationContext(), registerEntity.getMessage());

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("mobilePhone", etPhoneNumber.getText().toString());
                        map.put("password", Md5Encode.MD5(etPassword.getText().toString()));

                        // A new InteratorIml on the same handler makes the login reply arrive in
                        // this same handleMessage.
                        InteratorIml interatorIml = new InteratorIml(handler);
                        interatorIml.user_login(map);
                    }

                    break;

                case 5:

                    // Re-enabled first, so the user can retry after any reply that is not 200.
                    btnRegister.setEnabled(true);
                    LoginEntity forgetPasswordEntity = new Gson().fromJson(msg.obj.toString(), LoginEntity.class);

                    if (forgetPasswordEntity.getCode() == 200) {

                        ToastUtils.showToast(getApplicationContext(), forgetPasswordEntity.getMessage());
                        // On a successful reset the page closes and returns to whatever screen
                        // opened it.
                        finish();

                    } else {
                        ToastUtils.showToast(getApplicationContext(), forgetPasswordEntity.getMessage());
                    }
                    break;

                case 2:

                    // Re-enabled before parsing, so a failed login leaves the button usable.
                    btnRegister.setEnabled(true);

                    LoginEntity loginEntity = new Gson().fromJson(msg.obj.toString(), LoginEntity.class);
                    if (loginEntity.getCode() == 200) {

                        // Token and uid are saved through SPUtils before the event is posted, so
                        // code that reacts to LoginStatusChangeEvent can read them.
                        SPUtils.put("token", loginEntity.getData().getToken());
                        SPUtils.put("uid", loginEntity.getData().getUid());

                        EventBus.getDefault().post(new LoginStatusChangeEvent("注册并登录成功~"));

                        if (null != etPhoneNumber) {
                            SPUtils.put("phonenumber", etPhoneNumber.getText());
                        }

                        // Opens MainActivity through the ToolBarActivity helper.
                        startActivity(MainActivity.class, true);

                    } else {

                        Toast.makeText(getBaseContext(), "" + loginEntity.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown with the page.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard that showKebord requested, so it does not stay up over the next
        // screen.
        hideSoftInput();
    }

    private void hideSoftInput() {

        // Does nothing when no view has focus, because then there is no window token to pass.
        if (inputMethodManager != null) {
            View v = getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
