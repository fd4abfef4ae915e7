/*
 * Holds the renewal quote: a status code and a DataBean with the allowed payment types, principal,
 * term, interest, management fee, late fees and total due.
 */
package com.zensalor.lianzhengdai.entity;

import java.util.List;

/**
 * Description: 续借信息
 */
public class ReBorrowInformationEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /** 可用的支付方式 */
        private List<RepaymentsBean> repayments;
        private int money;
        private int cycle;
        private double interestMoney;
        private double managementMoney;
        private double lateFees;
        /** 应付总额 */
        private double payMoney;

        public List<RepaymentsBean> getRepayments() {
            return repayments;
        }

        public int getMoney() {
            return money;
        }

        public int getCycle() {
            return cycle;
        }

        public double getInterestMoney() {
            return interestMoney;
        }

        public double getManagementMoney() {
            return managementMoney;
        }

        public double getLateFees() {
            return lateFees;
        }

        /**
         * The total is taken as sent; it is not summed here from interestMoney, managementMoney
         * and lateFees.
         */
        public double getPayMoney() {
            return payMoney;
        }

        /**
         * One allowed method, where type 1 is bank card and 2 is Alipay; a missing type reads 0,
         * which matches neither.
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
