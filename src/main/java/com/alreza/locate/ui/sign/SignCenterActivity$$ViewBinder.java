/*
 * Wires SignCenterActivity to its layout: bind puts tv_sign_num and listview into the fields of
 * the same names and sets tap handlers on tv_rule (onTip) and bt_sign (onSign). unbind nulls the
 * two fields but leaves the listeners on their views.
 */
package com.alreza.locate.ui.sign;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

/**
 * Binds the 2 view fields and the click handlers of activity_sign_center. findRequiredView fails if
 * the layout lacks any of these ids.
 */
public class SignCenterActivity$$ViewBinder<T extends SignCenterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_sign_num, "field 'tv_sign_num'");
    target.tv_sign_num = finder.castView(view, R.id.tv_sign_num, "field 'tv_sign_num'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.tv_rule, "method 'onTip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTip();
      }
    });
    // Taps on bt_sign go through a debouncing listener, so a quick double tap before the main loop
    // resets it calls onSign once.
    view = finder.findRequiredView(source, R.id.bt_sign, "method 'onSign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSign();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_sign_num = null;
    target.listview = null;
  }
}
