/*
 * Shows a caller-supplied message in a modal dialog whose only on-screen way to close it is the
 * text button, because the close icon from the layout is hidden. Both the text button and any
 * external caller close it through onOkClick, and touches outside the dialog are ignored.
 */
package com.zensalor.lianzhengdai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;

public class AlipayFailedDialog extends Dialog {

    private ImageView iv_dismiss;
    private TextView tv_dismiss;
    private TextView tv_message;
    private String message;
    private String blackUrl;
    Context context;

    public AlipayFailedDialog(Context context,String message, String blackUrl) {
        super(context, R.style.MyDialogStyleTop);
        this.context = context;
        this.message = message;
        this.blackUrl = blackUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alipay_failed);
        //设置成员变量
        tv_dismiss = findViewById(R.id.tv_dismiss);
        iv_dismiss = findViewById(R.id.iv_dismiss);
        // With the icon gone, tv_dismiss is the only control in the layout that closes the dialog.
        iv_dismiss.setVisibility(View.GONE);
        tv_message = findViewById(R.id.tv_messsage);
        // The message is applied here rather than in the constructor because the views exist only
        // after setContentView.
        tv_message.setText(message);
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
        setCanceledOnTouchOutside(false);

    }

    public void onOkClick() {
        // Any exception thrown while dismissing is printed and not rethrown, so a click never
        // propagates it.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
