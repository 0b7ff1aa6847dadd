/*
 * Routes a debounced click on the image view to the activity's onImageClick; unbind has nothing to
 * clear because no fields are bound.
 */
package com.alreza.locate.ui.me.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class ServiceActivity$$ViewBinder<T extends ServiceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_img, "method 'onImageClick'");
    // The debouncing listener drops rapid repeat clicks, so onImageClick fires once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
