/*
 * Binds activity_modify_pwd to ModifyPwdActivity. There are three text fields, each paired with an
 * image button that is stored in a field and also given its own click handler. There is also a
 * reset button, which has a handler but no field.
 */
package com.alreza.locate.ui.me.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

/**
 * Binds the 6 view fields and the click handlers of activity_modify_pwd. findRequiredView fails if
 * the layout lacks any of these ids.
 */
public class ModifyPwdActivity$$ViewBinder<T extends ModifyPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.et_pwd, "field 'etPwd'");
    // One lookup serves both the field and the handler, so the description names both in the error
    // raised when ib_right_pwd is missing.
    view = finder.findRequiredView(source, R.id.ib_right_pwd, "field 'ibRightPwd' and method 'onClickRightPwd'");
    target.ibRightPwd = finder.castView(view, R.id.ib_right_pwd, "field 'ibRightPwd'");
    // Each button gets its own debouncing listener, so a quick double tap runs onClickRightPwd
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRightPwd();
      }
    });
    view = finder.findRequiredView(source, R.id.et_pwd2, "field 'etPwd2'");
    target.etPwd2 = finder.castView(view, R.id.et_pwd2, "field 'etPwd2'");
    view = finder.findRequiredView(source, R.id.ib_right_pwd2, "field 'ibRightPwd2' and method 'onClickRightPwd2'");
    target.ibRightPwd2 = finder.castView(view, R.id.ib_right_pwd2, "field 'ibRightPwd2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRightPwd2();
      }
    });
    view = finder.findRequiredView(source, R.id.et_pwd3, "field 'etPwd3'");
    target.etPwd3 = finder.castView(view, R.id.et_pwd3, "field 'etPwd3'");
    view = finder.findRequiredView(source, R.id.ib_right_pwd3, "field 'ibRightPwd3' and method 'onClickRightPwd3'");
    target.ibRightPwd3 = finder.castView(view, R.id.ib_right_pwd3, "field 'ibRightPwd3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRightPwd3();
      }
    });
    // bt_reset is looked up only to attach onClickReset, so the activity cannot reach that button
    // through a field.
    view = finder.findRequiredView(source, R.id.bt_reset, "method 'onClickReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReset();
      }
    });
  }

  /**
   * Six fields are cleared. The reset button has no field, and the listeners stay set on their
   * views.
   */
  @Override public void unbind(T target) {
    target.etPwd = null;
    target.ibRightPwd = null;
    target.etPwd2 = null;
    target.ibRightPwd2 = null;
    target.etPwd3 = null;
    target.ibRightPwd3 = null;
  }
}
