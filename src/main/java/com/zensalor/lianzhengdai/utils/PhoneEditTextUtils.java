/*
 * Rewrites a phone field as it is typed, keeping the cursor after the same digit.
 */
package com.zensalor.lianzhengdai.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 功能：手机号输入格式化。Keeps at most 11 digits and shows them as "138 1234 5678".
 */
public class PhoneEditTextUtils implements TextWatcher {

    private final EditText editText;
    /**
     * Set only while this watcher replaces the text, so the afterTextChanged call triggered by
     * that replace returns at once.
     */
    private boolean formatting;

    public PhoneEditTextUtils(Context context, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        String formatted = format(text);
        // Text already in the formatted shape is left alone.
        if (!formatted.equals(text)) {
            // Keep the cursor after the same number of digits as before.
            int cursor = editText.getSelectionEnd() < 0 ? text.length() : editText.getSelectionEnd();
            // For example, typing 5 at the end of "138 1234" gives "138 12345". The cursor is at 9
            // with 8 digits before it; the text becomes "138 1234 5" and the cursor moves to 10.
            int digits = text.substring(0, Math.min(cursor, text.length())).replaceAll("\\D", "").length();
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            int pos = 0;
            // Walks until it has passed that many digits, so pos lands just after the digit the
            // cursor followed.
            for (int seen = 0; pos < formatted.length() && seen < digits; pos++) {
                if (Character.isDigit(formatted.charAt(pos))) {
                    seen++;
                }
            }
            // Clamped to the field's length.
            editText.setSelection(Math.min(pos, editText.getText().length()));
        }
    }

    /**
     * "13812345678" gives "138 1234 5678"; non-digits are dropped.
     */
    static String format(String text) {
        String digits = text.replaceAll("\\D", "");
        // Digits past the eleventh are dropped, so pasting 12 digits keeps the first 11.
        if (digits.length() > 11) {
            digits = digits.substring(0, 11);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before the 4th and 8th digits; shorter input gets fewer spaces, so
            // "1381" becomes "138 1".
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}
