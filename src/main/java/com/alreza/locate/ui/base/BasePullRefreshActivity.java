/*
 * Shows a pull-to-refresh list of guide or help entries, chosen by the "action" intent extra, and
 * opens a tapped entry's URL in BaseWebViewActivity. onCreate inflates the list into the container
 * from BaseMeActivity, attaches an adapter over discoveryInfos and sends the first request.
 * Pulling down sends the same request again. One shared callback replaces discoveryInfos on
 * success or clears it on failure, then refreshes the adapter and ends the refresh animation.
 */
package com.alreza.locate.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.discovery.DiscoveryController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.DateFormatUtil;
import com.alreza.locate.vo.BaseDiscoveryInfo;
import com.alreza.locate.vo.DiscoveryGuidesInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BasePullRefreshActivity extends BaseMeActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @Bind(R.id.pull_refresh_listview)
    PullToRefreshListView pullToRefreshListView;
    
    /**
     * Set in onCreate only after the action check passes.
     */
    private DiscoveryController controller;

    /**
     * Either "guide" or "help". Any other non-empty value shows the frame with no title and sends
     * no request.
     */
    private String action;
    /**
     * Message view inside the list's empty view, which the list shows while discoveryInfos is
     * empty.
     */
    private TextView tipView;
    
    /**
     * Shared by the first load and every pull-down refresh, so each response handled here replaces
     * what the list shows.
     */
    LoopRequestCallbackBridge<DiscoveryGuidesInfo> callback = new LoopRequestCallbackBridge<DiscoveryGuidesInfo>() {
        @Override
        public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, DiscoveryGuidesInfo data, String apiController, String apiAction) {
            // A null response or a null list keeps the previous entries. The adapter is still
            // notified and the refresh indicator is still stopped.
            if (data != null && data.getData() != null) {
                // The list object is swapped, not copied. The adapter reads discoveryInfos on
                // every call, so it sees the new list after notifyDataSetChanged.
                discoveryInfos = data.getData();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
            }
        }

        @Override
        public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
            // On failure the entries are dropped, so the empty view appears with the error tip.
            discoveryInfos.clear();
            tipView.setText(R.string.tip_request_error);
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Starts empty, so getCount returns 0 until the first response arrives.
     */
    private List<BaseDiscoveryInfo> discoveryInfos = new ArrayList<>();
    private DiscoveryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = getIntent().getStringExtra("action");
        // A missing or empty action closes the screen. The return skips all view setup and
        // requests on the finishing activity.
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }


        controller = DiscoveryController.getInstance(this);

        // Inflates the list layout into the frame's container and binds fields against that
        // inflated tree. This needs super.onCreate to have run first, because that call sets
        // containerLayout.
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.base_pull_refresh, containerLayout, true));
        pullToRefreshListView.setOnRefreshListener(this);
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        tipView = (TextView) emptyView.findViewById(R.id.tv_tip);
        pullToRefreshListView.setEmptyView(emptyView);
        adapter = new DiscoveryAdapter();
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);

        switch (action) {
            case "guide":
                titleView.setText(R.string.ctrl_guide_guide_str);
                controller.requestGuides(callback);
                break;
            case "help":
                titleView.setText(R.string.ctrl_guide_problem_str);
                controller.requestHelps(callback);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.i("BasePullRefreshActivity", "on destroy");
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        switch (action) {
            case "guide":
                controller.requestGuides(callback);
                break;
            case "help":
                controller.requestHelps(callback);
                break;
        }
        // The label is set when the request is sent, not when it completes, so it shows the time
        // the refresh started.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pull_to_refresh_refreshing_last_time_label, DateFormatUtil.formatDateTime(Calendar.getInstance().getTime())));
    }

    /**
     * Pull-up loads nothing; this list has no paging.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onFunctionClick() {

    }

    private class DiscoveryAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return discoveryInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return discoveryInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so entries are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row is reused only if its tag is a ViewHolder. Otherwise a fresh row is
            // inflated and tagged.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = getLayoutInflater().inflate(R.layout.item_discovery_guide_view, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BaseDiscoveryInfo bean = discoveryInfos.get(position);
            // The holder keeps the bound entry, so the row's click handler can read it without a
            // position lookup.
            holder.info = bean;
            holder.titleView.setText(bean.getTitle());
            // The adapter handles row clicks itself and reads the entry from the tag set above.
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) v.getTag();
                BaseDiscoveryInfo model = holder.info;
                // start adds FLAG_ACTIVITY_NEW_TASK. The web screen finishes at once if the
                // entry's title or URL is empty.
                BaseWebViewActivity.start(BasePullRefreshActivity.this, model.getTitle(), model.getUrl());
            }
        }
    }

    static class ViewHolder {
        TextView titleView;
        BaseDiscoveryInfo info;

        public ViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.tv_title);
        }
    }
}
