/*
 * Holds the reply for one loan's details: a status code, a message, and a DataBean with the
 * amount, term, fees, status tag, key times, overdue figures and order number.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 借款详情
 */
public class BorrowDetailEntity {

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

        /**
         * The amounts are doubles, so a value such as 1000.1 may not be exact in binary; round
         * before showing or adding them.
         */
        private double money;
        /** 借款天数 */
        private int cycle;
        /** 手续费 */
        private double poundage;
        /** 0 审核中, 1 还款中, 2 已逾期, 3 已还清, 4 已续借, 5 审核失败 */
        private int tag;
        /**
         * tagName is the display text sent alongside tag; nothing here checks that the two agree.
         */
        private String tagName;
        /**
         * The times are kept as the reply's strings; no parsing or time zone handling happens
         * here.
         */
        private String submitTime;
        private String borrowTime;
        private String repaymentTime;
        /** 审核失败原因 */
        private String fail;
        /** 逾期天数 */
        private int overdue;
        /** 滞纳金 */
        private double lateFees;
        private String orderNo;

        public double getMoney() {
            return money;
        }

        public int getCycle() {
            return cycle;
        }

        public double getPoundage() {
            return poundage;
        }

        /**
         * Returns 0 when the reply lacks tag, which reads the same as the 审核中 state.
         */
        public int getTag() {
            return tag;
        }

        public String getTagName() {
            return tagName;
        }

        public String getSubmitTime() {
            return submitTime;
        }

        public String getBorrowTime() {
            return borrowTime;
        }

        public String getRepaymentTime() {
            return repaymentTime;
        }

        public String getFail() {
            return fail;
        }

        public int getOverdue() {
            return overdue;
        }

        public double getLateFees() {
            return lateFees;
        }

        public String getOrderNo() {
            return orderNo;
        }
    }
}
