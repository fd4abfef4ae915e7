/*
 * Holds the real-name verification record: a status code, a message, and a DataBean with the ID
 * name and number, ID expiry, submit and pass times, and failure reason.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 实名认证信息
 */
public class IdentityInformationEntity {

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
     * All six fields are strings taken as the reply gives them; the expiry and the times are not
     * parsed into dates here.
     */
    public static class DataBean {

        /** 证件姓名 */
        private String idName;
        /** 证件号码 */
        private String idNumber;
        /** 身份证到期时间 */
        private String idValidityPeriod;
        /** 申请时间 */
        private String submitTime;
        /** 审核通过时间 */
        private String passTime;
        /** 审核失败原因 */
        private String description;

        public String getIdName() {
            return idName;
        }

        /**
         * Returns the full ID number as received; any masking is left to the caller.
         */
        public String getIdNumber() {
            return idNumber;
        }

        public String getIdValidityPeriod() {
            return idValidityPeriod;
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
