/*
 * Shows the members of one chat group in a grid and offers to clear the group's chat history.
 * onCreate inflates the screen into the base activity's container, binds the views, reads the
 * group id passed as "fid" and starts loading the group. When the group arrives, the grid is
 * rebuilt on the UI thread with the current user first, the other members next and an add-member
 * cell last. Tapping a cell opens the add flow, a device screen or a member screen, depending on
 * the entry. Clearing asks for confirmation, clears the stored chat through ChatController and
 * broadcasts CHAT_CLEAR.
 */
package com.alreza.locate.ui.im.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.chat.ChatController;
import com.alreza.locate.db.dao.V3ActionPointDAO;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.me.menu.ChooseAddTypeActivity;
import com.alreza.locate.ui.me.menu.MemberInfoActivity;
import com.alreza.locate.ui.watch.DeviceInfoActivity2;
import com.alreza.locate.ui.watch.view.CustomGridView;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.ui.widget.MemberGridItemView;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class IMChatInfoActivity extends BaseMeActivity {

    private String groupId;
    /**
     * This list stays empty until the group loads. The adapter reaches group only through entries
     * in this list, so nothing reads group while it is still null.
     */
    private List<MemberModel> members = new ArrayList<>();
    private MemberAdapter memberAdapter;
    /**
     * Built from local preferences in setupMembers and always placed first in the grid.
     */
    private MemberModel selfMember = new MemberModel();
    /**
     * Its UID "1" marks the add-member cell in both display and click handling.
     */
    private MemberModel addMemberEntry = new MemberModel();
    private GroupModel group;

    @Bind(R.id.cgv)
    CustomGridView cgv;

    /**
     * The group id travels under the "fid" extra that onCreate reads back.
     */
    public static void start(Activity activity, String fid) {
        activity.startActivity(new Intent(activity, IMChatInfoActivity.class)
                .putExtra("fid", fid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = getLayoutInflater().inflate(R.layout.activity_chat_info, containerLayout, true);
        ButterKnife.bind(this, v);
        groupId = getIntent().getStringExtra("fid");
        titleView.setText(getString(R.string.ctrl_chat_info));
        setupMembers();
    }

    private void setupMembers() {
        cgv.setAdapter(memberAdapter = new MemberAdapter());

        // ADD MEMBER
        addMemberEntry.setUID("1");
        addMemberEntry.setName(getString(R.string.ctrl_add_member));

        // ME
        selfMember.setUID(mUserPreference.getUserId());
        selfMember.setName(mUserPreference.getUserName());
        selfMember.setTag(mUserPreference.getSignature());
        selfMember.setWID(mUserPreference.getWatchId());
        selfMember.setImgID(mUserPreference.getImageId());
        selfMember.setSIM(mUserPreference.getSIM());
        selfMember.setVIP(mUserPreference.getVipStatus());

        // Runs after both fixed entries are filled, since refreshMembers adds them to the list.
        loadGroup();
    }

    @OnClick(R.id.tv_clear)
    void onClear(){
        new DialogBuilder(this).setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.tip_whether_to_empty_all_chats))
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        V3ActionPointDAO.getInstance().addPoint("10050000", "");
                        // Clears the stored messages for this group first. It then closes the
                        // dialog, sends the CHAT_CLEAR broadcast to any registered receiver and
                        // confirms with a toast.
                        ChatController.getInstance(IMChatInfoActivity.this).clearChat(groupId);
                        dialog.dismiss();
                        sendClearBroadcast();
                        ToastUtils.showRes(IMChatInfoActivity.this, R.string.tip_clear_sus);
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void sendClearBroadcast(){
        sendBroadcast(new Intent("CHAT_CLEAR"));
    }

    private void refreshMembers(List<MemberModel> models) {
        // Rebuilds the list from scratch, and drops the current user's id from the server list so
        // self appears once. For a server list [me, A, B] the grid becomes [self, A, B, add]; a
        // null or empty list gives [self, add].
        members.clear();
        members.add(selfMember);
        if (models != null && models.size() != 0) {
            for(MemberModel m : models) {
                if(!m.getUID().equals(mUserPreference.getUserId())) {
                    members.add(m);
                }
            }
        }
        members.add(addMemberEntry);
        memberAdapter.notifyDataSetChanged();
    }

    private boolean isCreator() {
        // Requires group to be loaded. It is only reached from member clicks, which exist only
        // after loading.
        return group.getCreator().equals(mUserPreference.getUserId());
    }

    private void loadGroup() {
        // The returned future is kept in the inherited simpleFutureList.
        SimpleFuture simpleFutureOneGroup = mGroupController.loadGroup(groupId, new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object data, String apiController, String apiAction) {
                handleGroupLoaded(e, resp, ret, (GroupModel) data, apiController, apiAction);
            }

            public void handleGroupLoaded(Exception e, AsyncHttpResponse resp, int ret, final GroupModel data, final String apiController, String apiAction) {
                // A null group leaves the grid empty and the screen open.
                if(data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            group = data;
                            refreshMembers(group.getMember());
                        }
                    });
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, final String err, String apiController, String apiAction) {
                // On failure the error text is shown and the screen closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(IMChatInfoActivity.this, err);
                        finish();
                    }
                });
            }
        });
        simpleFutureList.add(simpleFutureOneGroup);
    }

    @Override
    public void onFunctionClick() {

    }

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; name, avatar, creator mark, listener, tag and
            // VIP badge are all set again for each position.
            MemberGridItemView v = (MemberGridItemView)(convertView == null ? new MemberGridItemView(IMChatInfoActivity.this) : convertView);
            MemberModel member = members.get(position);
            v.setName(member.getName());
            if("1".equals(member.getUID())) {
                mImageController.displayRes(R.drawable.icon_add_member, v.getImageView(MemberGridItemView.IMAGE_AVATAR));
            } else {
                mImageController.displayImage(member.getImgID(), v.getImageView(MemberGridItemView.IMAGE_AVATAR));
            }
            // The creator mark compares each member's UID with the group's creator id.
            if(member.getUID().equals(group.getCreator())) {
                v.showCreatorMark();
            } else {
                v.hideCreatorMark();
            }
            v.setOnMemberViewClickListener(new MemberGridItemView.MemberViewClickListener() {
                @Override
                public void onMemberViewClick(View child) {
                    // Reads the member from the clicked view's tag; the cell's own tag is set
                    // below for each position.
                    MemberModel member = (MemberModel) child.getTag();
                    if ("1".equals(member.getUID())) {
                        ChooseAddTypeActivity.start(IMChatInfoActivity.this, group.getGID(), 0);
                    } else {
                        // Members with DType 1 open the device screen. Everyone else opens member
                        // info with the group id and whether the current user created the group.
                        if(member.getDType() == 1) {
                            DeviceInfoActivity2.start(IMChatInfoActivity.this, member, group.getGID());
                        } else {
                            Intent intent = new Intent(IMChatInfoActivity.this, MemberInfoActivity.class);
                            intent.putExtra("groupID", group.getGID());
                            intent.putExtra("isCreator", isCreator());
                            intent.putExtra("member", member);
                            startActivity(intent);
                        }
                    }
                }
            });
            v.setTag(member);
            // The VIP badge needs both a member VIP value of 1 and bit 0x10 set in
            // AppRecord.flags.
            v.setVip(member.getVIP() == 1 && (AppRecord.flags & 0x10) == 0x10);
            return v;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end are paired across onResume and onPause for analytics page
        // timing.
        MobclickAgent.onPageStart("ACTION_HOME_CHAT_USER_INFO");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_HOME_CHAT_USER_INFO");
    }

    @Override
    protected void onDestroy() {
        // Clears the bound grid field through the view binder before the base class tears down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
