/*
 * Holds only the status code and message returned after a login password change.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 修改登录密码的返回
 */
public class ResetPasswordEntity {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
