/*
 * Binds IMChatInfoActivity's views for ButterKnife: it puts the member grid into the cgv field and
 * wires the clear button to onClear. Both lookups are required, so a layout missing either id
 * fails when binding.
 */
package com.alreza.locate.ui.im.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;
import com.alreza.locate.ui.watch.view.CustomGridView;

public class IMChatInfoActivity$$ViewBinder<T extends com.alreza.locate.ui.im.chat.IMChatInfoActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.cgv, "field 'cgv'");
		target.cgv = (CustomGridView) finder.castView(view, R.id.cgv, "field 'cgv'");
		view = finder.findRequiredView(source, R.id.tv_clear, "method 'onClear'");
		// The debouncing listener ignores repeat clicks that arrive before the main loop's next
		// pass.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClear();
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only the field is cleared; the click listener stays on the view.
		target.cgv = null;
	}
}
