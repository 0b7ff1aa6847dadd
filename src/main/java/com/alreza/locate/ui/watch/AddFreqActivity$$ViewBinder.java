package com.alreza.locate.ui.watch;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

/**
 * Binds the view field of activity_freq. findRequiredView fails if the layout lacks any of these
 * ids.
 */
public class AddFreqActivity$$ViewBinder<T extends AddFreqActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_freq, "field 'll_freq'");
    target.ll_freq = finder.castView(view, R.id.ll_freq, "field 'll_freq'");
  }

  @Override public void unbind(T target) {
    target.ll_freq = null;
  }
}
