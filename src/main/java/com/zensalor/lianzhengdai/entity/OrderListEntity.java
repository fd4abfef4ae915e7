/*
 * Holds one page of the order list, either borrowed or repaid: a status code, a message, and a
 * list of DataBean entries.
 */
package com.zensalor.lianzhengdai.entity;

import java.util.List;

/**
 * Description: 订单列表（我借的 / 我还的）
 */
public class OrderListEntity {

    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns null when the reply has no data key.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Each entry has a string id, an amount, a creation time, a status text, and a tag coded
         * as in BorrowDetailEntity.
         */
        private String id;
        private double money;
        private String createTime;
        /** 状态文字 */
        private String status;
        /** 同 BorrowDetailEntity 的 tag */
        private int tag;

        public String getId() {
            return id;
        }

        public double getMoney() {
            return money;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getStatus() {
            return status;
        }

        public int getTag() {
            return tag;
        }
    }
}
