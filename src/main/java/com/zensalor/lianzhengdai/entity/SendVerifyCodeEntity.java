/*
 * Holds only the status code and message returned after a verification code request.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 发送验证码的返回
 */
public class SendVerifyCodeEntity {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
