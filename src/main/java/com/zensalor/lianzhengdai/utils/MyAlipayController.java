package com.zensalor.lianzhengdai.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 功能：支付宝支付。The order string goes to PayTask off the main thread; the listener hears the
 * result status ("9000" paid, "8000" being confirmed, else failed) on the main thread.
 */
public class MyAlipayController {
    private static final MyAlipayController INSTANCE = new MyAlipayController();

    public static MyAlipayController getInstance() {
        return INSTANCE;
    }

    public void pay(final Activity activity, final String orderInfo, final OnAlipayCompleteListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            final String status = result == null ? null : result.get("resultStatus");
            // Paid or being confirmed: the server's notice decides the order.
            final boolean needServer = "9000".equals(status) || "8000".equals(status);
            main.post(() -> listener.onComplete(needServer, status, status));
        }).start();
    }

    public interface OnAlipayCompleteListener {
        /** resultCode and result both carry the result status. */
        void onComplete(boolean isNeedAsynServer, String resultCode, String result);
    }
}
