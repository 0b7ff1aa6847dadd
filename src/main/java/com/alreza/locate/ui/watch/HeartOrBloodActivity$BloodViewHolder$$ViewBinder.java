/*
 * Binds a row holder of HeartOrBloodActivity's list: bind finds the required tv_time and tv_con
 * views in the row's source view, casts them and assigns them, and unbind sets both fields back to
 * null.
 */
package com.alreza.locate.ui.watch;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

public class HeartOrBloodActivity$BloodViewHolder$$ViewBinder<T extends HeartOrBloodActivity.BloodViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.tv_con, "field 'tv_con'");
    target.tv_con = finder.castView(view, R.id.tv_con, "field 'tv_con'");
  }

  @Override public void unbind(T target) {
    target.tv_time = null;
    target.tv_con = null;
  }
}
