/*
 * Stacks a centred number label above a SeekBar and keeps the label in step with the bar's
 * progress through the bar's change listener. The bar alone holds the value: getValue reads its
 * progress directly, and setMax and setDraggingEnabled pass straight through to it.
 */
package com.alreza.locate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A bar the user drags to choose a value from 0 to max, with the chosen value shown above it.
 * 0 means nothing chosen yet.
 */
public class ProgressSeekbarView extends LinearLayout {
    private final TextView valueView;
    private final SeekBar seekBar;

    public ProgressSeekbarView(Context context) {
        this(context, null);
    }

    public ProgressSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(valueView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The listener ignores fromUser, so progress changes made from code update the label as
        // well as drags do.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // The listener fires only on changes, so the label is seeded here with the bar's starting
        // progress.
        valueView.setText(String.valueOf(seekBar.getProgress()));
    }

    /**
     * A disabled bar still reports its value through getValue.
     */
    public void setDraggingEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public int getValue() {
        return seekBar.getProgress();
    }
}
