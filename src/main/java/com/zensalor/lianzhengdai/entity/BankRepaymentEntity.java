/*
 * Holds the reply to a bank card repayment or renewal order: a status code, a message, and a
 * DataBean of order parameters.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 银行卡（连连）还款/续借下单的返回
 */
public class BankRepaymentEntity {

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

    /** 连连支付订单参数 */
    public static class DataBean {

        /**
         * Each field name is kept the same as its reply key, snake_case included, and the getters
         * keep that form, as in getBusi_partner.
         */
        private String busi_partner;
        private String acct_name;
        private String card_no;
        /**
         * dt_order is kept as the text received; nothing here parses it as a date.
         */
        private String dt_order;
        private String id_no;
        private String id_type;
        /**
         * money_order is text, not a number, so the amount keeps exactly the form the reply gave.
         */
        private String money_order;
        private String no_order;
        private String notify_url;
        private String oid_partner;
        private String risk_item;
        /**
         * sign and sign_type come together from the reply; this class only stores them and
         * computes or checks nothing.
         */
        private String sign;
        private String sign_type;
        private String user_id;

        public String getBusi_partner() {
            return busi_partner;
        }

        public String getAcct_name() {
            return acct_name;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getDt_order() {
            return dt_order;
        }

        public String getId_no() {
            return id_no;
        }

        public String getId_type() {
            return id_type;
        }

        public String getMoney_order() {
            return money_order;
        }

        public String getNo_order() {
            return no_order;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getOid_partner() {
            return oid_partner;
        }

        public String getRisk_item() {
            return risk_item;
        }

        public String getSign() {
            return sign;
        }

        public String getSign_type() {
            return sign_type;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
