package com.alreza.locate.ui.widget.datePicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alreza.locate.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A dialog of CustomDatePickerView wheels limited to [start, end] ("yyyy-MM-dd HH:mm"). OK reports
 * the chosen time in the same format. Callers may hide the date part (to pick only HH:mm on a
 * fixed day) or the time part.
 */
public class CustomDatePicker {
    private Context context;
    private OnTimeSelectListener listener;
    private CustomDatePickerView pickerView;
    private String title;

    public CustomDatePicker(Context context, OnTimeSelectListener listener, String start, String end) {
        this.context = context;
        this.listener = listener;
        pickerView = new CustomDatePickerView(context);
        pickerView.setTimeRange(start, end);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHourLabel(String label) {
        pickerView.setHourLabel(label);
    }

    public void setMinuteLabel(String label) {
        pickerView.setMinuteLabel(label);
    }

    public void setTimeVisible(boolean visible) {
        pickerView.setTimeVisible(visible);
    }

    public void setDateHidden(boolean hidden) {
        pickerView.setDateVisible(!hidden);
    }

    public void setLoop(boolean loop) {
        pickerView.setIsLoop(loop);
    }

    /** Shows the dialog with now (pulled into the range) selected. */
    public void show(String now) {
        pickerView.setCurrentTime(now);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(pickerView)
                .setPositiveButton(R.string.ctrl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onTimeSelected(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(pickerView.getTime()));
                        }
                    }
                })
                .setNegativeButton(R.string.ctrl_cancel, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(String time);
    }
}
