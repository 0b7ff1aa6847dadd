/*
 * Edits which weekdays apply to one entry of a device's silence-time list and uploads the whole
 * list. onCreate reads the list ("ST2"), the device id and the index, then loads the digits from
 * character 14 of that entry into selectedDays. FreqAdapter shows one row per day. Row taps toggle
 * selectedDays. The function button rebuilds the entry with the new digits and, if at least one
 * day is on, sends every entry and returns the list with RESULT_OK.
 */
package com.alreza.locate.ui.watch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.MarqueeTextView;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddFreqActivity extends BaseMeActivity
{
    @Bind(R.id.ll_freq)
    ListView ll_freq;
    private FreqAdapter adapter;
    private List<Integer> weekLabels = new ArrayList<>();
    /**
     * One slot per weekday in the order of weekLabels, Sunday first. A value of 1 means on and 0
     * means off, and slot i is row i of the list.
     */
    private int[] selectedDays = new int[7];
    private String repeatSpec;
    private int position;
    private ArrayList<CharSequence> clocks;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, LayoutInflater.from(this).inflate(R.layout.activity_freq, containerLayout));
        clocks = getIntent().getCharSequenceArrayListExtra("ST2");
        deviceId = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position", -1);
        // Finishes when there is no device id, no entries or no index. The else branch keeps setup
        // from running after finish.
        if (TextUtils.isEmpty(deviceId) || clocks.size() < 1 || position == -1)
        {
            finish();
        } else
        {
            // Takes everything from character 14 on; initWeekData reads only its first seven
            // characters.
            repeatSpec = clocks.get(position).toString().substring(14);
            initWeekData();
            functionView.setVisibility(View.VISIBLE);
            functionView.setText(R.string.ctrl_complete);
            titleView.setText(R.string.tip_device_silence_freq);
            adapter = new FreqAdapter();
            ll_freq.setAdapter(adapter);
            ll_freq.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // Flips the tapped day between 1 and 0 and redraws the list so the radio
                    // buttons follow.
                    selectedDays[i] = selectedDays[i] == 1 ? 0 : 1;
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Must run after repeatSpec is set. Each of the first seven characters must be a digit, or
     * Integer.valueOf throws. Example: "1000100" turns on Sunday and Thursday.
     */
    private void initWeekData()
    {
        weekLabels.add(R.string.ctrl_week_sun_);
        weekLabels.add(R.string.ctrl_week_mon_);
        weekLabels.add(R.string.ctrl_week_tue_);
        weekLabels.add(R.string.ctrl_week_wed_);
        weekLabels.add(R.string.ctrl_week_thu_);
        weekLabels.add(R.string.ctrl_week_fri_);
        weekLabels.add(R.string.ctrl_week_sat_);
        for (int i = 0; i < selectedDays.length; i++)
        {
            selectedDays[i] = Integer.valueOf(repeatSpec.substring(i, i + 1));
        }
    }

    /**
     * Joins every entry with commas and drops the trailing comma, so entries a and b become "a,b".
     */
    private void submitClocks()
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
        SimpleFuture clockFuture = DeviceController.getInstance(AddFreqActivity.this).setSilenceTimes(deviceId, data, new LoopRequestCallbackBridge<JSONObject>()
        {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction)
            {
                showProgressBar(false);
                // A nonzero ret only hides the progress bar.
                if (ret == 0)
                {
                    ToastUtils.show(AddFreqActivity.this, getString(R.string.tip_submit_ok));
                    Intent intent = new Intent();
                    intent.putCharSequenceArrayListExtra("ST2", clocks);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction)
            {
                // Shows the error text; clocks keeps the edited entry and the screen stays open.
                showProgressBar(false);
                ToastUtils.show(AddFreqActivity.this, err);
            }
        });
        simpleFutureList.add(clockFuture);
    }

    @Override
    public void onFunctionClick()
    {
        // isDone becomes true if any day is on, and builder collects all seven digits in order.
        // Example: Sunday and Tuesday on gives "1010000".
        StringBuilder builder = new StringBuilder();
        boolean isDone = false;
        for (int temp : selectedDays)
        {
            if (temp == 1)
            {
                isDone = true;
            }
            builder.append(temp);
        }
        if (isDone)
        {
            // Keeps the first three "-" fields of the entry and replaces everything after them
            // with the new digits.
            String[] strs = clocks.get(position).toString().split("-");
            StringBuilder newClock = new StringBuilder();
            newClock.append(strs[0]).append("-").append(strs[1]).append("-").append(strs[2]).append("-").append(builder.toString());
            // Inserting first pushes the old entry to position + 1, which is then removed, so the
            // new entry takes its place.
            clocks.add(position, newClock.toString());
            clocks.remove(position + 1);
            submitClocks();
        } else
        {
            // With no day selected, nothing is sent and a hint is shown.
            ToastUtils.show(AddFreqActivity.this, R.string.tip_device_silence_freq_tip);
        }
    }

    @Override
    protected void onDestroy()
    {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Shows one row per weekday label, with a radio button that reflects selectedDays.
     */
    class FreqAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return weekLabels.size();
        }

        @Override
        public Object getItem(int i)
        {
            return weekLabels.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(AddFreqActivity.this).inflate(R.layout.item_alarm_freq, null);
            }
            MarqueeTextView textView = convertView.findViewById(R.id.tv_spinner);
            RadioButton rb = convertView.findViewById(R.id.rb_selected);
            textView.setText(weekLabels.get(i));
            // Rows are recycled, so the checked state is set in both cases, not only when the day
            // is on.
            if (selectedDays[i] == 1)
            {
                rb.setChecked(true);
            } else
            {
                rb.setChecked(false);
            }
            return convertView;
        }
    }
}
