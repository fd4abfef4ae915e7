/*
 * Logs the user in with phone number and password, and links to registration and password reset.
 * The login click checks the input, disables the button and sends the request through an
 * InteratorIml whose replies reach handler: message 2 carries the login answer and 25 a failure.
 * On success the token, uid and phone number go to SPUtils, the phone number becomes the
 * crash-report user id, a LoginStatusChangeEvent is posted and MainActivity is started. Each
 * branch of handler that does not succeed re-enables the login button.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.BaseActivity;
import com.zensalor.lianzhengdai.base.MainActivity;
import com.zensalor.lianzhengdai.entity.LoginEntity;
import com.zensalor.lianzhengdai.entity.event.LoginStatusChangeEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.Md5Encode;
import com.zensalor.lianzhengdai.utils.NetworkUtil;
import com.zensalor.lianzhengdai.utils.SPUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.headImage)
    SimpleDraweeView headImage;
    @BindView(R.id.phone_number)
    EditText phoneNumber;
    @BindView(R.id.password)
    EditText etPassWord;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.register)
    TextView register;
    @BindView(R.id.forget_password)
    TextView forgetPassword;
    /**
     * Status-bar styling, started in onCreate and released in onDestroy.
     */
    private ImmersionBar mImmersionBar;
    private Unbinder unBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        unBind = ButterKnife.bind(this);
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    @OnClick({R.id.close, R.id.rootView, R.id.login, R.id.register, R.id.forget_password})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.rootView:
                // Tapping the background hides the keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return;
            case R.id.login:
                if (TextUtils.isEmpty(phoneNumber.getText())) {
                    Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password needs at least 6 characters, so "12345" is rejected and "123456"
                // passes; the phone number is only checked for being non-empty.
                if (TextUtils.isEmpty(etPassWord.getText()) || etPassWord.getText().toString().length() < 6) {
                    ToastUtils.showToast(getApplicationContext(), "密码格式不正确！");
                    return;
                } else {
                    // Stays disabled until handler receives a reply, so a double tap cannot send
                    // two logins.
                    login.setClickable(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("mobilePhone", phoneNumber.getText().toString());
                    // The password goes into the parameters after passing through Md5Encode.MD5,
                    // not as typed.
                    params.put("password", Md5Encode.MD5(etPassWord.getText().toString()));
                    // Each click builds a new interator tied to this activity's handler.
                    InteratorIml interatorIml = new InteratorIml(handler);
                    interatorIml.user_login(params);
                }
                return;
            case R.id.register: {
                Bundle bundle = new Bundle();
                // Both links open RegisterActivity, told apart by the "type" extra: "1" here, "2"
                // for forgot password.
                bundle.putString("type", "1");
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }
            case R.id.forget_password: {
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // getCurrentFocus is null when no view has focus, so the keyboard is hidden only when one
        // does.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // login answered
                case 2:
                    // Closed before the reply: no login.
                    if (isFinishing()) {
                        break;
                    }
                    if (msg.obj.toString().startsWith("{")) {

                        LoginEntity data = new Gson().fromJson(msg.obj.toString(), LoginEntity.class);
                        if (data.getCode() == 200) {
                            if (login != null) {
                                login.setClickable(true);
                            }
                            // Stored before the event is posted and MainActivity is started.
                            SPUtils.put("token", data.getData().getToken());
                            SPUtils.put("uid", data.getData().getUid());
                            // After unbind phoneNumber is null; then the number is neither stored
                            // nor set as the crash-report user id.
                            if (phoneNumber != null) {
                                SPUtils.put("phonenumber", phoneNumber.getText().toString().trim());
                                CrashReport.setUserId(phoneNumber.getText().toString().trim());
                            }
                            LoginStatusChangeEvent event = new LoginStatusChangeEvent("登陆成功~");
                            EventBus.getDefault().post(event);
                            LoginActivity.this.startActivity(MainActivity.class, true);
                        } else {
                            Toast.makeText(getBaseContext(), "" + data.getMessage(), Toast.LENGTH_SHORT).show();
                            if (login != null) {
                                login.setClickable(true);
                            }
                        }
                    } else {
                        if (login != null) {
                            login.setClickable(true);
                        }
                    }
                    break;
                case 25:
                    // The network toast shows only when the device is offline; other failures stay
                    // silent but still re-enable the button.
                    if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(getApplicationContext(), "网络异常");
                    }
                    if (login != null) {
                        login.setClickable(true);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unBind.unbind();
        if (mImmersionBar!=null){
            mImmersionBar.destroy();
        }
    }
}
