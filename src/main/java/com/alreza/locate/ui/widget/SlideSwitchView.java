package com.alreza.locate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch the user slides or taps. It is a CompoundButton, so a change reaches the
 * CompoundButton.OnCheckedChangeListener with this view (and its id) as the button.
 */
public class SlideSwitchView extends Switch {

    public SlideSwitchView(Context context) {
        super(context);
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
