/*
 * Builds the server base address and the page addresses under it.
 */
package com.zensalor.lianzhengdai.utils;

/**
 * Description: 服务器地址与网页地址。地址取自系统属性 lianzhengdai.server（以 '/' 结尾），
 * 类加载时读取一次。
 */
public class Constant {

    /**
     * The page constants append their paths straight to this value. With the default base,
     * LOAN_AGREEMENT is that base followed by page/loan_agreement.
     */
    public static final String SERVER = System.getProperty("lianzhengdai.server", "http://localhost:8080/");
    /** 借款协议 */
    public static final String LOAN_AGREEMENT = SERVER + "page/loan_agreement";
    /** 费率说明（flag feilvcheck） */
    public static final String FEE_RATE = SERVER + "page/fee_rate";
    /** 用户协议（flag userlicenseagreement） */
    public static final String USER_AGREEMENT = SERVER + "page/user_agreement";
}
