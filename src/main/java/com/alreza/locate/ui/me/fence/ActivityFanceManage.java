/*
 * Reads the group and fromType from the intent, builds the list screen, and on each resume asks
 * FenceController for the group's fences. A successful reply replaces the fences list, and
 * showFences rebuilds the adapter from it. That one list is shared by the load callback and the
 * row click, so a row's position indexes the same list that built the rows. isCreator is fixed in
 * onCreate and gates both the add button and the creator flag passed on to ActivityV3Fence.
 */
package com.alreza.locate.ui.me.fence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.fence.FenceController;
import com.alreza.locate.model.Fence.FenceList;
import com.alreza.locate.model.Fence.FenceModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a group's fences; a tap opens the fence (ActivityV3Fence). The group's creator also gets
 * the title button that adds a fence (ActivityV3SafeRegionSelector). The list is loaded again
 * whenever the screen comes back, so added, changed and deleted fences show.
 */
public class ActivityFanceManage extends BaseMeActivity {

    /**
     * @param fromType where the group screen was opened from; passed on to the fence screens
     */
    public static void start(Activity activity, GroupModel group, int fromType) {
        // A plain startActivity, not one for a result: changes made on the fence screens reach
        // this list through the reload in onResume.
        activity.startActivity(new Intent(activity, ActivityFanceManage.class)
                .putExtra("group", group)
                .putExtra("fromType", fromType));
    }

    private ListView lv_fences;
    private TextView tv_fence_empty;

    private GroupModel group;
    private int fromType;
    private boolean isCreator;
    private List<FenceModel> fences = new ArrayList<FenceModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = (GroupModel) getIntent().getSerializableExtra("group");
        fromType = getIntent().getIntExtra("fromType", 0);
        // Without a group there is no gid to load with, so the screen closes before any view is
        // built; the null check in onResume guards the same case.
        if (group == null) {
            finish();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.activity_fence_manage, containerLayout);
        lv_fences = (ListView) view.findViewById(R.id.lv_fences);
        tv_fence_empty = (TextView) view.findViewById(R.id.tv_fence_empty);
        titleView.setText(R.string.ctrl_fence_manage);

        // A missing creator counts as not the creator; otherwise the match is exact string
        // equality with the stored UID.
        isCreator = group.getCreator() != null && group.getCreator().equals(mUserPreference.getUID());
        if (isCreator) {
            functionView.setText(R.string.ctrl_add_fence);
            functionView.setVisibility(View.VISIBLE);
        }
        lv_fences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fences directly, which holds because showFences builds one row
                // per fence, in list order.
                ActivityV3Fence.start(ActivityFanceManage.this, fences.get(position), group.getGID(), isCreator, fromType);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (group != null) {
            loadFences();
        }
    }

    private void loadFences() {
        // Both callbacks hide the bar first, even when the screen is already finishing.
        showProgressBar(true);
        // Each resume starts a new request and adds its future to simpleFutureList.
        simpleFutureList.add(FenceController.getInstance(this).getFences(group.getGID(), new LoopRequestCallbackBridge<FenceList>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, FenceList data, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                if (ret == 0) {
                    // The list is cleared only on success, so a failed reload keeps the fences
                    // already shown; a successful reply with null data empties it, and the empty
                    // text then shows.
                    fences.clear();
                    if (data != null && data.getData() != null) {
                        fences.addAll(data.getData());
                    }
                    showFences();
                } else {
                    // A non-zero ret shows a generic error, not any text from the server.
                    ToastUtils.show(ActivityFanceManage.this, R.string.tip_request_error);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                ToastUtils.show(ActivityFanceManage.this, err);
            }
        }));
    }

    /**
     * One row per fence: its name and radius.
     */
    private void showFences() {
        List<String> rows = new ArrayList<String>();
        for (FenceModel fence : fences) {
            rows.add(getString(R.string.tip_fence_item, fence.getName(), fence.getRadius()));
        }
        // A new adapter is set on every load instead of notifying the old one; tv_fence_empty
        // shows exactly when there are no rows.
        lv_fences.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        tv_fence_empty.setVisibility(fences.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a fence (creator only; the button shows only for the creator).
     */
    @Override
    public void onFunctionClick() {
        // Guards the action as well as the hidden button.
        if (isCreator) {
            ActivityV3SafeRegionSelector.start(this, null, group.getGID(), fromType);
        }
    }
}
