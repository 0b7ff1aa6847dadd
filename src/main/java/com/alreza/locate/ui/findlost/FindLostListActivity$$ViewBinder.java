/*
 * Binds the list screen's pull-to-refresh view from the source onto mPullToRefreshRecyclerView,
 * throwing through the Finder when the id is absent. unbind nulls that field again.
 */
package com.alreza.locate.ui.findlost;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

public class FindLostListActivity$$ViewBinder<T extends FindLostListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'mPullToRefreshRecyclerView'");
    target.mPullToRefreshRecyclerView = finder.castView(view, R.id.pull_refresh_listview, "field 'mPullToRefreshRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mPullToRefreshRecyclerView = null;
  }
}
