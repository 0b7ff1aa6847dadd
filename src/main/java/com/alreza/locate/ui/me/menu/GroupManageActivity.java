/*
 * Shows and edits one group: a grid of members, a QR code for the group id, a near-distance
 * switch, a pin-to-top switch, owner transfer, and remove or quit. The group arrives as the intent
 * extra "groupModel"; onCreate calls initData, which builds the member list and grid, then
 * initViews fills the rows from the group. Each onResume reloads the group from the server through
 * refreshGroup, which replaces group and rebuilds the list and views, so isCreator and every row
 * follow the latest data. A near-distance change is sent at once and the switch is flipped back
 * when it fails, while the pin-to-top state is sent only from onStop. Placeholder models whose id
 * is "1" stand for the "add" tiles.
 */
package com.alreza.locate.ui.me.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.fence.FenceController;
import com.alreza.locate.db.dao.V3ActionPointDAO;
import com.alreza.locate.model.Fence.FenceModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.ui.me.fence.ActivityFanceManage;
import com.alreza.locate.ui.me.fence.ActivityV3Fence;
import com.alreza.locate.ui.me.fence.ActivityV3SafeRegionSelector;
import com.alreza.locate.ui.watch.DeviceInfoActivity2;
import com.alreza.locate.ui.widget.QQAndWeiChatShareDialog;
import com.alreza.locate.ui.widget.SOSDialog;
import com.alreza.locate.ui.widget.SlideSwitchView;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.ui.widget.TimePickerDialog;
import com.alreza.locate.ui.widget.MemberPickDialog;
import com.alreza.locate.ui.widget.MemberGridItemView;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.QrCodeUtils;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives checked changes from sv_near and taps on the member tiles that showMemberViews creates.
 */
public class GroupManageActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, MemberGridItemView.MemberViewClickListener {
    @Bind(R.id.ib_back)
    LinearLayout ib_back;
    @Bind(R.id.iv_qr)
    ImageView iv_qr;
    @Bind(R.id.ll_rq)
    LinearLayout ll_rq;
    @Bind(R.id.ll_stealth)
    LinearLayout ll_stealth;
    @Bind(R.id.tv_group_remove)
    TextView tv_group_remove;
    @Bind(R.id.rl_group_change)
    RelativeLayout rl_group_change;
    @Bind(R.id.sv_near)
    SlideSwitchView sv_near;
    @Bind(R.id.sv_setting_up)
    SlideSwitchView sv_setting_up;
    @Bind(R.id.ll_fence)
    LinearLayout ll_fence;
    @Bind(R.id.ll_members)
    LinearLayout ll_members;
    @Bind(R.id.tv_group_change_name)
    TextView tv_group_change_name;
    @Bind(R.id.tv_near_m)
    TextView tv_near_m;
    @Bind(R.id.tv_title_center)
    TextView tv_title_center;
    @Bind(R.id.tv_qr_text)
    TextView tv_qr_text;

    /**
     * Created on the first long press of the QR code and reused after that.
     */
    private QQAndWeiChatShareDialog shareDialog;

    /**
     * Ordered as the current user first, then the group's other members, then the add placeholder;
     * fillMemberList rebuilds it in that order.
     */
    private List<MemberModel> members = new ArrayList<>();
    private List<FenceModel> fences = new ArrayList<>();

    private V3ActionPointDAO actionPointDAO;

    private GroupModel group;

    private Dialog timeDialog;

    private Dialog removeDialog;

    private FenceController fenceController;

    private int[] fenceIcons = {
            R.drawable.icon_fence_1,
            R.drawable.icon_fence_2,
            R.drawable.icon_fence_3
    };

    /**
     * Its fence id "1" is the value onMemberViewClick checks to start adding a fence.
     */
    private FenceModel addFence = new FenceModel();
    /**
     * Its UID "1" makes showMemberViews draw the add icon and makes onMemberViewClick open
     * ChooseAddTypeActivity; any model with UID "1" is handled this way.
     */
    private MemberModel addMember = new MemberModel();
    /**
     * Built from the stored user preferences rather than taken from the group's list, so the
     * current user always heads the grid.
     */
    private MemberModel selfMember = new MemberModel();

