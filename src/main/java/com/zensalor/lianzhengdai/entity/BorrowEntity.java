/*
 * Holds the reply to a loan application: a status code, a message, and the new loan's id as a
 * string in data.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 借款申请的返回
 */
public class BorrowEntity {

    private int code;
    private String message;
    /** 新借款的 id */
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
