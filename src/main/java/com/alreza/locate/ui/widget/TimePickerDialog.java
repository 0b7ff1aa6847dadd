/*
 * Builds an AlertDialog around a NumberPicker whose positions 0 to 19 carry labels for 100 to 2000
 * metres. On OK the chosen position is turned back into metres and passed to the listener, if one
 * is set. The listener field is read at click time, so setOnTimeSetListener, which returns this
 * for chaining, may be called before or after create.
 */
package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.alreza.locate.R;

/**
 * Picks the "near" alert distance in metres (not a time, despite the name): 100 to 2000 in steps
 * of 100, 500 at start. OK reports the distance; the caller dismisses the dialog. Cancel cancels
 * the dialog, so the dialog's OnCancelListener runs as it does for Back.
 */
public class TimePickerDialog {
    private static final int MIN_DISTANCE = 100;
    private static final int STEP = 100;
    /**
     * With MIN_DISTANCE and STEP this gives positions 0..19, the last being 100 + 19 * 100 = 2000.
     */
    private static final int STEPS = 20;
    private static final int DEFAULT_DISTANCE = 500;

    private Context context;
    private TimeSetListener listener;

    public TimePickerDialog(Context context) {
        this.context = context;
    }

    public TimePickerDialog setOnTimeSetListener(TimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        final NumberPicker picker = new NumberPicker(context);
        String[] labels = new String[STEPS];
        for (int i = 0; i < STEPS; i++) {
            labels[i] = context.getString(R.string.tip_near_m, (MIN_DISTANCE + i * STEP) + "");
        }
        picker.setMinValue(0);
        picker.setMaxValue(STEPS - 1);
        picker.setDisplayedValues(labels);
        // Position of the default: (500 - 100) / 100 = 4.
        picker.setValue((DEFAULT_DISTANCE - MIN_DISTANCE) / STEP);
        // Stops the wheel rolling over from 2000 back to 100.
        picker.setWrapSelectorWheel(false);
        // Keeps the wheel's text field from taking focus, so values can't be typed in.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.tip_near_distance)
                .setView(picker)
                .setPositiveButton(R.string.ctrl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // Turns the position back into metres, e.g. 7 gives 100 + 7 * 100 =
                            // 800.
                            listener.onTimeSet(MIN_DISTANCE + picker.getValue() * STEP);
                        }
                    }
                })
                .setNegativeButton(R.string.ctrl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();
    }

    public interface TimeSetListener {
        void onTimeSet(int distance);
    }
}
