/*
 * Attaches a SleepActivity's six view fields to views in its layout and detaches them again. bind
 * looks up each required id in source through the Finder and casts the view to the field's type.
 * unbind sets the same fields back to null, so the activity no longer refers to those views.
 */
package com.alreza.locate.ui.watch;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

/**
 * Binds the 6 view fields of activity_device_sleep. findRequiredView fails if the layout lacks any
 * of these ids.
 */
public class SleepActivity$$ViewBinder<T extends SleepActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. The description passed with each id names the field in
    // the error the Finder raises when a lookup fails.
    View view;
    view = finder.findRequiredView(source, R.id.iv_sleep_img, "field 'iv_sleep_img'");
    // castView returns the view typed as the field expects, so a layout view of the wrong class
    // fails here at bind time rather than later in the activity.
    target.iv_sleep_img = finder.castView(view, R.id.iv_sleep_img, "field 'iv_sleep_img'");
    view = finder.findRequiredView(source, R.id.iv_sleep_qua_img, "field 'iv_sleep_qua_img'");
    target.iv_sleep_qua_img = finder.castView(view, R.id.iv_sleep_qua_img, "field 'iv_sleep_qua_img'");
    view = finder.findRequiredView(source, R.id.tv_sleep_num, "field 'tv_sleep_num'");
    target.tv_sleep_num = finder.castView(view, R.id.tv_sleep_num, "field 'tv_sleep_num'");
    view = finder.findRequiredView(source, R.id.tv_sleep_qua, "field 'tv_sleep_qua'");
    target.tv_sleep_qua = finder.castView(view, R.id.tv_sleep_qua, "field 'tv_sleep_qua'");
    view = finder.findRequiredView(source, R.id.histogram_chart_view, "field 'histogram_chart_view'");
    target.histogram_chart_view = finder.castView(view, R.id.histogram_chart_view, "field 'histogram_chart_view'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
  }

  /**
   * unbind clears each field that bind set, in the same order. A field added to bind needs a
   * matching line here.
   */
  @Override public void unbind(T target) {
    target.iv_sleep_img = null;
    target.iv_sleep_qua_img = null;
    target.tv_sleep_num = null;
    target.tv_sleep_qua = null;
    target.histogram_chart_view = null;
    target.tv_time = null;
  }
}
