/*
 * Shows the user's groups, and the devices inside them, as two lists that do not scroll on their
 * own, and starts the flows for adding a group or a device. Group data comes in two ways:
 * loadGroups asks GroupController on each resume and each time the page becomes visible, and a
 * listener registered with the same controller receives groups loaded elsewhere. Both paths store
 * the model in allGroups and then, on the UI thread, rebuild the group list and the flattened
 * device list. A single adapter class serves both lists and picks each row's layout from the
 * item's type.
 */
package com.alreza.locate.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.controller.group.GroupChangeListener;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.model.group.GroupAllModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.me.menu.AddGroupActivity;
import com.alreza.locate.ui.me.menu.ChooseAddTypeActivity;
import com.alreza.locate.ui.me.menu.GroupManageActivity;
import com.alreza.locate.ui.watch.DeviceInfoActivity2;
import com.alreza.locate.ui.widget.GroupChooserDialog;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends Fragment {
    /**
     * Each adapter wraps one of the lists below. The refresh methods change those lists in place
     * and then notify the adapter, so the list objects must never be replaced.
     */
    private GroupListAdapter groupAdapter;
    private GroupListAdapter deviceAdapter;
    private GroupController groupController;
    @Bind(R.id.rlv_group)
    RecyclerView rlv_group;
    @Bind(R.id.rlv_devices)
    RecyclerView rlv_devices;
    /**
     * Holds only members whose DType is 1, gathered from all groups, or a single placeholder
     * member when there are none.
     */
    private List<MemberModel> devices = new ArrayList<>();
    private List<GroupModel> groups = new ArrayList<>();
    /**
     * Set at the end of initViews. setUserVisibleHint can run before the views exist, and it
     * checks this flag before loading.
     */
    private boolean initialized = false;
    private GroupChangeListener groupChangeListener = new GroupChangeListener() {
        @Override
        public void onMemberPosRestored(int[] gsids) {
        }

        @Override
        public void onMemberChanged(MemberModel mm) {
        }

        // Only this callback acts; the two member events are ignored. The refresh is posted with
        // runOnUiThread because the refresh methods change adapters and views.
        @Override
        public void onGroupsLoaded(GroupAllModel groupAllModel) {
            allGroups = groupAllModel;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshGroups();
                    refreshDevices();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        // Must run before initViews, which uses rlv_group and rlv_devices.
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        groupController = GroupController.getInstance(getActivity());
        // Registered here and removed in onDestroy, so group loads made elsewhere update this
        // fragment for as long as it exists.
        groupController.addGroupChangeListener(groupChangeListener);
        // Turning off vertical scrolling in both layout managers stops each list from scrolling by
        // itself.
        LinearLayoutManager deviceLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        LinearLayoutManager groupLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rlv_devices.setLayoutManager(deviceLayoutManager);
        rlv_group.setLayoutManager(groupLayoutManager);
        // One divider decoration is shared by both lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        rlv_devices.addItemDecoration(dividerItemDecoration);
        rlv_group.addItemDecoration(dividerItemDecoration);
        // The adapters keep the very lists held in devices and groups, so clearing and refilling
        // those lists changes what each RecyclerView shows.
        rlv_devices.setAdapter(deviceAdapter = new GroupListAdapter(getContext(), devices));
        rlv_group.setAdapter(groupAdapter = new GroupListAdapter(getContext(), groups));
        initialized = true;
    }

    /**
     * With no groups, nothing happens. With exactly one group, its GID is used directly. With two
     * or more, the user picks one in a dialog: for example, three groups open showGroupChooser.
     */
    @OnClick(R.id.ll_add_device)
    void addDevice() {
        if (groups.size() > 0) {
            if (groups.size() == 1) {
                openAddDevice(groups.get(0).getGID());
            } else {
                showGroupChooser();
            }
        }
    }

    @OnClick(R.id.ll_add_group)
    void addGroup() {
        // The analytics event is logged before AddGroupActivity starts with formType 1.
        MobclickAgent.onEvent(getContext(), "ACTION_GROUP_AND_DEVICE_CREATE_GROUP");
        startActivity(new Intent(getContext(), AddGroupActivity.class).putExtra("formType", 1));
    }

    private void openAddDevice(String gid) {
        MobclickAgent.onEvent(getContext(), "ACTION_GROUP_AND_DEVICE_ADDDEV");
        ChooseAddTypeActivity.start(getActivity(), gid, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Groups are reloaded every time the fragment resumes, not only the first time.
        loadGroups();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page end is logged on every hide. A page start and a reload happen only once initViews
        // has run, because loadGroups needs groupController.
        if (isVisibleToUser && initialized) {
            MobclickAgent.onPageStart("ACTION_GROUP_AND_DEVICE");
            loadGroups();
        } else if (!isVisibleToUser) {
            MobclickAgent.onPageEnd("ACTION_GROUP_AND_DEVICE");
        }
    }

    /**
     * The latest loaded model. It is null until the first load or listener callback, is written
     * from those callbacks and is read by the refresh methods on the UI thread.
     */
    private GroupAllModel allGroups;

    private void refreshDevices() {
        // Returns early when the views are unbound or there are no groups, leaving the current
        // device rows in place.
        if (rlv_devices == null || allGroups.getData() == null || allGroups.getData().size() == 0)
            return;

        devices.clear();
        // Flattens members across groups. Each member with DType 1 is tagged with its group's GID,
        // which the device row later passes to DeviceInfoActivity2. For example, group A with
        // members of DType 1 and 0 plus group B with one DType 1 member yields 2 devices.
        for (GroupModel gm : allGroups.getData()) {
            if (gm.getMember() != null) {
                for (MemberModel mm : gm.getMember()) {
                    if (mm != null && mm.getDType() == 1) {
                        mm.setGid(gm.getGID());
                        devices.add(mm);
                    }
                }
            }
        }
        // placeholder item shown when there is no device yet
        if (devices.size() == 0) {
            // Only the UID is set. The no-device row reads nothing from this model; it only gets a
            // click listener that calls addDevice.
            MemberModel model = new MemberModel();
            model.setUID("-1");
            devices.add(model);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    private void refreshGroups() {
        // Replaces the group list wholesale with the loaded data in its given order. The order
        // matters because each row's icon comes from its position.
        if (rlv_group == null || allGroups == null || allGroups.getData() == null)
            return;
        groups.clear();
        groups.addAll(allGroups.getData());
        groupAdapter.notifyDataSetChanged();
    }

    public void showGroupChooser() {
        if (groups == null) {
            ToastUtils.show(getActivity(), getString(R.string.tip_unknown_error));
        } else {
            GroupChooserDialog groupChooser = new GroupChooserDialog(getActivity());
            groupChooser.setGroups(groups);
            groupChooser.setChooserListener(new GroupChooserDialog.ChooserListener() {
                @Override
                public void onItemSelected(GroupChooserDialog instance, int where) {
                    instance.dismiss();
                    if (where < groups.size()) {
                        openAddDevice(groups.get(where).getGID());
                    }
                }

                @Override
                public void onDismiss(GroupChooserDialog instance) {
                    instance.dismiss();
                }
            });
            groupChooser.build().show();
            groupChooser.titleView.setText(R.string.tip_member_add_to);
            groupChooser.confirmView.setText(R.string.ctrl_ok);
        }
    }

    private void loadGroups() {
        // The result comes back through onMainCompleted, which casts data to GroupAllModel.
        // onMainFailure does nothing, so a failed load leaves the current lists shown.
        groupController.loadGroups(0, new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse response, int ret, Object data, String apiController, String apiAction) {
                onGroupsLoaded(e, response, ret, (GroupAllModel) data, apiController, apiAction);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse response, int ret, String err, String apiController, String apiAction) {
            }

            public void onGroupsLoaded(Exception e, AsyncHttpResponse response, int ret, GroupAllModel gam, String apiController, String apiAction) {
                // Once the fragment is detached, getActivity returns null, and returning here
                // keeps runOnUiThread from being called on it.
                if (getActivity() == null)
                    return;
                // Only a result with ret 0 and a non-empty data list replaces allGroups. An empty
                // result keeps the previous groups and devices on screen.
                if (ret == 0 && gam != null && gam.getData() != null && gam.getData().size() != 0) {
                    allGroups = gam;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshGroups();
                            refreshDevices();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // After this, rlv_group and rlv_devices are null, and both refresh methods check for that
        // before touching the lists.
        ButterKnife.unbind(this);
        groupController.removeGroupChangeListener(groupChangeListener);
        super.onDestroy();
    }

    /**
     * items is a raw list holding either GroupModel objects (group list) or MemberModel objects
     * (device list). Binding chooses what to show by each item's runtime type.
     */
    private final class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List items;
        private ImageController imageController;
        /**
         * Icons cycle by row position. Position 4 gives 4 % 3 = 1, which is icon_group2.
         */
        private int[] iconIds = {R.drawable.icon_group1, R.drawable.icon_group2, R.drawable.icon_group3};

        public GroupListAdapter(Context context, List list) {
            this.context = context;
            this.items = list;
            imageController = ImageController.getInstance(context);
        }

        /**
         * The view type returned is the layout id itself, which onCreateViewHolder inflates
         * directly.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            // a member with UID "-1" is the "no device" placeholder
            if (item instanceof MemberModel && "-1".equals(((MemberModel) item).getUID())) {
                return R.layout.item_group_no_device;
            }
            return R.layout.item_group_fragment;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than item_group_fragment gets a NoDeviceHolder.
            return viewType == R.layout.item_group_fragment ? new ItemHolder(LayoutInflater.from(context).inflate(viewType, parent, false)) : new NoDeviceHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Listeners are set again on every bind, so a recycled row always opens the model now
            // at its position.
            if (holder instanceof ItemHolder) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                Object obj = items.get(position);
                if (obj instanceof GroupModel) {
                    final GroupModel groupModel = (GroupModel) obj;
                    itemHolder.nameView.setText(groupModel.getGName());
                    imageController.displayRes(iconIds[position % 3], itemHolder.icon);
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, GroupManageActivity.class);
                            // The whole GroupModel is passed as an extra, so it must be Parcelable
                            // or Serializable.
                            intent.putExtra("groupModel", groupModel);
                            intent.putExtra("fromType", 1);
                            context.startActivity(intent);
                        }
                    });
                } else if (obj instanceof MemberModel) {
                    final MemberModel memberModel = (MemberModel) obj;
                    itemHolder.nameView.setText(memberModel.getName());
                    imageController.displayImage(memberModel.getImgID(), itemHolder.icon);
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getGid returns the GID that refreshDevices set on this member.
                            DeviceInfoActivity2.start(context, memberModel, memberModel.getGid());
                        }
                    });
                }
                return;
            }
            // Only the placeholder row reaches this point. Tapping it runs the same logic as the
            // add-device button.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDevice();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static final class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_img);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    private static final class NoDeviceHolder extends RecyclerView.ViewHolder {
        TextView descView;

        public NoDeviceHolder(View itemView) {
            super(itemView);
            descView = itemView.findViewById(R.id.tv_desc);
        }
    }
}
