package com.alreza.locate.ui.me.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

/**
 * Binds the view field and the click handler of activity_account_bind_sim. findRequiredView fails
 * if the layout lacks any of these ids.
 */
public class AccountBindSimActivity$$ViewBinder<T extends AccountBindSimActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_sim, "field 'etSim'");
    target.etSim = finder.castView(view, R.id.et_sim, "field 'etSim'");
    view = finder.findRequiredView(source, R.id.rl_bind, "method 'clickBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickBind();
      }
    });
  }

  @Override public void unbind(T target) {
    target.etSim = null;
  }
}