    /**
     * Read from the intent with 0 as the default; the value 1 selects the "ACTION_HOME_..."
     * analytics events, any other value selects the group-and-device events, and it is passed on
     * to the screens opened from here.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);
        // Must follow setContentView so the views exist, and must come before initData, whose
        // showMemberViews needs ll_members bound.
        ButterKnife.bind(this);
        initData();
        // initData has closed the screen: there is no group to show.
        if (group == null) return;
        initViews();

        // Shows the QR block whatever the user's role; when refreshGroup later calls initViews,
        // the row is set again by role.
        ll_rq.setVisibility(View.VISIBLE);
        updateQrCode();
        MobclickAgent.onEvent(this,"show_group_detail");
    }

    /**
     * Encodes the group id into a QR bitmap; long pressing it records an action point and opens
     * the share dialog with that same bitmap. If no bitmap is made, the whole block is hidden.
     * When bit 0x04 of AppRecord.flags is clear, the caption is hidden and the long press is
     * removed, so the code stays visible but cannot be shared.
     */
    private void updateQrCode() {
        if (group != null) {
            final Bitmap bitmap = QrCodeUtils.createQrCode(0, false, true, group.getGID());
            if (bitmap != null) {
                iv_qr.setImageBitmap(bitmap);
                iv_qr.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        actionPointDAO.addPoint("07070000", "");
                        if (shareDialog == null) {
                            shareDialog = new QQAndWeiChatShareDialog(GroupManageActivity.this);
                        }
                        shareDialog.setShareBitmap(bitmap);
                        shareDialog.show();
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            } else {
                ll_rq.setVisibility(View.GONE);
            }
            // Runs after the listener is set so that it can remove it again.
            if ((AppRecord.flags & 0x04) != 0x04) {
                tv_qr_text.setVisibility(View.INVISIBLE);
                iv_qr.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Fetches the DAO and the fence controller before checking the intent. A missing intent or a
     * missing "groupModel" extra closes the screen and leaves group null, which onCreate checks
     * before touching any view.
     */
    private void initData() {
        actionPointDAO = V3ActionPointDAO.getInstance();

        fenceController = FenceController.getInstance(this);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        group = (GroupModel) intent.getSerializableExtra("groupModel");
        if (group == null) {
            finish();
            return;
        }
        fromType = getIntent().getIntExtra("fromType", 0);

        addFence.setName(getString(R.string.ctrl_add_fence));
        addFence.setFenceID("1");

        addMember.setUID("1");
        addMember.setName(getString(R.string.ctrl_add_member));

        // Every field of the self tile comes from the preferences, so it shows the local profile
        // even when the group's copy differs.
        selfMember.setUID(mUserPreference.getUID());
        selfMember.setName(mUserPreference.getUserName());
        selfMember.setTag(mUserPreference.getSignature());
        selfMember.setWID(mUserPreference.getWatchId());
        selfMember.setImgID(mUserPreference.getImageId());
        selfMember.setSIM(mUserPreference.getSIM());
        selfMember.setVIP(mUserPreference.getVipStatus());

        // Also redraws the grid, which works here because ButterKnife.bind has already run.
        fillMemberList(group.getMember());

        fences.add(addFence);
        showMemberViews();
    }

    /**
     * An empty group name, or a title view that is not bound, closes the screen instead of filling
     * it.
     */
    private void initViews() {
        String title = group.getGName();
        if (TextUtils.isEmpty(title) || tv_title_center == null) {
            finish();
        } else {
            if ("WT".equals("ITOD"))
                ll_stealth.setVisibility(View.GONE);
            tv_title_center.setText(title);
            tv_group_change_name.setText(title);
            // The listener is removed while the switches are set from the group's data, so
            // restoring the saved state opens no dialog and sends no request; it is attached again
            // at the end. sv_setting_up never gets a listener, and onStop reads its state.
            sv_near.setOnCheckedChangeListener(null);
            sv_setting_up.setChecked(group.getTop() == 1);
            // Any distance above zero counts as on; for example, a distance of 500 turns the
            // switch on and shows 500 through tip_near_m, while 0 turns it off and hides the text.
            sv_near.setChecked(group.getDis() > 0);
            tv_near_m.setText(getString(R.string.tip_near_m, group.getDis() + ""));
            tv_near_m.setVisibility(group.getDis() > 0 ? View.VISIBLE : View.GONE);

            if (isCreator()) {
                tv_group_remove.setText(R.string.ctrl_group_remove);
                ll_rq.setVisibility(View.VISIBLE);
                // The transfer row appears only when getOtherMembers finds at least one other
                // member with DType 0.
                rl_group_change.setVisibility(getOtherMembers().size() > 0 ? View.VISIBLE : View.GONE);
            } else {
                tv_group_remove.setText(R.string.ctrl_group_quit);
                rl_group_change.setVisibility(View.GONE);
                ll_rq.setVisibility(View.GONE);
            }
            sv_near.setOnCheckedChangeListener(this);
            // The distance row is kept only when bit 0x10 of AppRecord.flags is set and
            // DeviceUtils reports area type 0.
            if ((AppRecord.flags & 0x10) == 0 || DeviceUtils.getAreaType() != 0)
                findViewById(R.id.ll_distance).setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list gives just [self, add]. Entries whose UID matches the logged-in user
     * are skipped, so self is not listed twice.
     */
    private void fillMemberList(List<MemberModel> modelList) {
        members.clear();

        members.add(selfMember);

        if (modelList != null && modelList.size() != 0) {
            for (MemberModel member : modelList) {
                if (!member.getUID().equals(mUserPreference.getUID()))
                    members.add(member);
            }
        }
        members.add(addMember);
        showMemberViews();

    }

    /**
     * 修改圈名称
     */
    @OnClick(R.id.rl_change_group_name)
    void onChangeName() {
        // The action point is recorded on every tap, including taps by members who are then
        // refused.
        actionPointDAO.addPoint("07020000", "");
        if (isCreator()) {
            MobclickAgent.onEvent(this, fromType == 1 ? "ACTION_HOME_CREATE_NAME" : "ACTION_GROUP_AND_DEVICE_CREATE_NAME");
            Intent intent = new Intent(this, EditTagActivity.class);
            intent.putExtra("type", EditTagActivity.TYPE.GroupName);
            intent.putExtra("group", group);
            intent.putExtra("fromType", fromType);
            startActivity(intent);
        } else
            ToastUtils.show(this, getString(R.string.tip_no_right_group_name));
    }

    /**
     * 移除圈
     */
    @OnClick(R.id.rl_group_remove)
    void onGroupRemoveOnClick() {
        showRemoveDialog();
    }

    /**
     * 更改圈主
     */
    @OnClick(R.id.rl_group_change)
    void onGroupChangeOnClick() {
        showChangeOwnerDialog();
    }

    /**
     * 返回键
     */
    @OnClick(R.id.ib_back)
    void clickBack() {
        finish();
    }

    /**
     * 围栏管理
     */
    @OnClick(R.id.ll_fence_manage)
    void clickFenceManage() {
        MobclickAgent.onEvent(this,fromType == 1 ? "ACTION_HOME_FRNCR_MANAG" : "ACTION_GROUP_AND_DEVICE_FRNCR_MANAG");
        ActivityFanceManage.start(this, group, fromType);
    }

    @OnClick(R.id.ll_stealth)
    void clickStealth() {
        MobclickAgent.onEvent(this,fromType == 1 ? "ACTION_HOME_STEALTH_SET" : "ACTION_GROUP_AND_DEVICE_STEALTH_SET");
        // Passes the group id, auth value and start and end values as separate arguments rather
        // than the whole group.
        StealthSettingActivity.start(this, group.getGID(), group.getAuth(), group.getStart(), group.getEnd());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only sv_near registers this listener, so only that id is handled. Turning it on asks a
        // VIP user (status 1) for a distance and sends a user without VIP back to the off state,
        // showing SOSDialog with TYPE 1. Turning it off sends a distance of 0.
        switch (buttonView.getId()) {
            case R.id.sv_near:
                if (isChecked) {
                    if (mUserPreference.getVipStatus() == 1) {
                        showNearTimeDialog();
                    } else {
                        // The listener is detached during the revert; otherwise setChecked(false)
                        // would come back here and send a distance of 0 for a switch that was
                        // never on.
                        sv_near.setOnCheckedChangeListener(null);
                        sv_near.setChecked(false);
                        sv_near.setOnCheckedChangeListener(this);
                        Intent intent = new Intent(this, SOSDialog.class);
                        intent.putExtra("TYPE", 1);
                        startActivity(intent);
                    }
                } else {
                    setNearDistance(0);
                }
                break;
        }
    }

    /**
     * Builds a new picker each time. Picking a value dismisses it and sends that value; dismissing
     * does not fire the cancel listener, so the switch stays on. Cancelling by back press or by
     * touching outside flips the switch back without notifying this activity.
     */
    private void showNearTimeDialog() {
        TimePickerDialog builder = new TimePickerDialog(this);
        builder.setOnTimeSetListener(new TimePickerDialog.TimeSetListener() {
            @Override
            public void onTimeSet(int distance) {
                timeDialog.dismiss();
                setNearDistance(distance);
            }
        });
        timeDialog = builder.create();
        timeDialog.show();
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sv_near.setOnCheckedChangeListener(null);
                sv_near.setChecked(!sv_near.isChecked());
                sv_near.setOnCheckedChangeListener(GroupManageActivity.this);
            }
        });
    }

    /**
     * On result 0 the text shows the new distance, or becomes invisible for 0. Any other result,
     * and any failure, flips the switch back; for example, switching on, picking 300 and getting a
     * non-zero result leaves the switch off again.
     */
    private void setNearDistance(final int nearNum) {
        showProgressBar(true);
        mGroupController.updateNearDistance(group.getGID(), nearNum, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int result, JSONObject response, String ctrl, String act) {
                showProgressBar(false);
                if (result == 0) {
                    ToastUtils.showRes(GroupManageActivity.this, R.string.tip_ctrl_ok);
                    if (nearNum == 0)
                        tv_near_m.setVisibility(View.INVISIBLE);
                    else {
                        tv_near_m.setText(getString(R.string.tip_near_m, nearNum + ""));
                        tv_near_m.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showRes(GroupManageActivity.this, R.string.tip_ctrl_no);
                    sv_near.setOnCheckedChangeListener(null);
                    sv_near.setChecked(!sv_near.isChecked());
                    sv_near.setOnCheckedChangeListener(GroupManageActivity.this);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int result, String msg, String ctrl, String act) {
                showProgressBar(false);
                ToastUtils.show(GroupManageActivity.this, msg);
                sv_near.setOnCheckedChangeListener(null);
                sv_near.setChecked(!sv_near.isChecked());
                sv_near.setOnCheckedChangeListener(GroupManageActivity.this);
            }
        });
    }

    /**
     * Dispatches on the type of the tile's tag. A fence tag with id "1" lets only the creator
     * start the region selector with no fence, and any other fence opens its detail screen. For a
     * member tag, the add placeholder opens the add flow, DType 1 opens device info, and anything
     * else opens member info along with the creator flag.
     */
    @Override
    public void onMemberViewClick(View view) {
        if (view.getTag() instanceof FenceModel) {
            FenceModel fenceModel = (FenceModel) view.getTag();
            if (fenceModel != null) {
                if ("1".equals(fenceModel.getFenceID())) {
                    actionPointDAO.addPoint("07060000", "");
                    if (isCreator()) {
                        MobclickAgent.onEvent(this,fromType == 1 ? "ACTION_HOME_FRNCR_ADD" : "ACTION_GROUP_AND_DEVICE_FRNCR_ADD");
                        ActivityV3SafeRegionSelector.start(this, null, group.getGID(), fromType);
                    } else
                        ToastUtils.show(this, getString(R.string.tip_no_right_fence));
                } else {
                    ActivityV3Fence.start(this, fenceModel, group.getGID(), isCreator(), fromType);
                }
            }
        } else if (view.getTag() instanceof MemberModel) {
            MemberModel memberModel = (MemberModel) view.getTag();
            if ("1".equals(memberModel.getUID())) {
                MobclickAgent.onEvent(this, "click_group_detail_add");
                ChooseAddTypeActivity.start(this, group.getGID(),0);
            } else {

                if (memberModel.getDType() == 1) {
                    DeviceInfoActivity2.start(this, memberModel, group.getGID());
                } else {
                    MobclickAgent.onEvent(this, "ACTION_GROUP_AND_DEVICE_GROUP_USER_INFO");
                    Intent intent = new Intent(this, MemberInfoActivity.class);
                    intent.putExtra("groupID", group.getGID());
                    intent.putExtra("isCreator", isCreator());
                    intent.putExtra("member", memberModel);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Built once and cached, so the message chosen by isCreator at the first build stays the same
     * later; onConfirm checks isCreator again when tapped, so the action follows the current
     * group.
     */
    private void showRemoveDialog() {
        if (removeDialog == null) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(getString(R.string.tips))
                    .setMessage(isCreator() ? getString(R.string.tip_remove_group)
                            : getString(R.string.tip_quit_group))
                    .setNegativeText(getString(R.string.ctrl_cancel))
                    .setPositiveText(getString(R.string.ctrl_ok))
                    .setListener(new DialogBuilder.DialogListener() {
                        @Override
                        public void onConfirm(DialogBuilder dialog) {
                            dialog.dismiss();
                            if (isCreator())
                                removeGroup();
                            else
                                quitGroup();
                        }

                        @Override
                        public void onCancel(DialogBuilder dialog) {
                            dialog.dismiss();
                        }
                    });
            removeDialog = builder.create();
        }
        removeDialog.show();
    }

    /**
     * The list is taken once when the dialog opens, and the picked index refers to that list.
     */
    public void showChangeOwnerDialog() {
        MemberPickDialog dialogBuilder = new MemberPickDialog(this);
        final List<MemberModel> models = getOtherMembers();
        dialogBuilder.setMembers(models);
        dialogBuilder.setOnPickListener(new MemberPickDialog.OnPickListener() {
            @Override
            public void onPick(MemberPickDialog dialog, int index) {
                dialog.dismiss();
                // An index at or beyond the list size does nothing.
                if (index < models.size())
                    changeGroupOwner(models.get(index).getUID());

            }

            @Override
            public void onCancel(MemberPickDialog dialog) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create()
                .show();
        // The title and button text are set through the dialog's views after create().show().
        dialogBuilder.titleView.setText(R.string.tip_change_group_to);
        dialogBuilder.okView.setText(R.string.ctrl_ok);
    }

    /**
     * Compares the group's creator id with the logged-in UID, so the answer changes once
     * refreshGroup replaces group after a transfer.
     */
    private boolean isCreator() {
        return group.getCreator().equals(mUserPreference.getUID());
    }

    /**
     * Reads the group's own list rather than members, so the add placeholder is never included; it
     * keeps entries with DType 0 whose UID differs from the current user. A null list gives an
     * empty result.
     */
    private List<MemberModel> getOtherMembers() {
        ArrayList<MemberModel> models = new ArrayList<>();
        List<MemberModel> src = group.getMember();
        String myUID = mUserPreference.getUID();
        if (src != null) {
            for (MemberModel model : src) {
                if (model.getDType() == 0 && !model.getUID().equals(myUID))
                    models.add(model);

            }
        }
        return models;
    }


    /**
     * A null response is ignored, and the screen keeps the group it has. On success the new model
     * replaces group, then the grid and the rows are rebuilt on the UI thread. The returned future
     * is stored in simpleFutureList.
     */
    private void refreshGroup() {
        SimpleFuture simpleFutureOneGroup = mGroupController.loadGroup(group.getGID(), new LoopRequestCallbackBridge<GroupModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int result, final GroupModel response,
                                       String ctrl, String act) {
                if (response != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            group = response;
                            fillMemberList(group.getMember());
                            initViews();
                        }
                    });
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int result, final String msg,
                                    String ctrl, String act) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(GroupManageActivity.this, msg);
                    }
                });
            }
        });

