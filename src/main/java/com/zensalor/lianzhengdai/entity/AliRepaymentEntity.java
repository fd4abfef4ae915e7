/*
 * Holds the reply to an Alipay repayment or renewal order: a status code, a message, and the order
 * string in data.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 支付宝还款/续借下单的返回（501 不可用）
 */
public class AliRepaymentEntity {

    private int code;
    private String message;
    /** 支付宝订单信息 */
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
