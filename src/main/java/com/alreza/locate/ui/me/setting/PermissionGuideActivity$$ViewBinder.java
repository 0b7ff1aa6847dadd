/*
 * Copies the guide screen's progress bar, percentage text and wave view from the inflated layout
 * into the activity's fields, and clears those fields on unbind.
 */
package com.alreza.locate.ui.me.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

public class PermissionGuideActivity$$ViewBinder<T extends PermissionGuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when an id is absent, so the layout must contain all three views.
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.tv_progress, "field 'tv_progress'");
    target.tv_progress = finder.castView(view, R.id.tv_progress, "field 'tv_progress'");
    view = finder.findRequiredView(source, R.id.waterWave, "field 'waterWave'");
    target.waterWave = finder.castView(view, R.id.waterWave, "field 'waterWave'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields releases the activity's references to the destroyed views.
    target.progress = null;
    target.tv_progress = null;
    target.waterWave = null;
  }
}
