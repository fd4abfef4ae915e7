package com.zensalor.lianzhengdai.utils;

/**
 * 功能：输入校验
 */
public class ValidateUtil {

    /**
     * True for an 11-digit mobile number 1[3-9]xxxxxxxxx, or a fixed-line number with its area
     * code, e.g. 010-12345678 or 075512345678.
     */
    public static boolean isMobileOrPhone(String number) {
        if (number == null) {
            return false;
        }
        return number.matches("1[3-9]\\d{9}") || number.matches("0\\d{2,3}-?[1-9]\\d{6,7}");
    }
}
