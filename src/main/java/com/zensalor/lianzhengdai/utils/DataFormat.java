package com.zensalor.lianzhengdai.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：服务器时间格式化。The server sends times as "yyyy-MM-dd HH:mm:ss" text.
 */
public class DataFormat {

    /**
     * Date and time as "yyyy-MM-dd HH:mm"; null, "" or "null" give "", other text comes back as
     * it is.
     */
    public static String dataFormat(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * The date alone, "yyyy-MM-dd"; same fallbacks as dataFormat.
     */
    public static String dataFormatToStirngData(String time) {
        return format(time, "yyyy-MM-dd");
    }

    private static String format(String time, String pattern) {
        if (time == null || time.isEmpty() || "null".equals(time)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
        } catch (ParseException e) {
            return time;
        }
    }
}
