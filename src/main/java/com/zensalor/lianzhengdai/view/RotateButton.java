package com.zensalor.lianzhengdai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 功能：签名面板按钮（reset / ok）。A plain Button for the signature overlay; turn it with the
 * standard android:rotation attribute when the pad is shown sideways.
 */
public class RotateButton extends Button {

    public RotateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
