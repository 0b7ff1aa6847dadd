/*
 * ButterKnife calls bind on a GuideActivity to fill its viewPager, indicator and tv_login fields
 * and to attach login to tv_login. It calls unbind later to clear those fields.
 */
package com.alreza.locate.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

/**
 * Binds the 3 view fields and the click handler of activity_guide. findRequiredView fails if the
 * layout lacks any of these ids.
 */
public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    // The description also names the method, so the error for a missing tv_login reports both
    // bindings.
    view = finder.findRequiredView(source, R.id.tv_login, "field 'tv_login' and method 'login'");
    target.tv_login = finder.castView(view, R.id.tv_login, "field 'tv_login'");
    // The debouncing listener drops repeated taps that come in quick succession, so login is not
    // started twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.indicator = null;
    target.tv_login = null;
  }
}
