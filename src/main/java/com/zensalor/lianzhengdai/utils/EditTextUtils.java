package com.zensalor.lianzhengdai.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 功能：服务密码输入过滤。Drops spaces and other blank characters as they are typed.
 */
public class EditTextUtils implements TextWatcher {

    private final EditText editText;

    public EditTextUtils(Context context, EditText editText) {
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
        String text = s.toString();
        String cleaned = text.replaceAll("\\s", "");
        if (!cleaned.equals(text)) {
            // The replace calls this watcher again, which then finds nothing to drop.
            s.replace(0, s.length(), cleaned);
            editText.setSelection(editText.getText().length());
        }
    }
}
