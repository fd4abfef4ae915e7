package com.zensalor.lianzhengdai.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. Lifecycle methods are left to the subclasses, which override them with
 * their own visibility.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Starts cls without extras; finishThis also closes this screen.
     */
    protected void startActivity(Class<?> cls, boolean finishThis) {
        startActivity(new Intent(this, cls));
        if (finishThis) {
            finish();
        }
    }
}
