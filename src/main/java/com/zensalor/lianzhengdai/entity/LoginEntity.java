/*
 * Holds the reply shared by the login, registration, password recovery and contact calls: a status
 * code, a message, and a DataBean with a token and a numeric uid.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 登录、注册、找回密码及联系人接口的返回
 */
public class LoginEntity {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String token;
        private int uid;

        public String getToken() {
            return token;
        }

        public int getUid() {
            return uid;
        }
    }
}
