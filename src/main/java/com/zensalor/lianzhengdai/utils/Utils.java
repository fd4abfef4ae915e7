package com.zensalor.lianzhengdai.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 功能：数字格式化
 */
public class Utils {

    /**
     * Money with two decimals and thousands separators, rounded half up: 1000 gives "1,000.00".
     */
    public static String numFormat(double money) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(BigDecimal.valueOf(money));
    }

    /**
     * A rate fraction as a percent figure with two decimals, without the sign (callers add "%"):
     * 0.001 gives "0.10".
     */
    public static String doubleFormat(double rate) {
        return BigDecimal.valueOf(rate).movePointRight(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
