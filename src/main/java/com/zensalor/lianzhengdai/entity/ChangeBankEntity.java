/*
 * Holds only the status code and message returned after a bank card change request.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 更换银行卡的返回（200 成功，500 失败）
 */
public class ChangeBankEntity {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
