/*
 * Binds AuthActivity's layout views to its fields and routes clicks on four card views to its
 * onViewClicked method, then undoes all of that in unbind. The constructor looks up each view by
 * resource id under a root view and fills the matching field on the activity. It also keeps its
 * own references to the four clickable views so that unbind can detach their listeners later.
 * Construction needs the layout to be set already, and unbind may run only once, because the
 * target field also serves as the bound/unbound flag.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zensalor.lianzhengdai.R;

public class AuthActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, so a null value means the
   * bindings are already cleared.
   */
  private AuthActivity target;

  /**
   * Listener holders for the four clickable cards. For the bank, phone and zhifu cards these are
   * the only references kept here, since the activity has no field for them.
   */
  private View cdRealNameConfirmView;
  private View cdBankConfirmView;
  private View cdPhoneConfirmView;
  private View cdZhifuConfirmView;

  @UiThread
  public AuthActivity_ViewBinding(AuthActivity target) {
    // Uses the window's decor view as the lookup root, so every id is searched across the whole
    // activity layout; the required lookups need setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthActivity_ViewBinding(final AuthActivity target, View source) {
    // Each required lookup throws if the id is absent or has the wrong type, and the quoted string
    // names the field or method in the message, so a layout missing any of these ids fails at bind
    // time instead of leaving a null field.
    this.target = target;

    View view;
    target.page_name = Utils.findRequiredViewAsType(source, R.id.page_name, "field 'page_name'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", Button.class);
    target.ivName = Utils.findRequiredViewAsType(source, R.id.iv_name, "field 'ivName'", ImageView.class);
    target.tvRealNameStatus = Utils.findRequiredViewAsType(source, R.id.tv_real_name_status, "field 'tvRealNameStatus'", TextView.class);
    // The real-name card is both a field and a click target, so it is found once as a plain View,
    // cast to CardView for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.cd_real_name_confirm, "field 'cdRealNameConfirm' and method 'onViewClicked'");
    target.cdRealNameConfirm = Utils.castView(view, R.id.cd_real_name_confirm, "field 'cdRealNameConfirm'", CardView.class);
    cdRealNameConfirmView = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession and
    // passes each accepted click with its view, so onViewClicked can tell the cards apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivBankcard = Utils.findRequiredViewAsType(source, R.id.iv_bankcard, "field 'ivBankcard'", ImageView.class);
    // The bank status field is bound to the id ending in _success; the other three plain status
    // fields use ids that match their field names.
    target.tvBankStatus = Utils.findRequiredViewAsType(source, R.id.tv_bank_status_success, "field 'tvBankStatus'", TextView.class);
    target.ivPhone = Utils.findRequiredViewAsType(source, R.id.iv_phone, "field 'ivPhone'", ImageView.class);
    target.tvPhoneStatus = Utils.findRequiredViewAsType(source, R.id.tv_phone_status, "field 'tvPhoneStatus'", TextView.class);
    target.ivZhifubao = Utils.findRequiredViewAsType(source, R.id.iv_zhifubao, "field 'ivZhifubao'", ImageView.class);
    target.tvZhifuStatus = Utils.findRequiredViewAsType(source, R.id.tv_zhifu_status, "field 'tvZhifuStatus'", TextView.class);
    target.tvRealNameStatusing = Utils.findRequiredViewAsType(source, R.id.tv_real_name_statusing, "field 'tvRealNameStatusing'", TextView.class);
    target.tvRealNameStatusNotApplied = Utils.findRequiredViewAsType(source, R.id.tv_real_name_status_NotApplied, "field 'tvRealNameStatusNotApplied'", TextView.class);
    target.tvRealNameStatusFailed = Utils.findRequiredViewAsType(source, R.id.tv_real_name_status_Failed, "field 'tvRealNameStatusFailed'", TextView.class);
    target.tvBankStatusFailed = Utils.findRequiredViewAsType(source, R.id.tv_bank_status_Failed, "field 'tvBankStatusFailed'", TextView.class);
    target.tvBankStatusNotApplied = Utils.findRequiredViewAsType(source, R.id.tv_bank_status_NotApplied, "field 'tvBankStatusNotApplied'", TextView.class);
    target.tvBankStatusing = Utils.findRequiredViewAsType(source, R.id.tv_bank_statusing, "field 'tvBankStatusing'", TextView.class);
    target.tvPhoneStatusFailed = Utils.findRequiredViewAsType(source, R.id.tv_phone_status_Failed, "field 'tvPhoneStatusFailed'", TextView.class);
    target.tvPhoneStatusNotApplied = Utils.findRequiredViewAsType(source, R.id.tv_phone_status_NotApplied, "field 'tvPhoneStatusNotApplied'", TextView.class);
    target.tvPhoneStatusing = Utils.findRequiredViewAsType(source, R.id.tv_phone_statusing, "field 'tvPhoneStatusing'", TextView.class);
    target.tvZhifuStatusFailed = Utils.findRequiredViewAsType(source, R.id.tv_zhifu_status_Failed, "field 'tvZhifuStatusFailed'", TextView.class);
    target.tvZhifuStatusNotApplied = Utils.findRequiredViewAsType(source, R.id.tv_zhifu_status_NotApplied, "field 'tvZhifuStatusNotApplied'", TextView.class);
    target.tvZhifuStatusing = Utils.findRequiredViewAsType(source, R.id.tv_zhifu_statusing, "field 'tvZhifuStatusing'", TextView.class);
    target.ivBankcardFailed = Utils.findRequiredViewAsType(source, R.id.iv_bankcard_failed, "field 'ivBankcardFailed'", ImageView.class);
    target.ivPhoneFailed = Utils.findRequiredViewAsType(source, R.id.iv_phone_failed, "field 'ivPhoneFailed'", ImageView.class);
    target.ivZhifubaoFailed = Utils.findRequiredViewAsType(source, R.id.iv_zhifubao_failed, "field 'ivZhifubaoFailed'", ImageView.class);
    // The bank, phone and zhifu cards are click targets only, so their lookup messages mention
    // just the method.
    view = Utils.findRequiredView(source, R.id.cd_bank_confirm, "method 'onViewClicked'");
    cdBankConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cd_phone_confirm, "method 'onViewClicked'");
    cdPhoneConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cd_zhifu_confirm, "method 'onViewClicked'");
    cdZhifuConfirmView = view;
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
    // The target is copied to a local first so the field can be cleared before the activity's
    // views are nulled; a second call finds null and throws.
    AuthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references into the view tree.
    target.page_name = null;
    target.backBtn = null;
    target.ivName = null;
    target.tvRealNameStatus = null;
    target.cdRealNameConfirm = null;
    target.ivBankcard = null;
    target.tvBankStatus = null;
    target.ivPhone = null;
    target.tvPhoneStatus = null;
    target.ivZhifubao = null;
    target.tvZhifuStatus = null;
    target.tvRealNameStatusing = null;
    target.tvRealNameStatusNotApplied = null;
    target.tvRealNameStatusFailed = null;
    target.tvBankStatusFailed = null;
    target.tvBankStatusNotApplied = null;
    target.tvBankStatusing = null;
    target.tvPhoneStatusFailed = null;
    target.tvPhoneStatusNotApplied = null;
    target.tvPhoneStatusing = null;
    target.tvZhifuStatusFailed = null;
    target.tvZhifuStatusNotApplied = null;
    target.tvZhifuStatusing = null;
    target.ivBankcardFailed = null;
    target.ivPhoneFailed = null;
    target.ivZhifubaoFailed = null;

    // Removing each listener breaks the link from the card back to this binding and its target;
    // after that the holder field is also nulled.
    cdRealNameConfirmView.setOnClickListener(null);
    cdRealNameConfirmView = null;
    cdBankConfirmView.setOnClickListener(null);
    cdBankConfirmView = null;
    cdPhoneConfirmView.setOnClickListener(null);
    cdPhoneConfirmView = null;
    cdZhifuConfirmView.setOnClickListener(null);
    cdZhifuConfirmView = null;
  }
}
