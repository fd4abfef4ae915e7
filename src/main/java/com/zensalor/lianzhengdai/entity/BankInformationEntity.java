/*
 * Holds the reply for the bank card verification record; unlike most replies here it has no
 * message field, only a code and the nested DataBean.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 银行卡认证信息
 */
public class BankInformationEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Holds the card number, bank name, submit and pass times and failure reason; any key absent
     * from the reply leaves its field null.
     */
    public static class DataBean {

        /** 完整卡号 */
        private String bankCardNumber;
        private String bankName;
        /** 申请时间 */
        private String submitTime;
        /** 审核通过时间 */
        private String passTime;
        /** 审核失败原因 */
        private String description;

        public String getBankCardNumber() {
            return bankCardNumber;
        }

        public String getBankName() {
            return bankName;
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
