/*
 * Shows one shared address on a map. start passes a ShareAddr under the extra "addr". onCreate
 * binds the layout and reads that extra, and finishes the activity if it is absent. Otherwise the
 * map view is created, and its ready callback stores the map and calls drawFence. drawFence draws
 * a radius circle and a dot marker at the address and moves the camera there. onResume, onPause
 * and onDestroy forward to the map view.
 */
package com.alreza.locate.ui.me.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.vo.ShareModel;

import sun.mappal.HybridMapView;
import sun.mappal.MapProvider;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.circle.HybridCircleOptions;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarkerOptions;

public class ShareLocationDetailActivity extends BaseMeActivity
{
	public static void start(Activity context, ShareModel.ShareAddr addr)
	{
		context.startActivity(new Intent(context, ShareLocationDetailActivity.class)
				.putExtra("addr", addr));
	}
	@Bind(R.id.mapView)
	HybridMapView mapView;
	private Bitmap markerIcon;
	private ShareModel.ShareAddr addr;
	private HybridMap map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_share_location_detail, containerLayout, true));
		initMap(savedInstanceState);
	}
	
	private void initMap(Bundle savedInstanceState)
	{
		titleView.setText("定位结果地图");
		// The extra is the one put by start; a launch without it yields null and the activity
		// closes instead of drawing.
		addr = (ShareModel.ShareAddr)getIntent().getSerializableExtra("addr");
		if(addr == null){
			finish();
		}else{
			// The callback is registered before the map view is created so the ready event can
			// reach drawFence, which needs both map and addr set.
			mapView.setOnHybridMapReadyCallback(mapReadyListener);
			mapView.onCreate(savedInstanceState, MapProvider.newMapOptions());
		}
	}
	
	HybridMapView.OnHybridMapReadyCallback mapReadyListener=new HybridMapView.OnHybridMapReadyCallback(){
		@Override
		public void onHybridMapReady(HybridMap map)
		{
			ShareLocationDetailActivity.this.map=map;
			drawFence();
		}
	};
	
	private void drawFence()
	{
		// The icon must exist before the marker options below take it from markerIcon.
		createMarkerIcon();
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setScaleControlsEnabled(true);
		// Clearing first keeps a second ready callback from stacking another circle and marker on
		// the old ones.
		map.clear();
		HybridLatLng latLng=new HybridLatLng(Double.valueOf(addr.getLat()), Double.valueOf(addr.getLon()));
		
		HybridCircleOptions circleOptions=MapProvider.newCircleOptions();
		circleOptions.center(latLng);
		// The circle is centred on the same point as the marker, with the address's radius value.
		circleOptions.radius(Float.valueOf(addr.getRadius()));
		circleOptions.fillColor(getResources().getColor(R.color.fence_border_content_color));
		circleOptions.strokeColor(getResources().getColor(R.color.fence_border_color));
		circleOptions.strokeWidth(2);
		map.addCircle(circleOptions);
		
		HybridMarkerOptions markerOptions=MapProvider.newMarkerOptions();
		markerOptions.icon(MapProvider.getBitmapDescriptorFactory().fromBitmap(markerIcon));
		markerOptions.position(latLng);
		// Anchoring at 0.5, 0.5 puts the dot's centre, not an edge, on the coordinate.
		markerOptions.anchor(0.5f, 0.5f);
		map.addMarker(markerOptions);
		// Zoom level 15 is fixed, whatever the radius.
		map.moveCamera(MapProvider.getCameraUpdateFactory().newLatLngZoom(latLng, 15));
	}
	
	// Draws a filled blue dot used as the location marker
	private void createMarkerIcon()
	{
		int size = DeviceUtils.dip2px(this, 20);
		Bitmap tmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmp);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#0088FF"));
		paint.setAntiAlias(true);
		// Centre and radius are both half the side. If dip2px returned 60, the circle sits at (30,
		// 30) with radius 30 and just fills the bitmap.
		canvas.drawCircle(size >> 1, size >> 1, size >> 1, paint);
		markerIcon = tmp;
	}
	
	@Override
	public void onFunctionClick(){
	
	}
	
	@Override
	protected void onDestroy()
	{
		if(mapView!=null){
			mapView.onDestroy();
		}
		ButterKnife.unbind(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		if(mapView!=null){
			mapView.onResume();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		mapView.onPause();
		super.onPause();
	}
}
