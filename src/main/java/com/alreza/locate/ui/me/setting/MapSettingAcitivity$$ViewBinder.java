/*
 * Binds three views of MapSettingAcitivity by id and wires the change-map row to onClickChangeMap,
 * then clears those fields on unbind. findRequiredView fails with the given description when an id
 * is absent from the layout, and because the fields are assigned directly they cannot be private.
 */
package com.alreza.locate.ui.me.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.alreza.locate.R;

public class MapSettingAcitivity$$ViewBinder<T extends com.alreza.locate.ui.me.setting.MapSettingAcitivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sv_map_r, "field 'sv_map_r'");
        target.sv_map_r = finder.castView(view, R.id.sv_map_r, "field 'sv_map_r'");
        view = finder.findRequiredView(source, R.id.sv_map_w, "field 'sv_map_w'");
        target.sv_map_w = finder.castView(view, R.id.sv_map_w, "field 'sv_map_w'");
        view = finder.findRequiredView(source, R.id.tv_map_name, "field 'tv_map_name'");
        target.tv_map_name = finder.castView(view, R.id.tv_map_name, "field 'tv_map_name'");
        view = finder.findRequiredView(source, R.id.rl_change_map, "method 'onClickChangeMap'");
        // The debouncing listener filters rapid repeat taps before calling onClickChangeMap.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickChangeMap();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listener stays on the view.
        target.sv_map_r = null;
        target.sv_map_w = null;
        target.tv_map_name = null;
    }
}
