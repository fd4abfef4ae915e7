/*
 * Holds the reply to a real-name submission: a status code, a message, and a prompt text in data.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 提交实名信息的返回（200 成功，500 失败）
 */
public class ContactsInformation {

    private int code;
    private String message;
    /** 提示文字 */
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
