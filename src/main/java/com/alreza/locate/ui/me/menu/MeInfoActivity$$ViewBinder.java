/*
 * Wires activity_my_info to MeInfoActivity. bind looks up each id in source, casts the six display
 * views into the activity's fields and attaches six row click handlers; unbind later drops the
 * field references. bind must run after the layout is set, because every lookup is required and
 * fails on a missing id.
 */
package com.alreza.locate.ui.me.menu;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

/**
 * Binds the 6 view fields and the click handlers of activity_my_info. findRequiredView fails if the
 * layout lacks any of these ids.
 */
public class MeInfoActivity$$ViewBinder<T extends MeInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only labels the error raised when the id is absent, naming the field
    // it was meant for.
    view = finder.findRequiredView(source, R.id.civ_head, "field 'civ_head'");
    // castView casts to the field's declared type, so a layout view of another class fails here
    // rather than later.
    target.civ_head = finder.castView(view, R.id.civ_head, "field 'civ_head'");
    view = finder.findRequiredView(source, R.id.tv_title_center, "field 'tv_title_center'");
    target.tv_title_center = finder.castView(view, R.id.tv_title_center, "field 'tv_title_center'");
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'");
    target.tv_nickname = finder.castView(view, R.id.tv_nickname, "field 'tv_nickname'");
    view = finder.findRequiredView(source, R.id.tv_bir, "field 'tv_bir'");
    target.tv_bir = finder.castView(view, R.id.tv_bir, "field 'tv_bir'");
    view = finder.findRequiredView(source, R.id.tv_gender, "field 'tv_gender'");
    target.tv_gender = finder.castView(view, R.id.tv_gender, "field 'tv_gender'");
    view = finder.findRequiredView(source, R.id.tv_signature, "field 'tv_signature'");
    target.tv_signature = finder.castView(view, R.id.tv_signature, "field 'tv_signature'");
    // Click targets also go through findRequiredView, so the back button and every row must exist
    // even though no field keeps them.
    view = finder.findRequiredView(source, R.id.ibtn_back, "method 'onBackClick'");
    // DebouncingOnClickListener drops a click that arrives while a previous one is still being
    // handled, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_avatar, "method 'onAvaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAvaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_nickname, "method 'onNicknameClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNicknameClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_signature, "method 'onSignClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_gender, "method 'onGenderClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGenderClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_bir, "method 'onBirClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBirClick();
      }
    });
  }

  /**
   * Only the six fields are cleared; the click listeners stay on their views and still hold the
   * target until those views are gone.
   */
  @Override public void unbind(T target) {
    target.civ_head = null;
    target.tv_title_center = null;
    target.tv_nickname = null;
    target.tv_bir = null;
    target.tv_gender = null;
    target.tv_signature = null;
  }
}
