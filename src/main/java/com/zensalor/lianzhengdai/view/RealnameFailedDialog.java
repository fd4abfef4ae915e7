/*
 * Shows a caller-supplied message in the shared unauthorized layout, and both the text button and
 * the close icon dismiss it. Each listener goes through onOkClick, which only calls dismiss, and
 * touches outside the dialog do not close it.
 */
package com.zensalor.lianzhengdai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;

/**
 * 提示框，点击后关闭
 */
public class RealnameFailedDialog extends Dialog {

    private ImageView iv_dismiss;
    private TextView tv_dismiss;
    private TextView tv_message;
    String message;

    public RealnameFailedDialog(Context context,String message) {
        super(context, R.style.MyDialogStyleTop);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout the other dialogs use, so the ids looked up below must match
        // that layout.
        setContentView(R.layout.layout_unauthorized);
        //设置成员变量
        tv_dismiss = findViewById(R.id.tv_dismiss);
        iv_dismiss = findViewById(R.id.iv_dismiss);
        tv_message = findViewById(R.id.tv_messsage);
        tv_message.setText(message);
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
        // The icon is left visible and acts exactly like the text button.
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
        setCanceledOnTouchOutside(false);

    }
    /**
     * Public so callers can close the dialog the same way a click does.
     */
    public void onOkClick() {
        dismiss();

    }
}
