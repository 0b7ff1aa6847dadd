/*
 * Lists nearby Wi-Fi networks and returns the tapped network's name to the caller. loadWifiList
 * reads the scan results the system already holds and sorts them strongest first. It drops entries
 * without an SSID and copies the rest into scanResults, which the adapter reads for its count and
 * rows. Pulling down reloads the same way, and tapping a row sets RESULT_OK with the SSID under
 * "name" and closes the screen.
 */
package com.alreza.locate.ui.watch;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.alreza.locate.App;
import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;

import java.util.ArrayList;

public class WifiChooseActivity extends BaseMeActivity {
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private WifiAdapter adapter;
    /**
     * Backing list for the adapter; loadWifiList replaces its contents rather than the reference,
     * so the adapter keeps reading this same list.
     */
    private ArrayList<ScanResult> scanResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, LayoutInflater.from(this).inflate(R.layout.activity_watch_wifi_choose, containerLayout));
        titleView.setText(R.string.ctrl_device_wifi_list);
        refreshView = findViewById(R.id.lv_wifi);
        recyclerView = refreshView.getRefreshableView();
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(refreshListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        // The adapter must exist before loadWifiList runs, because that method calls
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter = new WifiAdapter());

        loadWifiList();
    }

    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // The refresh indicator is closed first; the reload that follows runs directly on this
            // thread.
            WifiChooseActivity.this.refreshView.onRefreshComplete();
            loadWifiList();
        }
    };

    private void loadWifiList() {
        WifiManager wm = (WifiManager) App.getInstance().getApplicationContext().getSystemService(WIFI_SERVICE);
        // No scan is started here, so the list shows the latest results the system already has.
        ArrayList<ScanResult> temp = (ArrayList<ScanResult>) wm.getScanResults();
        sortAndFilter(temp);

        scanResults.clear();
        scanResults.addAll(temp);
        adapter.notifyDataSetChanged();
    }

    // Sorts by signal level, strongest first, then drops entries without an SSID.
    private void sortAndFilter(ArrayList<ScanResult> list) {
        // Exchange sort: each pass moves the strongest remaining entry to position i, so levels
        // -70, -40, -60 become -40, -60, -70.
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(i).level < list.get(j).level) {
                    ScanResult temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }

        ArrayList<ScanResult> tempList = new ArrayList<>();
        for (ScanResult result : list) {
            if (!TextUtils.isEmpty(result.SSID)) {
                tempList.add(result);
            }
        }
        // The caller's list is refilled in place, so the result reaches loadWifiList through its
        // own reference.
        list.clear();
        list.addAll(tempList);
    }

    @Override
    public void onFunctionClick() {

    }

    private final class WifiAdapter extends RecyclerView.Adapter<WifiViewHolder> {
        @Override
        public void onBindViewHolder(WifiViewHolder holder, int position) {
            bindHolder(holder, position);
        }


        @Override
        public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public WifiViewHolder createHolder(ViewGroup parent, int viewType) {
            return new WifiViewHolder(LayoutInflater.from(WifiChooseActivity.this).inflate(R.layout.item_device_wifi_choose, parent, false));
        }

        public void bindHolder(WifiViewHolder holder, int position) {
            final ScanResult result = scanResults.get(position);
            holder.nameText.setText(result.SSID);
            // Levels above -50 get the strongest icon and -79 to -50 the middle one; -80 and below
            // get the weakest, so -65 shows the middle icon.
            if (result.level > -50) {
                holder.statusIcon.setImageResource(R.drawable.icon_wifi_status_3);
            } else if (result.level > -80) {
                holder.statusIcon.setImageResource(R.drawable.icon_wifi_status_2);
            } else {
                holder.statusIcon.setImageResource(R.drawable.icon_wifi_status_1);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SSID goes back under the key "name", which WifiActivity reads in
                    // onActivityResult.
                    setResult(RESULT_OK, new Intent().putExtra("name", result.SSID));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return scanResults.size();
        }
    }

    /**
     * Holds the row's icon and name views, looked up once for each created row.
     */
    private static final class WifiViewHolder extends RecyclerView.ViewHolder {
        ImageView statusIcon;
        TextView nameText;

        public WifiViewHolder(View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(R.id.iv_status);
            nameText = itemView.findViewById(R.id.tv_wifi_name);
        }
    }
}
