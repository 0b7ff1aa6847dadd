/*
 * Binds the activity's mapView field: bind finds the view with id mapView in source, failing if it
 * is missing, and casts it into the field; unbind sets the field back to null.
 */
package com.alreza.locate.ui.me.share;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

import sun.mappal.HybridMapView;

public class ShareLocationDetailActivity$$ViewBinder<T extends ShareLocationDetailActivity> implements ButterKnife.ViewBinder<T>
{
	
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
		target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
	}
	
	@Override
	public void unbind(T target)
	{
		target.mapView = null;
	}
}
