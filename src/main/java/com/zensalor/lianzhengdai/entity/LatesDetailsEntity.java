/*
 * Holds one page of late fee entries: a status code and a list of DataBean, each with a date, a
 * description and a fee.
 */
package com.zensalor.lianzhengdai.entity;

import java.util.List;

/**
 * Description: 滞纳金明细（分页）
 */
public class LatesDetailsEntity {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String date;
        private String desc;
        /**
         * fee is a float, so an amount keeps only about seven significant digits.
         */
        private float fee;

        public String getDate() {
            return date;
        }

        public String getDesc() {
            return desc;
        }

        public float getFee() {
            return fee;
        }
    }
}
