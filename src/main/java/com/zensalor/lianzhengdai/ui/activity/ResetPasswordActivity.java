/*
 * Changes the login password. All three fields accept only ASCII letters and digits, and the
 * confirm button checks lengths and the match locally before sending the old and new passwords
 * MD5-hashed through `InteratorIml`. The reply comes back on `handler` as what 17: code 200 shows
 * success and closes the screen, and any other code shows the server's message.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.ResetPasswordEntity;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.Md5Encode;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends ToolBarActivity {


    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.oldPassword)
    EditText oldPassword;
    @BindView(R.id.newPassword)
    EditText newPassword;
    @BindView(R.id.confirm_newPassword)
    EditText confirmNewPassword;
    @BindView(R.id.confirm)
    Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);
        pageName.setText("修改登录密码");
        // `DigitsKeyListener` limits typed characters to these 62 letters and digits. All three
        // fields use the same set.
        oldPassword.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));//限制输入
        newPassword.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));//限制输入
        confirmNewPassword.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));//限制输入
    }

    @OnClick(R.id.confirm)
    public void onViewClicked() {
        // The checks run in order and stop at the first failure, each with its own toast: every
        // field needs at least 6 characters, then the confirmation must equal the new password.
        // For example old "abc123" with new "abc12" fails at the second check. No upper length is
        // enforced here.
        if (TextUtils.isEmpty(oldPassword.getText()) || oldPassword.getText().toString().length() < 6) {
            Toast.makeText(this, "旧密码格式不正确！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPassword.getText()) || newPassword.getText().toString().length() < 6) {
            Toast.makeText(this, "新密码格式不正确！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmNewPassword.getText()) || confirmNewPassword.getText().toString().length() < 6) {
            Toast.makeText(this, "确认密码格式不正确！", Toast.LENGTH_SHORT).show();
        } else if (!confirmNewPassword.getText().toString().equals(newPassword.getText().toString())) {
            Toast.makeText(this, "输入密码与确认密码不一致，请重新输入密码！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            // Only the hashes of the old and new passwords are sent; the confirmation is checked
            // locally and never sent.
            params.put("oldPassword", Md5Encode.MD5(oldPassword.getText().toString()));
            params.put("newPassword", Md5Encode.MD5(newPassword.getText().toString()));
            InteratorIml interatorIml = new InteratorIml(handler);
            interatorIml.user_password_update(params);
        }
    }

    /**
     * Created as a field, so replies run on the activity's thread. Only what 17 is handled, and
     * any other `what` is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 17:
                    Gson gson = new Gson();
                    ResetPasswordEntity passwordEntity = gson.fromJson(message.obj.toString(), ResetPasswordEntity.class);
                    if (passwordEntity.getCode() == 200) {
                        Toast.makeText(ResetPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                        ResetPasswordActivity.this.finish();
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, passwordEntity.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // The keyboard can be hidden only through a focused view's window token, so it is skipped
        // when nothing has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
