/*
 * Form for a forgotten password that collects a phone number, a value in the zhifubao field and a
 * real name. onCreate attaches PhoneEditTextUtils watchers to the phone and zhifubao fields. The
 * commit button reads all three fields, then stops at the first empty one with a toast.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.utils.PhoneEditTextUtils;
import com.zensalor.lianzhengdai.utils.ToastUtils;

public class ForgetPassWordActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.et_phone_name)
    EditText etPhoneName;
    @BindView(R.id.iv_delete_name)
    ImageView ivDeleteName;
    @BindView(R.id.et_zhifubao_name)
    EditText etZhifubaoName;
    @BindView(R.id.iv_delete_edidify)
    ImageView ivDeleteEdidify;
    @BindView(R.id.et_real_name)
    EditText etRealName;
    @BindView(R.id.tv_zhifubao_name)
    TextView tvZhifubaoName;
    @BindView(R.id.tv_real_name)
    TextView tvRealName;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * These hold the text read on the latest commit tap; they are refreshed on each tap and not
     * kept in sync while the user types.
     */
    private String phoneNumber;
    private String realname;
    private String zhifubao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);
        ButterKnife.bind(this);
        pageName.setText("忘记密码");
        // The phone field and the zhifubao field each get their own watcher instance; the name
        // field gets none.
        etPhoneName.addTextChangedListener(new PhoneEditTextUtils(this, etPhoneName));
        etZhifubaoName.addTextChangedListener(new PhoneEditTextUtils(this, etZhifubaoName));
    }

    /**
     * iv_delete_name clears etRealName and iv_delete_edidify clears etZhifubaoName; etPhoneName
     * has no clear icon among these.
     */
    @OnClick({R.id.iv_delete_name, R.id.iv_delete_edidify, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete_name:
                etRealName.setText("");
                break;
            case R.id.iv_delete_edidify:
                etZhifubaoName.setText("");
                break;
            case R.id.tv_commit:
                phoneNumber = etPhoneName.getText().toString();
                zhifubao = etZhifubaoName.getText().toString();
                realname = etRealName.getText().toString();
                // The checks run in the order phone, zhifubao, name, so when several fields are
                // empty only the first one is reported.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showToast(this, "请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(zhifubao)) {
                    ToastUtils.showToast(this, "请输入身份证号");
                    return;
                }
                if (TextUtils.isEmpty(realname)) {
                    ToastUtils.showToast(this, "请输入姓名");
                    return;
                }
                break;
            default:
                break;
        }
    }
}
