package com.alreza.locate.ui.base;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

/**
 * Binds the view field of base_pull_refresh. findRequiredView fails if the layout lacks any of
 * these ids.
 */
public class BasePullRefreshActivity$$ViewBinder<T extends BasePullRefreshActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'pullToRefreshListView'");
    target.pullToRefreshListView = finder.castView(view, R.id.pull_refresh_listview, "field 'pullToRefreshListView'");
  }

  @Override public void unbind(T target) {
    target.pullToRefreshListView = null;
  }
}
