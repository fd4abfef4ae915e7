/*
 * Builds a two-button AlertDialog through a fluent builder: the setters only record the title,
 * message, confirm text and listener, and builder() hands them to the static build, which
 * CallDialog also calls, passing no title. Nothing is shown until the caller calls show on the
 * returned dialog.
 */
package com.zensalor.lianzhengdai.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 功能：跳转提示对话框。Title 提示 (none after noTitle), the message, 取消 and a confirm button
 * (确定 unless SureText says otherwise) that calls the listener.
 */
public class JumpDialog {

    private final Context context;
    private String title = "提示";
    private String message;
    private String sureText = "确定";
    private View.OnClickListener sureListener;

    public JumpDialog(Context context) {
        this.context = context;
    }

    public JumpDialog noTitle() {
        // With a null title the AlertDialog.Builder shows no title at all.
        this.title = null;
        return this;
    }

    public JumpDialog message(String message) {
        this.message = message;
        return this;
    }

    public JumpDialog SureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public JumpDialog setSureOnClickListener(View.OnClickListener listener) {
        this.sureListener = listener;
        return this;
    }

    /** The dialog, not yet shown. */
    public AlertDialog builder() {
        return build(context, title, message, sureText, sureListener);
    }

    /** Shared by CallDialog: the confirm button hands itself to the listener. */
    static AlertDialog build(Context context, String title, String message, String sureText,
                             final View.OnClickListener listener) {
        // The negative button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons close the dialog after this handler runs, so
                        // confirming without a listener still dismisses it; the check only skips
                        // the callback.
                        if (listener != null) {
                            // getButton(which) turns the positive-button id into its Button view,
                            // and the cast holds because build always creates an AlertDialog.
                            listener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .create();
    }
}
