/*
 * Copies the image and text views of one "more" panel cell into a MoreHolder's ivMore and tvMore;
 * unbind sets both to null so the holder no longer keeps the cell's views.
 */
package com.alreza.locate.ui.im.chat;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

/**
 * Binds the 2 view fields of item_im_more_view. findRequiredView fails if the layout lacks any of
 * these ids.
 */
public class IMChatActivity$MoreHolder$$ViewBinder<T extends IMChatActivity.MoreHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_more, "field 'ivMore'");
    // castView casts to the field's declared type; the id and field description go into its error
    // if the cast fails.
    target.ivMore = finder.castView(view, R.id.iv_more, "field 'ivMore'");
    view = finder.findRequiredView(source, R.id.tv_more, "field 'tvMore'");
    target.tvMore = finder.castView(view, R.id.tv_more, "field 'tvMore'");
  }

  @Override public void unbind(T target) {
    target.ivMore = null;
    target.tvMore = null;
  }
}
