/*
 * Shows a caller-supplied message, and on a click opens blackUrl through an ACTION_VIEW intent
 * before closing. The text button and the close icon both route to onOkClick, and outside taps are
 * ignored. A null or zero-length link leaves the dialog open with a toast. The stored context is
 * used both to launch the viewer and to show that toast.
 */
package com.zensalor.lianzhengdai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.utils.ToastUtils;

/**
 * 无权借款
 */
public class UnauthorizedDialog extends Dialog {

    private ImageView iv_dismiss;
    private TextView tv_dismiss;
    private TextView tv_message;
    private String message;
    private String blackUrl;
    Context context;

    public UnauthorizedDialog(Context context,String message, String blackUrl) {
        super(context, R.style.MyDialogStyleTop);
        this.context = context;
        this.message = message;
        this.blackUrl = blackUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
        setCanceledOnTouchOutside(false);

    }

    public void onOkClick() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either case takes
        // the toast branch.
        if (!TextUtils.isEmpty(blackUrl)){
            Intent intent = new Intent();
            intent.setData(Uri.parse(blackUrl));
            intent.setAction(Intent.ACTION_VIEW);
            // The launch is not wrapped in a try here, so an exception from startActivity leaves
            // onOkClick before dismiss runs.
            context.startActivity(intent);
            // The dialog is closed only once the viewer has been launched.
            dismiss();
        }
        else
            ToastUtils.showToast(context,"网址为空");
    }
}
