/*
 * Holds a status result made of an integer code, a message and a DataBean. The DataBean carries
 * per-item authentication states for bank, operator, card and Alipay, plus a blacklist flag with
 * its message and URL. Every member is a plain getter or setter that stores and returns values
 * unchanged, with no validation.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 认证状态详情
 */
public class AllConfirmStatusEntity {

    private int code;
    /**
     * Null until setData is called, so callers of getData() must handle a missing payload.
     */
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static, so a DataBean can be created without an outer instance.
     */
    public static class DataBean {

        /**
         * The auth fields are plain ints that default to 0; this class gives no meaning to any
         * value.
         */
        private int bankAuth;
        private int operatorAuth;
        private int cardAuth;
        /**
         * Read through isHasBlack(), the is-prefix form used for a boolean field.
         */
        private boolean hasBlack;
        private String blackMessage;
        private String blackUrl;
        private int alipayAuth;

        public int getAlipayAuth() {
            return alipayAuth;
        }

        public void setAlipayAuth(int alipayAuth) {
            this.alipayAuth = alipayAuth;
        }

        public int getBankAuth() {
            return bankAuth;
        }

        public void setBankAuth(int bankAuth) {
            this.bankAuth = bankAuth;
        }

        public String getBlackMessage() {
            return blackMessage;
        }

        public void setBlackMessage(String blackMessage) {
            this.blackMessage = blackMessage;
        }

        public String getBlackUrl() {
            return blackUrl;
        }

        public void setBlackUrl(String blackUrl) {
            this.blackUrl = blackUrl;
        }

        public int getCardAuth() {
            return cardAuth;
        }

        public void setCardAuth(int cardAuth) {
            this.cardAuth = cardAuth;
        }

        public boolean isHasBlack() {
            return hasBlack;
        }

        public void setHasBlack(boolean hasBlack) {
            this.hasBlack = hasBlack;
        }

        public int getOperatorAuth() {
            return operatorAuth;
        }

        public void setOperatorAuth(int operatorAuth) {
            this.operatorAuth = operatorAuth;
        }

    }
}
