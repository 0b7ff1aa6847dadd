/*
 * Binds StealthSettingActivity's six annotated views and its two time-field click handlers from
 * source, and clears the fields again in unbind. findRequiredView fails when an id is missing from
 * the layout, and its description string names the field or method in that error.
 */
package com.alreza.locate.ui.me.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;
import com.alreza.locate.ui.widget.SlideSwitchView;

public class StealthSettingActivity$$ViewBinder<T extends StealthSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_start_tip, "field 'tv_start_tip'");
        target.tv_start_tip = finder.castView(view, R.id.tv_start_tip, "field 'tv_start_tip'");
        view = finder.findRequiredView(source, R.id.tv_end_tip, "field 'tv_end_tip'");
        target.tv_end_tip = finder.castView(view, R.id.tv_end_tip, "field 'tv_end_tip'");
        view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tv_start_time' and method 'onStartTime'");
        target.tv_start_time = finder.castView(view, R.id.tv_start_time, "field 'tv_start_time'");
        // The debouncing listener drops repeat taps that arrive before the first is handled, so
        // one quick double tap opens one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onStartTime();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_end_time, "field 'tv_end_time' and method 'onEndTime'");
        target.tv_end_time = finder.castView(view, R.id.tv_end_time, "field 'tv_end_time'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onEndTime();
            }
        });
        view = finder.findRequiredView(source, R.id.sv_loc_share, "field 'sv_loc_share'");
        target.sv_loc_share = finder.castView(view, R.id.sv_loc_share, "field 'sv_loc_share'");
        view = finder.findRequiredView(source, R.id.sv_footprint_share, "field 'sv_footprint_share'");
        target.sv_footprint_share = finder.castView(view, R.id.sv_footprint_share, "field 'sv_footprint_share'");
    }

    /**
     * Nulls every field set in bind; the click listeners remain attached to the views themselves.
     */
    @Override public void unbind(T target) {
        target.tv_start_tip = null;
        target.tv_end_tip = null;
        target.tv_start_time = null;
        target.tv_end_time = null;
        target.sv_loc_share = null;
        target.sv_footprint_share = null;
    }
}
