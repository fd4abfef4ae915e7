/*
 * Collects a phone number and a service password for carrier authentication. Once the agreement is
 * accepted and both fields are filled, it moves on to PhoneCheckingActivity. A toggle image holds
 * the agreement state in check and swaps the submit button's background to match. Other taps open
 * the user agreement page or the password-reset screen.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.utils.EditTextUtils;
import com.zensalor.lianzhengdai.utils.PhoneEditTextUtils;

public class PhoneConfirmActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.et_zhifubao_name)
    EditText etZhifubaoName;
    @BindView(R.id.et_service_name)
    EditText etServiceName;
    @BindView(R.id.iv_checked_not)
    ImageView ivCheckedNot;
    @BindView(R.id.tv_click_here)
    TextView tvClickHere;
    @BindView(R.id.tv_user_agreement)
    TextView tvUserAgreement;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Read from the fields on submit; they are only checked for being non-empty and are not passed
     * to the next screen.
     */
    private String phoneNumber;
    private String servicePassword;
    /**
     * Starts false, so submit shows the agreement prompt until the user taps the toggle.
     */
    boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_confirm);
        ButterKnife.bind(this);
        pageName.setText("运营商认证");
        // Each field gets its own text watcher, added once after ButterKnife has bound the views.
        etZhifubaoName.addTextChangedListener(new PhoneEditTextUtils(this, etZhifubaoName));
        etServiceName.addTextChangedListener(new EditTextUtils(this, etServiceName));

    }

    @OnClick({R.id.iv_checked_not, R.id.tv_user_agreement, R.id.tv_click_here, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_checked_not:
                // Each tap flips check and sets both the tick image and the submit background, so
                // both always match the flag.
                if (check) {
                    check = !check;
                    ivCheckedNot.setImageResource(R.drawable.button_unchecked);
                    tvCommit.setBackgroundResource(R.drawable.button_picture_not_commit);
                } else {
                    check = !check;
                    ivCheckedNot.setImageResource(R.drawable.button_checked);
                    tvCommit.setBackgroundResource(R.drawable.button_picture_commit);
                }
                break;
            case R.id.tv_user_agreement:
                Intent agreement = new Intent(this, WebViewActivity.class);
                // WebViewActivity receives the page choice in the "flag" extra.
                agreement.putExtra("flag", "userlicenseagreement");
                startActivity(agreement);
                break;
            case R.id.tv_click_here:
                Intent intent = new Intent(this, ForgetPassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_commit:
                // The agreement is checked before the fields, so while it is unaccepted the fields
                // are never read.
                if (check){
                    phoneNumber = etZhifubaoName.getText().toString();
                    servicePassword = etServiceName.getText().toString();
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(servicePassword)) {
                        // Started with no extras, so PhoneCheckingActivity's jump stays empty and
                        // its countdown does not run. This screen stays on the back stack.
                        Intent mIntent = new Intent(PhoneConfirmActivity.this, PhoneCheckingActivity.class);
                        startActivity(mIntent);
                    } else {
                        Toast.makeText(this, "请输入手机号和服务密码", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "请同意协议", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

}
