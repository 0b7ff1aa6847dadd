/*
 * Ties the views in AccountBindSim2Activity's layout to its annotated fields and attaches three
 * debounced click handlers, then clears the fields again on unbind. For each id, bind looks it up
 * with findRequiredView, which fails with the given description if the id is missing, and casts
 * the result to the field's type.
 */
package com.alreza.locate.ui.me.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class AccountBindSim2Activity$$ViewBinder<T extends com.alreza.locate.ui.me.account.AccountBindSim2Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.et_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.et_ver, "field 'etVer'");
    target.etVer = finder.castView(view, R.id.et_ver, "field 'etVer'");
    view = finder.findRequiredView(source, R.id.ll_verify, "field 'll_verify'");
    target.ll_verify = finder.castView(view, R.id.ll_verify, "field 'll_verify'");
    view = finder.findRequiredView(source, R.id.ll_tip, "field 'll_tip'");
    target.ll_tip = finder.castView(view, R.id.ll_tip, "field 'll_tip'");
    // A single lookup serves both the field and the click listener, so the listener is attached to
    // the same view that btnRep holds.
    view = finder.findRequiredView(source, R.id.btn_rep, "field 'btnRep' and method 'onClickRep'");
    target.btnRep = finder.castView(view, R.id.btn_rep, "field 'btnRep'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRep();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_right_pwd, "field 'ibRpwd' and method 'onClickRePwd'");
    target.ibRpwd = finder.castView(view, R.id.ib_right_pwd, "field 'ibRpwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRePwd();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_send_to_sim, "field 'tvSim'");
    target.tvSim = finder.castView(view, R.id.tv_send_to_sim, "field 'tvSim'");
    // rl_bind has only a click method and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.rl_bind, "method 'onClickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBind();
      }
    });
  }

  /**
   * Nulls the seven fields that bind set, so view access after unbind finds null. The click
   * listeners stay attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.etPwd = null;
    target.etVer = null;
    target.ll_verify = null;
    target.ll_tip = null;
    target.btnRep = null;
    target.ibRpwd = null;
    target.tvSim = null;
  }
}
