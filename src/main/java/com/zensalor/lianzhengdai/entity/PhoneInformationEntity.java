/*
 * Holds the carrier verification reply: a status code and a DataBean whose only field is the
 * submit time.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 运营商认证信息
 */
public class PhoneInformationEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /** 申请时间 */
        private String submitTime;

        public String getSubmitTime() {
            return submitTime;
        }
    }
}
