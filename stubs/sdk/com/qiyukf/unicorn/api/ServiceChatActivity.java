// Stand-in for the Qiyu SDK's chat screen: a plain screen showing the title and the user it was given.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No chat takes place in this stub: the screen only shows the title and user text passed
        // in the intent.
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(intent.getStringExtra("title"));
        TextView user = new TextView(this);
        user.setText("用户: " + text(intent.getStringExtra("userId")) + " " + text(intent.getStringExtra("data")));
        root.addView(title);
        root.addView(user);
        setContentView(root);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
