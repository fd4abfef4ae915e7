/*
 * Shows the activity_certification layout under the ToolBarActivity base, with no behaviour of its
 * own.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.os.Bundle;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;

public class CertificationActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
    }
}
