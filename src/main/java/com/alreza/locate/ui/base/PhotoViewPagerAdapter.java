/*
 * Supplies one zoomable PhotoView page per image URL to a ViewPager. instantiateItem inflates the
 * page layout, starts loading its URL through ImageController and adds the page to the container.
 * The page view itself is returned as the key, which isViewFromObject compares against. The URL
 * list is the caller's own instance, not a copy, so getCount follows its size.
 */
package com.alreza.locate.ui.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.ui.widget.photoview.PhotoView;

import java.util.List;

public class PhotoViewPagerAdapter extends PagerAdapter {
	private List<String> imageUrls;
	private LayoutInflater inflater;
	private String currentUrl;
	private Context context;
	Activity activity;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateItemView(container, position);
	}

	@SuppressWarnings("deprecation")
	public PhotoViewPagerAdapter(Context context, Activity activity, List<String> imageUrls) {
		this.imageUrls = imageUrls;
		this.context = context;
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public View instantiateItemView(ViewGroup container, int position) {
		View imageLayout = inflater.inflate(R.layout.image_view_item, container, false);
		// currentUrl holds the URL of whichever page was built last. With offscreen preloading,
		// this need not be the visible page.
		currentUrl = imageUrls.get(position);
		PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.iv_photo);
		ImageController.getInstance(context).displayImage(currentUrl, imageView, 0);
		container.addView(imageLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return imageLayout;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
		// rebuilds all pages.
		return POSITION_NONE;
	}
}
