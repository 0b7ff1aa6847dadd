/*
 * Binds Main's pager and its four tab radio buttons from the activity's layout into the matching
 * fields, and unbind sets all five back to null. Each lookup is required, so binding fails with an
 * error if any of the ids is missing from the layout.
 */
package com.alreza.locate.ui.main;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

public class Main$$ViewBinder<T extends Main> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.rb_map, "field 'rb_map'");
    target.rb_map = finder.castView(view, R.id.rb_map, "field 'rb_map'");
    view = finder.findRequiredView(source, R.id.rb_group, "field 'rb_group'");
    target.rb_group = finder.castView(view, R.id.rb_group, "field 'rb_group'");
    view = finder.findRequiredView(source, R.id.rb_find, "field 'rb_find'");
    target.rb_find = finder.castView(view, R.id.rb_find, "field 'rb_find'");
    view = finder.findRequiredView(source, R.id.rb_me, "field 'rb_me'");
    target.rb_me = finder.castView(view, R.id.rb_me, "field 'rb_me'");
  }

  /**
   * Once this runs, code that still uses these fields, such as onNewIntent's pager access, has to
   * guard against null.
   */
  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.rb_map = null;
    target.rb_group = null;
    target.rb_find = null;
    target.rb_me = null;
  }
}
