/*
 * Looks up the views of ForgotPasswordActivity's layout by id, stores them in the activity's
 * fields, and attaches click handlers to the verify label, the password toggle and the reset
 * button. bind must run before the activity uses any of these fields. Every lookup is required, so
 * a missing id ends binding at that view with an error. unbind clears only the field references.
 */
package com.alreza.locate.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class ForgotPasswordActivity$$ViewBinder<T extends com.alreza.locate.ui.ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, and its message names the quoted
    // field. castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_verify, "field 'etVerify'");
    target.etVerify = finder.castView(view, R.id.et_verify, "field 'etVerify'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.et_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.tv_verify, "field 'tv_verify' and method 'clickGetVerify'");
    target.tv_verify = finder.castView(view, R.id.tv_verify, "field 'tv_verify'");
    // Clicks go through a debouncing listener, so rapid repeat taps reach the activity handler
    // once instead of several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickGetVerify();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_right_pwd, "field 'ibPWdChagend' and method 'clickPwdRight'");
    target.ibPWdChagend = finder.castView(view, R.id.ib_right_pwd, "field 'ibPWdChagend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickPwdRight();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_ck, "field 'll_ck'");
    target.ll_ck = finder.castView(view, R.id.ll_ck, "field 'll_ck'");
    view = finder.findRequiredView(source, R.id.rl_msg, "field 'rl_msg'");
    target.rl_msg = finder.castView(view, R.id.rl_msg, "field 'rl_msg'");
    // tv_reset has no field; only its click is bound, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_reset, "method 'clickReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickReset();
      }
    });
  }

  /**
   * Nulls the seven bound fields; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.etPhone = null;
    target.etVerify = null;
    target.etPwd = null;
    target.tv_verify = null;
    target.ibPWdChagend = null;
    target.ll_ck = null;
    target.rl_msg = null;
  }
}
