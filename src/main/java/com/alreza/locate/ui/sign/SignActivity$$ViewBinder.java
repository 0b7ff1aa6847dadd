/*
 * Binds the three views SignActivity reads into its tv_day, tv_add and gv_view fields by id.
 * findRequiredView fails when a view is absent from the layout, so bind must run after the content
 * is inflated. unbind sets the fields back to null.
 */
package com.alreza.locate.ui.sign;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alreza.locate.R;
import com.alreza.locate.ui.watch.view.CustomGridView;

public class SignActivity$$ViewBinder<T extends com.alreza.locate.ui.sign.SignActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_day, "field 'tv_day'");
    target.tv_day = finder.castView(view, R.id.tv_day, "field 'tv_day'");
    view = finder.findRequiredView(source, R.id.tv_add, "field 'tv_add'");
    target.tv_add = finder.castView(view, R.id.tv_add, "field 'tv_add'");
    view = finder.findRequiredView(source, R.id.gv_view, "field 'gv_view'");
    target.gv_view = finder.castView(view, R.id.gv_view, "field 'gv_view'");
  }

  @Override public void unbind(T target) {
    target.tv_day = null;
    target.tv_add = null;
    target.gv_view = null;
  }
}
