/*
 * Shows a caller-supplied message, and on a click tries to open blackUrl in whatever app handles
 * an ACTION_VIEW intent. The text button and the close icon both route to onOkClick, and outside
 * taps are ignored. The dialog closes only after startActivity returns. A missing or unopenable
 * link leaves it showing with a toast instead. The constructor keeps the context because both
 * starting the activity and showing the toast need it.
 */
package com.zensalor.lianzhengdai.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.utils.ToastUtils;

/**
 * 无权借款
 */
public class HomeUnauthorizedDialog extends Dialog {

    private ImageView iv_dismiss;
    private TextView tv_dismiss;
    private TextView tv_message;
    private String message;
    private String blackUrl;
    Context context;

    public HomeUnauthorizedDialog(Context context,String message, String blackUrl) {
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
        // A null link, or one that no viewer opens, shows a toast and leaves the dialog open.
        if (blackUrl!=null){
            // Only null is filtered out above, so any other string, even a malformed one, is
            // parsed as-is. Whether it is accepted is left to the activity lookup.
            Intent intent = new Intent();
            intent.setData(Uri.parse(blackUrl));
            intent.setAction(Intent.ACTION_VIEW);
            try {
                // If no app can handle the intent, the ActivityNotFoundException skips the dismiss
                // below and is turned into a toast.
                context.startActivity(intent);
                // Dismissing after the launch, not before, keeps the dialog up whenever opening
                // the link fails.
                dismiss();
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(context,"网址错误");
            }
        }
        else
            ToastUtils.showToast(context,"网址错误");
    }
}
