/*
 * Holds the home screen reply: a status code with no message, and a DataBean of account flags,
 * blacklist text and link, three credit figures and a banner list.
 */
package com.zensalor.lianzhengdai.entity;

import java.util.List;

/**
 * Description: 首页数据
 */
public class HomeEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /** 是否黑名单 */
        private boolean hasBlack;
        private boolean hasLogin;
        /** 是否完成认证 */
        private boolean hasCertify;
        /** 是否已填紧急联系人 */
        private boolean hasContacs;
        private String blackMessage;
        private String blackUrl;
        /** 总额度 */
        private int credits;
        /** 已用额度 */
        private double useCredits;
        /** 剩余额度 */
        private int surplusCredits;
        /**
         * banners is null, not empty, when the reply has no such key, so check it before
         * iterating.
         */
        private List<BannersBean> banners;

        public boolean isHasBlack() {
            return hasBlack;
        }

        public boolean isHasLogin() {
            return hasLogin;
        }

        public boolean isHasCertify() {
            return hasCertify;
        }

        public boolean isHasContacs() {
            return hasContacs;
        }

        public String getBlackMessage() {
            return blackMessage;
        }

        public String getBlackUrl() {
            return blackUrl;
        }

        public int getCredits() {
            return credits;
        }

        /**
         * Used credit is a double while credits and surplusCredits are ints, so arithmetic that
         * mixes them is promoted to double.
         */
        public double getUseCredits() {
            return useCredits;
        }

        public int getSurplusCredits() {
            return surplusCredits;
        }

        public List<BannersBean> getBanners() {
            return banners;
        }

        /**
         * One banner, with an image address and an optional target link; check getUrl before
         * opening it, since the reply may leave it empty.
         */
        public static class BannersBean {

            private String imgUrl;
            /** 点击打开的链接，可为空 */
            private String url;

            public String getImgUrl() {
                return imgUrl;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
