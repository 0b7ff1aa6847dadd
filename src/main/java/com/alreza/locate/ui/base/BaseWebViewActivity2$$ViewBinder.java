/*
 * Binds the layout's R.id.webview view into the activity's mWebView field for ButterKnife,
 * throwing when that view is absent, and clears the field again on unbind.
 */
package com.alreza.locate.ui.base;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;
import com.alreza.locate.ui.widget.ProgressWebView;

public class BaseWebViewActivity2$$ViewBinder<T extends BaseWebViewActivity2> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
  }
}
