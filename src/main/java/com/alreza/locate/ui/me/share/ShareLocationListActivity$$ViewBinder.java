/*
 * Binds the activity's listview field from the view with id listview in source, failing if it is
 * missing; unbind clears the field to null.
 */
package com.alreza.locate.ui.me.share;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.alreza.locate.R;

public class ShareLocationListActivity$$ViewBinder<T extends ShareLocationListActivity> implements ButterKnife.ViewBinder<T>
{
	
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
		target.listview = finder.castView(view, R.id.listview, "field 'listview'");
	}
	
	@Override
	public void unbind(T target)
	{
		target.listview = null;
	}
}
