/*
 * Connects GroupFragment's layout to the fragment. bind looks up the two RecyclerViews and the two
 * add buttons in the source view, stores the lists in the fragment's fields and sends clicks on
 * ll_add_device and ll_add_group to addDevice and addGroup through debouncing listeners.
 */
package com.alreza.locate.ui.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class GroupFragment$$ViewBinder<T extends GroupFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlv_group, "field 'rlv_group'");
    target.rlv_group = finder.castView(view, R.id.rlv_group, "field 'rlv_group'");
    view = finder.findRequiredView(source, R.id.rlv_devices, "field 'rlv_devices'");
    target.rlv_devices = finder.castView(view, R.id.rlv_devices, "field 'rlv_devices'");
    // Both click listeners capture the target, and unbind leaves them in place; it only clears the
    // two list fields.
    view = finder.findRequiredView(source, R.id.ll_add_device, "method 'addDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDevice();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_add_group, "method 'addGroup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGroup();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rlv_group = null;
    target.rlv_devices = null;
  }
}
