/*
 * Connects a HeartOrBloodActivity to its views: bind looks up each required view by id in source,
 * casts it to the field's type and stores it on the target, and unbind clears those fields again.
 */
package com.alreza.locate.ui.watch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class HeartOrBloodActivity$$ViewBinder<T extends HeartOrBloodActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_img, "field 'iv_img'");
    target.iv_img = finder.castView(view, R.id.iv_img, "field 'iv_img'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tv_num'");
    target.tv_num = finder.castView(view, R.id.tv_num, "field 'tv_num'");
    view = finder.findRequiredView(source, R.id.tv_unit, "field 'tv_unit'");
    target.tv_unit = finder.castView(view, R.id.tv_unit, "field 'tv_unit'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
    target.tv_tip = finder.castView(view, R.id.tv_tip, "field 'tv_tip'");
    view = finder.findRequiredView(source, R.id.tv_value, "field 'tv_value'");
    target.tv_value = finder.castView(view, R.id.tv_value, "field 'tv_value'");
    // The pull_refresh field is filled from the view with id pull_refresh_listview, so the field
    // name and the id differ.
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'pull_refresh'");
    target.pull_refresh = finder.castView(view, R.id.pull_refresh_listview, "field 'pull_refresh'");
    // The tv_do view gets no field; it only receives a debouncing click listener that forwards to
    // target.onMeasure.
    view = finder.findRequiredView(source, R.id.tv_do, "method 'onMeasure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMeasure();
      }
    });
  }

  /**
   * Only the six field references are cleared here; the click listener set in bind stays on tv_do.
   */
  @Override public void unbind(T target) {
    target.iv_img = null;
    target.tv_num = null;
    target.tv_unit = null;
    target.tv_tip = null;
    target.tv_value = null;
    target.pull_refresh = null;
  }
}
