/*
 * setMode, setSelected and setListener only store values. build reads them once to fill a
 * NumberPicker whose values are indexes into FREQUENCIES, and the OK handler maps the picked index
 * back to minutes. Changing settings after build has no effect on the dialog it returned.
 */
package com.alreza.locate.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.alreza.locate.R;

/**
 * Picks the location-upload frequency in minutes from FREQUENCIES. setSelected ticks the stored
 * value (or the nearest choice below it); OK reports the picked value. Mode 1 labels the choices
 * like the settings row does (ctrl_freq); other modes show the bare numbers.
 */
public class FrequencyPickerDialog {
    /**
     * Must stay ascending: the nearest-below search in build and the index-to-minutes lookup in
     * the OK handler both rely on this order.
     */
    private static final int[] FREQUENCIES = {1, 2, 3, 5, 10, 15, 30, 60};

    private Context context;
    private int mode;
    private int selected;
    private OnFrequencySelectedListener listener;

    public FrequencyPickerDialog(Context context) {
        this.context = context;
    }

    public FrequencyPickerDialog setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public FrequencyPickerDialog setSelected(int selected) {
        this.selected = selected;
        return this;
    }

    public FrequencyPickerDialog setListener(OnFrequencySelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog build() {
        final NumberPicker picker = new NumberPicker(context);
        String[] labels = new String[FREQUENCIES.length];
        int index = 0;
        for (int i = 0; i < FREQUENCIES.length; i++) {
            labels[i] = mode == 1 ? String.format(context.getString(R.string.ctrl_freq), FREQUENCIES[i])
                    : String.valueOf(FREQUENCIES[i]);
            // Keeps the last entry not above selected. Selected 7 gives index 3 (5 minutes), and
            // 60 or more gives index 7. Anything below 1, including the unset 0, leaves index 0.
            if (FREQUENCIES[i] <= selected) {
                index = i;
            }
        }
        picker.setMinValue(0);
        picker.setMaxValue(FREQUENCIES.length - 1);
        // The labels replace the raw 0 to 7 on screen, but getValue still returns the index.
        picker.setDisplayedValues(labels);
        picker.setValue(index);
        // The wheel stops at both ends instead of wrapping from 60 back to 1.
        picker.setWrapSelectorWheel(false);
        // Keeps focus off the picker's inner text field, so the keyboard does not open and no
        // value can be typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.tip_freq_pick)
                .setView(picker)
                .setPositiveButton(R.string.ctrl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // The picker's value is an index from 0 to FREQUENCIES.length - 1, so
                            // it always maps to one of the listed minutes.
                            listener.onFrequencySelected(FREQUENCIES[picker.getValue()]);
                        }
                    }
                })
                .setNegativeButton(R.string.ctrl_cancel, null)
                .create();
    }

    public interface OnFrequencySelectedListener {
        void onFrequencySelected(int time);
    }
}
