/*
 * Fetches the positions reported through the user's share links, groups them by ShareID and lists
 * one row per link. loadShares runs once from onCreate, and its reply replaces shares as a whole.
 * The adapter and the item click both read that same list by position, so row n opens group n.
 * Each row shows the newest position of its group, picked by latest, and the group's size.
 */
package com.alreza.locate.ui.me.share;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.DateFormatUtil;
import com.alreza.locate.utils.ToastUtils;
import com.alreza.locate.vo.ShareModel;
import com.alreza.locate.vo.ShareModel.ShareAddr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Share management, opened from the share screen's title button: the user's share links that have
 * been opened (PosController.fetchShareList), one row per link with its latest reported place and
 * how often it was reported. A tap lists that link's positions (ShareLocationListActivity).
 */
public class ShareManagementActivity extends BaseMeActivity {
    private TextView emptyView;
    private ShareAdapter adapter;
    /**
     * The reported positions grouped by ShareID, in the order the server sent them.
     */
    private List<ArrayList<ShareAddr>> shares = new ArrayList<ArrayList<ShareAddr>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with attach true into the base class's containerLayout, so view is that
        // container and the ids are looked up inside it.
        View view = getLayoutInflater().inflate(R.layout.activity_share_management, containerLayout, true);
        emptyView = (TextView) view.findViewById(R.id.tv_share_empty);
        ListView listView = (ListView) view.findViewById(R.id.lv_shares);
        titleView.setText(R.string.ctrl_share_management);
        listView.setAdapter(adapter = new ShareAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole group for this row is handed on: every position reported for that
                // ShareID.
                ShareLocationListActivity.start(ShareManagementActivity.this, shares.get(position));
            }
        });
        loadShares();
    }

    /**
     * The title's function button does nothing on this screen.
     */
    @Override
    public void onFunctionClick() {
    }

    private void loadShares() {
        showProgressBar(true);
        simpleFutureList.add(mPosController.fetchShareList(new LoopRequestCallbackBridge<ShareModel.ShareList>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, ShareModel.ShareList result, String ctrl, String act) {
                // The progress bar is hidden before the finishing check, so it is off even when
                // the reply is dropped.
                showProgressBar(false);
                if (isFinishing()) {
                    return;
                }
                // A LinkedHashMap keeps ShareIDs in first-seen order: data [A1, B1, A2] gives
                // groups [[A1, A2], [B1]], so rows follow the order in which each link first
                // appears.
                Map<String, ArrayList<ShareAddr>> byShare = new LinkedHashMap<String, ArrayList<ShareAddr>>();
                // A null result or null data leaves the map empty, which clears the list and shows
                // emptyView.
                if (result != null && result.getData() != null) {
                    for (ShareAddr addr : result.getData()) {
                        ArrayList<ShareAddr> list = byShare.get(addr.getShareID());
                        if (list == null) {
                            list = new ArrayList<ShareAddr>();
                            byShare.put(addr.getShareID(), list);
                        }
                        list.add(addr);
                    }
                }
                shares = new ArrayList<ArrayList<ShareAddr>>(byShare.values());
                emptyView.setVisibility(shares.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String ctrl, String act) {
                showProgressBar(false);
                // On failure the list keeps whatever it showed before, and emptyView is left as it
                // was.
                ToastUtils.show(ShareManagementActivity.this, err);
            }
        }));
    }

    /**
     * The most recently reported position of one link.
     */
    private static ShareAddr latest(List<ShareAddr> addrs) {
        // Every group made in loadShares holds at least one entry, so get(0) always has a value to
        // start from.
        ShareAddr latest = addrs.get(0);
        for (ShareAddr addr : addrs) {
            // Only a strictly later time replaces the pick, so among equal times the first in the
            // list wins; with parsed times 5, 9, 9 the entry at index 1 is returned.
            if (DateFormatUtil.parseTime(addr.getUT()) > DateFormatUtil.parseTime(latest.getUT())) {
                latest = addr;
            }
        }
        return latest;
    }

    private final class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shares.size();
        }

        @Override
        public Object getItem(int position) {
            return shares.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused when the ListView offers one; both texts are set again below,
            // so nothing from another group is left over.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_share_management, parent, false);
            }
            List<ShareAddr> addrs = shares.get(position);
            // The row title is the newest position's formatted time followed by its address; the
            // second line counts the group's entries.
            ShareAddr last = latest(addrs);
            ((TextView) convertView.findViewById(R.id.tv_share_title)).setText(
                    DateFormatUtil.formatTimeText(last.getUT()) + " " + last.getAddr());
            ((TextView) convertView.findViewById(R.id.tv_share_opened)).setText(getString(R.string.hub_share_reported, addrs.size()));
            return convertView;
        }
    }
}
