package com.zensalor.lianzhengdai.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 功能：拨打电话对话框。Shows the number with 取消 and a confirm button (呼叫 unless SureText
 * says otherwise) that calls the listener.
 */
public class CallDialog {

    private final Context context;
    private String message;
    private String sureText = "呼叫";
    private View.OnClickListener sureListener;

    public CallDialog(Context context) {
        this.context = context;
    }

    public CallDialog message(String message) {
        this.message = message;
        return this;
    }

    public CallDialog SureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public CallDialog setSureOnClickListener(View.OnClickListener listener) {
        this.sureListener = listener;
        return this;
    }

    /** The dialog, not yet shown. */
    public AlertDialog builder() {
        return JumpDialog.build(context, null, message, sureText, sureListener);
    }
}
