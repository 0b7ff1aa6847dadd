package com.alreza.locate.ui.me.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;

import org.json.JSONObject;

/**
 * Creates a group with the name typed in. Opened from the map's group popup (no extras) and from
 * the group tab ("formType" 1, which only picks the analytics page name). After a successful
 * create the groups are reloaded, so the GroupChangeListeners (map, group tab) show the new group.
 */
public class AddGroupActivity extends BaseMeActivity {

    private EditText etName;
    private String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_add_group, containerLayout, true);
        titleView.setText(R.string.ctrl_create_group);
        functionView.setText(R.string.ctrl_complete);
        functionView.setVisibility(View.VISIBLE);
        etName = (EditText) findViewById(R.id.et_group_name);
        pageName = getIntent().getIntExtra("formType", 0) == 1 ? "ACTION_GROUP_AND_DEVICE_CREATE_GROUP" : "ACTION_HOME_CREATE_GROUP";
    }

    @Override
    public void onFunctionClick() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.tip_create_group_diy_emty);
            return;
        }
        showProgressBar(true, getString(R.string.tip_saving));
        simpleFutureList.add(mGroupController.createGroup(name, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                showProgressBar(false);
                if (ret == 0) {
                    showToast(R.string.tip_create_group_ok);
                    // The reload tells the group listeners, which redraw their lists.
                    mGroupController.loadGroups(0, null);
                    hideInputMethod(etName);
                    finish();
                } else {
                    showToast(R.string.tip_request_error);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                showProgressBar(false);
                showToast(msg);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
