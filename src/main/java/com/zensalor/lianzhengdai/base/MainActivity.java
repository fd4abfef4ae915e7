package com.zensalor.lianzhengdai.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.ui.fragment.HomeFragment;
import com.zensalor.lianzhengdai.ui.fragment.MiddleFragment;
import com.zensalor.lianzhengdai.ui.fragment.MyFragment;

/**
 * Launcher: the tabs 首页, 订单 and 我的 show HomeFragment, MiddleFragment and MyFragment in
 * main_container. Each fragment is added on its first use and then only shown or hidden.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String[] TAGS = {"home", "order", "my"};
    private final Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{findViewById(R.id.tab_home),
                findViewById(R.id.tab_order), findViewById(R.id.tab_my)};
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(this);
            // After a re-creation the manager already holds the fragments.
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
        }
        select(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                select(i);
            }
        }
    }

    /**
     * Shows tab index's fragment, hides the others and marks the tab.
     */
    private void select(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (fragments[i] == null) {
                    fragments[i] = i == 0 ? new HomeFragment() : i == 1 ? new MiddleFragment() : new MyFragment();
                    ft.add(R.id.main_container, fragments[i], TAGS[i]);
                } else {
                    ft.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorMain : R.color.gray_text));
        }
        ft.commit();
    }
}
