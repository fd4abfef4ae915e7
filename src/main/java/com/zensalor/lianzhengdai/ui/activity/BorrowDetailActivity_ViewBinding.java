/*
 * Binds BorrowDetailActivity's view fields to their layout ids and wires three clickable views to
 * its onViewClicked, in the way Butter Knife does. The constructor looks up every view from the
 * given root and assigns it into the activity's fields. unbind reverses this by clearing the
 * fields, removing the click listeners and dropping the target.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zensalor.lianzhengdai.R;

public class BorrowDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. The null check in unbind relies on it to detect
   * a second call.
   */
  private BorrowDetailActivity target;

  /**
   * Kept only so unbind can detach the listeners it installed.
   */
  private View zhinajinDetailBtnView;
  private View llCallView;
  private View llOnlineView;

  /**
   * Uses the window's decor view as the root, so every id is searched across the whole activity
   * layout.
   */
  @UiThread
  public BorrowDetailActivity_ViewBinding(BorrowDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BorrowDetailActivity_ViewBinding(final BorrowDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type. The quoted text
    // names the field in that error.
    target.pageName = Utils.findRequiredViewAsType(source, R.id.page_name, "field 'pageName'", TextView.class);
    target.money = Utils.findRequiredViewAsType(source, R.id.money, "field 'money'", TextView.class);
    target.cycle = Utils.findRequiredViewAsType(source, R.id.cycle, "field 'cycle'", TextView.class);
    target.poundage = Utils.findRequiredViewAsType(source, R.id.poundage, "field 'poundage'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tvStatus'", TextView.class);
    target.submitTime = Utils.findRequiredViewAsType(source, R.id.submitTime, "field 'submitTime'", TextView.class);
    target.borrowTime = Utils.findRequiredViewAsType(source, R.id.borrowTime, "field 'borrowTime'", TextView.class);
    target.repaymentTime = Utils.findRequiredViewAsType(source, R.id.repaymentTime, "field 'repaymentTime'", TextView.class);
    target.yijieqing_layout = Utils.findRequiredViewAsType(source, R.id.yijieqing_layout, "field 'yijieqing_layout'", LinearLayout.class);
    target.lateFees_layout = Utils.findRequiredViewAsType(source, R.id.lateFees_layout, "field 'lateFees_layout'", LinearLayout.class);
    target.overdue = Utils.findRequiredViewAsType(source, R.id.overdue, "field 'overdue'", TextView.class);
    target.lateFees = Utils.findRequiredViewAsType(source, R.id.lateFees, "field 'lateFees'", TextView.class);
    // A plain lookup followed by castView is used because this view serves as both a typed field
    // and the source of a click listener.
    view = Utils.findRequiredView(source, R.id.zhinajin_detail_btn, "field 'zhinajinDetailBtn' and method 'onViewClicked'");
    target.zhinajinDetailBtn = Utils.castView(view, R.id.zhinajin_detail_btn, "field 'zhinajinDetailBtn'", TextView.class);
    zhinajinDetailBtnView = view;
    // Clicks that come in quick succession are filtered before doClick forwards to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The three listeners all call the same method, which tells the views apart by id.
        target.onViewClicked(p0);
      }
    });
    target.orderNo = Utils.findRequiredViewAsType(source, R.id.orderNo, "field 'orderNo'", TextView.class);
    target.llLoanFail = Utils.findRequiredViewAsType(source, R.id.ll_loan_fail, "field 'llLoanFail'", LinearLayout.class);
    target.tvFailCase = Utils.findRequiredViewAsType(source, R.id.tv_fail_cause, "field 'tvFailCase'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_call_customer_service, "field 'llCall' and method 'onViewClicked'");
    target.llCall = Utils.castView(view, R.id.ll_call_customer_service, "field 'llCall'", LinearLayout.class);
    llCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_on_line_customer_service, "field 'llOnline' and method 'onViewClicked'");
    target.llOnline = Utils.castView(view, R.id.ll_on_line_customer_service, "field 'llOnline'", LinearLayout.class);
    llOnlineView = view;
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
    BorrowDetailActivity target = this.target;
    // A second unbind throws IllegalStateException, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's view fields so that they no longer point at the released layout.
    target.pageName = null;
    target.money = null;
    target.cycle = null;
    target.poundage = null;
    target.tvStatus = null;
    target.submitTime = null;
    target.borrowTime = null;
    target.repaymentTime = null;
    target.yijieqing_layout = null;
    target.lateFees_layout = null;
    target.overdue = null;
    target.lateFees = null;
    target.zhinajinDetailBtn = null;
    target.orderNo = null;
    target.llLoanFail = null;
    target.tvFailCase = null;
    target.llCall = null;
    target.llOnline = null;

    // Removes each listener, whose closure captured the activity, before the saved view references
    // are dropped.
    zhinajinDetailBtnView.setOnClickListener(null);
    zhinajinDetailBtnView = null;
    llCallView.setOnClickListener(null);
    llCallView = null;
    llOnlineView.setOnClickListener(null);
    llOnlineView = null;
  }
}
