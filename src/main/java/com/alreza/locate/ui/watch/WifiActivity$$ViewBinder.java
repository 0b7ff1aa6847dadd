/*
 * Connects WifiActivity's annotated fields and click handlers to the inflated views. bind looks up
 * each id in the source and stores three of the views in the target's fields. It also gives three
 * views click listeners that call pwdShow, removeName and scanWifi. unbind clears only those three
 * fields, because the other two views are held only by their listeners.
 */
package com.alreza.locate.ui.watch;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class WifiActivity$$ViewBinder<T extends com.alreza.locate.ui.watch.WifiActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field or method in the error raised when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.et_phone, "field 'et_phone'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'et_pwd'");
    target.et_pwd = finder.castView(view, R.id.et_pwd, "field 'et_pwd'");
    view = finder.findRequiredView(source, R.id.ib_right_pwd, "field 'ib_right_pwd' and method 'pwdShow'");
    target.ib_right_pwd = finder.castView(view, R.id.ib_right_pwd, "field 'ib_right_pwd'");
    // The debouncing listener passes each accepted click to pwdShow on the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pwdShow();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_remove_sim, "method 'removeName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.removeName();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_scan, "method 'scanWifi'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scanWifi();
      }
    });
  }

  @Override public void unbind(T target) {
    target.et_phone = null;
    target.et_pwd = null;
    target.ib_right_pwd = null;
  }
}
