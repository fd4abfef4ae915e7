/*
 * Holds the reply for the Alipay verification record: a status code and message, plus a nested
 * DataBean with the account, the submit and pass times, and the failure reason.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 支付宝认证信息
 */
public class AlipayInformatonEntity {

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

    /**
     * Getters only; each field keeps its Java default (null for strings) when the reply lacks that
     * key.
     */
    public static class DataBean {

        private String alipayAccount;
        /** 申请时间 */
        private String submitTime;
        /** 审核通过时间 */
        private String passTime;
        /** 认证失败原因 */
        private String description;

        public String getAlipayAccount() {
            return alipayAccount;
        }

        public String getSubmitTime() {
            return submitTime;
        }

        public String getPassTime() {
            return passTime;
        }

        public String getDescription() {
            return description;
        }
    }
}
