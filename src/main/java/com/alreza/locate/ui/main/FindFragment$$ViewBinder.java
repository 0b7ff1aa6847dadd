/*
 * Wires a FindFragment to its inflated layout: bind looks up each required view by id, casts it
 * into the matching target field and attaches debounced click listeners that call the fragment's
 * handlers, while unbind clears those same fields. The fragment calls bind from onCreateView and
 * unbind from onDestroyView, so the fields are usable only between the two.
 */
package com.alreza.locate.ui.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.viewpagerindicator.CirclePageIndicator;
import com.alreza.locate.R;

public class FindFragment$$ViewBinder<T extends FindFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so every
    // view looked up here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.vp_banner, "field 'vp_banner'");
    target.vp_banner = finder.castView(view, R.id.vp_banner, "field 'vp_banner'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.pull_refresh_listview, "field 'mPullToRefreshRecyclerView'");
    target.mPullToRefreshRecyclerView = finder.castView(view, R.id.pull_refresh_listview, "field 'mPullToRefreshRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_score, "field 'tv_score' and method 'onScore'");
    target.tv_score = finder.castView(view, R.id.tv_score, "field 'tv_score'");
    // The listener goes on the same view just cast into tv_score; debouncing drops repeated taps
    // in quick succession, so a fast double tap does not run onScore twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScore();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_find_p, "field 'tv_find_p' and method 'onFindLost'");
    target.tv_find_p = finder.castView(view, R.id.tv_find_p, "field 'tv_find_p'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindLost();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_service, "field 'tv_service' and method 'onService'");
    target.tv_service = finder.castView(view, R.id.tv_service, "field 'tv_service'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onService();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_function, "field 'll_function'");
    target.ll_function = finder.castView(view, R.id.ll_function, "field 'll_function'");
    // tv_help has a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_help, "method 'onHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelp();
      }
    });
  }

  /**
   * Only the seven field references are cleared; the click listeners set in bind are not removed
   * here.
   */
  @Override
  public void unbind(T target) {
    target.vp_banner = null;
    target.indicator = null;
    target.mPullToRefreshRecyclerView = null;
    target.tv_score = null;
    target.tv_find_p = null;
    target.tv_service = null;
    target.ll_function = null;
  }
}
