/*
 * Shows a device's sleep figures as a seven-column histogram, today's count and a quality grade,
 * and opens the sleep-time settings. start passes the device id and the stored sleep window as
 * extras. onCreate reads them, closes at once when the id is empty, and otherwise draws the chart
 * from its zeroed arrays. Every onResume requests the data again through DeviceController, so
 * coming back from the settings screen refreshes the view. The reply overwrites both arrays and
 * sleepTime before the chart is redrawn, and the request future is kept in the base class's
 * simpleFutureList.
 */
package com.alreza.locate.ui.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.model.device.SleepDataModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.smatrband.ui.view.HistogramChartView;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.DateFormatUtil;
import com.alreza.locate.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SleepActivity extends BaseMeActivity {

    @Bind(R.id.iv_sleep_img)
    ImageView iv_sleep_img;
    @Bind(R.id.iv_sleep_qua_img)
    ImageView iv_sleep_qua_img;
    @Bind(R.id.tv_sleep_num)
    TextView tv_sleep_num;
    @Bind(R.id.tv_sleep_qua)
    TextView tv_sleep_qua;
    @Bind(R.id.histogram_chart_view)
    HistogramChartView histogram_chart_view;
    @Bind(R.id.tv_time)
    TextView tv_time;

    private String deviceId;
    private DeviceController deviceController;
    /**
     * Sleep window handed on to the settings screen; it starts as the intent extra and is replaced
     * by the server's value after each load that returns data.
     */
    private String sleepTime;
    /**
     * Seven chart values and labels, with index 0 being today; zeros and blank labels let the
     * chart draw before any data arrives, and each load overwrites them in place from index 0
     * upward.
     */
    private int sleepValues[] = {0, 0, 0, 0, 0, 0, 0};
    private String columnNames[] = {" ", " ", " ", " ", " ", " ", " "};

    public static void start(Activity activity, String deviceID, String SleepT) {
        activity.startActivity(new Intent(activity, SleepActivity.class).putExtra("deviceID", deviceID)
                .putExtra("SleepT", SleepT));
    }
    /**
     * Date cursor shared between calls of formatDayLabel; it is reset only at index 0, so labels
     * must be built in index order.
     */
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout into the base class's containerLayout and binds the annotated views,
        // which must happen before any field below is used.
        ButterKnife.bind(this, LayoutInflater.from(this).inflate(R.layout.activity_device_sleep, containerLayout));

        deviceId = getIntent().getStringExtra("deviceID");
        sleepTime = getIntent().getStringExtra("SleepT");

        // Without a device id there is nothing to load, so the screen closes before any view is
        // set up.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
        } else {
            titleView.setText(R.string.ctrl_device_sleep);

            functionView.setText(R.string.ctrl_setting);
            functionView.setVisibility(View.VISIBLE);

            histogram_chart_view.setColumnName(columnNames);
            histogram_chart_view.setList(sleepValues);
            histogram_chart_view.invalidate();
            deviceController = DeviceController.getInstance(this);

            // The date line is set once, at creation, and later loads do not change it.
            tv_time.setText(new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the data again each time the screen returns
        // to the front.
        loadSleepData();
    }

    private void loadSleepData() {
        showProgressBar(true);
        SimpleFuture sleepFuture = deviceController.getSleepData(deviceId,
                new LoopRequestCallbackBridge<SleepDataModel>() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, SleepDataModel data
                            , String apiController, String apiAction) {
                        showProgressBar(false);
                        // A reply with no model or no list leaves the chart and texts unchanged,
                        // though the progress bar has already been hidden.
                        if (data != null&&data.getData()!=null) {
                            int size = data.getData().size();
                            sleepTime = data.getSleepT();
                            // Labels are built in ascending index so that formatDayLabel can
                            // advance its shared calendar; value i goes to column i.
                            for (int i = 0; i < size; i++) {
                                columnNames[i] = formatDayLabel(i);
                                sleepValues[i] = data.getData().get(i);
                            }

                            histogram_chart_view.setColumnName(columnNames);
                            histogram_chart_view.setList(sleepValues);
                            histogram_chart_view.refresh();

                            // The grade uses only index 0: 0 means no data, 1 to 25 the first
                            // quality text, 26 to 75 the second, and anything higher the third;
                            // for example 30 falls into the second band.
                            int todayNum = sleepValues[0];
                            tv_sleep_num.setText(getString(R.string.ctrl_device_sleep_num, todayNum));
                            if(todayNum==0){
                                tv_sleep_qua.setText(R.string.tip_not_data);
                                iv_sleep_qua_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_icon_no_data));
                            }else{
                                if(todayNum<=25) {
                                    tv_sleep_qua.setText(R.string.tip_band_sleep_quality_1);
                                    iv_sleep_qua_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_icon_sleep_grade_good));
                                }else if(todayNum<=75) {
                                    tv_sleep_qua.setText(R.string.tip_band_sleep_quality_2);
                                    iv_sleep_qua_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_icon_sleep_grade_normal));
                                }else{
                                    tv_sleep_qua.setText(R.string.tip_band_sleep_quality_3);
                                    iv_sleep_qua_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_icon_sleep_grade_bad));
                                }
                            }

                        }
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String
                            apiController, String apiAction) {
                        showProgressBar(false);
                        ToastUtils.show(SleepActivity.this, err);
                    }
                });
        simpleFutureList.add(sleepFuture);
    }

    // Index 0 is today; each further index steps the shared calendar one day on.
    private String formatDayLabel(int i) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
        if (i == 0) {
            calendar = Calendar.getInstance();
        } else {
            calendar= DateFormatUtil.previousDay(calendar);
        }
        return simpleDateFormat.format(calendar.getTime());
    }

    @Override
    public void onFunctionClick() {
        // Passes on the latest sleep window known here, which after a load is the server's value
        // rather than the intent's.
        SleepTimeSettingActivity.start(this, deviceId, sleepTime);
    }
}
