package com.zensalor.lianzhengdai.utils.BankPayutils;

import android.app.Activity;
import android.os.Handler;

import com.lianlian.pay.SecurePayService;

/**
 * 功能：银行卡支付。Hands the order to the card payer off the main thread; its JSON answer comes
 * back on the handler as {@code what} with the text as obj.
 */
public class MobileSecurePayer {

    public boolean payAuth(final String content, final Handler handler, final int what, Activity activity, boolean test) {
        new Thread(() -> handler.obtainMessage(what, SecurePayService.pay(content)).sendToTarget()).start();
        return true;
    }
}
