/*
 * Connects JinErSelectActivity's @BindView fields and its @OnClick method to views in the layout,
 * as ButterKnife.bind does at runtime. The constructor finds each required view by ID and assigns
 * it to the matching field. It also attaches click listeners to ask and next_step, which forward
 * to onViewClicked. unbind clears those fields and listeners and may be called only once.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zensalor.lianzhengdai.R;

public class JinErSelectActivity_ViewBinding implements Unbinder {
  private JinErSelectActivity target;

  private View askView;

  private View nextStepView;

  @UiThread
  public JinErSelectActivity_ViewBinding(JinErSelectActivity target) {
    // The one-argument form searches from the window's decor view, so any view in the activity's
    // content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JinErSelectActivity_ViewBinding(final JinErSelectActivity target, View source) {
    this.target = target;

    View view;
    // A missing ID or wrong view type throws, with the quoted description, at bind time instead of
    // later at first use.
    target.pageName = Utils.findRequiredViewAsType(source, R.id.page_name, "field 'pageName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ask, "field 'ask' and method 'onViewClicked'");
    target.ask = Utils.castView(view, R.id.ask, "field 'ask'", Button.class);
    // The raw view is kept so that unbind can remove its listener.
    askView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_step, "field 'nextStep' and method 'onViewClicked'");
    target.nextStep = Utils.castView(view, R.id.next_step, "field 'nextStep'", Button.class);
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.selectMoneyText = Utils.findRequiredViewAsType(source, R.id.selectMoney, "field 'selectMoneyText'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.minMoneyText = Utils.findRequiredViewAsType(source, R.id.minMoney, "field 'minMoneyText'", TextView.class);
    target.maxMoneyText = Utils.findRequiredViewAsType(source, R.id.maxMoney, "field 'maxMoneyText'", TextView.class);
    target.cycleText = Utils.findRequiredViewAsType(source, R.id.cycle, "field 'cycleText'", TextView.class);
    target.interestRateText = Utils.findRequiredViewAsType(source, R.id.interest_rate, "field 'interestRateText'", TextView.class);
    target.interestMoneyText = Utils.findRequiredViewAsType(source, R.id.interest_money, "field 'interestMoneyText'", TextView.class);
    target.managementExpenseText = Utils.findRequiredViewAsType(source, R.id.management_expense, "field 'managementExpenseText'", TextView.class);
    target.managementMoneyText = Utils.findRequiredViewAsType(source, R.id.management_money, "field 'managementMoneyText'", TextView.class);
    target.realMoney = Utils.findRequiredViewAsType(source, R.id.real_money, "field 'realMoney'", TextView.class);
    target.bankCardText = Utils.findRequiredViewAsType(source, R.id.bank_card, "field 'bankCardText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JinErSelectActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageName = null;
    target.ask = null;
    target.nextStep = null;
    target.selectMoneyText = null;
    target.seekBar = null;
    target.minMoneyText = null;
    target.maxMoneyText = null;
    target.cycleText = null;
    target.interestRateText = null;
    target.interestMoneyText = null;
    target.managementExpenseText = null;
    target.managementMoneyText = null;
    target.realMoney = null;
    target.bankCardText = null;

    // Removing the listeners releases the anonymous classes' hold on target, so the views no
    // longer keep the activity reachable.
    askView.setOnClickListener(null);
    askView = null;
    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
