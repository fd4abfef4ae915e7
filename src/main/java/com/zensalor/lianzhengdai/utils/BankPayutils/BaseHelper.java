/*
 * Builds the text forms of a card-payment order and a few small helpers around it. toJSONString
 * and sortParam both read PayOrder's fields by reflection: the first gives the whole order as
 * JSON, the second gives the sorted key=value text that a signature is made over. sortParam skips
 * sign, so its text is the same whether or not the sign has been set yet. string2JSON parses a
 * reply without throwing, and showDialog shows a message with one confirm button.
 */
package com.zensalor.lianzhengdai.utils.BankPayutils;

import android.app.AlertDialog;
import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * 功能：银行卡支付工具
 */
public class BaseHelper {

    /** The order as JSON; empty fields are left out. */
    public static String toJSONString(PayOrder order) {
        // Gson reads the private fields directly, so PayOrder needs no getters, and the JSON keys
        // are the declared field names.
        return new Gson().toJson(order);
    }

    /** "k=v&k=v" of the non-empty fields but sign, sorted by name: the text the sign is made over. */
    public static String sortParam(PayOrder order) {
        // TreeMap keeps the keys in String order, so busi_partner comes before card_no, which
        // comes before dt_order.
        Map<String, String> params = new TreeMap<>();
        for (Field field : PayOrder.class.getDeclaredFields()) {
            // Only the instance fields declared in PayOrder are read.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || "sign".equals(field.getName())) {
                continue;
            }
            // The fields are private, so access has to be opened before field.get.
            field.setAccessible(true);
            try {
                Object value = field.get(order);
                // Null and "" are both left out. With only no_order "A1" and money_order "0.01"
                // set, the result is "money_order=0.01&no_order=A1".
                if (value != null && !value.toString().isEmpty()) {
                    params.put(field.getName(), value.toString());
                }
            } catch (IllegalAccessException e) {
                // Rethrown unchecked, so the method declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // There is no separator before the first pair and an "&" before each pair after it.
            text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        return text.toString();
    }

    /** An empty object when the text is not JSON. */
    public static JSONObject string2JSON(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // Callers then find every key absent and get the opt defaults.
            return new JSONObject();
        }
    }

    /**
     * show() builds and displays the dialog in one step and returns it so the caller can dismiss
     * it; the button has no listener, so tapping it only closes the dialog.
     */
    public static AlertDialog showDialog(Context context, String title, String message, int iconRes) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton("确定", null)
                .show();
    }
}
