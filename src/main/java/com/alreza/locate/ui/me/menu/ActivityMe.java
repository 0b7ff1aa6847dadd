/*
 * Builds the screen once in onCreate from the groups passed in the intent, wiring five entries to
 * one shared listener and adding one row per group. On each resume it fetches the profile again
 * from mUserController. The profile callback fills the name, avatar and VIP label and keeps the
 * profile in meInfo, which findSelf falls back to when no group holds the user. openMyQr depends
 * on that: before the first profile arrives, and with no group holding the user, it only shows a
 * loading tip.
 */
package com.alreza.locate.ui.me.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.model.group.GroupAllModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.base.BasePullRefreshActivity;
import com.alreza.locate.ui.me.setting.MapSettingAcitivity;
import com.alreza.locate.ui.me.setting.PermissionGuideActivity;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's "me" screen. MapFragment hands over a copy of its groups as "groupAllModel". Shows the
 * user's avatar, name and VIP state from the server, the personal QR code (the user's own member
 * record is taken from the groups), the groups themselves (a tap opens the group's management as
 * the map does), and the entries to the map settings, the permission guide, the guides and the
 * help list.
 */
public class ActivityMe extends BaseMeActivity {
    private ImageView avatarView;
    private TextView nameView;
    private TextView vipView;
    private List<GroupModel> groups = new ArrayList<GroupModel>();
    /**
     * The last profile from the server; the QR code falls back to it when no group holds the user.
     */
    private MeInfoActivity.MeInfo meInfo;

    /**
     * One listener serves all entries, told apart by view id; an id outside the five cases does
     * nothing.
     */
    private View.OnClickListener entryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_me_qr:
                    openMyQr();
                    break;
                case R.id.tv_me_map_setting:
                    startActivity(new Intent(ActivityMe.this, MapSettingAcitivity.class));
                    break;
                case R.id.tv_me_permission:
                    startActivity(new Intent(ActivityMe.this, PermissionGuideActivity.class));
                    break;
                case R.id.tv_me_guide:
                    startActivity(new Intent(ActivityMe.this, BasePullRefreshActivity.class).putExtra("action", "guide"));
                    break;
                case R.id.tv_me_help:
                    startActivity(new Intent(ActivityMe.this, BasePullRefreshActivity.class).putExtra("action", "help"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true, the returned view is containerLayout itself, so the lookups
        // below search the whole container.
        View view = getLayoutInflater().inflate(R.layout.activity_me, containerLayout, true);
        avatarView = (ImageView) view.findViewById(R.id.civ_me_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_me_name);
        vipView = (TextView) view.findViewById(R.id.tv_me_vip);
        titleView.setText(R.string.ctrl_main_me_me);
        int[] entries = {R.id.tv_me_qr, R.id.tv_me_map_setting, R.id.tv_me_permission, R.id.tv_me_guide, R.id.tv_me_help};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(entryListener);
        }
        // The groups are read only here, so they stay as they were when the screen opened; resumes
        // do not reload them.
        GroupAllModel allModel = (GroupAllModel) getIntent().getSerializableExtra("groupAllModel");
        if (allModel != null && allModel.getData() != null) {
            groups.addAll(allModel.getData());
        }
        // Rows are added once; the screen never rebuilds them.
        showGroups((LinearLayout) view.findViewById(R.id.ll_me_groups));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume asks for the profile again, so changes made on other screens show on
        // return.
        loadInfo();
    }

    /**
     * The base class's function button has no action here.
     */
    @Override
    public void onFunctionClick() {
    }

    private void showGroups(LinearLayout groupsLayout) {
        for (final GroupModel group : groups) {
            TextView row = new TextView(this);
            // 16 dp is converted to pixels by density, e.g. 16 × 2.0 = 32 px of horizontal and 16
            // px of vertical padding.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            // A group with no member list counts as 0 members.
            row.setText(getString(R.string.hub_me_group_row, group.getGName(),
                    group.getMember() == null ? 0 : group.getMember().size()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the group as it was handed over, along with fromType 2.
                    startActivity(new Intent(ActivityMe.this, GroupManageActivity.class)
                            .putExtra("groupModel", group)
                            .putExtra("fromType", 2));
                }
            });
            groupsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void loadInfo() {
        simpleFutureList.add(mUserController.getUserInfo(new LoopRequestCallbackBridge<MeInfoActivity.MeInfo>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, MeInfoActivity.MeInfo info, String ctrl, String act) {
                // A reply without a profile leaves the labels as they were, whatever ret is.
                if (info == null || isFinishing()) {
                    return;
                }
                meInfo = info;
                // An empty name falls back to the WID.
                nameView.setText(!TextUtils.isEmpty(info.getName()) ? info.getName() : info.getWID());
                mImageController.displayImage(info.getImgID(), avatarView, R.drawable.ic_default_avatar);
                // The VIP label comes from the stored preference, not from info; only status 1
                // counts as on.
                vipView.setText(mUserPreference.getVipStatus() == 1 ? R.string.hub_me_vip_on : R.string.hub_me_vip_off);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int retCode, String msg, String ctrl, String act) {
                // A failure shows the server message, and meInfo keeps any earlier profile.
                ToastUtils.show(ActivityMe.this, msg);
            }
        }));
    }

    /**
     * QRGroupActivity's personal mode (state 10) needs the user as a member.
     */
    private void openMyQr() {
        MemberModel self = findSelf();
        if (self == null) {
            // Reached only when no group holds the user and no profile has arrived yet.
            ToastUtils.show(this, R.string.tip_loading);
            return;
        }
        startActivity(new Intent(this, QRGroupActivity.class)
                .putExtra("state", 10)
                .putExtra("member", self));
    }

    /**
     * The user's record in any group, else one built from the profile; null before the profile
     * has arrived when no group holds the user.
     */
    private MemberModel findSelf() {
        // A null uid matches no member, so the search falls through to the profile.
        String uid = mUserPreference.getUid();
        for (GroupModel group : groups) {
            if (group.getMember() == null) {
                continue;
            }
            for (MemberModel member : group.getMember()) {
                if (uid != null && uid.equals(member.getUID())) {
                    // The first match wins; groups are searched in the order they were passed in.
                    return member;
                }
            }
        }
        if (meInfo == null) {
            return null;
        }
        // The built member carries only the UID, name, tag, WID and image id, taken from the
        // profile.
        MemberModel self = new MemberModel();
        self.setUID(uid);
        self.setName(meInfo.getName());
        self.setTag(meInfo.getTag());
        self.setWID(meInfo.getWID());
        self.setImgID(meInfo.getImgID());
        return self;
    }
}
