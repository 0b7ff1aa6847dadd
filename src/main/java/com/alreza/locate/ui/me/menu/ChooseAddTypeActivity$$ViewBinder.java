package com.alreza.locate.ui.me.menu;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

/**
 * Binds the view field of activity_choose_type. findRequiredView fails if the layout lacks any of
 * these ids.
 */
public class ChooseAddTypeActivity$$ViewBinder<T extends ChooseAddTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv, "field 'gv'");
    target.gv = finder.castView(view, R.id.gv, "field 'gv'");
  }

  @Override public void unbind(T target) {
    target.gv = null;
  }
}
