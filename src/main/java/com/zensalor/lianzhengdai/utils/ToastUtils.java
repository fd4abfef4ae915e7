package com.zensalor.lianzhengdai.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 功能：吐司提示
 */
public class ToastUtils {

    /**
     * Shows a short toast; an empty message shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
