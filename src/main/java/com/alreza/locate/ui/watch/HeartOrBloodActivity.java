/*
 * Shows a device's heart-rate (type 1) or blood-pressure (type 2) history and lets the user
 * request a new measurement. setupViews reads the type and device id from the launching Intent,
 * sets the texts for that type and calls loadData, which picks loadHeartPage or loadBloodPage with
 * a time cursor. Those callbacks put each returned page into records, switch pull-up paging on or
 * off, and call refreshLatestValue to drop the placeholder row and show the newest value.
 * RecordAdapter renders records and draws the placeholder as an empty-state row. The measure
 * button routes to startHeartMeasure or startBloodMeasure, which show a toast once the request
 * completes or fails.
 */
package com.alreza.locate.ui.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.model.device.BloodList;
import com.alreza.locate.model.device.BloodOrOxyModel;
import com.alreza.locate.model.device.HeartList;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.DateFormatUtil;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 血压/心率 管理页面
 */
public class HeartOrBloodActivity extends BaseMeActivity {

    /**
     * The extras "type" and "ID" are the keys setupViews reads back; a type of 0 or an empty ID
     * makes the activity finish at once.
     */
    public static final void start(Activity activity, String ID, int type) {
        activity.startActivity(new Intent(activity, HeartOrBloodActivity.class)
                .putExtra("type", type)
                .putExtra("ID", ID));
    }

    @Bind(R.id.iv_img)
    ImageView iv_img;
    @Bind(R.id.tv_num)
    TextView tv_num;
    @Bind(R.id.tv_unit)
    TextView tv_unit;
    @Bind(R.id.tv_tip)
    TextView tv_tip;
    @Bind(R.id.tv_value)
    TextView tv_value;
    @Bind(R.id.pull_refresh_listview)
    PullToRefreshRecyclerView pull_refresh;

