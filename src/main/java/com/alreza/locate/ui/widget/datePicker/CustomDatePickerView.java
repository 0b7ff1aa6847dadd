/*
 * Five NumberPicker wheels share one listener that rebuilds a Calendar from all of them and hands
 * it to setCurrent, the single place that clamps a time to [start, end], stores it as current and
 * writes every wheel back. setTimeRange and setCurrentTime go through setCurrent too, so the
 * wheels and current agree. The year wheel's bounds follow the range, and the day wheel's maximum
 * follows the month; the other wheels keep fixed bounds.
 */
package com.alreza.locate.ui.widget.datePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time wheels (year, month, day | hour, minute) limited to a range set with
 * setTimeRange. Times are "yyyy-MM-dd HH:mm" strings; any wheel change that leaves the range is
 * pulled back to its nearest end, so getTime always lies within it. dateView holds the date
 * wheels and separatorView is the label between hour and minute (":" unless set).
 */
public class CustomDatePickerView extends LinearLayout {
    public TextView separatorView;
    public View dateView;

    private View timeView;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextView minuteLabelView;
    /**
     * Locale.US keeps the digits independent of the device locale; the format is lenient by
     * default, so an out-of-range field such as month 13 rolls over rather than failing.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * start and end are changed in place by setTimeRange, while current is replaced by setCurrent,
     * which clones start or end when clamping, so current never shares an object with them.
     */
    private Calendar start = Calendar.getInstance();
    private Calendar end = Calendar.getInstance();
    private Calendar current = Calendar.getInstance();

    /**
     * setValue calls made from code do not notify this listener, so setCurrent writing the wheels
     * back does not loop into readWheels.
     */
    private final NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            readWheels();
        }
    };

    /**
     * Pads single digits: 7 shows as 07, and 12 stays 12.
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return value < 10 ? "0" + value : String.valueOf(value);
        }
    };

    public CustomDatePickerView(Context context) {
        this(context, null);
    }

    public CustomDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LinearLayout dateLayout = new LinearLayout(context);
        dateLayout.setGravity(Gravity.CENTER_VERTICAL);
        yearPicker = addWheel(dateLayout);
        monthPicker = addWheel(dateLayout);
        dayPicker = addWheel(dateLayout);
        dateView = dateLayout;
        addView(dateLayout);

        LinearLayout timeLayout = new LinearLayout(context);
        timeLayout.setGravity(Gravity.CENTER_VERTICAL);
        hourPicker = addWheel(timeLayout);
        separatorView = new TextView(context);
        separatorView.setText(":");
        timeLayout.addView(separatorView);
        minutePicker = addWheel(timeLayout);
        minuteLabelView = new TextView(context);
        timeLayout.addView(minuteLabelView);
        timeView = timeLayout;
        addView(timeLayout);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // Month, hour and minute bounds are set first because setCurrent, reached through this
        // call, writes values that NumberPicker would otherwise clamp. The default range ends at
        // the current minute.
        setTimeRange("1951-01-01 00:00", format.format(new Date()));
    }

    private NumberPicker addWheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setFormatter(TWO_DIGITS);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(changeListener);
        parent.addView(picker);
        return picker;
    }

    /** Sets the selectable range, both ends included, and pulls the selection into it. */
    public void setTimeRange(String startTime, String endTime) {
        // A malformed endTime throws after start has already been replaced.
        start.setTime(parse(startTime));
        end.setTime(parse(endTime));
        yearPicker.setMinValue(start.get(Calendar.YEAR));
        yearPicker.setMaxValue(end.get(Calendar.YEAR));
        // Re-clamps the existing selection: 2024-05-10 10:00 under a new range of 2024-06-01 00:00
        // to 2024-12-31 23:59 becomes 2024-06-01 00:00.
        setCurrent(current);
    }

    /** Selects the given time, pulled into the range. */
    public void setCurrentTime(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(time));
        setCurrent(calendar);
    }

    public Date getTime() {
        return current.getTime();
    }

    public void setDateVisible(boolean visible) {
        dateView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setIsLoop(boolean loop) {
        yearPicker.setWrapSelectorWheel(loop);
        monthPicker.setWrapSelectorWheel(loop);
        dayPicker.setWrapSelectorWheel(loop);
        hourPicker.setWrapSelectorWheel(loop);
        minutePicker.setWrapSelectorWheel(loop);
    }

    public void setHourLabel(String label) {
        separatorView.setText(label);
    }

    public void setMinuteLabel(String label) {
        minuteLabelView.setText(label);
    }

    private Date parse(String time) {
        try {
            return format.parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException("time must be yyyy-MM-dd HH:mm: " + time, e);
        }
    }

    private void readWheels() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, seconds and milliseconds included. The date starts on day 1 so
        // that a day that doesn't fit the new month cannot roll into the next month before it is
        // capped.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // Caps the day to the month's length: day 31 with the month wheel moved to February 2023
        // gives 28.
        int day = Math.min(dayPicker.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        setCurrent(calendar);
    }

    private void setCurrent(Calendar calendar) {
        // Clamps to a copy of the nearest end: with end 2024-03-10 12:00, a wheel time of 13:30
        // that day becomes 12:00 and the wheels are reset to show it.
        if (calendar.before(start)) {
            calendar = (Calendar) start.clone();
        } else if (calendar.after(end)) {
            calendar = (Calendar) end.clone();
        }
        current = calendar;
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        yearPicker.setValue(current.get(Calendar.YEAR));
        monthPicker.setValue(current.get(Calendar.MONTH) + 1);
        // The day wheel's maximum is set for the new month before its value, so a day such as 29
        // in February 2024 is not clamped to the previous month's length.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(current.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(current.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(current.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(current.get(Calendar.MINUTE));
    }
}
