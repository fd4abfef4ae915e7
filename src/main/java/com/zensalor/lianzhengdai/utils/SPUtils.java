package com.zensalor.lianzhengdai.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensalor.lianzhengdai.base.MyApplication;

/**
 * 功能：本地存储（SharedPreferences）
 */
public class SPUtils {

    private static final String FILE_NAME = "lianzhengdai";

    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores String, Integer, Boolean, Float and Long values as they are, anything else as its
     * text (an Editable becomes its String); null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The stored value (as text when def is a String), or def when the key is absent.
     */
    public static Object get(String key, Object def) {
        Object value = sp().getAll().get(key);
        if (value == null) {
            return def;
        }
        return def instanceof String ? value.toString() : value;
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
