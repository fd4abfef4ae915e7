package com.zensalor.lianzhengdai.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：服务器时间格式化。The server sends "yyyy-MM-dd HH:mm:ss" text or epoch milliseconds (ten
 * digits are taken as seconds).
 */
public class DataFormat {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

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
        if (time == null || time.trim().isEmpty() || "null".equals(time.trim())) {
            return "";
        }
        Date date = parse(time.trim());
        return date == null ? time : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        if (time.matches("\\d{10}|\\d{12,14}")) {
            long value = Long.parseLong(time);
            return new Date(time.length() == 10 ? value * 1000 : value);
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            try {
                return format.parse(time.replace('T', ' '));
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }
}
