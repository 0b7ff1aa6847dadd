/*
 * Wires the web view screen's layout into its activity fields: bind looks up each id in the
 * source, casts it into the matching field and sends taps on the share view to onNewsShare, while
 * unbind clears the same fields so the views can be let go.
 */
package com.alreza.locate.ui.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

/**
 * Binds the 2 view fields and the click handler of base_web_view. findRequiredView fails if the
 * layout lacks any of these ids.
 */
public class BaseWebViewActivity$$ViewBinder<T extends BaseWebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tv_share' and method 'onNewsShare'");
    target.tv_share = finder.castView(view, R.id.tv_share, "field 'tv_share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNewsShare();
      }
    });
  }

  /**
   * Only the two fields are cleared here; the click listener stays on the share view.
   */
  @Override public void unbind(T target) {
    target.mWebView = null;
    target.tv_share = null;
  }
}