    private DeviceController deviceController;
    private RecordAdapter adapter;
    private RecyclerView recyclerView;
    private int measureType;// 测量类型
    private String deviceId;
    /**
     * Rows shown by RecordAdapter. The list starts with placeholderModel alone and is never empty:
     * the placeholder is only removed after a non-empty page has been added.
     */
    private List<BloodOrOxyModel> records = new ArrayList<>();
    /**
     * Marker row for the empty state; rows are compared to it with equals, both to pick the view
     * type and to decide whether the first page must be loaded.
     */
    private BloodOrOxyModel placeholderModel = new BloodOrOxyModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout into containerLayout and binds the inflated view; this must come
        // before setupViews, which writes to the bound views.
        ButterKnife.bind(this, LayoutInflater.from(this).inflate(R.layout.activity_heart_blood, containerLayout));
        setupViews();
    }

    private void setupViews() {
        measureType = getIntent().getIntExtra("type", 0);
        deviceId = getIntent().getStringExtra("ID");
        // 0 is the default returned when the extra is missing. Any value other than 1 gets the
        // blood-pressure texts below, but only 1 and 2 load data or start a measurement.
        if (measureType == 0 || TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        deviceController = DeviceController.getInstance(this);
        functionView.setText(getString(R.string.ctrl_refresh));
        functionView.setVisibility(View.VISIBLE);
        titleView.setText(measureType == 1 ? R.string.ctrl_band_heart : R.string.ctrl_device_blood);
        iv_img.setImageResource(R.drawable.icon_device_heart_detail);
        if (measureType == 1) {
            tv_tip.setText(R.string.tip_watch_heart_tip);
            tv_value.setText(R.string.ctrl_band_heart_unit);
            tv_unit.setText(R.string.ctrl_band_heart_unit);
        } else {
            tv_tip.setText(R.string.tip_device_blood_tip);
            tv_value.setText(R.string.ctrl_device_blood_value);
            tv_unit.setText("mmHg");
        }
        recyclerView = pull_refresh.getRefreshableView();
        pull_refresh.setOnRefreshListener(refreshListener);
        // The placeholder goes in before the adapter is set, so the list shows the empty-state row
        // until the first page arrives.
        records.add(placeholderModel);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new RecordAdapter());
        // Pull-up stays off until a full page suggests there may be more.
        pull_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //请求数据
        loadData(true, true);
    }

    /**
     * The title-bar function button, labelled with the refresh string, reloads the first page with
     * the progress bar, the same call setupViews makes.
     */
    @Override
    public void onFunctionClick() {//刷新
        loadData(true, true);
    }

    @OnClick(R.id.tv_do)
    void onMeasure() {
        if (measureType == 1) {
            startHeartMeasure();
        } else if (measureType == 2) {
            startBloodMeasure();
        }
    }

    /**
     * isStart forces the first page (time 0). showProgress shows the progress bar, which pull
     * gestures skip.
     */
    private void loadData(boolean isStart, boolean showProgress) {
        long time = 0;
        // While only the placeholder is present, or on an explicit reload, time stays 0 and the
        // first page is requested.
        if (records.get(0).equals(placeholderModel) || isStart) {//第一页
        } else {
            // The last record is the oldest one listed, because pages come newest first and are
            // added at the end.
            time = records.get(records.size() - 1).getTime();
        }
        if (measureType == 2) {
            loadBloodPage(time, showProgress);
        } else if (measureType == 1) {
            loadHeartPage(time, showProgress);
        }
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
            // Pull-down reloads the first page. Pull-up requests the page keyed by the last
            // record's time.
            loadData(true, false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
            // Passing false for isStart lets loadData use the last record's time as the cursor;
            // with only the placeholder present it still falls back to time 0.
            loadData(false, false);
        }
    };

    /**
     * Requests the blood-pressure page keyed by time (0 for the first page); success goes to
     * handleBloodData and failure toasts err, and both paths end the pull animation and hide the
     * progress bar.
     */
    private void loadBloodPage(long time, boolean showProgress) {
        if (showProgress) {
            showProgressBar(true);
        }
        SimpleFuture simpleFuture = deviceController.getBloodList(deviceId, time, new LoopRequestCallbackBridge<BloodList>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, BloodList data, String apiController, String apiAction) {
                handleBloodData(e, resp, ret, data, apiController, apiAction);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                pull_refresh.onRefreshComplete();
                showProgressBar(false);
                ToastUtils.show(HeartOrBloodActivity.this, err);
            }

            public void handleBloodData(Exception e, AsyncHttpResponse resp, int ret, BloodList data, String apiController, String apiAction) {
                pull_refresh.onRefreshComplete();
                showProgressBar(false);
                if (ret == 0) {
                    if (data != null) {
                        if (data.getData() != null && data.getData().size() > 0) {
                            // A first-page load replaces everything, stale rows included; later
                            // pages are appended. If the page is empty or ret is non-zero, records
                            // and the pull mode are left as they were.
                            if (time == 0) {
                                records.clear();
                            }
                            // Older pages go at the end: records.get(0) stays the newest value
                            // shown in tv_num, the last record is the cursor for the next pull-up.
                            records.addAll(data.getData());
                            // A page of fewer than 20 items, e.g. 7, is taken as the last one, so
                            // only pull-down stays enabled; 20 or more enables pull-up as well.
                            if (data.getData().size() < 20) {
                                pull_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pull_refresh.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            refreshLatestValue();
                        }
                    }
                }
            }
        });
        // Kept in the inherited simpleFutureList along with every other request this activity
        // starts.
        simpleFutureList.add(simpleFuture);
    }

    /**
     * Same flow as loadBloodPage for heart-rate records: clear on time 0, append, set the pull
     * mode by the 20-item threshold, then refresh the latest value.
     */
    private void loadHeartPage(long time, boolean showProgress) {
        if (showProgress) {
            showProgressBar(true);
        }
        SimpleFuture simpleFuture = deviceController.getHeartList(deviceId, time, new LoopRequestCallbackBridge<HeartList>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, HeartList data, String apiController, String apiAction) {
                handleHeartData(e, resp, ret, data, apiController, apiAction);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                pull_refresh.onRefreshComplete();
                showProgressBar(false);
                ToastUtils.show(HeartOrBloodActivity.this, err);
            }

            public void handleHeartData(Exception e, AsyncHttpResponse resp, int ret, HeartList data, String apiController, String apiAction) {
                pull_refresh.onRefreshComplete();
                showProgressBar(false);
                if (ret == 0) {
                    if (data != null) {
                        if (data.getData() != null && data.getData().size() > 0) {
                            if (time == 0) {
                                records.clear();
                            }
                            records.addAll(data.getData());
                            if (data.getData().size() < 20) {
                                pull_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pull_refresh.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            refreshLatestValue();
                        }
                    }
                }
            }
        });
        simpleFutureList.add(simpleFuture);
    }

    /**
     * Adapter that reads records directly; view type 0 is the placeholder row, 1 a measurement
     * row.
     */
    class RecordAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            return records.get(position).equals(placeholderModel) ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 0) {// 无记录时的占位布局
                View empty_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_empty, parent, false);
                TextView tipView = empty_view.findViewById(R.id.tv_tip);
                tipView.setText(R.string.tip_call_no_rcord);
                // The top padding is a quarter of the screen height minus the view height; e.g. a
                // 1920 px screen and a height of 120 give (1920 - 120) / 4 = 450 px.
                int height = empty_view.getHeight();
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                int screenHeight = dm.heightPixels;
                empty_view.setPadding(0, (screenHeight - height) / 4, 0, 0);
                viewHolder = new EmptyViewHolder(empty_view);
            } else {
                viewHolder = new BloodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blood_oxy, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Placeholder holders are skipped, since their text was set when they were created.
            if (holder instanceof BloodViewHolder) {
                // The time is multiplied by 1000 before formatting, so it is treated as seconds;
                // e.g. 60 becomes 60000 ms.
                BloodOrOxyModel model = records.get(position);
                ((BloodViewHolder) holder).tv_time.setText(DateFormatUtil.formatTime(model.getTime() * 1000L));
                ((BloodViewHolder) holder).tv_con.setText(model.getCon());
            }
        }
    }

    /**
     * Holds the placeholder row; it has no bound views.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds a measurement row; the constructor binds tv_time and tv_con through ButterKnife.
     */
    class BloodViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_time)
        TextView tv_time;
        @Bind(R.id.tv_con)
        TextView tv_con;

        public BloodViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Starts a blood-pressure measurement for deviceId; completion shows the measuring tip and
     * failure toasts err. The list is not reloaded here, so new readings appear only after a
     * refresh.
     */
    private void startBloodMeasure() {
        showProgressBar(true);
        SimpleFuture future = deviceController.requestBloodMeasure(deviceId, new LoopRequestCallbackBridge<String>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, String data, String apiController, String apiAction) {
                handleBloodStartResult(e, resp, ret, data, apiController, apiAction);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                ToastUtils.show(HeartOrBloodActivity.this, err);
            }

            public void handleBloodStartResult(Exception e, AsyncHttpResponse resp, int ret, String data, String apiController, String apiAction) {
                showProgressBar(false);
                ToastUtils.show(HeartOrBloodActivity.this, getString(R.string.tip_watch_heart_measure_tip));
            }
        });
        simpleFutureList.add(future);
    }

    /**
     * Starts a heart-rate measurement for deviceId; on completion ret 0 shows the measuring tip
     * and any other ret shows the failure tip, while a failure toasts err.
     */
    private void startHeartMeasure() {
        showProgressBar(true);
        SimpleFuture future = deviceController.requestHeartMeasure(deviceId, 1, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                handleHeartStartResult(e, resp, ret, data, apiController, apiAction);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                ToastUtils.show(HeartOrBloodActivity.this, err);
            }

            public void handleHeartStartResult(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                showProgressBar(false);
                if (ret == 0) {
                    ToastUtils.show(HeartOrBloodActivity.this, getString(R.string.tip_watch_heart_measure_tip));
                } else {
                    ToastUtils.show(HeartOrBloodActivity.this, getString(R.string.tip_setting_failed));
                }
            }
        });
        simpleFutureList.add(future);
    }

    /**
     * records.get(0) is safe here because both callers add a non-empty page first; once the
     * placeholder is removed, index 0 is the first row of the latest first-page load.
     */
    private void refreshLatestValue() {
        records.remove(placeholderModel);//移除最上面的占位布局
        adapter.notifyDataSetChanged();
        BloodOrOxyModel model = records.get(0);
        tv_num.setText(model.getCon());
    }

    @Override
    protected void onDestroy() {
        // Clears the activity's bound view fields before the base class tears down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
