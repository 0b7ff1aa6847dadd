/*
 * Shows the members of one group at a time as markers on a hybrid map. An icon strip picks a
 * member, a bottom window shows details for the chosen one, a drop-down switches groups, and
 * badges show unread chat and system messages. Singleton controllers report group, user, chat,
 * message and system events through listeners registered in initListeners and removed in
 * onDestroyView. Most of these events become messages on a main-looper Handler, and its `what`
 * codes run the UI refresh. groupList holds the loaded groups, and selectedGroupIndex,
 * selectedMemberIndex and selectedId pick what is shown. memberList mirrors the chosen group's
 * members, and markerHolders keeps one marker holder per member, keyed by uid. Work that needs the
 * map waits for the map-ready callback, and becoming visible or hidden starts or stops a
 * one-minute group poll and an ad countdown.
 */
package com.alreza.locate.ui.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.tools.CoordinateConverter;
import com.baidu.lbsapi.tools.Point;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.chat.ChatController;
import com.alreza.locate.controller.chat.listener.ChatMessageListener;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.controller.discovery.DiscoveryController;
import com.alreza.locate.controller.group.GroupChangeListener;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.controller.image.ImageListener;
import com.alreza.locate.controller.message.MessageController;
import com.alreza.locate.controller.message.MessageObserver;
import com.alreza.locate.controller.pos.OwnLocationListener;
import com.alreza.locate.controller.pos.PosController;
import com.alreza.locate.controller.system.SystemController;
import com.alreza.locate.controller.system.SystemObserver;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.controller.user.UserListener;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.map.navigation.NavigationUtils;
import com.alreza.locate.model.group.GroupAllModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.api.ImageApi;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.smatrband.settings.BleSettings;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.guard.GuardActivity;
import com.alreza.locate.ui.guard.GuardDialogBuilder;
import com.alreza.locate.ui.im.chat.IMChatActivity;
import com.alreza.locate.ui.map.PanoramaActivity;
import com.alreza.locate.ui.map.adapter.GroupTabAdapter;
import com.alreza.locate.ui.map.track.TrackActivity;
import com.alreza.locate.ui.map.urgent.UrgentHelpActivity;
import com.alreza.locate.ui.me.menu.ActivityMe;
import com.alreza.locate.ui.me.menu.AddGroupActivity;
import com.alreza.locate.ui.me.menu.ChooseAddTypeActivity;
import com.alreza.locate.ui.me.menu.GroupManageActivity;
import com.alreza.locate.ui.me.setting.WhiteListSettingActivity;
import com.alreza.locate.ui.me.vip.VIPBuyActivity;
import com.alreza.locate.ui.msg.MessageActivity;
import com.alreza.locate.ui.sign.SignModel;
import com.alreza.locate.ui.watch.DeviceInfoActivity2;
import com.alreza.locate.ui.widget.CheckBoxDialogBuilder;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.ui.widget.MarqueeTextView;
import com.alreza.locate.ui.widget.NotTipAlertBuilder;
import com.alreza.locate.ui.widget.PagerSlidingIconStrip;
import com.alreza.locate.ui.widget.SignScoreDialogBuilder;
import com.alreza.locate.ui.widget.TipDialogBuilder;
import com.alreza.locate.utils.AppPrefs;
import com.alreza.locate.utils.AppStateUtils;
import com.alreza.locate.utils.DateFormatUtil;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.GeoUtils;
import com.alreza.locate.utils.KeyedIndex;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.SettingsHelper;
import com.alreza.locate.utils.TextBitmapUtils;
import com.alreza.locate.utils.ToastUtils;
import com.alreza.locate.vo.MainMapMarkerHolder;
import com.alreza.locate.zxing.CapturePresenter;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.config.exception.YdError;
import com.yd.ydsdk.YdIcon;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import sun.mappal.HybridMapView;
import sun.mappal.MapProvider;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.bounds.BoundsBuilder;
import sun.mappal.models.descriptor.BitmapDescriptor;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarker;
import sun.mappal.models.options.MarkerOptions;
import sun.mappal.util.CoordinateConverter2;

/**
 * Acts as the click listener of its own group popup list, as the selection listener of the icon
 * strip and as the EasyPermissions callback, so all three report back into this fragment.
 */
