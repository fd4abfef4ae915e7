/*
 * Shows a fixed about page: onCreate sets the toolbar title and one text view from constant
 * strings, and nothing is loaded or listened for.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;

/**
 * 关于我们: a plain text page.
 */
public class AboutUsActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before the findViewById calls below, or they return null and
        // setText throws.
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.page_name)).setText("关于我们");
        ((TextView) findViewById(R.id.tv_about)).setText("小额借款服务：注册登录，完成实名、银行卡、运营商和支付宝认证并填写紧急联系人后，"
                + "即可选择金额申请借款，在订单中查看借款、还款或续借。");
    }
}
