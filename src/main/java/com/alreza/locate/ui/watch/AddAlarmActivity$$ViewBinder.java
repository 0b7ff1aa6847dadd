/*
 * Connects the alarm editing screen's layout to its fields and click handlers. bind looks up each
 * required view in the source, casts it into the matching field of the target, and attaches
 * debounced listeners that call the target's onSub, back and del. unbind later clears those
 * fields.
 */
package com.alreza.locate.ui.watch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class AddAlarmActivity$$ViewBinder<T extends AddAlarmActivity> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // findRequiredView throws if the id is absent, and the quoted text names the field or
        // method in that error, so a layout missing any of these views fails at bind time instead
        // of later.
        view = finder.findRequiredView(source, R.id.date_picker, "field 'date_picker'");
        target.date_picker = finder.castView(view, R.id.date_picker, "field 'date_picker'");
        view = finder.findRequiredView(source, R.id.tv_title_center, "field 'tv_title_center'");
        target.tv_title_center = finder.castView(view, R.id.tv_title_center, "field 'tv_title_center'");
        view = finder.findRequiredView(source, R.id.tv_function, "field 'tv_function' and method 'onSub'");
        target.tv_function = finder.castView(view, R.id.tv_function, "field 'tv_function'");
        // DebouncingOnClickListener ignores repeated clicks in quick succession, so a fast double
        // tap runs onSub only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onSub();
            }
        });
        view = finder.findRequiredView(source, R.id.lv_alarm_frequency, "field 'listView'");
        target.listView = finder.castView(view, R.id.lv_alarm_frequency, "field 'listView'");
        view = finder.findRequiredView(source, R.id.rl_del, "field 'rl_del'");
        target.rl_del = finder.castView(view, R.id.rl_del, "field 'rl_del'");
        // ib_back and tv_del have no field, only a listener, so unbind has nothing to clear for
        // them.
        view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_del, "method 'del'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.del();
            }
        });
    }

    /**
     * Only the field references are set to null; the listeners stay attached to the views.
     */
    @Override
    public void unbind(T target)
    {
        target.date_picker = null;
        target.tv_title_center = null;
        target.tv_function = null;
        target.listView = null;
        target.rl_del = null;
    }
}
