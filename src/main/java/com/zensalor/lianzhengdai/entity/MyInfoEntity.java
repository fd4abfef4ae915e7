/*
 * Holds the profile screen reply: a status code and a DataBean with a login flag, a phone number
 * and an avatar address.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 我的页面信息
 */
public class MyInfoEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private boolean hasLogin;
        private String mobilePhone;
        private String avatarUrl;

        /**
         * Reads false when the reply lacks hasLogin, the same as being logged out.
         */
        public boolean isHasLogin() {
            return hasLogin;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
