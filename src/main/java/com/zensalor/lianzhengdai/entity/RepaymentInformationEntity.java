/*
 * Holds the repayment quote: a status code and a DataBean with the allowed methods, the principal,
 * the late fees and the total due.
 */
package com.zensalor.lianzhengdai.entity;

import java.util.List;

/**
 * Description: 还款信息
 */
public class RepaymentInformationEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /** 可用的还款方式 */
        private List<RepaymentsBean> repayments;
        /** 借款金额 */
        private int money;
        private double lateFees;
        /** 应还总额 */
        private double payMoney;

        public List<RepaymentsBean> getRepayments() {
            return repayments;
        }

        public int getMoney() {
            return money;
        }

        public double getLateFees() {
            return lateFees;
        }

        /**
         * The total due is taken from the reply as it is; it is not summed here from money and
         * lateFees.
         */
        public double getPayMoney() {
            return payMoney;
        }

        /**
         * A type of 0, which comes from a missing key, matches neither bank card nor Alipay.
         */
        public static class RepaymentsBean {

            /** 1 银行卡, 2 支付宝 */
            private int type;

            public int getType() {
                return type;
            }
        }
    }
}
