// Stand-in for Alipay's pay task (a billing service, not served here): payV2 answers unpaid
// (the payer cancelled) unless a test replaces the answer hook.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** What payV2 answers for an order: resultStatus, memo, result. */
    public interface Answer {
        Map<String, String> pay(String orderInfo);
    }

    public static final Answer UNPAID = orderInfo -> {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    };

    /** Test hook; the default answers unpaid. */
    public static Answer answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** Blocking call: run it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return answer.pay(orderInfo);
    }
}
