/*
 * Connects the VIP purchase screen's layout to its fields and click handlers. bind looks up each
 * view by id, casts it to the field's type and stores it on the target; four of the views also get
 * click listeners that call methods on the target. unbind clears those same fields afterwards.
 * Only nine views are kept as fields: the rl_alipay and tv_pay rows are looked up only so their
 * click listeners can be set.
 */
package com.alreza.locate.ui.me.vip;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class VIPBuyActivity$$ViewBinder<T extends VIPBuyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the quoted description is
    // used in that error message. So any layout that drops one of these views fails during bind,
    // not later on first use.
    view = finder.findRequiredView(source, R.id.tv_pay_discout, "field 'tv_pay_discout'");
    target.tv_pay_discout = finder.castView(view, R.id.tv_pay_discout, "field 'tv_pay_discout'");
    view = finder.findRequiredView(source, R.id.tv_package, "field 'tv_package'");
    target.tv_package = finder.castView(view, R.id.tv_package, "field 'tv_package'");
    view = finder.findRequiredView(source, R.id.tv_ad, "field 'tv_ad'");
    target.tv_ad = finder.castView(view, R.id.tv_ad, "field 'tv_ad'");
    view = finder.findRequiredView(source, R.id.tv_agreement, "field 'tv_agreement' and method 'agreement'");
    target.tv_agreement = finder.castView(view, R.id.tv_agreement, "field 'tv_agreement'");
    // The DebouncingOnClickListener wrapper drops a second tap that arrives before the first one
    // has been handled, so a quick double tap calls the target method only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.agreement();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_parent, "field 'll_parent'");
    target.ll_parent = finder.castView(view, R.id.ll_parent, "field 'll_parent'");
    view = finder.findRequiredView(source, R.id.cb_agree, "field 'cb_agree'");
    target.cb_agree = finder.castView(view, R.id.cb_agree, "field 'cb_agree'");
    view = finder.findRequiredView(source, R.id.rb_alipay, "field 'rb_alipay'");
    target.rb_alipay = finder.castView(view, R.id.rb_alipay, "field 'rb_alipay'");
    view = finder.findRequiredView(source, R.id.rb_weichat, "field 'rb_weichat'");
    target.rb_weichat = finder.castView(view, R.id.rb_weichat, "field 'rb_weichat'");
    view = finder.findRequiredView(source, R.id.rl_weichat, "field 'rl_weichat' and method 'weichatChoose'");
    target.rl_weichat = finder.castView(view, R.id.rl_weichat, "field 'rl_weichat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.weichatChoose();
      }
    });
    // rl_alipay and tv_pay have no field on the target, so their views are used here only to
    // attach click listeners, and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.rl_alipay, "method 'alipayChoose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.alipayChoose();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_pay, "method 'pay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pay();
      }
    });
  }

  /**
   * Clears exactly the nine fields that bind assigned. The click listeners stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.tv_pay_discout = null;
    target.tv_package = null;
    target.tv_ad = null;
    target.tv_agreement = null;
    target.ll_parent = null;
    target.cb_agree = null;
    target.rb_alipay = null;
    target.rb_weichat = null;
    target.rl_weichat = null;
  }
}
