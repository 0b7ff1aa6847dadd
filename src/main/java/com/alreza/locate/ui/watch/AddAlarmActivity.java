/*
 * Lets the user create or edit one alarm entry in a device's list of alarm strings, then uploads
 * the whole list. The caller passes the list, the index to edit (-1 for a new entry) and the
 * device id. onCreate splits the chosen entry on "-" to preset the time wheel and the repeat
 * option. Saving, deleting and leaving all pass through confirmExit, showConfirmDialog, saveAlarm
 * and submitAlarms. These rebuild the entry, join every entry with commas and send them, and the
 * list goes back to the caller in the "clock" extra.
 */
package com.alreza.locate.ui.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.ui.watch.adapter.AlarmRepeatAdapter;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.ui.widget.datePicker.CustomDatePickerView;
import com.alreza.locate.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AddAlarmActivity extends BaseActivity
{
    /**
     * Copy of the received list taken in onCreate. confirmExit compares the edited entry against
     * it, and a failed upload restores clocks from it.
     */
    private ArrayList<CharSequence> clocksBackup = new ArrayList<CharSequence>();
    /**
     * Filled by initTimeLists with zero-padded labels: 24 for hours and 60 for minutes.
     */
    private ArrayList<String> hours = new ArrayList<String>();
    private ArrayList<String> minutes = new ArrayList<String>();
    private ArrayList<CharSequence> clocks;
    /**
     * Index of the entry being edited, or -1 when adding. It also chooses the title text and
     * whether the delete row is shown.
     */
    private int position;
    private String deviceId;
    private AlarmRepeatAdapter frequencyAdapter;
    @Bind(R.id.date_picker)
    CustomDatePickerView date_picker;
    @Bind(R.id.lv_alarm_frequency)
    ListView listView;
    @Bind(R.id.rl_del)
    RelativeLayout rl_del;
    @Bind(R.id.tv_title_center)
    TextView tv_title_center;
    @Bind(R.id.tv_function)
    TextView tv_function;

    /**
     * Starts the screen for a result with request code 0. A position of -1 means add; any other
     * value edits the entry at that index.
     */
    public static void start(Activity activity, ArrayList<CharSequence> clocks, int position, String deviceId)
    {
        Intent intent = new Intent(activity, AddAlarmActivity.class);
        intent.putCharSequenceArrayListExtra("clocks", clocks);
        intent.putExtra("position", position);
        intent.putExtra("id", deviceId);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null)
        {
            clocks = intent.getCharSequenceArrayListExtra("clocks");
            clocksBackup.addAll(clocks);
            deviceId = intent.getStringExtra("id");
            position = intent.getIntExtra("position", -1);
        }
        // && binds tighter than ||, so the screen closes when the device id is empty, or when an
        // edit is requested on an empty list. Adding to an empty list is allowed.
        if (TextUtils.isEmpty(deviceId) || clocks.size() == 0 && position > -1)
        {
            finish();
            return;
        }
        String time;
        if (position == -1)
        {
            tv_title_center.setText(getString(R.string.ctrl_device_alarm_add));
            rl_del.setVisibility(View.GONE);
            // Default for a new alarm: time 08:00, second field 1 and repeat type 1, which
            // initFrequency maps to the first option.
            time = "08:00-1-1";
        } else
        {
            tv_title_center.setText(getString(R.string.ctrl_modify));
            time = clocks.get(position).toString();
        }
        tv_function.setText(getString(R.string.ctrl_complete));
        tv_function.setVisibility(View.VISIBLE);
        // Order matters: the picker and the adapter are built from timeData, and frequencyAdapter
        // must exist before buildCurrentTime or saveAlarm reads its selection.
        initTimeLists();
        String[] timeData = time.split("-");
        initTimePicker(timeData);
        initFrequency(timeData);
    }

    @OnClick(R.id.ib_back)
    void back()
    {
        confirmExit();
    }

    @OnClick(R.id.tv_function)
    void onSub()
    {
        saveAlarm();
    }

    @OnClick(R.id.tv_del)
    void del()
    {
        showConfirmDialog(true);
    }

    @Override
    public void onBackPressed()
    {
        confirmExit();
    }

    /**
     * An edited entry whose rebuilt string still equals the original closes at once. A new alarm,
     * or any change, first asks whether to save.
     */
    private void confirmExit()
    {
        if (position != -1 && clocksBackup.get(position).
                equals(buildCurrentTime()))
        {
            Intent intent = new Intent();
            intent.putCharSequenceArrayListExtra("clock", clocks);
            setResult(0, intent);
            finish();
        } else
        {
            showConfirmDialog(false);
        }
    }

    /**
     * For a delete (isDel true), confirming removes the entry and uploads, while cancelling only
     * closes the dialog. For leaving, confirming saves and cancelling closes the screen, returning
     * the current list.
     */
    private void showConfirmDialog(final boolean isDel)
    {
        DialogBuilder alertDialog = new DialogBuilder(this);
        alertDialog
                .setTitle(getString(R.string.tips))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_ok))
                .setCancelable(false)
                .setMessage(getString(isDel ? R.string.tip_device_alarm_del_tip : R.string.tip_device_alarm_cancle))
                .setListener(new DialogBuilder.DialogListener()
                {
                    @Override
                    public void onConfirm(DialogBuilder builder)
                    {
                        builder.dismiss();
                        if (isDel)
                        {
                            clocks.remove(position);
                            submitAlarms();
                        } else
                        {
                            saveAlarm();
                        }
                    }

                    @Override
                    public void onCancel(DialogBuilder builder)
                    {
                        builder.dismiss();
                        if (!isDel)
                        {
                            Intent intent = new Intent();
                            intent.putCharSequenceArrayListExtra("clock", clocks);
                            setResult(0, intent);
                            finish();
                        }
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Builds the entry the way saveAlarm does but leaves clocks unchanged. A malformed existing
     * entry falls back to "1" for the second field. Example: picking 07:30 with option 1 while
     * editing "06:00-2-1" gives "07:30-2-2".
     */
    private String buildCurrentTime()
    {
        StringBuffer newTime = new StringBuffer();
        newTime.append(getSelectedTime());
        newTime.append("-");
        if (position == -1)
        {
            newTime.append("1");
        } else
        {
            try
            {
                newTime.append(clocks.get(position).toString().split("-")[1]);
            } catch (Exception e)
            {
                newTime.append("1");
            }
        }

        // Options 0 and 1, and no selection (-1), write one repeat field. Options 2 and 3 write
        // type 3 plus a fixed seven-digit field, matching what initFrequency reads back. Any other
        // position appends nothing after the second field.
        int selected = frequencyAdapter.getSelectedPosition();
        if (selected == 0 || selected == -1)
        {
            newTime.append("-1");
        } else if (selected == 1)
        {
            newTime.append("-2");
        } else if (selected == 2)
        {
            newTime.append("-3-0111110");
        } else if (selected == 3)
        {
            newTime.append("-3-1000001");
        }
        return newTime.toString();
    }

    /**
     * Writes the rebuilt entry into clocks, appending it when adding or replacing the entry at
     * position, then uploads the full list. Example: adding 21:15 with option 3 appends
     * "21:15-1-3-1000001".
     */
    private void saveAlarm()
    {
        StringBuffer newTime = new StringBuffer();
        newTime.append(getSelectedTime());
        newTime.append("-");
        if (position == -1)
        {
            newTime.append("1");
        } else
        {
            newTime.append(clocks.get(position).toString().split("-")[1]);
        }

        int selected = frequencyAdapter.getSelectedPosition();
        if (selected == 0 || selected == -1)
        {
            newTime.append("-1");
        } else if (selected == 1)
        {
            newTime.append("-2");
        } else if (selected == 2)
        {
            newTime.append("-3-0111110");
        } else if (selected == 3)
        {
            newTime.append("-3-1000001");
        }
        if (position == -1)
        {
            clocks.add(newTime.toString());
        } else
        {
            // Removing before inserting at the same index keeps every other entry at its own
            // index.
            clocks.remove(position);
            clocks.add(position, newTime.toString());
        }
        submitAlarms();
    }

    /**
     * Sends every entry of clocks joined by commas. After the last alarm is deleted the list is
     * empty and data is the empty string.
     */
    private void submitAlarms()
    {
        showProgressBar(false, true, "");
        StringBuffer buffer = new StringBuffer();
        for (CharSequence str : clocks)
        {
            buffer.append(str.toString());
            buffer.append(",");
        }
        String data = buffer.toString();
        if (!TextUtils.isEmpty(data) && data.endsWith(","))
        {
            data = data.substring(0, data.length() - 1);
        }
        SimpleFuture clockFuture = DeviceController.getInstance(AddAlarmActivity.this).setAlarms(deviceId, data, new LoopRequestCallbackBridge<String>()
        {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, String data, String apiController, String apiAction)
            {
                showProgressBar(false);
                // Any nonzero ret only hides the progress bar and leaves the screen open.
                if (ret == 0)
                {
                    ToastUtils.show(AddAlarmActivity.this, getString(R.string.tip_submit_ok));
                    Intent intent = new Intent();
                    intent.putCharSequenceArrayListExtra("clock", clocks);
                    // Result code 0 equals Activity.RESULT_CANCELED; the updated list travels in
                    // the "clock" extra.
                    setResult(0, intent);
                    finish();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction)
            {
                showProgressBar(false);
                // Puts back the list as received, undoing the local add, replace or delete, so a
                // retry starts from the same entries.
                clocks.clear();
                clocks.addAll(clocksBackup);
                ToastUtils.show(AddAlarmActivity.this, err);
            }
        });
        simpleFutureList.add(clockFuture);
    }

    /**
     * 初始化时间控件
     *
     * @param time 当前时间
     */
    private void initTimePicker(String[] time)
    {
        // The picker needs a full date, so one fixed day is used, with a range covering that whole
        // day and the date wheels hidden, leaving only hours and minutes. Example: "07:30" becomes
        // "1951-01-01 07:30".
        String now = "1951-01-01 " + time[0];
        //初始化时间
        date_picker.setTimeRange("1951-01-01 00:00", "1951-01-01 23:59");
        date_picker.separatorView.setText(":");
        date_picker.setDateVisible(false);
        date_picker.setTimeVisible(true);
        date_picker.setIsLoop(true);
        date_picker.dateView.setVisibility(View.GONE);
        date_picker.setCurrentTime(now);
    }

    private void initFrequency(String[] time)
    {

        // time[2] is the repeat type, and type 3 also reads time[3]. A type-3 entry with any other
        // fourth field makes no setSelectedPosition call here.
        frequencyAdapter = new AlarmRepeatAdapter(AddAlarmActivity.this, AppRecord.ctrlOptions);
        if (time[2].equals("1"))
        {
            frequencyAdapter.setSelectedPosition(0);
        } else if (time[2].equals("2"))
        {
            frequencyAdapter.setSelectedPosition(1);
        } else if (time[2].equals("3"))
        {
            if (time[3].equals("0111110"))
            {
                frequencyAdapter.setSelectedPosition(2);
            } else if (time[3].equals("1000001"))
            {
                frequencyAdapter.setSelectedPosition(3);
            }
        }
        frequencyAdapter.setMultiChoice(false);
        listView.setAdapter(frequencyAdapter);
        // Single choice: a tap moves the selection, which buildCurrentTime and saveAlarm read back
        // when building the entry.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                frequencyAdapter.setSelectedPosition(position);
                frequencyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills the lists only when either one is empty. Each pass of 0–59 adds a two-digit label to
     * minutes and, below 24, to hours, so 5 becomes "05".
     */
    private void initTimeLists()
    {
        if (hours.size() <= 0 || minutes.size() <= 0)
        {
            hours.clear();
            minutes.clear();
            String temp;
            for (int i = 0; i < 60; i++)
            {
                if (i < 10)
                {
                    temp = "0" + i;
                } else
                {
                    temp = String.valueOf(i);
                }
                if (i < 24)
                {
                    hours.add(temp);
                }
                minutes.add(temp);
            }
        }
    }

    /**
     * Formats the picker time as zero-padded 24-hour "HH:mm", so 7:05 pm gives "19:05". This
     * becomes the first field of every built entry.
     */
    public String getSelectedTime()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return sdf.format(date_picker.getTime());
    }

    @Override
    protected void onDestroy()
    {
        // Clears the bound view fields before the base class tears down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