public class MapFragment extends Fragment implements AdapterView.OnItemClickListener,
        PagerSlidingIconStrip.OnIconSelectedListener, EasyPermissions.PermissionCallbacks {
    TextView msgUnread;
    TextView groupUnread;
    TextView titleCenter;
    TextView refreshButton;
    TextView groupChangeUnread;
    TextView addGroupTip;
    View titleCenterArrow;
    View subView;
    HybridMapView mapView;
    LinearLayout adContainer;
    Bitmap whiteMarkerBg;
    Bitmap greenMarkerBg;
    Bitmap defaultAvatar;
    public UserController userController;
    public SystemController systemController;
    public MessageController messageController;
    public ImageController imageController;
    public PosController posController;
    public GroupController groupController;
    public SettingsHelper settingsHelper;
    public AppPrefs appPrefs;
    PagerSlidingIconStrip pagerStrip;
    private AnimationDrawable msgAnim;
    /**
     * Pair of [group index, member index] delivered by onMemberPosRestored. onShow applies it only
     * when it has exactly two entries and then sets it back to null, so it is used once.
     */
    private int[] savedMemberPos;
    /**
     * Milliseconds the ad countdown must reach before a new ad request; taken from the STM minutes
     * of the last ad response and stored through appPrefs.
     */
    private long adDelayMax;
    /**
     * Ad countdown in milliseconds, advanced by 1000 on each 401 message. Starting from 1 with a
     * maximum of 180000, it reaches 180001 after 180 ticks and the next tick requests an ad.
     * onHide saves it so the count resumes after the fragment comes back.
     */
    private long adDelayCount;
    private CapturePresenter capturePresenter;
    private String selfUid;
    private YdIcon ydIcon;
    private Animator titleAnim;
    /**
     * Id of the group whose member is being refreshed. startLocating sets it, and onMemberChanged
     * only matches replies against this group.
     */
    private String locateGroupId;
    private ValueAnimator adAnimator;
    /**
     * Pixel distance that bottomAnimToggle slides down while the bottom window hides; read from a
     * dimension resource in initViews.
     */
    float toggleHeight;
    ValueAnimator bottomWindowAnimator;
    /**
     * Created on the first call to showLocateFailTip and reused afterwards, so its no-tip checkbox
     * state persists for the fragment's life.
     */
    TipDialogBuilder locateFailTipBuilder;
    private ListView groupListView;
    /**
     * True when the stored start flag was 1 at creation. The flag is reset to 0 right away, and
     * while this field is true checkSignIn does nothing.
     */
    private boolean hasStartFlag;
    private GroupTabAdapter groupTabAdapter;
    private HybridMap aMap;
    private PopupWindow popupWindow;
    private ChatController chatController;
    private AnimationDrawable groupMsgAnim;
    TextView mapWindowTitle;
    MarqueeTextView mapWindowRadius;
    TextView mapWindowAddress;
    TextView deviceTip;
    TextView mapWindowTime;
    TextView memberUnread;
    TextView mapWindowStatus;
    TextView smsButton;
    TextView mapWindowBattery;
    ImageView batteryIcon;
    ImageView hardIcon;
    ImageView adImage;
    ImageView groupMsgIcon;
    ImageView rightIcon;
    RelativeLayout bottomWindow;
    RelativeLayout mainLayout;
    RelativeLayout backgroundLayout;
    RelativeLayout bottomAnimToggle;
    RelativeLayout callLayout;
    RelativeLayout panoramaLayout;
    RelativeLayout navigationLayout;
    RelativeLayout adIconLayout;
    RelativeLayout msgLayout;
    RelativeLayout listenLayout;
    RelativeLayout adLayout;
    /**
     * setUserVisibleHint can arrive before onCreateView, so visibility changes are ignored until
     * the view exists.
     */
    private boolean viewCreated = false;
    /**
     * While set, onShow loads groups with mode 1 instead of 0.
     */
    private boolean firstLoad = false;
    /**
     * Makes the first groups load after creation run the startup tips and sign-in check;
     * checkStartupTips clears it so it runs once.
     */
    private boolean signInPending = false;
    /**
     * Set once the map has finished loading. While set, member selection and own-location updates
     * do not move the camera. A user tap on an icon, marker or group, and every onShow or onHide,
     * clear it.
     */
    private boolean cameraLocked = false;
    /**
     * Whether selecting a member also opens the bottom window. A map tap that hides the window
     * clears it, so the window stays closed until the user picks a member again.
     */
    private boolean autoShowWindow = true;
    /**
     * Map provider type the map view was created with. onShow compares it with
     * MapProvider.getMapType() and rebuilds the view when they differ.
     */
    private int mapType = 0;
    private List<GroupModel> groupList = new ArrayList<>();
    private List<String[]> groupTabs = new ArrayList<>();
    /**
     * Uid of the highlighted member; "" when all members are shown. getMarkerStyle compares holder
     * ids with it.
     */
    private String selectedId = "";
    /**
     * Index into groupList of the shown group; several methods clamp it to 0 when the list
     * shrinks.
     */
    private int selectedGroupIndex = 0;
    /**
     * Group index used by the last loadMarkerHolders. A member selection survives a marker reload
     * only when this still equals selectedGroupIndex.
     */
    private int lastGroupIndex = 0;
    /**
     * Gid of the shown group. onGroupsLoaded keeps selectedGroupIndex only if the group at that
     * index still has this gid.
     */
    private String selectedGroupId = "";
    /**
     * Index of the selected member in memberList, or -1 for none or all members. Values equal to
     * memberList.size() and above are the extra strip icons (all members, manage, add).
     */
    private int selectedMemberIndex = -1;
    /**
     * Marker icons keyed by getBitmapKey. Soft references let the runtime drop them under memory
     * pressure, and loadMarkerIcon rebuilds any that are gone. Cleared when the map type changes.
     */
    HashMap<String, SoftReference<BitmapDescriptor>> bitmapCache = new HashMap<>();
    /**
     * Default menu string ids; initListeners may replace this array depending on AppRecord.flags
     * and the ROM type.
     */
    private int[] menuTextIds = new int[]{R.string.ctrl_guide_problem_str,
            R.string.ctrl_str_setting_whitelist,
            R.string.ctrl_online_service};
    /**
     * Copy-on-write list: iteration works on a snapshot, so readers on the handler or in listeners
     * do not fail while reloadMemberData clears and refills it.
     */
    List<MemberModel> memberList = new CopyOnWriteArrayList<>();
    /**
     * Main-looper handler, so every case below touches views on the UI thread even when a
     * controller posts from elsewhere. Codes: 1, 2 and 4 are unread badges; 11, 12, 16, 17 and 18
     * refresh the bottom window; 19 syncs the strip; 20 and 22 rebuild members and markers; 23
     * refreshes the member and group-tab badges; 24 re-requests a member location; 40 times out a
     * locate; 50 and 51 stop badge animations; 400 and 401 run the ad; 500 shows the startup tip;
     * 1000 polls groups.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A newer state is still queued: that one is drawn.
                    if (hasMessages(1)) break;
                    // msg.obj is a Boolean that says whether any user or system message is unread
                    // (see refreshMsgUnread).
                    if ((boolean) msg.obj) {
                        if (msgUnread.getVisibility() == View.GONE) {
                            msgUnread.setVisibility(View.VISIBLE);
                        }
                        // The frame animation is set up lazily from the background drawable the
                        // first time a badge is shown, then reused.
                        if (msgAnim == null) {
                            rightIcon.setBackgroundResource(R.drawable.anim_sys_msg);
                            msgAnim = (AnimationDrawable) rightIcon.getBackground();
                        }
                        // The animation only starts while the app state is 4, the value onShow
                        // sets through userController.setAppState.
                        if (!msgAnim.isRunning() && AppRecord.state == 4) {
                            msgAnim.start();
                        }
                        // Message 51 stops the animation 3 s later, so it plays briefly instead of
                        // looping.
                        handler.sendEmptyMessageDelayed(51, 3000);
                    } else {
                        if (msgUnread.getVisibility() == View.VISIBLE) {
                            msgUnread.setVisibility(View.GONE);
                        }
                        if (null != msgAnim && msgAnim.isRunning()) {
                            msgAnim.selectDrawable(0);
                            msgAnim.stop();
                        }
                    }
                    removeMessages(1);
                    break;

                case 400:
                    hideAd();
                    break;
                case 401: {
                    // A count of 0 (never stored) or one that has reached adDelayMax requests an
                    // ad and restarts the count at 1. Otherwise one second is added and the tick
                    // is queued again, so the countdown runs only while messages keep arriving.
                    // onHide removes them.
                    if (adDelayCount == 0 || adDelayCount >= adDelayMax) {
                        appPrefs.saveAdDelayCount(1L);
                        adDelayCount = 1;
                        requestAd();
                    } else {
                        adDelayCount += 1000L;
                        handler.sendEmptyMessageDelayed(401, 1000);
                    }
                    break;
                }
                case 2:
                    // Same logic as case 1 for the group chat badge. It also skips when the badge
                    // view is not yet bound or a newer state is queued. Message 50 stops its
                    // animation after 3 s.
                    if (null != groupUnread && !hasMessages(2)) {
                        if ((boolean) msg.obj) {
                            if (groupUnread.getVisibility() == View.GONE) {
                                groupUnread.setVisibility(View.VISIBLE);
                            }
                            if (groupMsgAnim == null) {
                                groupMsgIcon.setBackgroundResource(R.drawable.anim_group_msg);
                                groupMsgAnim = (AnimationDrawable) groupMsgIcon.getBackground();
                            }
                            if (!groupMsgAnim.isRunning() && AppRecord.state == 4) {
                                groupMsgAnim.start();
                            }
                            handler.sendEmptyMessageDelayed(50, 3000);
                        } else {
                            if (groupUnread.getVisibility() == View.VISIBLE) {
                                groupUnread.setVisibility(View.GONE);
                            }
                            if (null != groupMsgAnim && groupMsgAnim.isRunning()) {
                                groupMsgAnim.selectDrawable(0);
                                groupMsgAnim.stop();
                            }
                        }
                        removeMessages(2);
                    }
                    break;
                case 4:
                    // Badge on the bottom window for unread one-to-one chat with the selected
                    // member.
                    if ((boolean) msg.obj) {
                        if (memberUnread.getVisibility() == View.GONE) {
                            memberUnread.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (memberUnread.getVisibility() == View.VISIBLE) {
                            memberUnread.setVisibility(View.GONE);
                        }
                    }
                    removeMessages(4);
                    break;
                // Own position changed: refresh the window if it shows this user, then move this
                // user's marker. getSelfIndex returns -1 when this user is not in the shown group,
                // and refreshMarkerPosition ignores -1.
                case 12:
                    updateWindowInfoPosMe();
                    refreshMarkerPosition(getSelfIndex());
                    break;

                case 11:
                    updateWindowInfoNameMe();
                    break;

                case 17:
                    updateWindowInfoNameFriend();
                    updateWindowInfoPosFriend();
                    break;

                case 18:
                    updateWindowInfoNameMe();
                    updateWindowInfoPosMe();
                    break;

                case 16:
                    // No update while the window is hidden or hiding; updateWindowInfoPos* apply
                    // the same rule again.
                    if (bottomWindowState == 1 || bottomWindowState == 3) {
                        return;
                    }
                    if (selectedId.equals(settingsHelper.getUid())) {
                        updateWindowInfoPosMe();
                    } else {
                        updateWindowInfoPosFriend();
                    }
                    break;

                case 19:
                    // msg.obj is the Integer index to highlight. The strip may not be bound yet,
                    // hence the null check.
                    if (null != pagerStrip) {
                        pagerStrip.setSelectedIndex((Integer) msg.obj);
                    }
                    break;

                case 20:
                    // Full rebuild after groups load. An index of -1 is turned into
                    // memberList.size(), the all-members icon. With 3 members, -1 becomes 3, so
                    // all members are shown and icon 3 is highlighted.
                    initGroupTabs();
                    reloadMemberData();
                    reloadMarkers();
                    if (-1 == selectedMemberIndex) {
                        onMemberSelected(memberList.size());
                        handler.obtainMessage(19, memberList.size()).sendToTarget();
                    } else {
                        onMemberSelected(selectedMemberIndex);
                        handler.obtainMessage(19, selectedMemberIndex).sendToTarget();
                    }
                    break;
                case 22:
                    // After a group switch the selection is always reset to the all-members icon
                    // at index memberList.size().
                    initGroupTabs();
                    reloadMemberData();
                    reloadMarkers();
                    selectedMemberIndex = memberList.size();
                    onMemberSelected(selectedMemberIndex);
                    handler.obtainMessage(19, selectedMemberIndex).sendToTarget();
                    break;

                case 23:
                    refreshMemberUnread();
                    refreshGroupChangeUnread();
                    removeMessages(23);
                    break;

                case 24:
                    // msg.obj is "gid,uid,dtype", built by onMemberChanged; the third part is
                    // parsed as the device type.
                    String[] extra = ((String) msg.obj).split(",");
                    groupController.requestMemberLocation(extra[0], extra[1], Integer.valueOf(extra[2]), null);
                    break;

                case 40:
                    // Fired 12 s after startLocating when no reply has stopped it, so the spinner
                    // cannot stay up forever.
                    stopLocating();
                    break;
                case 50:
                    // Delayed stop sent 3 s after case 2 starts the group badge animation; it
                    // resets to frame 0 so the icon rests on its first image.
                    if (groupMsgAnim != null && groupMsgAnim.isRunning()) {
                        groupMsgAnim.selectDrawable(0);
                        groupMsgAnim.stop();
                    }
                    break;
                case 51:
                    if (msgAnim != null && msgAnim.isRunning()) {
                        msgAnim.selectDrawable(0);
                        msgAnim.stop();
                    }
                    break;
                case 500:
                    // Startup tip, sent from onCreateView or checkStartupTips.
                    showLocateFailTip();
                    break;
                case 1000:
                    // Self-rescheduling poll started by onShow and stopped by onHide.
                    pollGroups();
                    break;
            }
        }
    };
    /**
     * One holder per member of the shown group, in member order, so holder i matches member i and
     * strip icon i. Lookups by uid go through findByKey("id", uid) with the extractor declared
     * here.
     */
    private final KeyedIndex<MainMapMarkerHolder> markerHolders = new KeyedIndex<>(
            new KeyedIndex.KeyExtractor[]{new KeyedIndex.KeyExtractor<MainMapMarkerHolder>("id") {
                @Override
                public String getKey(MainMapMarkerHolder object) {
                    return object.id;
                }
            }}
    );
    private ImageListener imageListener = new ImageListener() {
        @Override
        public void onImageUpdated(int type, String imgId) {
            // Only avatar changes matter. Posting through the strip runs selectMember on the UI
            // thread after pending layout, and reselecting this user redraws their marker with the
            // new image.
            if (type == ImageApi.TYPE_AVATAR) {
                pagerStrip.post(new Runnable() {
                    @Override
                    public void run() {
                        selectMember(getSelfIndex());
                    }
                });
            }
        }
    };
    private GroupChangeListener groupListener = new GroupChangeListener() {
        // Allows one delayed re-request when a refresh reply carries an unchanged update time. It
        // is set back to true after a final outcome, so the next refresh gets its retry again.
        private boolean needRetry = true;

        @Override
        public void onMemberPosRestored(int[] record) {
            // Kept until onShow applies it; see savedMemberPos.
            savedMemberPos = record;
        }

        @Override
        public void onGroupsLoaded(GroupAllModel allInfoModel) {
            Logger.e("MainActivity", JSON.toJSONString(allInfoModel));
            // Runs on the controller's thread. It only changes lists and indexes here, and all
            // view work goes through message 20.
            groupList.clear();
            groupList.addAll(allInfoModel.getData());
            if (signInPending) {
                checkStartupTips(allInfoModel);
            }
            // The old selection is kept only if the same index still holds the same gid. Otherwise
            // the first group is chosen with all members, and its chat badge state is posted.
            if (selectedGroupIndex >= groupList.size() ||
                    !selectedGroupId.equals(groupList.get(selectedGroupIndex).getGID())) {
                selectedGroupIndex = 0;
                selectedMemberIndex = -1;
                selectedGroupId = groupList.get(0).getGID();
                handler.obtainMessage(2, getUnreadCount(groupList.get(selectedGroupIndex).getGID()) != 0).sendToTarget();
            } else {
                // An index equal to the member count is allowed because that is the all-members
                // icon; anything larger is reset to -1.
                if (selectedMemberIndex > groupList.get(selectedGroupIndex).getMember().size()) {
                    selectedMemberIndex = -1;
                }
            }
            handler.obtainMessage(20).sendToTarget();
        }

        @Override
        public void onMemberChanged(MemberModel memberModel) {
            // A reply with an empty uid is treated as a failed refresh: its name text is shown as
            // a toast and the spinner is stopped.
            if (TextUtils.isEmpty(memberModel.getUID())) {
                getActivity().runOnUiThread(() -> {
                    ToastUtils.show(getActivity(), memberModel.getName());
                    stopLocating();
                });
            } else {
                Logger.e("MainActivity", JSON.toJSONString(memberModel));
                // Only the group recorded by startLocating is searched, and only the member with
                // the same uid is considered.
                for (GroupModel groupModel : groupList) {
                    if (groupModel.getGID().equals(locateGroupId)) {
                        List<MemberModel> mList = groupModel.getMember();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getUID().equals(memberModel.getUID())) {
                                MemberModel m = mList.get(i);
                                if (!m.getUT().equals(memberModel.getUT())) {   //比较上次更新时间
                                    // Replaced at the same index so holder and strip positions
                                    // keep matching. Messages 17 and 20 then redraw the window and
                                    // the markers.
                                    mList.remove(i);
                                    mList.add(i, memberModel);
                                    handler.obtainMessage(17).sendToTarget();
                                    handler.obtainMessage(20).sendToTarget();
                                    needRetry = true;
                                    getActivity().runOnUiThread(() -> {
                                        ToastUtils.show(getActivity(), getActivity().getString(R.string.tip_refresh_sus));
                                        stopLocating();
                                    });
                                } else {
                                    // On the second unchanged reply the outcome toast depends on
                                    // the stored update time. If it is more than 10 s old, the
                                    // refresh is reported as failed; otherwise it counts as a
                                    // fresh position. For example, 30 s old gives
                                    // tip_refresh_fail_re and 5 s old gives tip_new_loc.
                                    if (needRetry) {
                                        //时间未变，7秒后再请求一次
                                        needRetry = false;
                                        Message msg = handler.obtainMessage();
                                        msg.what = 24;
                                        msg.obj = locateGroupId + "," + memberModel.getUID() + "," + memberModel.getDType();
                                        handler.sendMessageDelayed(msg, 7000);
                                    } else {
                                        needRetry = true;
                                        getActivity().runOnUiThread(() -> {
                                            if (System.currentTimeMillis() - DateFormatUtil.parseTime(m.getUT()) > 10000) {
                                                ToastUtils.show(getActivity(), getActivity().getString(R.string.tip_refresh_fail_re));
                                            } else {
                                                ToastUtils.show(getActivity(), getActivity().getString(R.string.tip_new_loc));
                                            }
                                            stopLocating();
                                        });
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    };
    private UserListener userListener = new UserListener() {
        @Override
        public void onLogin() {

        }

        @Override
        public void onDataChanged(int dataType) {
            // Data type 1 is the user's name (message 11), 2 is the user's position (message 12),
            // and 6 hides the bottom window.
            if (1 == dataType) {
                handler.sendEmptyMessage(11);
            } else if (2 == dataType) {
                handler.sendEmptyMessage(12);
            } else if (6 == dataType) {
                hideBottomWindow();
            }
        }

        @Override
        public void onLogout() {

        }
    };
    /**
     * Registered and removed with posController but overrides nothing here.
     */
    private OwnLocationListener posListener = new OwnLocationListener() {
    };
    SystemObserver systemObserver = new SystemObserver() {
        @Override
        public void onMapTypeChanged(int mapType) {
            // Cached marker icons are dropped because they were built for the previous map type.
            bitmapCache.clear();
        }

        @Override
        public void onStatusChanged(int type, int status) {
            // The switch view id tells which option changed; the new values come from AppRecord,
            // with map type 2 for satellite and 1 for normal, as in setupMap.
            if (type == R.id.sv_map_r) {
                aMap.setTrafficEnabled(AppRecord.trafficEnabled);
            } else if (type == R.id.sv_map_w) {
                aMap.setMapType(AppRecord.satelliteEnabled ? 2 : 1);
            }
        }
    };
    /**
     * Every callback simply recomputes the combined badge state; the arguments are not used.
     */
    MessageObserver messageObserver = new MessageObserver() {
        @Override
        public void onLoadMessage() {
            Logger.d("MainActivity", "notify load msg");
            refreshMsgUnread();
        }

        @Override
        public void onUnreadChanged(boolean isNew, int count) {
            refreshMsgUnread();
        }

        @Override
        public void onTypeUnreadChanged(boolean isNew, int count, int msgType) {
            refreshMsgUnread();
        }
    };
    ChatMessageListener chatListener = new ChatMessageListener() {
        @Override
        public void onNewMessages(List<V3ChatMsg> msgs) {
            // Nothing to update until groups exist. Message 23 refreshes the per-member and
            // group-tab badges, and message 2 refreshes the badge of the shown group.
            if (groupList.size() > 0) {
                handler.sendEmptyMessage(23);
                handler.obtainMessage(2, getUnreadCount(groupList.get(selectedGroupIndex).getGID()) != 0).sendToTarget();
                // The member badge only applies to a selected member other than this user.
                if (selectedMemberIndex != getSelfIndex() && selectedMemberIndex != -1) {
                    handler.obtainMessage(4, getUnreadCount(memberList.get(selectedMemberIndex).getUID()) != 0).sendToTarget();
                }
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches taps on the views wired in initViews by their id.
            switch (view.getId()) {
                case R.id.bt_sms:
                    // The sms button opens device info only for a device member (type 1); for
                    // other members the tap does nothing.
                    if (selectedMemberIndex != -1) {
                        MemberModel m = memberList.get(selectedMemberIndex);
                        if (m.getDType() == 1) {
                            openDeviceInfo();
                        }
                    }
                    break;
                case R.id.tv_me:
                    openMe();
                    break;
                case R.id.ib_zoom_in:
                    zoomIn();
                    break;
                case R.id.ib_zoom_out:
                    zoomOut();
                    break;
                case R.id.ib_help:
                    openUrgentHelp();
                    break;
                case R.id.rl_map_window_track: //轨迹
                    openTrack();
                    break;
                case R.id.rl_map_window_msg: //传书
                    openChat();
                    break;
                case R.id.rl_map_window_listen:
                    startListen();
                    break;
                case R.id.rl_map_window_call:
                    callMember();
                    break;
                case R.id.rl_map_window_panorama: //街景
                    openPanorama();
                    break;
                case R.id.rl_map_window_navigation: //导航
                    startNavigation();
                    break;
                case R.id.bt_refresh:
                    refreshLocation();
                    break;
                case R.id.ib_device:
                    openDevice();
                    break;
                case R.id.rl_title_center:
                    toggleGroupPopup();
                    break;
                case R.id.iv_hard:
                    openDeviceInfo();
                    break;
                case R.id.rl_msg_right:
                    openMessages();
                    break;
                case R.id.tv_map_window_status:
                    showStatusDetail();
                    break;
                case R.id.fl_group_msg:
                    openGroupChat();
                    break;
                case R.id.ad_close: {
                    closeAd();
                    break;
                }
            }
        }
    };
    //底部窗口状态：0 显示，1 隐藏，2 正在显示，3 正在隐藏
    int bottomWindowState = 0;
    /**
     * Every popup tap first dismisses the popup, including taps on the rl_root backdrop, which has
     * no case below.
     */
    private View.OnClickListener popClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_create:
                    startActivity(new Intent(getActivity(), AddGroupActivity.class));
                    break;
                case R.id.tv_scan:
                    MobclickAgent.onEvent(getActivity(), "click_map_down_qr");
                    // After a group is joined by scanning, groups are reloaded so the new group
                    // appears. Scan results arrive through onHostActivityResult.
                    capturePresenter = new CapturePresenter(getActivity(), new CapturePresenter.CaptureCallback() {
                        @Override
                        public void onGroupJoined() {
                            groupController.loadGroups(0, null);
                        }
                    });
                    capturePresenter.startScan(3);
                    break;
            }
        }
    };
    /**
     * Order matters: setupMap assigns aMap before initMarkers and loadMarkerHolders use it.
     * Message 20 then runs the full rebuild and selection on the handler.
     */
    private HybridMapView.OnReadyCallback mapReadyCallback = new HybridMapView.OnReadyCallback() {
        @Override
        public void onMapReady(HybridMap v) {
            setupMap(v);
            initMarkers();
            reloadMemberData();   //设置头像
            loadMessages(); //加载聊天的消息
            initGroupPopup();
            initGroupTabs();    //初始化群组
            if (groupList != null) {
                handler.sendEmptyMessage(20);
            }
        }
    };
    private HybridMap.MapClickListener mapClickListener = new HybridMap.MapClickListener() {
        @Override
        public void onMapClick(HybridLatLng latLng) {
            MapFragment.this.onMapClick(latLng);
        }
    };
    private HybridMap.MarkerClickListener markerClickListener = new HybridMap.MarkerClickListener() {
        @Override
        public boolean onMarkerClick(HybridMarker marker) {
            MapFragment.this.onMarkerClick(marker);
            return true;
        }
    };
    private HybridMap.MapLoadedListener mapLoadedListener = new HybridMap.MapLoadedListener() {
        @Override
        public void onMapLoaded() {
            // From here on, automatic camera moves stop until the user interacts or the fragment
            // is shown or hidden again (see cameraLocked).
            cameraLocked = true;
        }
    };
    /**
     * 1 while the ad banner is meant to be shown and 0 while hidden; read when the ad animation
     * ends.
     */
    private int adVisibleState = 0;

    /**
     * Sets up the fragment and its map. Groups cached by V3AllInfoDAO are used first, so the first
     * group can be chosen before any network load. initControllers must run before initListeners,
     * which reads settingsHelper, and before initViews, which hands imageController to the strip.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        viewCreated = true;
        firstLoad = true;
        GroupAllModel tempAllModel = V3AllInfoDAO.getInstance().getGroup();
        if (tempAllModel != null && tempAllModel.getData() != null && tempAllModel.getData().size() > 0) {
            groupList = tempAllModel.getData();
            selectedGroupId = groupList.get(0).getGID();
        }

        initControllers();
        initListeners();
        initViews(rootView);
        initLocation();

        mapView.setOnHybridMapReadyCallback(mapReadyCallback);
        mapView.onCreate(savedInstanceState, mapType = MapProvider.getMapType());
        // Launch counter kept while flag bit 4 is set: counts 0 to 14 are increased, 15 and above
        // call onLaunchCountReached, and a negative value is left alone. For example, a stored 14
        // becomes 15, and the next creation calls the hook.
        if ((AppRecord.flags & 4) == 4) {
            int createTime = appPrefs.getLaunchCount();
            if (createTime >= 15) {
                onLaunchCountReached();
            } else if (createTime > -1) {
                appPrefs.setLaunchCount(appPrefs.getLaunchCount() + 1);
            }
        }

        hasStartFlag = settingsHelper.getStartFlag() == 1;
        // With the start flag, the startup tip (500) is queued at once. Otherwise the tip waits
        // for the first groups load through signInPending.
        if (hasStartFlag) {
            settingsHelper.setStartFlag(0);
            showTipDialog(0, "");
            handler.sendEmptyMessage(500);
        } else {
            if (appPrefs.getWhiteListTipState() == 0) {
                signInPending = true;
                showTipDialog(0, "");
            } else {
                signInPending = true;
            }
        }

        initAdIcon();
        return rootView;
    }

    /**
     * All controllers are singletons fetched with the application context, so they do not hold
     * this activity.
     */
    private void initControllers() {
        userController = UserController.getInstance(getActivity().getApplicationContext());
        systemController = SystemController.getInstance(getActivity().getApplicationContext());
        groupController = GroupController.getInstance(getActivity().getApplicationContext());
        settingsHelper = SettingsHelper.getInstance(getActivity().getApplicationContext());
        messageController = MessageController.getInstance(getActivity().getApplicationContext());
        imageController = ImageController.getInstance(getActivity().getApplicationContext());
        posController = PosController.getInstance(getActivity().getApplicationContext());
        appPrefs = AppPrefs.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Seeds this user's position from the last network fix, converted with CoordinateConverter2
     * before it is stored. Without permission it asks with request code 201, and
     * onPermissionsGranted runs this method again.
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                HybridLatLng target = CoordinateConverter2.convert(location.getLatitude(), location.getLongitude());
                location.setLatitude(target.latitude);
                location.setLongitude(target.longitude);
                onLocationChanged(location);
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.tip_permission_loc), 201,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    /**
     * Builds marker holders from scratch and starts their icon loads; the map must be ready
     * because loadMarkerHolders clears aMap.
     */
    private void initMarkers() {
        markerHolders.clear();
        loadMarkerHolders();
        refreshMarkers();
    }

    /**
     * Does nothing until the map is ready and groups exist. It clears all markers and holders,
     * adds one holder per member of the shown group, and decides whether the member selection
     * survives. A kept selection moves the camera to that member at zoom 18, unless the camera is
     * locked or the position is 0,0.
     */
    private void loadMarkerHolders() {
        if (aMap != null && groupList.size() != 0) {
            aMap.clear();
            markerHolders.clear();
            if (selectedGroupIndex >= groupList.size()) {
                selectedGroupIndex = 0;
            }
            if (groupList != null && groupList.size() > 0) {
                int len = groupList.get(selectedGroupIndex).getMember().size();
                for (int i = 0; i < len; i++) {
                    markerHolders.add(createMarkerHolder(i, groupList.get(selectedGroupIndex).getMember().get(i)));
                }
            }
            HybridLatLng p = null;
            // A selection past the end of the member list, or in a group without a member list, is
            // dropped.
            if (groupList.get(selectedGroupIndex).getMember() == null || selectedMemberIndex >= groupList.get(selectedGroupIndex).getMember().size()) {
                selectedMemberIndex = -1;
            }
            // A member index is only reused for the same group. After a group change it would
            // point at another person.
            if (selectedMemberIndex != -1 && lastGroupIndex == selectedGroupIndex) {
                MemberModel m = groupList.get(selectedGroupIndex).getMember().get(selectedMemberIndex);
                if (selfUid.equals(m.getUID())) {
                    p = new HybridLatLng(settingsHelper.getLat(), settingsHelper.getLon());
                } else {
                    p = new HybridLatLng(m.getLat(), m.getLon());
                }
            } else {
                selectedMemberIndex = -1;
            }
            lastGroupIndex = selectedGroupIndex;
            if (p != null && (p.latitude != 0 || p.longitude != 0) && !cameraLocked) {
                try {
                    aMap.moveCamera(MapProvider.cameraUpdateFactory().newLatLngZoom(p, 18));
                } catch (Exception e) {
                    Logger.e("MainActivity", e.toString());
                }
            }
        }
    }

    /**
     * This user's holder takes id, avatar and position from settingsHelper and is always online.
     * Another member is online only when its desc is empty, because desc carries the reason it
     * could not be located.
     */
    private MainMapMarkerHolder createMarkerHolder(int pos, MemberModel m) {
        Logger.d("MainActivity", "create marker by friend:" + pos);
        MainMapMarkerHolder holder = new MainMapMarkerHolder();
        if (null != m) {
            if (selfUid.equals(m.getUID())) {
                holder.setId(settingsHelper.getUid());
                holder.setImgId(settingsHelper.getImgId());
                holder.setLatLng(new HybridLatLng(settingsHelper.getLat(), settingsHelper.getLon()));
                holder.setOnline(true);
            } else {
                holder.setId(m.getUID());
                holder.setImgId(m.getImgID());
                holder.setLatLng(new HybridLatLng(m.getLat(), m.getLon()));
                holder.setOnline(TextUtils.isEmpty(m.getDesc()));
            }
            holder.setPosition(pos);
        }
        return holder;
    }

    /**
     * Starts icon loads only for holders with an id whose isUpdated flag is false. Clearing that
     * flag is how selection changes force a redraw.
     */
    private void refreshMarkers() {
        int len = markerHolders.size();
        for (int i = 0; i < len; i++) {
            MainMapMarkerHolder holder = markerHolders.get(i);
            if (null != holder && !TextUtils.isEmpty(holder.id) && !holder.isUpdated()) {
                loadMarkerIcon(holder);
            }
        }
    }

    /**
     * Clears the highlight from the previously selected holder, so its next icon uses the
     * unselected style, then fits all members on screen.
     */
    private void showAllMembers() {
        MainMapMarkerHolder oldHolder = markerHolders.findByKey("id", selectedId);
        if (null != oldHolder) {
            oldHolder.setIsUpdated(false);
        }
        selectedId = "";
        refreshMarkers();
        zoomToAllMarkers();
    }

    /**
     * Uses a cached descriptor when its soft reference still holds one; otherwise loads the avatar
     * through imageController. The default avatar stands in for a null bitmap. A failed load
     * builds an icon from the default avatar without caching it, so a later uncached load tries
     * the image again.
     */
    private void loadMarkerIcon(final MainMapMarkerHolder holder) {
        final String bitmapID = getBitmapKey(holder);
        if (bitmapCache.containsKey(bitmapID) && bitmapCache.get(bitmapID).get() != null) {
            holder.setBitmapDescriptor(bitmapCache.get(bitmapID).get());
            postMarkerUpdate(holder);
        } else {
            imageController.loadBitmap(holder.getImgId(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDescriptor d = createMarkerDescriptor(resource == null ? defaultAvatar : resource, getMarkerStyle(holder), !holder.isOnline());
                    bitmapCache.put(bitmapID, new SoftReference<>(d));
                    holder.setBitmapDescriptor(d);
                    postMarkerUpdate(holder); //UI线程update
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    super.onLoadFailed(drawable);
                    holder.setBitmapDescriptor(createMarkerDescriptor(defaultAvatar, getMarkerStyle(holder), !holder.isOnline()));
                    postMarkerUpdate(holder);
                }
            });
        }
    }

    /**
     * Key is the image id plus style digit (1 unselected, 2 selected) plus online digit (1 online,
     * 2 offline). For image id "a" selected and offline the key is "a22", so each look of an
     * avatar is cached separately.
     */
    private String getBitmapKey(MainMapMarkerHolder holder) {
        return getMarkerStyle(holder) == 0 ? (holder.isOnline() ? holder.getImgId() + "11" : holder.getImgId() + "12")
                : (holder.isOnline() ? holder.getImgId() + "21" : holder.getImgId() + "22");
    }


    /**
     * Marks member pos as selected. It flags the old and new holders for redraw (style changes
     * with selectedId), refreshes the new holder's position and centres the camera on it. It then
     * posts 18 or 17 to fill the bottom window for this user or another member, and opens the
     * window unless a map tap closed it.
     */
    private void selectMember(int pos) {
        MemberModel m = memberList.get(pos);
        String id;
        double lat, lon;
        if (selfUid.equals(m.getUID())) {
            id = settingsHelper.getUid();
            lat = settingsHelper.getLat();
            lon = settingsHelper.getLon();
        } else {
            if (null == m) {
                return;
            }
            id = m.getUID();
            lat = m.getLat();
            lon = m.getLon();
        }
        if (!TextUtils.isEmpty(id)) {
            MainMapMarkerHolder oldHolder = markerHolders.findByKey("id", selectedId);  //前一个selectedId所在的holder
            if (null != oldHolder) {
                oldHolder.setIsUpdated(false);
            }
            selectedId = id;
            selectedMemberIndex = pos;
            MainMapMarkerHolder newHolder = markerHolders.findByKey("id", selectedId);
            if (null != newHolder) {
                newHolder.setIsUpdated(false);
                newHolder.setLatLng(new HybridLatLng(lat, lon));
            }
            refreshMarkers();       //刷新本点的信息
            moveCameraToMarker(newHolder);     //地图中心移动到本点
            if (id.equals(settingsHelper.getUid())) {
                handler.sendEmptyMessage(18);
            } else {
                handler.sendEmptyMessage(17);
            }
            if (autoShowWindow) {
                showBottomWindow();
            }
        }
    }

    /**
     * One member is shown at zoom 15. Several members are fitted into the map view's size with 57
     * dp padding, and members with longitude 0 are left out as unlocated. Exceptions from the
     * bounds update, such as an empty builder, are only logged.
     */
    private void zoomToAllMarkers() {  //缩放显示所有
        if (markerHolders.size() == 1) {
            MainMapMarkerHolder h = markerHolders.get(0);
            if (null != h.getLatLng() && h.getLatLng().longitude != 0) {
                aMap.moveCamera(MapProvider.cameraUpdateFactory().newLatLngZoom(h.getLatLng(), 15));
            }
        } else {
            BoundsBuilder boundsBuilder = MapProvider.newBoundsBuilder();
            int len = markerHolders.size();
            for (int i = 0; i < len; i++) {
                MainMapMarkerHolder h = markerHolders.get(i);
                if (null != h.getLatLng() && h.getLatLng().longitude != 0) {
                    boundsBuilder.include(h.getLatLng());
                }
            }
            try {
                aMap.moveCamera(MapProvider.cameraUpdateFactory().newLatLngBounds(boundsBuilder,
                        mapView.getWidth(), mapView.getHeight(), DeviceUtils.dip2px(getContext(), 57)));
            } catch (Exception e) {
                Logger.e("MainActivity", e.toString());
            }
        }
    }

    /**
     * Does nothing for a missing holder, an unlocated member or a locked camera. Otherwise it
     * zooms to 18 and opens the marker's info window if the marker exists yet.
     */
    private void moveCameraToMarker(MainMapMarkerHolder h) {
        if (h != null && h.getLatLng().longitude != 0 && !cameraLocked) {
            aMap.moveCamera(MapProvider.cameraUpdateFactory().newLatLngZoom(h.getLatLng(), 18));
            if (null != h.getMarker()) {
                h.getMarker().showInfoWindow();
            }
        }
    }

    private void postMarkerUpdate(final MainMapMarkerHolder holder) {     //在元素加载完成之后，回到主线程。
        pagerStrip.post(new Runnable() {
            @Override
            public void run() {
                updateMarker(holder);
            }
        });
    }

    /**
     * Skips holders that were replaced by a reload: findByKey must return this same object. It
     * also skips members at 0,0. An existing marker gets its new icon and position; otherwise a
     * marker is added. The holder is stored in the marker so onMarkerClick can map a tapped marker
     * back to a member.
     */
    private void updateMarker(MainMapMarkerHolder holder) {
        if (null != holder && markerHolders.findByKey("id", holder.getId()) == holder
                && (holder.getLatLng().longitude != 0 || holder.getLatLng().latitude != 0)) {
            if (holder.getMarker() != null) {
                HybridMarker marker = holder.getMarker();
                marker.setIcon(holder.getBitmapDescriptor());
                marker.setPosition(holder.getLatLng());
                marker.showInfoWindow();
            } else {
                MarkerOptions markerOptions = MapProvider.newMarkerOptions();
                markerOptions.anchor(0.5f, 0.91282f);
                markerOptions.draggable(false);
                markerOptions.position(holder.getLatLng());
                markerOptions.icon(holder.getBitmapDescriptor());
                holder.setMarker(aMap.addMarker(markerOptions));
            }
            if (holder.getMarker() != null) {
                holder.getMarker().setObject(holder);
            }
            holder.setIsUpdated(true);
        }
    }

    /**
     * The reverse flag is true for offline members and is passed on to
     * TextBitmapUtils.composeMarker together with the avatar and background.
     */
    private BitmapDescriptor createMarkerDescriptor(Bitmap tempBitmap, int status, boolean reverse) {
        return MapProvider.bitmapDescriptorFactory().fromBitmap(
                TextBitmapUtils.composeMarker(tempBitmap, getMarkerBitmap(status), 0.049169f, 0.95129f, 0.025972f, 0.97443f, reverse));
    }

    /**
     * Style 0 uses the white background and any other style the green one. Each is decoded once
     * and reused; setupMap also decodes both up front.
     */
    private Bitmap getMarkerBitmap(int status) {
        Bitmap bm;
        if (status == 0) {
            if (whiteMarkerBg == null) {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bg_white);
                whiteMarkerBg = bm;
            } else {
                bm = whiteMarkerBg;
            }
        } else {
            if (greenMarkerBg == null) {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bg_green2);
                greenMarkerBg = bm;
            } else {
                bm = greenMarkerBg;
            }
        }
        return bm;
    }

    /**
     * 1 for the selected member's holder and 0 for the rest; this drives both the background and
     * the cache key.
     */
    private int getMarkerStyle(MainMapMarkerHolder hold) {
        return hold.id.equals(selectedId) ? 1 : 0;
    }

    private void reloadMarkers() {
        Logger.d("MainActivity", "re init marker");
        loadMarkerHolders();
        refreshMarkers();
    }

    /**
     * Copies the shown group's members into memberList and writes this user's current avatar id
     * into their entry. The strip then shows the members plus three extra icons at positions size,
     * size+1 and size+2 for all members, group management and add member. With 4 members these are
     * 4, 5 and 6, which onMemberSelected maps back. A group with no members leaves the strip
     * unchanged.
     */
    private void reloadMemberData() {
        memberList.clear();
        Logger.d("MainActivity", "re init data");
        if (selectedGroupIndex >= groupList.size()) {
            selectedGroupIndex = 0;
        }
        if (groupList == null || groupList.size() == 0) {
            return;
        }
        List<MemberModel> tempList = groupList.get(selectedGroupIndex).getMember();
        if (tempList != null && tempList.size() > 0) {
            for (MemberModel m : tempList) {
                if (selfUid.equals(m.getUID())) {
                    m.setImgID(settingsHelper.getImgId());
                }
                memberList.add(m);
            }
            if (null != pagerStrip) {
                pagerStrip.setIconList(memberList);
                pagerStrip.addIcon(memberList.size() - 1 + 1, R.drawable.icon_all_member_none, true);
                pagerStrip.addIcon(memberList.size() - 1 + 2, R.drawable.icon_group_manage, true);
                pagerStrip.addIcon(memberList.size() - 1 + 3, R.drawable.ic_map_avatar_add, true);
            }
            if (memberList.size() > 0) {
                handler.sendEmptyMessage(23);
            }
        }
    }

    /**
     * Moves the marker at pos to the latest stored position. For this user the position comes from
     * settingsHelper, and the camera follows only when this user is selected and the camera is not
     * locked. For other members it comes from the group's member entry. Out-of-range positions are
     * ignored.
     */
    private void refreshMarkerPosition(int pos) {
        if (markerHolders == null || pos < 0
                || markerHolders.size() == 0 || markerHolders.size() <= pos) {
            return;
        }
        MainMapMarkerHolder h = markerHolders.get(pos);
        if (h != null && !TextUtils.isEmpty(settingsHelper.getUid())) {
            if (settingsHelper.getUid().equals(h.getId())) {
                h.setId(settingsHelper.getUid());
                h.setImgId(settingsHelper.getImgId());
                HybridLatLng latLng = new HybridLatLng(settingsHelper.getLat(), settingsHelper.getLon());
                h.setLatLng(latLng);
                if (h.getMarker() != null && h.getMarker().isVisible()) {
                    h.getMarker().setPosition(latLng);         //刷新位置
                    if (selectedMemberIndex == getSelfIndex()) {
                        try {
                            if (!cameraLocked) {
                                aMap.moveCamera(MapProvider.cameraUpdateFactory().newLatLngZoom(latLng, aMap.getZoomLevel()));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                if (groupList.get(selectedGroupIndex).getMember().size() < 1) {
                    return;
                }
                if (selectedGroupIndex < 0) {
                    return;
                }
                MemberModel m = groupList.get(selectedGroupIndex).getMember().get(pos);
                if (null != m) {
                    h.setId(m.getUID());
                    h.setImgId(m.getImgID());
                    h.setLatLng(new HybridLatLng(m.getLat(), m.getLon()));
                    if (h.getMarker() != null) {
                        h.getMarker().setPosition(new HybridLatLng(m.getLat(), m.getLon()));
                    }
                }
            }
        }
    }

    /**
     * Index of this user in the shown group, or -1 when the group index is out of range or this
     * user is not a member.
     */
    private int getSelfIndex() {
        if (selectedGroupIndex >= groupList.size()) {
            return -1;
        }
        GroupModel group = groupList.get(selectedGroupIndex);
        if (null != group) {
            int size = group.getMember().size();
            for (int i = 0; i < size; i++) {
                MemberModel m = group.getMember().get(i);
                if (null != m && selfUid.equals(m.getUID())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Starts at index 1, skipping the first member. It only turns badges on, so a badge disappears
     * only when the strip rebuilds its icons.
     */
    private void refreshMemberUnread() {
        if (memberList.size() > 1) {
            for (int i = 1; i < memberList.size(); i++) {
                if (getUnreadCount(memberList.get(i).getUID()) != 0) {
                    pagerStrip.setUnReadVisible(i);
                }
            }
        }
    }

    /**
     * Sets the window up for this user: title "me" with battery, refresh, sms, message, call,
     * listen, device icon and navigation hidden and panorama shown. Runs only while the window is
     * shown or showing.
     */
    private void updateWindowInfoNameMe() {
        if (selectedId.equals(settingsHelper.getUid())) {
            if (bottomWindowState != 0 && bottomWindowState != 2) {
                return;
            }
            mapWindowTitle.setText(getString(R.string.ctrl_main_me_me));
            if (batteryIcon.getVisibility() != View.GONE) {
                batteryIcon.setVisibility(View.GONE);
            }
            if (refreshButton.getVisibility() != View.GONE) {
                refreshButton.setVisibility(View.GONE);
            }
            if (smsButton.getVisibility() != View.GONE) {
                smsButton.setVisibility(View.GONE);
            }
            deviceTip.setVisibility(View.GONE);
            if (msgLayout.getVisibility() != View.GONE) {
                msgLayout.setVisibility(View.GONE);
            }
            if (callLayout.getVisibility() != View.GONE) {
                callLayout.setVisibility(View.GONE);
            }
            if (listenLayout.getVisibility() != View.GONE) {
                listenLayout.setVisibility(View.GONE);
            }
            if (hardIcon.getVisibility() == View.VISIBLE) {
                hardIcon.setVisibility(View.GONE);
            }
            setNavigationVisible(false);
            setPanoramaVisible(true);
        }
    }

    /**
     * Fills the title and buttons for another member; for this user it hands over to
     * updateWindowInfoNameMe. Auth 0 hides refresh and sms. A device member (type 1) gets the
     * listen button and the device icon instead of chat. The device tip shows until openDeviceInfo
     * marks it read.
     */
    private void updateWindowInfoNameFriend() {
        if (selectedMemberIndex < 0) {
            return;
        }
        if (null == mapWindowTitle) {
            return;
        }
        if (selectedId.equals(settingsHelper.getUid())) {
            updateWindowInfoNameMe();
        } else {
            if (bottomWindowState != 0 && bottomWindowState != 2) {
                return;
            }
            if (selectedGroupIndex >= groupList.size()) {
                return;
            }
            MemberModel m = groupList.get(selectedGroupIndex).getMember().get(selectedMemberIndex);
            if (m == null) {
                Logger.d("MainActivity", String.format("#updateWindowInfoNameFriend friend is null by id:%s, position:%d", selectedId, selectedMemberIndex));
                return;
            }
            mapWindowTitle.setText(getString(R.string.tip_main_map_window_title, m.getName()));
            if (batteryIcon.getVisibility() != View.VISIBLE) {
                batteryIcon.setVisibility(View.VISIBLE);
            }
            if (m.getAuth() == 0) {
                refreshButton.setVisibility(View.INVISIBLE);
                smsButton.setVisibility(View.INVISIBLE);
                deviceTip.setVisibility(View.GONE);
            } else {
                refreshButton.setVisibility(View.VISIBLE);
                if (m.getDType() == 0) {
                    smsButton.setText(R.string.ctrl_loc_sms);
                    smsButton.setVisibility(View.INVISIBLE);
                    deviceTip.setVisibility(View.GONE);
                } else {
                    smsButton.setText("DELTA".equals("ALPHA") ? R.string.ctrl_info_setting_watch : R.string.ctrl_info_setting);
                    smsButton.setVisibility(View.VISIBLE);
                    deviceTip.setVisibility(appPrefs.getDeviceTipRead() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            if (m.getDType() == 1) {
                if (hardIcon.getVisibility() != View.VISIBLE) {
                    hardIcon.setVisibility(View.VISIBLE);
                }
                listenLayout.setVisibility(View.VISIBLE);
                msgLayout.setVisibility(View.GONE);
            } else {
                if (hardIcon.getVisibility() == View.VISIBLE) {
                    hardIcon.setVisibility(View.GONE);
                }
                listenLayout.setVisibility(View.GONE);
                if (msgLayout.getVisibility() != View.VISIBLE) {
                    msgLayout.setVisibility(View.VISIBLE);
                }
            }

            if (callLayout.getVisibility() != View.VISIBLE) {
                callLayout.setVisibility(View.VISIBLE);
            }
            setNavigationVisible(true);
            setPanoramaVisible(true);
            // Battery level comes from the member's getB(); updateBattery hides the icon when it
            // is -1.
            updateBattery(m.getB());
            memberUnread.setVisibility(getUnreadCount(m.getUID()) == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void setPanoramaVisible(boolean visible) {
        panoramaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setNavigationVisible(boolean visible) {
        navigationLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills address, time and radius for this user while the window is shown or showing. The shown
     * group's auth picks a status line: 0 gives tag 100 and 1 gives tag 101. showStatusDetail
     * turns the tag into a dialog text through getStatusTip.
     */
    private void updateWindowInfoPosMe() {
        if (!selectedId.equals(settingsHelper.getUid())) {
            return;
        }
        if (bottomWindowState != 0 && bottomWindowState != 2) {
            return;
        }
        if (groupList != null && groupList.size() > 0 && selectedGroupIndex > -1) {
            int auths = groupList.get(selectedGroupIndex).getAuth();
            if (auths == 0) {
                mapWindowStatus.setText(getString(R.string.ctrl_map_window_status, getString(R.string.tip_loc_no_share)));
                mapWindowStatus.setTag(100);
                mapWindowStatus.setVisibility(View.VISIBLE);
            } else if (auths == 1) {
                mapWindowStatus.setText(getString(R.string.ctrl_map_window_status, getString(R.string.tip_footprints_no_share)));
                mapWindowStatus.setTag(101);
                mapWindowStatus.setVisibility(View.VISIBLE);
            } else {
                mapWindowStatus.setVisibility(View.GONE);
            }
        }
        mapWindowRadius.setText(buildRadiusText(true, settingsHelper.getRadius(), 0));
        if (mapWindowRadius.getVisibility() != View.VISIBLE) {
            mapWindowRadius.setVisibility(View.VISIBLE);
        }
        // The text is only set when the new address differs from the one already shown.
        String lastAddressStr = mapWindowAddress.getText().toString().trim(), address = formatAddress(settingsHelper.getFullAddress(), settingsHelper.getDistrict(), settingsHelper.getStreet()).trim();
        if (TextUtils.isEmpty(lastAddressStr) || !lastAddressStr.equals(address)) {
            mapWindowAddress.setText(address);
        }
        mapWindowTime.setText(DateFormatUtil.formatMillis(settingsHelper.getLocTime()));
        mapWindowBattery.setText("");
    }

    /**
     * Fills the window for another member; if the index points at this user, the work is handed to
     * updateWindowInfoPosMe.
     */
    private void updateWindowInfoPosFriend() {
        if (groupList.size() == 0) {
            return;
        }
        if (selectedMemberIndex < 0) {
            return;
        }
        if (null == mapWindowAddress) {
            return;
        }
        if (bottomWindowState != 0 && bottomWindowState != 2) {
            return;
        }
        MemberModel m = groupList.get(selectedGroupIndex).getMember().get(selectedMemberIndex);
        if (selfUid.equals(m.getUID())) {
            updateWindowInfoPosMe();
            return;
        }
        if (m == null) {
            Logger.d("MainActivity", String.format("#updateWindowInfoPosFriend friend is null by id:%s, position:%d", selectedId, selectedMemberIndex));
            return;
        }

        // The distance line needs both positions fully known. A zero in any of the four
        // coordinates hides the radius line.
        if (m.getLon() != 0 && m.getLat() != 0
                && settingsHelper.getLat() != 0 && settingsHelper.getLon() != 0) {
            float distance = (float) GeoUtils.distance(m.getLat(), m.getLon(), settingsHelper.getLat(), settingsHelper.getLon());
            if (null != mapWindowRadius) {
                mapWindowRadius.setText(buildRadiusText(false, m.getRadius(), distance));
                if (mapWindowRadius.getVisibility() != View.VISIBLE) {
                    mapWindowRadius.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mapWindowRadius.setVisibility(View.GONE);
        }
        String addTemp = formatAddress(m.getFAddr(), m.getDist(), m.getStr());
        // An empty update time means the member was never located, so the address line shows the
        // reason from desc through an HTML string.
        if (TextUtils.isEmpty(m.getUT())) {
            if ("DELTA".equals("ALPHA")) {
                mapWindowAddress.setText("");
            } else {
                String html = String.format(getString(R.string.tip_reason_no_locate), m.getDesc());
                mapWindowAddress.setText(Html.fromHtml(html));
            }
        } else {
            mapWindowAddress.setText(addTemp);
        }
        mapWindowTime.setText(DateFormatUtil.formatTimeText(m.getUT()));
        if (!TextUtils.isEmpty(m.getDesc())) {
            mapWindowStatus.setText(getString(R.string.ctrl_map_window_status, m.getDesc()));
            // The unLoc code becomes the tag that showStatusDetail reads when the status line is
            // tapped.
            mapWindowStatus.setTag(m.getUnLoc());
            mapWindowStatus.setVisibility(View.VISIBLE);
        } else {
            mapWindowStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Below 20 % the text is red and the icon is ic_bty_4, or ic_bty_5 below 5. From 20 up to 59
     * it is ic_bty_2, 60 to 79 ic_bty_1, and 80 and above ic_bty_3. For example, 15 gives red with
     * ic_bty_4 and 70 gives green with ic_bty_1. If decoding fails, ic_bty_1 is used.
     */
    public void updateBattery(int per) {
        Bitmap bm;
        try {
            batteryIcon.setVisibility(per == -1 ? View.GONE : View.VISIBLE);
            mapWindowBattery.setTextColor(getResources().getColor(per < 20 ? R.color.red3 : R.color.green2));
            bm = BitmapFactory.decodeResource(getResources(), per < 20 ? per < 5 ? R.drawable.ic_bty_5 : R.drawable.ic_bty_4 : per < 60 ? R.drawable.ic_bty_2 : per < 80 ? R.drawable.ic_bty_1 : R.drawable.ic_bty_3);
        } catch (Exception e) {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bty_1);
        }
        batteryIcon.setImageBitmap(bm);
        mapWindowBattery.setText(String.format("%s%%", per));
    }

    /**
     * Uses the full address when present; otherwise joins district and street with no separator.
     * An empty result is possible when all three are empty.
     */
    private String formatAddress(String faddr, String dist, String str) {
        if (TextUtils.isEmpty(faddr)) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(dist)) {
                sb.append(dist);
            }
            if (!TextUtils.isEmpty(str)) {
                sb.append(str);
            }
            faddr = sb.toString();
        }
        return faddr;
    }

    /**
     * Stores the map for the rest of the fragment, hides the built-in controls, wires the tap and
     * load listeners, preloads the marker backgrounds and default avatar, and applies the saved
     * traffic and satellite settings.
     */
    private void setupMap(HybridMap hybridMap) {
        aMap = hybridMap;
        hybridMap.getUiSettings().setZoomControlsEnabled(false).setZoomGesturesEnabled(true)
                .setCompassEnabled(false).setMyLocationButtonEnabled(false);
        hybridMap.setOnMarkerClickListener(markerClickListener);
        hybridMap.setOnMapClickListener(mapClickListener);
        hybridMap.setOnMapLoadedListener(mapLoadedListener);
        whiteMarkerBg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bg_white);
        greenMarkerBg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bg_green2);
        defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_avatar);
        hybridMap.setTrafficEnabled(AppRecord.trafficEnabled);
        hybridMap.setMapType(AppRecord.satelliteEnabled ? 2 : 1);
    }

    /**
     * Public entry for a new own position. The coordinates are written to settings with commit,
     * which is synchronous, so refreshMarkerPosition reads the new values right after.
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (settingsHelper == null) {
                settingsHelper = SettingsHelper.getInstance(getContext());
            }
            SharedPreferences.Editor editor = settingsHelper.edit();
            settingsHelper.putLon(editor, location.getLongitude());
            settingsHelper.putLat(editor, location.getLatitude());
            editor.commit();
            refreshMarkerPosition(getSelfIndex());
        }
    }

    /**
     * A user tap on the strip unlocks the camera and reopens the window on selection.
     */
    @Override
    public void onIconSelected(int pos) {
        cameraLocked = false;
        autoShowWindow = true;
        onMemberSelected(pos);
    }

    /**
     * Positions below size are members; size is all members, size+1 opens group management and
     * size+2 opens add member. -1 is treated as size. With no members nothing happens. Member
     * selection needs a stored uid.
     */
    private void onMemberSelected(int pos) {
        int size = memberList.size();
        if (0 == size) return;
        if (pos == -1) {
            pos = size;
        }
        if (pos > size - 1) {
            if (size - 1 + 1 == pos) {   //全部成员
                hideBottomWindow();
                showAllMembers();
                selectedMemberIndex = -1;
            } else if (size - 1 + 2 == pos) { //管理组员
                openGroupManage();
            } else if (size - 1 + 3 == pos) {
                openAddMember();
            }
        } else {
            String uid = settingsHelper.getUid();
            if (!TextUtils.isEmpty(uid)) {
                if (uid.equals(memberList.get(pos).getUID())) {
                    selectMember(pos);
                } else {
                    selectMember(pos);
                }
            }
        }
    }

    /**
     * The first tap hides an open or opening window. The next tap reopens it for the selected
     * member, falling back to index 0 when the index is invalid, and syncs the strip.
     */
    public void onMapClick(HybridLatLng latLng) {
        if (bottomWindowState == 0 || bottomWindowState == 2) {
            autoShowWindow = false;
            hideBottomWindow();
        } else {
            autoShowWindow = true;
            try {
                if (selectedMemberIndex < 0 || selectedMemberIndex >= groupList.get(selectedGroupIndex).getMember().size()) {
                    selectedMemberIndex = 0;
                }
            } catch (Exception e) {
                selectedMemberIndex = 0;
            }
            onMemberSelected(selectedMemberIndex);
            pagerStrip.scrollToIcon(selectedMemberIndex, 0);
            if (null != handler) {
                handler.obtainMessage(19, selectedMemberIndex).sendToTarget();
            }
        }
    }

    /**
     * Maps the marker back to its holder through the stored object. A tap on the already selected
     * member only scrolls the strip. Returning true tells the map the click was handled.
     */
    public boolean onMarkerClick(HybridMarker marker) {
        cameraLocked = false;
        autoShowWindow = true;
        if (marker != null) {
            if (marker.getObject() instanceof MainMapMarkerHolder) {
                MainMapMarkerHolder holder = (MainMapMarkerHolder) (marker.getObject());
                pagerStrip.scrollToIcon(holder.getPosition(), 0);
                if (selectedMemberIndex == holder.getPosition() && selectedId.equals(holder.getId())) {
                    return true;
                }
                selectMember(holder.getPosition());
                if (null != handler) {
                    handler.obtainMessage(19, holder.getPosition()).sendToTarget();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Binds views and wires clicks. Badges start hidden, and the strip gets the image controller
     * and this fragment as its selection listener. groupTabAdapter shares the groupTabs list, so
     * initGroupTabs updates it by refilling that list.
     */
    private void initViews(View rootView) {
        pagerStrip = rootView.findViewById(R.id.pagerslidingiconstrip);
        mapWindowTitle = rootView.findViewById(R.id.tv_map_window_title);
        mapWindowRadius = rootView.findViewById(R.id.tv_map_window_radius);
        mapWindowAddress = rootView.findViewById(R.id.tv_map_window_address);
        deviceTip = rootView.findViewById(R.id.tv_device_tip);
        mapWindowTime = rootView.findViewById(R.id.tv_map_window_time);
        memberUnread = rootView.findViewById(R.id.tv_member_unread);
        mapWindowStatus = rootView.findViewById(R.id.tv_map_window_status);
        batteryIcon = rootView.findViewById(R.id.iv_map_window_battery);
        hardIcon = rootView.findViewById(R.id.iv_hard);
        adLayout = rootView.findViewById(R.id.rl_ad);
        adImage = rootView.findViewById(R.id.iv_ad);
        smsButton = rootView.findViewById(R.id.bt_sms);
        groupMsgIcon = rootView.findViewById(R.id.iv_group_msg);
        rightIcon = rootView.findViewById(R.id.iv_icon_right);
        mapWindowBattery = rootView.findViewById(R.id.tv_map_window_battery);
        bottomWindow = rootView.findViewById(R.id.rl_bottom_window);
        mainLayout = rootView.findViewById(R.id.rl_main);
        backgroundLayout = rootView.findViewById(R.id.rl_background);
        bottomAnimToggle = rootView.findViewById(R.id.rl_bottom_anim_toogle);
        callLayout = rootView.findViewById(R.id.rl_map_window_call);
        panoramaLayout = rootView.findViewById(R.id.rl_map_window_panorama);
        navigationLayout = rootView.findViewById(R.id.rl_map_window_navigation);
        msgLayout = rootView.findViewById(R.id.rl_map_window_msg);
        listenLayout = rootView.findViewById(R.id.rl_map_window_listen);
        msgUnread = rootView.findViewById(R.id.tv_msg_unread);
        groupUnread = rootView.findViewById(R.id.tv_group_unread);
        adIconLayout = rootView.findViewById(R.id.rl_adicon);
        titleCenter = rootView.findViewById(R.id.tv_title_center);
        titleCenterArrow = rootView.findViewById(R.id.v_title_center_img);
        refreshButton = rootView.findViewById(R.id.bt_refresh);
        groupChangeUnread = rootView.findViewById(R.id.tv_group_change_unread);
        subView = rootView.findViewById(R.id.view_sub);
        mapView = rootView.findViewById(R.id.hy_map);
        adContainer = rootView.findViewById(R.id.ll_tuiguang);
        addGroupTip = rootView.findViewById(R.id.tv_add_group_tip);
        smsButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_me).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_msg_right).setOnClickListener(clickListener);
        rootView.findViewById(R.id.fl_group_msg).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ib_zoom_in).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ib_zoom_out).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ib_help).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_map_window_track).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_map_window_listen).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_map_window_msg).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_map_window_call).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_map_window_panorama).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_map_window_navigation).setOnClickListener(clickListener);
        rootView.findViewById(R.id.bt_refresh).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_title_center).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_hard).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_map_window_status).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ad_close).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_bottom_window).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_invite).setOnClickListener(clickListener);
        toggleHeight = getResources().getDimensionPixelSize(R.dimen.main_map_window_toogle_height);
        groupUnread.setVisibility(View.GONE);
        pagerStrip.setImageController(imageController);
        pagerStrip.setLayoutInflater(getLayoutInflater());
        pagerStrip.setOnIconSelectedListener(this);
        groupTabAdapter = new GroupTabAdapter(getActivity(), groupTabs);
    }

    /**
     * selfUid is read once here; later comparisons with member uids use this copy. Every listener
     * added here is removed in onDestroyView.
     */
    private void initListeners() {
        selfUid = settingsHelper.getUid();
        chatController = ChatController.getInstance(getActivity().getApplicationContext());
        posController.addLocationListener(posListener);
        userController.addListener(userListener);
        groupController.addGroupChangeListener(groupListener);
        imageController.addImageListener(imageListener);
        chatController.addMessageListener(chatListener);
        systemController.addObserver(systemObserver);
        MessageController.getInstance(getActivity().getApplicationContext()).addObserver(messageObserver);
        if (DeviceUtils.getWifiStatus(getContext()) == 0) {
            ToastUtils.showLong(getContext(), getString(R.string.tip_suggest_open_wifi));
        }
        if ((AppRecord.flags & 4) == 0) {
            if (TextUtils.isEmpty("")) {
                menuTextIds = new int[]{R.string.ctrl_str_setting_whitelist,
                        R.string.ctrl_guide_problem_str};
            } else {
                menuTextIds = new int[]{R.string.ctrl_str_setting_whitelist,
                        R.string.ctrl_guide_problem_str,
                        R.string.ctrl_online_service};
            }
            // When the ROM type is not 0, the first menu entry is dropped; for example [whitelist,
            // guide] becomes [guide].
            if (DeviceUtils.getRomType() != 0) {
                int[] temp = new int[menuTextIds.length - 1];
                System.arraycopy(menuTextIds, 1, temp, 0, menuTextIds.length - 1);
                menuTextIds = temp;
            }
        } else {
            if (DeviceUtils.getRomType() != 0) {
                if (TextUtils.isEmpty("")) {
                    menuTextIds = new int[]{R.string.ctrl_guide_problem_str};
                } else {
                    menuTextIds = new int[]{R.string.ctrl_guide_problem_str,
                            R.string.ctrl_online_service};
                }
            }
        }
    }

    /**
     * Starts the unread-count, message and chat loads; their results come back through
     * messageObserver and chatListener.
     */
    private void loadMessages() {  //加载与聊天消息统计的类
        messageController.loadUnreadMessages(null);
        messageController.loadMessages(null);
        ChatController.getInstance(getActivity()).pollNewMessages(null, null);
    }

    /**
     * The badge uses the sum of user and system unread counts; the handler does the view work.
     */
    private void refreshMsgUnread() {
        int size = messageController.getUnreadCount();
        int sysSize = messageController.getSysUnreadCount();
        handler.obtainMessage(1, size + sysSize != 0).sendToTarget();
    }

    /**
     * Posts the badge state of the given group, then refreshes the member badges and group-tab
     * markers through message 23.
     */
    private void refreshGroupUnread(String groupId) {
        int size = getUnreadCount(groupId);
        handler.obtainMessage(2, size != 0).sendToTarget();
        handler.sendEmptyMessage(23);
    }

    private int getUnreadCount(String groupId) {
        return chatController.getUnreadCount(groupId);
    }


    /**
     * Asks the chat controller which of the listed groups have unread chat. The adapter gets that
     * string, and the title badge shows whenever it is not empty.
     */
    private void refreshGroupChangeUnread() {
        if (groupList != null) {
            String[] groupID = new String[groupList.size()];
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i) != null) {
                    groupID[i] = groupList.get(i).getGID();
                }
            }
            String strUnRead = chatController.getUnreadGroups(groupID);
            groupTabAdapter.setUnread(strUnRead);
            if (groupChangeUnread != null) {
                if (!TextUtils.isEmpty(strUnRead)) {
                    groupChangeUnread.setVisibility(View.VISIBLE);
                } else {
                    groupChangeUnread.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Used when the fragment sits in a pager: becoming visible or hidden runs the same
     * onShow/onHide as resume and pause.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            if (isVisibleToUser) {
                onShow();
                MobclickAgent.onPageStart("ACTION_HOME");
            } else {
                onHide();
                MobclickAgent.onPageEnd("ACTION_HOME");
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        onHide();
        MobclickAgent.onEvent(getActivity(), "ACTION_HOME");
    }

    /**
     * Stops the group poll and the ad countdown and stores the count so the next onShow continues
     * from it.
     */
    private void onHide() {
        cameraLocked = false;
        userController.setAppState(0);
        handler.removeMessages(1000);
        appPrefs.saveAdDelayCount(adDelayCount);
        handler.removeMessages(401);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
        // After onShow, so that a map view it recreated for a new provider is resumed too.
        mapView.onResume();
    }


    /**
     * When the map provider changed, the map view is destroyed and created again, and the cached
     * icons are dropped. That pass skips the rest; the new map's ready callback rebuilds the
     * markers. Otherwise it refreshes badges, applies a restored selection, reloads groups, marks
     * the app as foreground (state 4), starts the 60 s group poll and, with flag bit 8, resumes
     * the ad countdown from the stored values.
     */
    private void onShow() {
        if (mapType != MapProvider.getMapType()) {
            bitmapCache.clear();
            mapView.onDestroy();
            mapView.onCreate(null, mapType = MapProvider.getMapType());
        } else {
            cameraLocked = false;
            try {
                refreshMsgUnread();
                refreshGroupUnread(groupList.get(selectedGroupIndex).getGID());
                refreshGroupChangeUnread();
            } catch (Exception e) {
                Logger.e("MainActivity", e.toString());
            }
            // The restored indexes are applied directly and drawn through message 20. The group
            // index is not range-checked here.
            if (savedMemberPos != null && savedMemberPos.length == 2) {
                selectedGroupIndex = savedMemberPos[0];
                lastGroupIndex = selectedGroupIndex;
                cameraLocked = false;
                selectedGroupId = groupList.get(selectedGroupIndex).getGID();
                selectedMemberIndex = savedMemberPos[1];
                handler.obtainMessage(2, getUnreadCount(groupList.get(selectedGroupIndex).getGID()) != 0).sendToTarget();
                handler.sendEmptyMessage(20);
                savedMemberPos = null;
            }
            if (firstLoad) {
                groupController.loadGroups(1, null);
            } else {
                groupController.loadGroups(0, null);
            }
            appPrefs.setInBackground(false);
            userController.setAppState(4);
            handler.sendEmptyMessageDelayed(1000, 60000);

            if ((AppRecord.flags & 8) == 8) {
                adDelayCount = appPrefs.getAdDelayCount();
                adDelayMax = appPrefs.getAdDelayMax();
                handler.sendEmptyMessage(401);
            }
        }
    }

    /**
     * Hands a copy of the group list to the next screen inside a new GroupAllModel, so later
     * changes to groupList do not touch it.
     */
    void openMe() {
        GroupAllModel groupAllModel = new GroupAllModel();
        List<GroupModel> tempList = new ArrayList<>();
        tempList.addAll(groupList);
        groupAllModel.setData(tempList);
        Intent intent = new Intent(getActivity(), ActivityMe.class);
        intent.putExtra("groupAllModel", groupAllModel);
        startActivity(intent);
    }

    void openMessages() {
        startActivity(new Intent(getActivity(), MessageActivity.class));
    }

    /**
     * Type 1 opens the group chat of the shown group; openChat uses type 2 for one-to-one chat.
     * The badge is hidden before leaving.
     */
    void openGroupChat() {
        if (groupList.size() > 0) {
            GroupModel model = groupList.get(selectedGroupIndex);
            groupUnread.setVisibility(View.GONE);
            IMChatActivity.start(getActivity(), model.getGID(), model.getGName(), 1);
        }
    }

    void zoomIn() {
        aMap.animateCamera(MapProvider.cameraUpdateFactory().zoomIn(), 300);
    }

    void zoomOut() {
        aMap.animateCamera(MapProvider.cameraUpdateFactory().zoomOut(), 300);
    }

    void openUrgentHelp() {
        UrgentHelpActivity.start(getActivity());
    }

    /**
     * Footprints of another member need auth bit 2; your own track is always allowed. For example,
     * auth 3 passes and auth 1 shows the no-permission toast.
     */
    void openTrack() {
        if (selectedMemberIndex != -1) {
            if ((memberList.get(selectedMemberIndex).getAuth() & 2) != 2
                    && !memberList.get(selectedMemberIndex).getUID().equals(settingsHelper.getUid())) {
                ToastUtils.show(getContext(), getString(R.string.tip_track_foot_print_no_permission));
                return;
            }
            MobclickAgent.onEvent(getActivity(), "ACTION_HOME_FOOT");
            TrackActivity.start(getActivity(), memberList.get(selectedMemberIndex));
        }
    }

    /**
     * Asks the device controller to start listening on the selected member's device; the loading
     * indicator stays until a reply or failure.
     */
    void startListen() {
        if (selectedMemberIndex != -1) {
            showLoading(true);
            DeviceController.getInstance(getContext()).startListen(memberList.get(selectedMemberIndex).getUID(),
                    new LoopRequestCallbackBridge<String>() {
                        @Override
                        public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, String data, String apiController, String apiAction) {
                            showLoading(false);
                            if (ret == 0) {
                                ToastUtils.show(getActivity(), getString(R.string.tip_listen_send));
                            } else {
                                ToastUtils.show(getActivity(), getString(R.string.tip_listen_err));
                            }
                        }

                        @Override
                        public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                            showLoading(false);
                            ToastUtils.show(getActivity(), err);
                        }
                    });
        }
    }

    /**
     * Device members (type 1) cannot chat, so only a toast is shown for them.
     */
    void openChat() {
        if (selectedMemberIndex != -1) {
            if (memberList.get(selectedMemberIndex).getDType() == 1) {    //如果是硬件。
                ToastUtils.show(getContext(), getString(R.string.tip_device_msg));
            } else {
                memberUnread.setVisibility(View.GONE);
                MobclickAgent.onEvent(getActivity(), "ACTION_HOME_CHAT_ONE_TO_ONE");
                IMChatActivity.start(getActivity(), memberList.get(selectedMemberIndex).getUID(), memberList.get(selectedMemberIndex).getName(), 2);
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    void callMember() {
        if (selectedMemberIndex != -1) {
            String phone = memberList.get(selectedMemberIndex).getSIM();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getActivity(), getString(R.string.tip_no_phone));
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        }
    }

    /**
     * Street view for the selected member, or for this user with the position and country from
     * settings. Another member's position is read from V3AllInfoDAO; when it is missing or 0,0,
     * the desc text explains why.
     */
    void openPanorama() {
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getString(R.string.tip_no_net));
        } else {
            if (TextUtils.isEmpty(selectedId)) {
                ToastUtils.show(getContext(), getString(R.string.tip_please_chose_friend));
            } else {
                boolean isChinaMainLand;
                Point point;
                if (selectedId.equals(settingsHelper.getUid())) {
                    point = new Point(settingsHelper.getLon(), settingsHelper.getLat());
                    isChinaMainLand = isChina(settingsHelper.getCountry());
                } else {
                    MemberModel m = V3AllInfoDAO.getInstance().getMember(selectedId);
                    if (m == null || (m.getLat() == 0 && m.getLon() == 0)) {
                        Logger.e("MainActivity", "friend pos is null");
                        if (m == null || TextUtils.isEmpty(m.getDesc())) {
                            ToastUtils.show(getContext(), getString(R.string.tip_no_panorama));
                        } else {
                            ToastUtils.show(getContext(), String.format(getString(R.string.tip_no_panorama_2), m.getDesc()));
                        }
                        return;
                    }
                    isChinaMainLand = isChina(m.getCY());
                    point = new Point(m.getLon(), m.getLat());
                }
                // The condition reduces to: outside China and Google services available. That case
                // uses panorama mode 2 with the stored coordinates. Every other case asks Baidu
                // for a panorama at the GCJ-02 point converted to Baidu coordinates.
                if (!isChinaMainLand && (isChinaMainLand || DeviceUtils.isGoogleServiceAvailable())) {
                    PanoramaActivity.start(getActivity(), point.y, point.x, 2);
                } else {
                    BMapManager manager = new BMapManager(getActivity().getApplicationContext());
                    manager.init(new MKGeneralListener() {
                        @Override
                        public void onGetPermissionState(int i) {

                        }
                    });
                    // The panorama lookup runs on a new thread, and its result is shown back on
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Point converter = CoordinateConverter.converter(CoordinateConverter.COOR_TYPE.COOR_TYPE_GCJ02, point);
                            BaiduPanoData baiduNode =
                                    PanoramaRequest.getInstance(getActivity()).getPanoramaInfoByLatLon(converter.x, converter.y);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!baiduNode.hasStreetPano() && TextUtils.isEmpty(baiduNode.getPid())) {
                                        ToastUtils.show(getActivity(), getString(R.string.tip_no_panorama));
                                    } else {
                                        PanoramaActivity.start(getActivity(), converter.x, converter.y, 3);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        }

    }

    /**
     * An empty country counts as China, so members with no country use the Baidu path.
     */
    private boolean isChina(String cy) {
        return TextUtils.isEmpty(cy) || cy.contains("中国") || cy.contains("中國")
                || cy.contains("China") || cy.contains("china") || cy.contains("CHINA");
    }

    /**
     * Hands the member's position to NavigationUtils; a member at 0,0 gets a toast instead.
     */
    void startNavigation() {
        if (selectedMemberIndex != -1) {
            MemberModel m = memberList.get(selectedMemberIndex);
            if (m == null || (m.getLat() == 0 && m.getLon() == 0)) {
                Logger.e("MainActivity", "friend pos is null");
                ToastUtils.show(getContext(), getString(R.string.tip_unloc_no_nag));
            } else {
                NavigationUtils.startNavigation(getContext(), m.getLat(), m.getLon());
            }
        }
    }

    /**
     * A phone member located within the last 60 s is not asked again. For example, an update 30 s
     * old shows tip_new_loc. Device members (type 1) are always asked. The real answer comes back
     * through groupListener.onMemberChanged.
     */
    void refreshLocation() {
        if (selectedMemberIndex != -1) {
            MemberModel m = memberList.get(selectedMemberIndex);
            if (System.currentTimeMillis() - DateFormatUtil.parseTime(m.getUT()) <= 60000
                    && m.getDType() != 1) {
                ToastUtils.show(getContext(), getString(R.string.tip_new_loc));
                return;
            }
            // The spinner, its 12 s timeout and locateGroupId are set before the request is sent: the
            // answer may come back before this method returns. A failed request stops the spinner early.
            startLocating();
            groupController.requestMemberLocation(groupList.get(selectedGroupIndex).getGID(), m.getUID(), m.getDType(),
                    new LoopRequestCallbackBridge<MemberModel>() {
                        @Override
                        public void onMainCompleted(Exception e, AsyncHttpResponse response, int ret, MemberModel data, String apiController, String apiAction) {

                        }

                        @Override
                        public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                            stopLocating();
                        }
                    });
        }
    }

    void openDevice() {     //硬件信息
        openDeviceInfo();
    }

    /**
     * Centres the popup under subView and dims the window to 60 %. The arrow turns 0→180 here, and
     * the dismiss listener turns it 180→360 and restores full alpha.
     */
    void toggleGroupPopup() {
        MobclickAgent.onEvent(getContext(), "click_map_down");
        if (popupWindow == null) {
            initGroupPopup();
        }
        popupWindow.showAsDropDown(subView, subView.getWidth() / 2 - popupWindow.getWidth() / 2, 0);
        ObjectAnimator ra = ObjectAnimator.ofFloat(titleCenterArrow, "rotation", 0, 180);
        ra.setDuration(500);
        ra.start();
        setWindowAlpha(.6f);
        animateTitleCenter();
    }

    /**
     * Marks the device tip as read, so later window refreshes hide deviceTip, then opens device
     * info for the selected member in the shown group.
     */
    void openDeviceInfo() { //硬件信息
        if (selectedMemberIndex != -1) {
            appPrefs.setDeviceTipRead(1);
            DeviceInfoActivity2.start(getActivity(), memberList.get(selectedMemberIndex),
                    groupList.get(selectedGroupIndex).getGID());
        }
    }

    void openGroupManage() {
        if (groupList.size() > 0) {
            MobclickAgent.onEvent(getContext(), "ACTION_HOME_CREATE_GROUD_INFO");
            Intent intent = new Intent(getActivity(), GroupManageActivity.class);
            intent.putExtra("groupModel", groupList.get(selectedGroupIndex));
            intent.putExtra("fromType", 2);
            startActivity(intent);
        }
    }

    void openAddMember() {
        if (groupList.size() > 0) {
            MobclickAgent.onEvent(getContext(), "click_map_add");
            ChooseAddTypeActivity.start(getActivity(),
                    groupList.get(selectedGroupIndex).getGID(), 0);
        }
    }

    /**
     * The status tag is set by updateWindowInfoPosMe or updateWindowInfoPosFriend whenever the
     * status line is made visible.
     */
    void showStatusDetail() {
        showStatusDialog((int) mapWindowStatus.getTag());
    }

    void closeAd() {
        handler.removeMessages(400);
        hideAd();
    }


    /**
     * Running forward hides the window (alpha 1→0 while the toggle slides down by toggleHeight);
     * reverse shows it. The end listener turns state 2 into 0 and 3 into 1. Cancel goes through
     * the same end handling, so the state never stays in a transition.
     */
    private void initBottomWindowAnimator() {
        bottomWindowAnimator = new ValueAnimator();
        bottomWindowAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", 1, 0),
                PropertyValuesHolder.ofFloat("translationY", 0, toggleHeight));
        bottomWindowAnimator.setInterpolator(new AnticipateInterpolator());
        bottomWindowAnimator.setDuration(300);
        bottomWindowAnimator.addUpdateListener((ValueAnimator animation) -> {
            try {
                bottomWindow.setAlpha((float) animation.getAnimatedValue("alpha"));
                bottomAnimToggle.setTranslationY((float) animation.getAnimatedValue("translationY"));
            } catch (Exception e) {
                Logger.e("MainActivity", e.toString());
            }
        });
        bottomWindowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (bottomWindow != null) {
                    bottomWindow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (bottomWindow != null) {
                    if (2 == bottomWindowState) {
                        bottomWindowState = 0;
                        bottomWindow.setVisibility(View.VISIBLE);
                    } else if (3 == bottomWindowState) {
                        bottomWindowState = 1;
                        bottomWindow.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                onAnimationEnd(animator);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * From state 3 (hiding) it reverses the running animation in place. From state 1 it first
     * jumps to the hidden end with end(), so reverse() plays the whole show animation.
     */
    private void showBottomWindow() {
        if (null == bottomWindowAnimator) {
            initBottomWindowAnimator();
        }
        if (bottomWindowState == 0 || bottomWindowState == 2) {
            return;
        }
        if (bottomWindowState == 3) {
            bottomWindowState = 2;
            bottomWindowAnimator.reverse();
        } else {
            bottomWindowState = 2;
            bottomWindowAnimator.end();
            bottomWindowAnimator.reverse();
        }
    }

    /**
     * From state 2 (showing) it reverses in place; from state 0 it plays the hide animation from
     * the start.
     */
    private void hideBottomWindow() {
        if (null == bottomWindowAnimator) {
            initBottomWindowAnimator();
        }
        if (bottomWindowState == 1 || bottomWindowState == 3) {
            return;
        }
        if (bottomWindowState == 2) {
            bottomWindowState = 3;
            bottomWindowAnimator.reverse();
        } else {
            bottomWindowState = 3;
            bottomWindowAnimator.start();
        }
    }


    /**
     * Reloads groups and queues the next poll in 60 s; onHide breaks the chain by removing message
     * 1000.
     */
    private void pollGroups() {
        groupController.loadGroups(0, null);
        handler.sendEmptyMessageDelayed(1000, 60000);
    }

    /**
     * Each tab is {name, gid, index as text}; onItemClick parses the index back. The title shows
     * the selected group's name.
     */
    private void initGroupTabs() {    //初始化群组
        if (titleCenter != null) {
            if (groupList != null && groupList.size() != 0) {
                groupTabs.clear();
                for (int i = 0; i < groupList.size(); i++) {
                    GroupModel g = groupList.get(i);
                    groupTabs.add(new String[]{g.getGName(), g.getGID(), "" + i});
                }
                titleCenter.setText(groupTabs.get(selectedGroupIndex)[0]);
            }
            groupTabAdapter.setSelected(selectedGroupIndex);
            groupTabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches to the tapped group, shows its chat badge and lets message 22 rebuild members and
     * markers with all members selected. The camera is unlocked so the new group can be framed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        cameraLocked = false;
        titleCenter.setText(groupTabs.get(position)[0]);
        groupTabAdapter.setSelected(position);
        selectedGroupIndex = Integer.valueOf(groupTabs.get(position)[2]);
        selectedGroupId = groupList.get(position).getGID();
        selectedMemberIndex = -1;
        handler.obtainMessage(2, getUnreadCount(groupList.get(selectedGroupIndex).getGID()) != 0).sendToTarget();
        handler.sendEmptyMessage(22);
        groupTabAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the full-screen group popup. Its transparent background and focusable,
     * outside-touchable settings let a tap outside the list dismiss it. The gap view is hidden
     * below API 24. It also hides the bottom window, including when called from the map-ready
     * callback.
     */
    private void initGroupPopup() {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.popup_main_title, null);
        groupListView = popView.findViewById(R.id.lv_group_list);
        groupListView.setAdapter(groupTabAdapter);
        groupListView.setOnItemClickListener(this);
        popView.findViewById(R.id.rl_root).setOnClickListener(popClickListener);
        popView.findViewById(R.id.tv_create).setOnClickListener(popClickListener);
        popView.findViewById(R.id.tv_scan).setOnClickListener(popClickListener);
        if (Build.VERSION.SDK_INT < 24) {
            popView.findViewById(R.id.view_gap).setVisibility(View.GONE);
        }
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator ra = ObjectAnimator.ofFloat(titleCenterArrow, "rotation", 180, 360);
                ra.setDuration(500);
                ra.start();
                setWindowAlpha(1f);
                if (null != titleAnim) {
                    animateTitleCenter();
                }
            }
        });
        hideBottomWindow();
    }

    /**
     * The scale pulse is created once and reused. Its end listener resets the scale to 1, so an
     * interrupted pulse leaves the title at full size.
     */
    private void animateTitleCenter() {
        if (null == titleAnim) {
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(titleCenter,
                    PropertyValuesHolder.ofFloat("scaleX", .95f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", .95f, 1f));
            anim.setInterpolator(new AnticipateInterpolator(14));
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    titleCenter.setScaleX(1);
                    titleCenter.setScaleY(1);
                    titleAnim.cancel();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    onAnimationEnd(animator);
                }
            });
            anim.setDuration(300);
            titleAnim = anim;
        }
        titleAnim.start();
    }

    /**
     * Shows the progress indicator, remembers the group being refreshed and queues the 12 s
     * timeout (message 40).
     */
    private void startLocating() {
        showProgress(false, true, "");
        locateGroupId = groupList.get(selectedGroupIndex).getGID();
        handler.sendEmptyMessageDelayed(40, 12000);
    }

    /**
     * Hides the indicator and cancels the pending timeout, so a late timeout does not fire after a
     * reply.
     */
    private void stopLocating() {
        showLoading(false);
        handler.removeMessages(40);
    }

    /**
     * Removes every listener added in initListeners and the queued UI refresh messages before the
     * map view is destroyed, so callbacks do not reach released views.
     */
    @Override
    public void onDestroyView() {
        Logger.d("MainActivity", "on destroy");
        MessageController.getInstance(getActivity()).removeObserver(messageObserver);
        if (chatListener != null)
            chatController.removeMessageListener(chatListener);
        userController.removeListener(userListener);
        posController.removeLocationListener(posListener);
        groupController.removeGroupChangeListener(groupListener);
        systemController.removeObserver(systemObserver);
        handler.removeMessages(12);
        handler.removeMessages(20);
        handler.removeMessages(22);
        handler.removeMessages(17);
        handler.removeMessages(18);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(4);
        handler.removeMessages(23);
        handler.removeMessages(50);
        handler.removeMessages(51);
        handler.removeMessages(500);
        if (null != imageListener)
            imageController.removeImageListener(imageListener);
        if (ydIcon != null) {
            ydIcon.destroy();
        }
        mapView.onDestroy();
        super.onDestroyView();
    }

    private void showTipDialog(int status, String param) {
        if ("ALPHA".equals("ALPHA")
                || "BRAVO".equals("ALPHA")
                || "CHARLIE".equals("ALPHA")) {
            return;
        }
        // Status 0 is the whitelist tip; with a non-zero ROM type it has one OK button, otherwise
        // the positive button opens the settings page. Status 1 is the locate-by-SMS tip.
        CheckBoxDialogBuilder checkBoxDialogBuilder = new CheckBoxDialogBuilder(getContext());
        switch (status) {
            case 0: //未开启白名单
                checkBoxDialogBuilder.setMessage(getString(R.string.tip_dialog_white_list));
                if (DeviceUtils.getRomType() != 0) {
                    checkBoxDialogBuilder.setPositiveText(getString(R.string.ctrl_ok));
                    checkBoxDialogBuilder.setSingleButton();
                } else {
                    checkBoxDialogBuilder.setPositiveText(getString(R.string.ctrl_check_setting));
                }
                break;
            case 1:
                checkBoxDialogBuilder.setMessage(getString(R.string.tip_dialog_loc_by_sms))
                        .setPositiveText(getString(R.string.ctrl_ok));
                break;
        }
        checkBoxDialogBuilder.setTitle(getString(R.string.tips))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setCancelable(false).setListener(new CheckBoxDialogBuilder.DialogListener() {
                                  @Override
                                  public void onPositive(CheckBoxDialogBuilder dialog) {
                                      dialog.dismiss();
                                      switch (status) {
                                          case 0: //未开启白名单
                                              // The checkbox stores a no-tip preference for the
                                              // dialog's status on either button.
                                              if (dialog.isChecked()) {
                                                  appPrefs.setWhiteListNoTip(1);
                                              }
                                              openWhiteListSetting();
                                              break;
                                          case 1:
                                              if (dialog.isChecked()) {
                                                  appPrefs.setSmsNoTip(1);
                                              }
                                              refreshLocation();
                                              break;
                                      }
                                  }

                                  @Override
                                  public void onNegative(CheckBoxDialogBuilder dialog) {
                                      if (dialog.isChecked()) {
                                          switch (status) {
                                              case 0:
                                                  appPrefs.setWhiteListNoTip(1);
                                                  break;
                                              case 1:
                                                  appPrefs.setSmsNoTip(1);
                                                  break;
                                          }
                                      }
                                      dialog.dismiss();
                                  }

                              }

        );
        checkBoxDialogBuilder.create().show();
    }

    /**
     * Status 6 offers a VIP purchase for the selected member and keeps the cancel button. Every
     * other status hides the negative button.
     */
    private void showStatusDialog(final int status) {
        DialogBuilder stateDialogBuilder = new DialogBuilder(getActivity());
        stateDialogBuilder.setTitle(getString(R.string.tips))
                .setMessage(getStatusTip(status))
                .setPositiveText(getString(R.string.ctrl_ok))
                .setListener(new DialogBuilder.DialogListener() {

                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        dialog.dismiss();
                        if (status == 6) {
                            Intent intent = new Intent(getActivity(), VIPBuyActivity.class);
                            intent.putExtra("TYPE", 2);
                            intent.putExtra("ID", memberList.get(selectedMemberIndex).getUID());
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        Dialog stateDialog = stateDialogBuilder.create();
        if (status != 6) {
            stateDialogBuilder.hideNegativeButton();
        }
        stateDialog.show();
    }

    /**
     * Maps a status code to its text: 2, 3, 4 and 5 are unLoc reasons, -1 and -2 are hidden and
     * logged out, 6 is device over, and 100 and 101 are the sharing states set for this user's own
     * window. Codes 4 and 5 use the device wording for device members and fall back to the phone
     * wording if the lookup fails. Unknown codes give "".
     */
    private String getStatusTip(int status) {
        String tip = "";
        switch (status) {
            case 2:
                tip = getString(R.string.tip_unloc_no_loc_right);
                break;
            case 3:
                tip = getString(R.string.tip_unloc_loc_error);
                break;
            case 4:
            case 5:
                try {
                    if (groupList.get(selectedGroupIndex).getMember()
                            .get(selectedMemberIndex).getDType() == 1) {
                        tip = getString(R.string.tip_unloc_net_kill_device);
                    } else {
                        tip = getString(R.string.tip_unloc_net_kill);
                    }
                } catch (Exception e) {
                    tip = getString(R.string.tip_unloc_net_kill);
                }
                break;
            case -1:
                tip = getString(R.string.tip_unloc_hidden);
                break;
            case -2:
                tip = getString(R.string.tip_unloc_logout);
                break;
            case 6:
                tip = getString(R.string.tip_device_over);
                break;
            case 100: //不在共享时段
                tip = getString(R.string.tip_loc_no_share_tip);
                break;
            case 101:
                tip = getString(R.string.tip_footprints_no_share_tip);
                break;
        }
        return tip;
    }

    /**
     * Called by the host activity so scan results reach the capture presenter that started the
     * scan.
     */
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        if (capturePresenter != null) {
            capturePresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openWhiteListSetting() {
        if (TextUtils.isEmpty("ALPHA")) {
            WhiteListSettingActivity.start(getActivity(), 1);
        } else {
            BaseWebViewActivity.start(getActivity(), getString(R.string.ctrl_str_setting_faq),
                    AppRecord.appendCommonParams(AppRecord.whitelistUrl));
        }
    }

    private void onLaunchCountReached() {
    }

    /**
     * With no companion, the startup tip (500) is shown, and it ends in the sign-in check.
     * Otherwise the sign-in check runs directly.
     */
    private void checkStartupTips(GroupAllModel allModel) {
        signInPending = false;
        if (!hasCompanion(allModel)) {
            handler.sendEmptyMessage(500);
        } else {
            checkSignIn();
        }
    }

    private boolean hasCompanion(GroupAllModel allModel) {
        return hasCompanionInGroups(allModel.getData());
    }

    //任一群组成员数不为1，或已绑定设备，返回true
    private boolean hasCompanionInGroups(List<GroupModel> groups) {
        // True as soon as any group with a member list has a member count other than 1. Otherwise
        // it is true only if a BLE device is bound. For example, two groups that each hold only
        // this user and no bound device give false.
        boolean result = true;
        for (GroupModel groupModel : groups) {
            if (groupModel.getMember() != null && groupModel.getMember().size() != 1) {
                return result;
            }
        }
        if (TextUtils.isEmpty(BleSettings.getInstance(getContext()).getBoundDeviceId())) {
            result = false;
        }
        return result;
    }

    /**
     * EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Request codes: 202 restarts the QR scan, 201 re-reads the location, 203 does nothing,
        // 204 opens the guard dialog and 206 tells the host activity. Only 206 is also reported on
        // denial.
        if (requestCode == 202) {
            if (capturePresenter != null) {
                capturePresenter.startScan(3);
            }
        } else if (requestCode == 201) {
            initLocation();
        } else if (requestCode != 203) {
            if (requestCode == 204) {
                showGuardDialog();
            } else if (requestCode == 206) {
                notifyPermissionResult();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == 206) {
            notifyPermissionResult();
        }
    }

    /**
     * Passes the chosen time and password from the dialog to GuardActivity as extras.
     */
    private void showGuardDialog() {
        GuardDialogBuilder builder = new GuardDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.tip_guard_setting))
                .setCancelable(false).setListener(new GuardDialogBuilder.GuardDialogListener() {
            @Override
            public void onConfirm(GuardDialogBuilder dialog, int time, String pwd) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), GuardActivity.class);
                intent.putExtra("TIME", time)
                        .putExtra("PWD", pwd);
                getActivity().startActivity(intent);
            }

            @Override
            public void onCancel(GuardDialogBuilder dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * STM is in minutes. For example, STM 5 becomes 300000 ms as the new countdown length. STM 0,
     * an error or a failure stops the countdown. SAD is stored as the show-ad setting. The link
     * comes from URI, or Url when URI is empty, and HT is the hold time in seconds, 3 by default.
     */
    private void requestAd() {
        DiscoveryController.getInstance(getActivity()).requestAd(new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                if (ret == 0 && data != null) {
                    long time = data.optInt("STM", 0) * 60 * 1000;
                    int showStatus = data.optInt("SAD");
                    appPrefs.setShowAd(showStatus);
                    if (time == 0) {
                        handler.removeMessages(401);
                    } else {
                        appPrefs.saveAdDelayMax(time);
                        adDelayMax = time;
                        Logger.e("AD", data.toString());
                        String tempUri = data.optString("URI");
                        if (TextUtils.isEmpty(tempUri)) {
                            tempUri = data.optString("Url");
                        }
                        showAdImage(data.optString("ImgUrl"), tempUri, data.optInt("HT", 3));
                        // The count moves off its reset value and the tick restarts, so the next
                        // request waits a full adDelayMax.
                        adDelayCount += 1000L;
                        handler.sendEmptyMessageDelayed(401, 1000);
                    }
                } else {
                    handler.removeMessages(401);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                handler.removeMessages(401);
            }
        });
    }

    /**
     * A banner needs both an image and a link. It hides itself after holdTime seconds through
     * message 400, and a tap hides it at once and opens the link. A link no app can open is only
     * logged.
     */
    private void showAdImage(String imgUrl, final String uri, int holdTime) {
        if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(uri) && adImage != null) {
            imageController.displayImage(imgUrl, adImage, R.drawable.icon_main_ad);
            showAd();
            adImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.removeMessages(400);
                    hideAd();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e("MainActivity", e.toString());
                    }
                }
            });
            handler.sendEmptyMessageDelayed(400, holdTime * 1000);
        }
    }

    /**
     * Running forward fades the banner in while moving it down by 100 dp; reverse undoes it. The
     * end listener sets the final visibility from adVisibleState.
     */
    private void initAdAnimator() {
        adAnimator = new ValueAnimator();
        adAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", 0, 1),
                PropertyValuesHolder.ofFloat("translationY", 0, DeviceUtils.dip2px(getContext(), 100)));
        adAnimator.setInterpolator(new AnticipateInterpolator());
        adAnimator.setDuration(300);
        adAnimator.addUpdateListener((ValueAnimator animation) -> {
            try {
                adLayout.setAlpha((float) animation.getAnimatedValue("alpha"));
                adLayout.setTranslationY((float) animation.getAnimatedValue("translationY"));
            } catch (Exception e) {
                Logger.e("MainActivity", e.toString());
            }
        });
        adAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (adLayout != null) {
                    if (adVisibleState == 1) {
                        adLayout.setVisibility(View.VISIBLE);
                    } else if (adVisibleState == 0) {
                        adLayout.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (adLayout != null) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Restarts the show animation from the beginning each time.
     */
    private void showAd() {
        if (null == adAnimator) {
            initAdAnimator();
        }
        adVisibleState = 1;
        adAnimator.start();
    }

    /**
     * Does nothing when already hidden. A running show animation is first jumped to its end, so
     * reverse plays the full hide.
     */
    private void hideAd() {
        if (null == adAnimator) {
            initAdAnimator();
        }
        if (adVisibleState == 0) {
            return;
        }
        adVisibleState = 0;
        if (adAnimator.isRunning()) {
            adAnimator.end();
        }
        adAnimator.reverse();
    }

    /**
     * An accuracy over 100 m selects the _lbs strings. Otherwise own accuracy is shown scaled by
     * computeRadius, and for another member both the scaled accuracy and the scaled distance are
     * shown. For example, own accuracy 40 gives 40 × 0.2 = 8 in the own radius text.
     */
    private String buildRadiusText(boolean isMe, float m, float other) {
        return isMe ? (m > 100 ?
                getString(R.string.tip_main_map_window_radius_lbs) :
                getString(R.string.tip_main_map_window_radius, (int) computeRadius(true, m, 0, 0)))
                : (m > 100 ?
                getString(R.string.tip_main_map_window_radius_distance_lbs,
                        GeoUtils.formatRadius(computeRadius(false, settingsHelper.getRadius(), m, other))) :
                getString(R.string.tip_main_map_window_radius_distance,
                        GeoUtils.formatRadius(computeRadius(true, m, 0, 0)),
                        GeoUtils.formatRadius(computeRadius(false, settingsHelper.getRadius(), m, other))));
    }

    /**
     * Accuracy mode scales a radius m: up to 50 by 0.2 with a minimum of 1, up to 100 by 0.4, and
     * unchanged above that. Distance mode uses m and other as the two accuracies. If either is
     * over 100, distances from 100 to 999 scale by 0.4 and 1000 to 1999 by 0.5. Otherwise
     * distances up to 50 scale by 0.2 and up to 100 by 0.4. Any other distance is returned as is.
     * For example, accuracies 30 and 20 with distance 80 give 32; accuracy 150 with distance 1500
     * gives 750.
     */
    private float computeRadius(boolean isAc, float m, float other, float distance) {
        if (isAc) {
            if (m <= 50) {
                float back = m * 0.2f;
                return back < 1 ? 1 : back;
            } else if (m <= 100) {
                return m * 0.4f;
            }
            return m;
        } else {
            if (m > 100 || other > 100) {
                if (distance >= 100 && distance < 1000) {
                    return distance * 0.4f;
                } else if (distance >= 1000 && distance < 2000) {
                    return distance * 0.5f;
                }
            } else {
                if (distance <= 50) {
                    return distance * 0.2f;
                } else if (distance <= 100) {
                    return distance * 0.4f;
                }
            }
        }
        return distance;
    }

    /**
     * Outside ad-free mode a 44 dp icon ad is requested, and each displayed view replaces whatever
     * the container held. The YdIcon is destroyed in onDestroyView.
     */
    private void initAdIcon() {
        if (!AppStateUtils.isAdFree()) {
            adIconLayout.setVisibility(View.VISIBLE);
            ydIcon = new YdIcon.Builder(getActivity())
                    .setKey("com.example.iotlocate".contains("iotlocate") ? "sds_android_icon" : "fzd_android_icon")
                    .setHeight(DeviceUtils.dip2px(getContext(), 44))
                    .setWidth(DeviceUtils.dip2px(getContext(), 44))
                    .setIconListener(new AdViewIconListener() {
                        @Override
                        public void onAdDisplay(View view) {
                            if (adIconLayout != null) {
                                adIconLayout.removeAllViews();
                                adIconLayout.addView(view);
                            }
                        }

                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onAdFailed(YdError ydError) {

                        }
                    })
                    .build();
            ydIcon.requestIcon();
        } else {
            adIconLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The day is marked as signed on success and on failure, so a failed request is not repeated
     * at once. The score dialog only appears for ret 0 while the activity is alive.
     */
    private void requestSignIn() {
        userController.signIn(new LoopRequestCallbackBridge<SignModel.ScoreModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, SignModel.ScoreModel data, String apiController, String apiAction) {
                appPrefs.markSigned();

                if (ret == 0 && getActivity() != null && !getActivity().isFinishing()) {
                    SignScoreDialogBuilder builder = new SignScoreDialogBuilder(getActivity());
                    Dialog dialog = builder.create();
                    builder.setScore(data.getScore(), data.getContius(), data.getDesc());
                    dialog.show();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                Logger.e("Sign", err);
                appPrefs.markSigned();
            }
        });
    }

    /**
     * Every path ends in checkSignIn, either directly or when the tip dialog is dismissed or
     * confirmed. Cancelling instead turns the tip off and shows the no-tip alert, whose dismissal
     * requests sign-in. With the tip disabled and ROM type 0, or the user's no-tip choice set, it
     * goes straight to sign-in. The first display also records that the tip was shown.
     */
    private synchronized void showLocateFailTip() {
        if (!appPrefs.isLocateFailTipEnabled() && DeviceUtils.getRomType() == 0) {
            checkSignIn();
            return;
        }
        if (locateFailTipBuilder == null) {
            appPrefs.markLocateFailTipShown();
            locateFailTipBuilder = new TipDialogBuilder(getContext());
            locateFailTipBuilder.setListener(new TipDialogBuilder.TipDialogListener() {
                @Override
                public void onConfirm(TipDialogBuilder v) {
                    v.dismiss();
                    openAddMember();
                    checkSignIn();
                }

                @Override
                public void onCancel(TipDialogBuilder v) {
                    v.dismiss();
                    appPrefs.setLocateFailTipEnabled(false);
                    showNotTipAlert();
                }

                @Override
                public void onDismiss() {
                    checkSignIn();
                }
            });
        } else if (locateFailTipBuilder.isNoTip()) {
            checkSignIn();
            return;
        }
        locateFailTipBuilder.create().show();
    }

    /**
     * Skipped when the fragment started with the start flag or sign-in is turned off in
     * preferences.
     */
    private void checkSignIn() {
        if (!hasStartFlag && appPrefs.isSignEnabled() && !"ALPHA".equals("ALPHA")
                && !"BRAVO".equals("ALPHA")
                && !"CHARLIE".equals("ALPHA")) {
            requestSignIn();
        }
    }

    /**
     * Sign-in is requested only once the alert is dismissed.
     */
    private void showNotTipAlert() {
        NotTipAlertBuilder notTipAlertBuilder = new NotTipAlertBuilder(getContext());
        Dialog dialog = notTipAlertBuilder.create();
        notTipAlertBuilder.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                requestSignIn();
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window; used to dim the screen behind the group
     * popup.
     */
    private void setWindowAlpha(float alpha) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * The host activity is expected to be Main; the cast fails for any other host, and a detached
     * fragment (null activity) is skipped.
     */
    private void notifyPermissionResult() {
        Main main = (Main) getActivity();
        if (null != main)
            main.continueAfterPermission();
    }

    private void showLoading(boolean show) {
        Main main = (Main) getActivity();
        if (null != main)
            main.showLoading(show);
    }

    private void showProgress(boolean cancel, boolean show, String msg) {
        Main main = (Main) getActivity();
        if (null != main)
            main.showLoading(false, true, "");
    }
}
