/*
 * Wires the home fragment's views to its fields and both of its buttons to its onViewClicked
 * method, and undoes all of this on unbind. The two button views are kept here so their click
 * listeners can be removed later.
 */
package com.zensalor.lianzhengdai.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.view.autoScrollViewPager.AutoScrollViewPager;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    private View borrowBtnView;
    private View noticeBtnView;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from the inflated layout or the view has
        // the wrong type. A layout mismatch therefore surfaces as soon as the view is bound.
        target.credits = Utils.findRequiredViewAsType(source, R.id.credits, "field 'credits'", TextView.class);
        target.useCredits = Utils.findRequiredViewAsType(source, R.id.useCredits, "field 'useCredits'", TextView.class);
        target.surplusCredits = Utils.findRequiredViewAsType(source, R.id.surplusCredits, "field 'surplusCredits'", TextView.class);
        target.autoScrollViewPager = Utils.findRequiredViewAsType(source, R.id.autoScrollViewPager, "field 'autoScrollViewPager'", AutoScrollViewPager.class);
        View view = Utils.findRequiredView(source, R.id.borrow_btn, "field 'borrow_btn' and method 'onViewClicked'");
        target.borrow_btn = Utils.castView(view, R.id.borrow_btn, "field 'borrow_btn'", Button.class);
        borrowBtnView = view;
        // Both buttons pass their clicks to the same onViewClicked, which tells them apart by view
        // id. The debouncing listener ignores clicks that follow one another too quickly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.notice, "field 'noticeBtn' and method 'onViewClicked'");
        target.noticeBtn = Utils.castView(view, R.id.notice, "field 'noticeBtn'", Button.class);
        noticeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        // Unbinding twice throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.credits = null;
        target.useCredits = null;
        target.surplusCredits = null;
        target.autoScrollViewPager = null;
        target.borrow_btn = null;
        target.noticeBtn = null;

        // Listeners are removed from the saved views so that clicks no longer reach the fragment
        // after its view is torn down.
        borrowBtnView.setOnClickListener(null);
        borrowBtnView = null;
        noticeBtnView.setOnClickListener(null);
        noticeBtnView = null;
    }
}
