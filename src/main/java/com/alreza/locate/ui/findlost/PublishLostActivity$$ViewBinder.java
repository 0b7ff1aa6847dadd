/*
 * Wires the publish screen to its layout: each bound field of PublishLostActivity gets the view
 * with the matching id, and the row views forward their clicks to the activity's handler methods.
 * bind must run after the layout is in place. unbind clears only the view fields and leaves the
 * click listeners on the views. The activity relies on that cleared state, testing a field for
 * null to learn that its screen has gone.
 */
package com.alreza.locate.ui.findlost;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alreza.locate.R;

public class PublishLostActivity$$ViewBinder<T extends com.alreza.locate.ui.findlost.PublishLostActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error that quotes the description string when the id is
        // absent, so every id listed here must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.iv_pic_add, "field 'iv_pic_add' and method 'onPicAdd'");
        // castView casts to the field's type and reports a mismatch using the description, so the
        // view with this id must be an ImageView.
        target.iv_pic_add = finder.castView(view, R.id.iv_pic_add, "field 'iv_pic_add'");
        // The debounced listener ignores a second tap that arrives before the first has been
        // handled, so a double tap opens only one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPicAdd();
            }
        });
        // The remaining fields follow the same find-then-cast pattern, reusing the view variable
        // for each lookup.
        view = finder.findRequiredView(source, R.id.ll_pic, "field 'll_pic'");
        target.ll_pic = finder.castView(view, R.id.ll_pic, "field 'll_pic'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
        target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
        view = finder.findRequiredView(source, R.id.tv_bd, "field 'tv_bd'");
        target.tv_bd = finder.castView(view, R.id.tv_bd, "field 'tv_bd'");
        view = finder.findRequiredView(source, R.id.tv_sex, "field 'tv_sex'");
        target.tv_sex = finder.castView(view, R.id.tv_sex, "field 'tv_sex'");
        view = finder.findRequiredView(source, R.id.tv_address, "field 'tv_address'");
        target.tv_address = finder.castView(view, R.id.tv_address, "field 'tv_address'");
        view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
        target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
        view = finder.findRequiredView(source, R.id.tv_person, "field 'tv_person'");
        target.tv_person = finder.castView(view, R.id.tv_person, "field 'tv_person'");
        view = finder.findRequiredView(source, R.id.tv_phone, "field 'tv_phone'");
        target.tv_phone = finder.castView(view, R.id.tv_phone, "field 'tv_phone'");
        view = finder.findRequiredView(source, R.id.tv_detail, "field 'tv_detail'");
        target.tv_detail = finder.castView(view, R.id.tv_detail, "field 'tv_detail'");
        // From here on only click handlers are bound. These row views are not stored in fields, so
        // unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.rl_name, "method 'onNameClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNameClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_bir, "method 'onBirClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBirClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_sex, "method 'onSexClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSexClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_address, "method 'onAddrClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddrClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_time, "method 'onTimeClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTimeClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_persion, "method 'onPersonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPersonClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_phone, "method 'onPhoneClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhoneClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_detial, "method 'onDetailClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDetailClick();
            }
        });
        // The publish row is the last binding; its handler validates the whole form and sends it.
        view = finder.findRequiredView(source, R.id.rl_publish, "method 'onPublishClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPublishClick();
            }
        });
    }

    /**
     * Sets each bound field to null. PublishLostActivity's upload callback checks ll_pic for null
     * so it skips updating a screen that has been destroyed.
     */
    @Override
    public void unbind(T target) {
        target.iv_pic_add = null;
        target.ll_pic = null;
        target.tv_name = null;
        target.tv_bd = null;
        target.tv_sex = null;
        target.tv_address = null;
        target.tv_time = null;
        target.tv_person = null;
        target.tv_phone = null;
        target.tv_detail = null;
    }
}
