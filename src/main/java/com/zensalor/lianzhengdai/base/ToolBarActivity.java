package com.zensalor.lianzhengdai.base;

import android.view.View;
import android.widget.Button;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.remote.Interator;

/**
 * A screen with the shared toolbar (back_btn, page_name). Subclasses keep their remote calls in
 * interator and may replace the back button's listener after super.onStart().
 */
public class ToolBarActivity extends BaseActivity {
    protected Button btnBack;
    protected Interator interator;

    /**
     * Wires back_btn to finish(); a layout without it is left alone.
     */
    @Override
    public void onStart() {
        super.onStart();
        View back = findViewById(R.id.back_btn);
        if (back instanceof Button) {
            btnBack = (Button) back;
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
