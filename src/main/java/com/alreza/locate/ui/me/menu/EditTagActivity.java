/*
 * Renames a group. The screen opens with the group's current name and the cursor at its end. The
 * button sends the trimmed text through GroupController.setName and closes the screen only when
 * the server answers ret 0.
 */
package com.alreza.locate.ui.me.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;

import org.json.JSONObject;

/**
 * Edits a name of the kind given by the "type" extra. GroupName renames the group of the "group"
 * extra on the server; GroupManageActivity reloads the group when it comes back.
 */
public class EditTagActivity extends BaseMeActivity {

    /**
     * Only GroupName is declared, and the title and request below are the group-name ones.
     */
    public enum TYPE {
        GroupName
    }

    private EditText etContent;
    private GroupModel group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_edit_info, containerLayout, true);
        // The "group" extra must hold a GroupModel: its GID is sent on save and its name fills the
        // field.
        group = (GroupModel) getIntent().getSerializableExtra("group");
        titleView.setText(R.string.ctrl_edit_group_name);
        functionView.setText(R.string.ctrl_complete);
        functionView.setVisibility(View.VISIBLE);
        etContent = (EditText) findViewById(R.id.et_edit_info);
        String name = group.getGName();
        // A null name leaves the field empty; otherwise the cursor goes after the last character,
        // e.g. "Family" puts it at 6.
        if (name != null) {
            etContent.setText(name);
            etContent.setSelection(name.length());
        }
    }

    @Override
    public void onFunctionClick() {
        String name = etContent.getText().toString().trim();
        // Trimming first means "   " counts as empty, so a blank name is rejected before any
        // request is made.
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.tip_create_group_diy_emty);
            return;
        }
        showProgressBar(true, getString(R.string.tip_saving));
        // Adding the future to simpleFutureList keeps it with the screen's other pending requests.
        simpleFutureList.add(mGroupController.setName(group.getGID(), name, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                showProgressBar(false);
                // Any ret other than 0 keeps the screen open with the typed name, so the user can
                // try again.
                if (ret == 0) {
                    showToast(R.string.tip_modify_success);
                    hideInputMethod(etContent);
                    finish();
                } else {
                    showToast(R.string.tip_request_error);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                // The failure path also clears the progress bar before showing msg, so the screen
                // is not left blocked.
                showProgressBar(false);
                showToast(msg);
            }
        }));
    }
}
