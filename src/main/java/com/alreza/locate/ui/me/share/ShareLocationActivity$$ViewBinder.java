/*
 * Wires ShareLocationActivity to its layout: bind puts psv and tv_tag into the psv and tag fields
 * and sets tap handlers on more_arrow_layout and btn_finish. unbind drops the two field
 * references, but the two tap listeners stay on their views.
 */
package com.alreza.locate.ui.me.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

/**
 * Binds the 2 view fields and the click handlers of activity_share_location. findRequiredView fails
 * if the layout lacks any of these ids.
 */
public class ShareLocationActivity$$ViewBinder<T extends ShareLocationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.psv, "field 'psv'");
    target.psv = finder.castView(view, R.id.psv, "field 'psv'");
    view = finder.findRequiredView(source, R.id.tv_tag, "field 'tag'");
    target.tag = finder.castView(view, R.id.tv_tag, "field 'tag'");
    // A tap anywhere on the more_arrow_layout row, not only its arrow, runs clickSendTag; the
    // debouncing listener lets one tap through and ignores further taps until the main loop resets
    // it.
    view = finder.findRequiredView(source, R.id.more_arrow_layout, "method 'clickSendTag'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickSendTag();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_finish, "method 'clickShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickShare();
      }
    });
  }

  @Override public void unbind(T target) {
    target.psv = null;
    target.tag = null;
  }
}