        simpleFutureList.add(simpleFutureOneGroup);
    }

    private void changeGroupOwner(String memberId) {
        mGroupController.transferGroup(group.getGID(), memberId, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int result, JSONObject response, String ctrl, String act) {
                // Reloads only while the views are still bound, since unbind in onDestroy nulls
                // rl_group_change; the reload updates isCreator, so the transfer row and the
                // remove label switch to the member view.
                if (result == 0 && rl_group_change != null) {
                    refreshGroup();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int result, String msg, String ctrl, String act) {
                ToastUtils.show(GroupManageActivity.this, msg);
            }
        });
    }


    /**
     * 显示成员
     */
    private void showMemberViews() {
        // Nothing is drawn while ll_members is unbound or the list is empty. Each tile carries its
        // model as its tag so that onMemberViewClick can dispatch on it. The creator mark goes on
        // the tile whose UID equals the group's creator, and the VIP badge needs both VIP status 1
        // and bit 0x10 of AppRecord.flags.
        if (ll_members != null && members != null && members.size() != 0) {
            ll_members.removeAllViews();
            MemberGridItemView view;
            for (MemberModel member : members) {
                view = new MemberGridItemView(this);
                view.setName(member.getName());
                if ("1".equals(member.getUID()))
                    mImageController.displayRes(R.drawable.icon_add_member, view.getImageView(2));
                else
                    mImageController.displayImage(member.getImgID(), view.getImageView(2));
                if (member.getUID().equals(group.getCreator()))
                    view.showCreatorMark();
                else
                    view.hideCreatorMark();
                view.setOnMemberViewClickListener(this);
                view.setTag(member);
                view.setVip(member.getVIP() == 1 && (AppRecord.flags & 0x10) == 0x10);
                ll_members.addView(view);
            }
        }
    }



    /**
     * 解散群组
     */
    private void removeGroup() {
        // Records the action point with "1" here and with "0" in quitGroup. A result of 0 closes
        // the screen; any other result shows a toast and keeps the screen open.
        actionPointDAO.addPoint("07080000", "1");
        mGroupController.removeGroup(group.getGID(), new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int result, JSONObject response, String ctrl, String act) {
                if (result != 0) {
                    ToastUtils.show(GroupManageActivity.this, getString(R.string.tip_ctrl_no));
                    return;
                }
                ToastUtils.show(GroupManageActivity.this, getString(R.string.tip_ctrl_ok));
                finish();
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int result, String msg, String ctrl, String act) {
                ToastUtils.show(GroupManageActivity.this, msg);
            }
        });
    }

    /**
     * 退出群组
     */
    private void quitGroup() {
        actionPointDAO.addPoint("07080000", "0");
        mGroupController.quitGroup(group.getGID(), new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int result, JSONObject response, String ctrl, String act) {
                if (result != 0) {
                    ToastUtils.show(GroupManageActivity.this, getString(R.string.tip_ctrl_no));
                    return;
                }
                ToastUtils.show(GroupManageActivity.this, getString(R.string.tip_ctrl_ok));
                finish();
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int result, String msg, String ctrl, String act) {
                ToastUtils.show(GroupManageActivity.this, msg);
            }
        });
    }

    /**
     * Both callbacks are empty, so the outcome is not shown and group is not updated; the next
     * refreshGroup reloads the stored value.
     */
    private void updateTop(final int top) {
        actionPointDAO.addPoint("07050000", "");
        mGroupController.setGroupTop(group.getGID(), top, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int result, JSONObject response, String ctrl, String act) {

            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int result, String msg, String ctrl, String act) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes made in the screens opened from here,
        // such as a rename or a new member, appear once the load finishes.
        refreshGroup();
        MobclickAgent.onPageStart("ACTION_HOME_CREATE_GROUD_INFO");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_HOME_CREATE_GROUD_INFO");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends the pin state only when the switch differs from the group's value; for example, a
        // group top of 0 with the switch on sends updateTop(1).
        int top = group.getTop();
        if ((top == 1) != sv_setting_up.isChecked()) {
            updateTop(sv_setting_up.isChecked() ? 1 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields after the activity has finished its own teardown; later
        // callbacks that touch views find them null.
        ButterKnife.unbind(this);
    }
}
