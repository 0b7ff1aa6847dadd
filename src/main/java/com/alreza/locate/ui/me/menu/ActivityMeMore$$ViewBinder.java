/*
 * Connects ActivityMeMore to its layout. bind looks up each view by resource id in the given
 * source, stores sixteen of them in the activity's fields, and attaches debounced click listeners
 * that call eleven of its handler methods. unbind undoes only the field part: it clears all
 * sixteen references so that late network callbacks in the activity can test them for null. The
 * click listeners stay on the views. bind must run after the activity's layout is set, because
 * every lookup here is required.
 */
package com.alreza.locate.ui.me.menu;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class ActivityMeMore$$ViewBinder<T extends ActivityMeMore> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_center, "field 'tv_title_center'");
    target.tv_title_center = finder.castView(view, R.id.tv_title_center, "field 'tv_title_center'");
    view = finder.findRequiredView(source, R.id.iv_wx, "field 'ivWx'");
    target.ivWx = finder.castView(view, R.id.iv_wx, "field 'ivWx'");
    view = finder.findRequiredView(source, R.id.iv_mail, "field 'iv_mail'");
    target.iv_mail = finder.castView(view, R.id.iv_mail, "field 'iv_mail'");
    view = finder.findRequiredView(source, R.id.iv_isnew_tip, "field 'iv_isnew_tip'");
    target.iv_isnew_tip = finder.castView(view, R.id.iv_isnew_tip, "field 'iv_isnew_tip'");
    view = finder.findRequiredView(source, R.id.iv_qq, "field 'ivQQ'");
    target.ivQQ = finder.castView(view, R.id.iv_qq, "field 'ivQQ'");
    view = finder.findRequiredView(source, R.id.iv_sim, "field 'ivSim'");
    target.ivSim = finder.castView(view, R.id.iv_sim, "field 'ivSim'");
    view = finder.findRequiredView(source, R.id.tv_freq, "field 'tv_freq'");
    target.tv_freq = finder.castView(view, R.id.tv_freq, "field 'tv_freq'");
    view = finder.findRequiredView(source, R.id.ll_freq, "field 'll_freq'");
    target.ll_freq = finder.castView(view, R.id.ll_freq, "field 'll_freq'");
    view = finder.findRequiredView(source, R.id.ll_bind, "field 'll_bind'");
    target.ll_bind = finder.castView(view, R.id.ll_bind, "field 'll_bind'");
    // This row is both stored in a field and made clickable, and the listener is attached to the
    // same View object that was just cast into rl_item_share.
    view = finder.findRequiredView(source, R.id.rl_item_share, "field 'rl_item_share' and method 'onClickShare'");
    target.rl_item_share = finder.castView(view, R.id.rl_item_share, "field 'rl_item_share'");
    // DebouncingOnClickListener ignores further clicks that come in before the main thread has run
    // again after the first, so a fast double tap calls onClickShare once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_item_white_setting, "field 'rl_item_white_setting' and method 'onClickSetting'");
    target.rl_item_white_setting = finder.castView(view, R.id.rl_item_white_setting, "field 'rl_item_white_setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetting();
      }
    });
    // No castView is needed here because the target field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.view_white_setting, "field 'view_white_setting'");
    target.view_white_setting = view;
    view = finder.findRequiredView(source, R.id.ll_item_share, "field 'll_item_share'");
    target.ll_item_share = finder.castView(view, R.id.ll_item_share, "field 'll_item_share'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tv_version'");
    target.tv_version = finder.castView(view, R.id.tv_version, "field 'tv_version'");
    view = finder.findRequiredView(source, R.id.tv_map_name, "field 'tv_map_name'");
    target.tv_map_name = finder.castView(view, R.id.tv_map_name, "field 'tv_map_name'");
    view = finder.findRequiredView(source, R.id.ll_share, "field 'll_share'");
    target.ll_share = finder.castView(view, R.id.ll_share, "field 'll_share'");
    // From here on, views are looked up only to receive listeners and are not kept in fields, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.rl_item_rpwd, "method 'onClickRePwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRePwd();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_freq, "method 'onFreq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreq();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_sys_account_bind, "method 'onClickAccountBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAccountBind();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_about, "method 'onClickAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbout();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_logout, "method 'onClickLogout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogout();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_change_map, "method 'onClickChangeMap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangeMap();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_share, "method 'onClickShareLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShareLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_item_help, "method 'onClickHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelp();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tv_title_center = null;
    target.ivWx = null;
    target.iv_mail = null;
    target.iv_isnew_tip = null;
    target.ivQQ = null;
    target.ivSim = null;
    target.tv_freq = null;
    target.ll_freq = null;
    target.ll_bind = null;
    target.rl_item_share = null;
    target.rl_item_white_setting = null;
    target.view_white_setting = null;
    target.ll_item_share = null;
    target.tv_version = null;
    target.tv_map_name = null;
    target.ll_share = null;
  }
}
