package com.alreza.locate.ui.me.mall;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages through the banner views the screen built, one banner per page, and reports a tap by the
 * banner's position. The screen may change the list and call notifyDataSetChanged.
 */
public class BannerAdapter extends PagerAdapter {
    private List<View> views;
    private OnItemClickListener listener;

    public BannerAdapter(Context context, List<View> views, OnItemClickListener listener) {
        this.views = views;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = views.get(position);
        // A view may still sit in the pager from before the list changed.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are looked up again after notifyDataSetChanged, so a changed list is shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
