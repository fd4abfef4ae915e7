/*
 * Holds only the status code and message returned after bank card details are submitted.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 提交银行卡信息的返回
 */
public class BankCommitInformationEntitiy {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
