/*
 * Fills QRGroupActivity's six view fields from activity_qr when bound and sets them to null when
 * unbound; no click handlers are attached.
 */
package com.alreza.locate.ui.me.menu;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

/**
 * Binds the 6 view fields of activity_qr. findRequiredView fails if the layout lacks any of these
 * ids.
 */
public class QRGroupActivity$$ViewBinder<T extends QRGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Field names and ids differ here, e.g. field ivAvatar comes from iv_me_avatar, so renaming an
    // id in the layout must be matched in this binder.
    view = finder.findRequiredView(source, R.id.iv_qr_code, "field 'ivQrCode'");
    target.ivQrCode = finder.castView(view, R.id.iv_qr_code, "field 'ivQrCode'");
    view = finder.findRequiredView(source, R.id.iv_me_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_me_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname'");
    target.tvNickname = finder.castView(view, R.id.tv_nickname, "field 'tvNickname'");
    view = finder.findRequiredView(source, R.id.tv_person_sign, "field 'tvSign'");
    target.tvSign = finder.castView(view, R.id.tv_person_sign, "field 'tvSign'");
    view = finder.findRequiredView(source, R.id.tv_qr_str, "field 'tvQrStr'");
    target.tvQrStr = finder.castView(view, R.id.tv_qr_str, "field 'tvQrStr'");
    view = finder.findRequiredView(source, R.id.tv_qr_long, "field 'tv_qr_long'");
    target.tv_qr_long = finder.castView(view, R.id.tv_qr_long, "field 'tv_qr_long'");
  }

  /**
   * Clearing all six references lets the views be released even if the activity object lives on.
   */
  @Override public void unbind(T target) {
    target.ivQrCode = null;
    target.ivAvatar = null;
    target.tvNickname = null;
    target.tvSign = null;
    target.tvQrStr = null;
    target.tv_qr_long = null;
  }
}
