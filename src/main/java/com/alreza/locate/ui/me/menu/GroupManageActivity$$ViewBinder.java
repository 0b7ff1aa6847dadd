/*
 * Binds each view of the group management layout to its field on a GroupManageActivity and
 * attaches click handlers that call the matching target methods; unbind later clears those fields.
 * bind must run after the activity has set its content view, because each lookup uses
 * findRequiredView and fails when the id is not in the view tree. Each click handler is a
 * DebouncingOnClickListener, which drops extra clicks that arrive in quick succession, so a double
 * tap starts one action.
 */
package com.alreza.locate.ui.me.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;
import com.alreza.locate.ui.widget.SlideSwitchView;

/**
 * Works for the activity or any subclass of it, because each binding writes only fields and
 * methods declared on GroupManageActivity.
 */
public class GroupManageActivity$$ViewBinder<T extends GroupManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text argument describes the binding and is used only in the error raised when the view
    // is missing.
    view = finder.findRequiredView(source, R.id.ib_back, "field 'ib_back' and method 'clickBack'");
    target.ib_back = finder.castView(view, R.id.ib_back, "field 'ib_back'");
    // Each handler holds the target, so the click calls back into the activity for as long as the
    // view keeps this listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title_center, "field 'tv_title_center'");
    target.tv_title_center = finder.castView(view, R.id.tv_title_center, "field 'tv_title_center'");
    view = finder.findRequiredView(source, R.id.iv_qr, "field 'iv_qr'");
    target.iv_qr = finder.castView(view, R.id.iv_qr, "field 'iv_qr'");
    view = finder.findRequiredView(source, R.id.ll_rq, "field 'll_rq'");
    target.ll_rq = finder.castView(view, R.id.ll_rq, "field 'll_rq'");
    view = finder.findRequiredView(source, R.id.ll_stealth, "field 'll_stealth' and method 'clickStealth'");
    target.ll_stealth = finder.castView(view, R.id.ll_stealth, "field 'll_stealth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickStealth();
      }
    });
    // tv_group_remove is bound as a field only; its row rl_group_remove gets the click handler
    // below, so the label text and the tap target are different views.
    view = finder.findRequiredView(source, R.id.tv_group_remove, "field 'tv_group_remove'");
    target.tv_group_remove = finder.castView(view, R.id.tv_group_remove, "field 'tv_group_remove'");
    view = finder.findRequiredView(source, R.id.rl_group_change, "field 'rl_group_change' and method 'onGroupChangeOnClick'");
    target.rl_group_change = finder.castView(view, R.id.rl_group_change, "field 'rl_group_change'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupChangeOnClick();
      }
    });
    // The two switches are bound as fields without listeners here; the activity attaches its own
    // checked-change listener in code.
    view = finder.findRequiredView(source, R.id.sv_near, "field 'sv_near'");
    target.sv_near = finder.castView(view, R.id.sv_near, "field 'sv_near'");
    view = finder.findRequiredView(source, R.id.sv_setting_up, "field 'sv_setting_up'");
    target.sv_setting_up = finder.castView(view, R.id.sv_setting_up, "field 'sv_setting_up'");
    view = finder.findRequiredView(source, R.id.ll_fence, "field 'll_fence'");
    target.ll_fence = finder.castView(view, R.id.ll_fence, "field 'll_fence'");
    view = finder.findRequiredView(source, R.id.ll_members, "field 'll_members'");
    target.ll_members = finder.castView(view, R.id.ll_members, "field 'll_members'");
    view = finder.findRequiredView(source, R.id.tv_group_change_name, "field 'tv_group_change_name'");
    target.tv_group_change_name = finder.castView(view, R.id.tv_group_change_name, "field 'tv_group_change_name'");
    view = finder.findRequiredView(source, R.id.tv_near_m, "field 'tv_near_m'");
    target.tv_near_m = finder.castView(view, R.id.tv_near_m, "field 'tv_near_m'");
    view = finder.findRequiredView(source, R.id.tv_qr_text, "field 'tv_qr_text'");
    target.tv_qr_text = finder.castView(view, R.id.tv_qr_text, "field 'tv_qr_text'");
    // The last three views get click handlers but no field, so unbind leaves nothing of theirs to
    // clear.
    view = finder.findRequiredView(source, R.id.rl_change_group_name, "method 'onChangeName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeName();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_group_remove, "method 'onGroupRemoveOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupRemoveOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_fence_manage, "method 'clickFenceManage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFenceManage();
      }
    });
  }

  /**
   * Clears every field that bind assigned, so the activity stops holding its views; the click
   * listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.ib_back = null;
    target.tv_title_center = null;
    target.iv_qr = null;
    target.ll_rq = null;
    target.ll_stealth = null;
    target.tv_group_remove = null;
    target.rl_group_change = null;
    target.sv_near = null;
    target.sv_setting_up = null;
    target.ll_fence = null;
    target.ll_members = null;
    target.tv_group_change_name = null;
    target.tv_near_m = null;
    target.tv_qr_text = null;
  }
}
