/*
 * Shows a member's profile. onCreate reads the extras, fills the avatar, name, WID, tag and SIM,
 * and shows a remove action only when three conditions hold. Tapping that action asks for
 * confirmation, and then removeMember calls GroupController.removeMember with groupID and the
 * member's UID.
 */
package com.alreza.locate.ui.me.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.DialogBuilder;

import org.json.JSONObject;

/**
 * Profile of one (non-device) member, the "member" extra. In a group ("groupID") whose creator is
 * the user ("isCreator"), the creator may remove the member from the group; nobody removes
 * himself here (quitting is GroupManageActivity's). One-to-one chat passes no group.
 */
public class MemberInfoActivity extends BaseMeActivity {

    private MemberModel member;
    private String groupID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        member = (MemberModel) getIntent().getSerializableExtra("member");
        // Without a member there is nothing to show; the return stops onCreate before the layout
        // is inflated or any field is read.
        if (member == null) {
            finish();
            return;
        }
        // groupID may be null, which hides the remove action below.
        groupID = getIntent().getStringExtra("groupID");
        boolean isCreator = getIntent().getBooleanExtra("isCreator", false);
        getLayoutInflater().inflate(R.layout.activity_member_info, containerLayout, true);
        titleView.setText(R.string.ctrl_member_info);

        // The avatar is loaded by image ID through the shared image controller.
        mImageController.displayImage(member.getImgID(), (ImageView) findViewById(R.id.iv_member_avatar));
        ((TextView) findViewById(R.id.tv_member_name)).setText(member.getName());
        ((TextView) findViewById(R.id.tv_member_wid)).setText(getString(R.string.tip_member_wid, nonNull(member.getWID())));
        ((TextView) findViewById(R.id.tv_member_tag)).setText(nonNull(member.getTag()));
        ((TextView) findViewById(R.id.tv_member_sim)).setText(getString(R.string.tip_member_sim, nonNull(member.getSIM())));

        // Removal needs all three: isCreator is true, groupID is not empty, and the member's UID
        // differs from the logged-in user's. For example, a creator opening his own profile sees
        // no remove action.
        View removeView = findViewById(R.id.tv_member_remove);
        if (isCreator && !TextUtils.isEmpty(groupID) && !TextUtils.equals(mUserPreference.getUID(), member.getUID())) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveDialog();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
        }
    }

    /**
     * Null becomes "", so the format strings show an empty value instead of "null", e.g. for a
     * member with no SIM.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The member's name goes into the confirm message, and only the positive button starts the
     * request.
     */
    private void showRemoveDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.tip_remove_member, member.getName()))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_ok))
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        dialog.dismiss();
                        removeMember();
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * On success the groups are reloaded, so the group listeners drop the member, and the screen
     * closes; the group screens reload their group when they come back.
     */
    private void removeMember() {
        showProgressBar(true);
        simpleFutureList.add(mGroupController.removeMember(groupID, member.getUID(), new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                showProgressBar(false);
                // A nonzero ret keeps the screen open and shows tip_ctrl_no, so the user can try
                // again.
                if (ret == 0) {
                    showToast(R.string.tip_ctrl_ok);
                    mGroupController.loadGroups(0, null);
                    finish();
                } else {
                    showToast(R.string.tip_ctrl_no);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                // The failure path only clears the progress bar and shows msg; the groups are not
                // reloaded.
                showProgressBar(false);
                showToast(msg);
            }
        }));
    }

    /**
     * No title bar action here; removal uses its own view.
     */
    @Override
    public void onFunctionClick() {
    }
}
