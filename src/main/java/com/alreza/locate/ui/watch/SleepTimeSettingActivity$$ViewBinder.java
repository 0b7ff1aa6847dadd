/*
 * Binds SleepTimeSettingActivity's start and end time views and routes taps on three views to the
 * target. tv_start_time goes to onStartTime, tv_end_time to onEndTime and tv_clear to onClear,
 * each through its own DebouncingOnClickListener.
 */
package com.alreza.locate.ui.watch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

/**
 * Binds the 2 view fields and the click handlers of activity_device_sleep_time_setting.
 * findRequiredView fails if the layout lacks any of these ids.
 */
public class SleepTimeSettingActivity$$ViewBinder<T extends SleepTimeSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tv_start_time' and method 'onStartTime'");
    target.tv_start_time = finder.castView(view, R.id.tv_start_time, "field 'tv_start_time'");
    // The debouncing listener ignores further taps until the current one has been handled, so a
    // quick double tap calls onStartTime once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartTime();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_end_time, "field 'tv_end_time' and method 'onEndTime'");
    target.tv_end_time = finder.castView(view, R.id.tv_end_time, "field 'tv_end_time'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEndTime();
      }
    });
    // tv_clear has a click method but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_clear, "method 'onClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClear();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.tv_start_time = null;
    target.tv_end_time = null;
  }
}
