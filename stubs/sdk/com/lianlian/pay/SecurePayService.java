// Stand-in for the LianLian bank-card payer (a billing service, not served here): pay answers
// unpaid (ret_code not 0000, with a ret_msg) unless a test replaces the answer hook.
package com.lianlian.pay;

public class SecurePayService {
    /** What pay answers for an order: the JSON text with ret_code and ret_msg. */
    public interface Answer {
        String pay(String orderJson);
    }

    public static final Answer UNPAID = orderJson -> "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付\"}";

    /** Test hook; the default answers unpaid. */
    public static Answer answer = UNPAID;

    /** Blocking call: run it off the main thread. */
    public static String pay(String orderJson) {
        return answer.pay(orderJson);
    }
}
