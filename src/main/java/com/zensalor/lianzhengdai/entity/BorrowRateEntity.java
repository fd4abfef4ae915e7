/*
 * Holds the loan limits and rates: a status code, a message, and a DataBean with the term, two
 * daily rates as fractions, the amount bounds and the card number.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 借款额度与费率
 */
public class BorrowRateEntity {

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

        /** 借款天数 */
        private int cycle;
        /** 日利率（小数） */
        private double interestRate;
        /** 日管理费率（小数） */
        private double managementExpense;
        /**
         * minMoney and maxMoney are whole numbers bounding the amount; when both are absent they
         * read 0 and 0.
         */
        private int minMoney;
        private int maxMoney;
        private String bankCardNumber;

        public int getCycle() {
            return cycle;
        }

        /**
         * Returns a fraction, so 0.0005 means 0.05% per day.
         */
        public double getInterestRate() {
            return interestRate;
        }

        public double getManagementExpense() {
            return managementExpense;
        }

        public int getMinMoney() {
            return minMoney;
        }

        public int getMaxMoney() {
            return maxMoney;
        }

        public String getBankCardNumber() {
            return bankCardNumber;
        }
    }
}
