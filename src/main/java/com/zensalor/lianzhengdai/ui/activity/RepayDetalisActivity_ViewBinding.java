/*
 * Connects RepayDetalisActivity's fields to views in its layout through ButterKnife's Utils
 * lookups, and routes clicks on six views to the activity's single onViewClicked method. The
 * constructor fills the fields and attaches the listeners; unbind reverses both and clears the
 * target, so it may run only once. Views that carry listeners are kept in private fields because
 * unbind must detach listeners even from views that have no field on the activity.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zensalor.lianzhengdai.R;

public class RepayDetalisActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the null check there detects a second call.
   */
  private RepayDetalisActivity target;

  /**
   * Kept so that unbind can clear the listeners. Five of these six views have no matching field on
   * the activity.
   */
  private View tvCommitView;
  private View tvDelayingView;
  private View tvRenewDelayingDetailsView;
  private View rlRepayView;
  private View rlReborrowView;
  private View ivLatesView;

  @UiThread
  public RepayDetalisActivity_ViewBinding(RepayDetalisActivity target) {
    // Uses the window's decor view as the root, so each id is looked up anywhere in the activity's
    // inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RepayDetalisActivity_ViewBinding(final RepayDetalisActivity target, View source) {
    this.target = target;

    // Reused as a scratch reference for each clickable view in turn.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view has a different type; the
    // quoted string names the field in that error.
    target.tvReplayMoney = Utils.findRequiredViewAsType(source, R.id.tv_replay_money, "field 'tvReplayMoney'", TextView.class);
    target.ivReplayPicture = Utils.findRequiredViewAsType(source, R.id.iv_replay_picture, "field 'ivReplayPicture'", ImageView.class);
    target.tvRenewDollars = Utils.findRequiredViewAsType(source, R.id.tv_renew_dollars, "field 'tvRenewDollars'", TextView.class);
    target.ivRenewPicture = Utils.findRequiredViewAsType(source, R.id.iv_renew_picture, "field 'ivRenewPicture'", ImageView.class);
    // tv_commit is both a field and a click target, so it is found once as a plain View, cast for
    // the field and kept for its listener.
    view = Utils.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
    target.tvCommit = Utils.castView(view, R.id.tv_commit, "field 'tvCommit'", TextView.class);
    tvCommitView = view;
    // DebouncingOnClickListener filters rapid repeated taps before it calls onViewClicked with the
    // clicked view, so the activity tells the six targets apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", Button.class);
    target.pageName = Utils.findRequiredViewAsType(source, R.id.page_name, "field 'pageName'", TextView.class);
    target.tvPayOrReborrowPoundage = Utils.findRequiredViewAsType(source, R.id.tv_pay_or_reborrow_poundage, "field 'tvPayOrReborrowPoundage'", TextView.class);
    target.tvPayOrReborrowStatus = Utils.findRequiredViewAsType(source, R.id.tv_pay_or_reborrow_status, "field 'tvPayOrReborrowStatus'", TextView.class);
    target.tvPayOrReborrowBorrowTime = Utils.findRequiredViewAsType(source, R.id.tv_pay_or_reborrow_borrowTime, "field 'tvPayOrReborrowBorrowTime'", TextView.class);
    target.tvPayOrReborrowOverdue = Utils.findRequiredViewAsType(source, R.id.tv_pay_or_reborrow_overdue, "field 'tvPayOrReborrowOverdue'", TextView.class);
    target.tvPayOrReborrowLateFees = Utils.findRequiredViewAsType(source, R.id.tv_pay_or_reborrow_lateFees, "field 'tvPayOrReborrowLateFees'", TextView.class);
    target.llLateFees = Utils.findRequiredViewAsType(source, R.id.ll_lateFees, "field 'llLateFees'", LinearLayout.class);
    target.tvorderNo = Utils.findRequiredViewAsType(source, R.id.orderNo, "field 'tvorderNo'", TextView.class);
    target.tvmoney = Utils.findRequiredViewAsType(source, R.id.money, "field 'tvmoney'", TextView.class);
    target.llBack = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    // A click-only view: it has no activity field, only the listener and a private reference.
    view = Utils.findRequiredView(source, R.id.tv_delaying, "method 'onViewClicked'");
    tvDelayingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_renew_delaying_details, "method 'onViewClicked'");
    tvRenewDelayingDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_repay, "method 'onViewClicked'");
    rlRepayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_reborrow, "method 'onViewClicked'");
    rlReborrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_lates, "method 'onViewClicked'");
    ivLatesView = view;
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
    RepayDetalisActivity target = this.target;
    // A second call to unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the null check catches any later call.
    this.target = null;

    // Nulling the fields releases the views from the activity; any later use of them in the
    // activity fails with a NullPointerException.
    target.tvReplayMoney = null;
    target.ivReplayPicture = null;
    target.tvRenewDollars = null;
    target.ivRenewPicture = null;
    target.tvCommit = null;
    target.backBtn = null;
    target.pageName = null;
    target.tvPayOrReborrowPoundage = null;
    target.tvPayOrReborrowStatus = null;
    target.tvPayOrReborrowBorrowTime = null;
    target.tvPayOrReborrowOverdue = null;
    target.tvPayOrReborrowLateFees = null;
    target.llLateFees = null;
    target.tvorderNo = null;
    target.tvmoney = null;
    target.llBack = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the activity.
    tvCommitView.setOnClickListener(null);
    tvCommitView = null;
    tvDelayingView.setOnClickListener(null);
    tvDelayingView = null;
    tvRenewDelayingDetailsView.setOnClickListener(null);
    tvRenewDelayingDetailsView = null;
    rlRepayView.setOnClickListener(null);
    rlRepayView = null;
    rlReborrowView.setOnClickListener(null);
    rlReborrowView = null;
    ivLatesView.setOnClickListener(null);
    ivLatesView = null;
  }
}
