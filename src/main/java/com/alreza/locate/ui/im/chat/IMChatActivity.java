/*
 * Runs a one-to-one or group chat screen. It resolves chat id, name and type from saved state or
 * the launching intent, loads stored messages into a ChatsModel whose list the ChatMessageList
 * view shows, and every later change edits that list and refreshes the view. Outgoing text, voice
 * and image messages are built by the send helpers and added through appendMessage; incoming ones
 * arrive through a ChatController listener backed by a ten-second polling handler. Group updates
 * can close the screen when the chat disappears. onCreate's init steps must keep their order,
 * since later steps use fields earlier ones set.
 */
package com.alreza.locate.ui.im.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.controller.chat.ChatController;
import com.alreza.locate.controller.chat.listener.ChatMessageListener;
import com.alreza.locate.controller.group.GroupChangeListener;
import com.alreza.locate.db.dao.V3ActionPointDAO;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.model.chat.ChatsModel;
import com.alreza.locate.model.group.GroupAllModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.im.ChatContextProvider;
import com.alreza.locate.ui.im.IMVoiceRecorderView;
import com.alreza.locate.ui.im.VoiceRecordManager;
import com.alreza.locate.ui.im.emoji.EmojiIconGroupEntity;
import com.alreza.locate.ui.im.emoji.IMEmojiIcon;
import com.alreza.locate.ui.im.emoji.IMEmojiIconMenu;
import com.alreza.locate.ui.im.emoji.IMEmojiIconMenuBase;
import com.alreza.locate.ui.im.imutils.ContextMenu;
import com.alreza.locate.ui.im.imutils.SmileUtils;
import com.alreza.locate.ui.me.menu.MemberInfoActivity;
import com.alreza.locate.ui.watch.DeviceInfoActivity2;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.ui.widget.PasteEditText;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.MaxLengthFilter;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.StorageUtils;
import com.alreza.locate.utils.TextBitmapUtils;
import com.alreza.locate.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also receives EasyPermissions results for the camera request (202) and the microphone request
 * (204).
 */
public class IMChatActivity extends BaseMeActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Set true in onCreate and false in onDestroy; being static, it is shared by every instance of
     * this screen.
     */
    public static boolean isForeground = false;
    /**
     * Taken from message_list in initInputBar rather than bound by ButterKnife; listView below is
     * obtained the same way.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.ll_btn_container)
    LinearLayout btnContainer;
    @Bind(R.id.btn_more)
    ImageButton btn_More;
    @Bind(R.id.btn_send)
    Button btn_Send;
    @Bind(R.id.iv_record_tip)
    ImageView iv_record_tip;
    ListView listView;
    @Bind(R.id.edittext_layout)
    RelativeLayout edittext_layout;
    @Bind(R.id.emoji_menu)
    IMEmojiIconMenu emojiIconMenu;
    @Bind(R.id.iv_emoticons_normal)
    ImageView iv_emoticons_normal;
    @Bind(R.id.iv_emoticons_checked)
    ImageView iv_emoticons_checked;
    @Bind(R.id.et_sendmessage)
    PasteEditText mEditTextContent;
    @Bind(R.id.more)
    LinearLayout more_Container;
    @Bind(R.id.message_list)
    ChatMessageList message_list;
    @Bind(R.id.gv_more)
    GridView gvMore;
    @Bind(R.id.ib_im_voice)
    ImageButton ibImVoice;
    @Bind(R.id.ll_im_voice_click)
    LinearLayout llIMVoiceClick;
    @Bind(R.id.recorder_view)
    IMVoiceRecorderView recorderView;
    /**
     * moreLabels and moreIcons are parallel arrays: index 0 is the photo picker and index 1 the
     * camera, matching the positions switched on in initMoreGrid. MoreAdapter sizes the grid from
     * moreLabels and indexes moreIcons with the same position, so both must keep the same length.
     */
    private static final int[] moreLabels = {
        R.string.ctrl_photos, R.string.ctrl_camera
    };
    private static final int[] moreIcons = {
        R.drawable.ic_photos, R.drawable.ic_cameras
    };
    /**
     * Set by takePhoto before the camera starts and read back when request 18 returns in
     * onActivityResult.
     */
    private File tempPhotoFile;

    /**
     * Holds a group id when chatType is 1 and a member UID otherwise, as onGroupsLoaded compares
     * it against GIDs or UIDs accordingly.
     */
    private String chatId;
    private String chatName;
    /**
     * Type 1 shows nicknames and looks up group names; type 2 looks up the member name and gets
     * the clear-history dialog. onCreate defaults to 2 when neither saved state nor intent
     * supplies a type.
     */
    private int chatType;
    /**
     * Stays false until setupMessageList has initialized message_list, so appendMessage skips
     * refreshing before then.
     */
    private boolean messageListReady;
    /**
     * The message last long-pressed; the context-menu result under request 14 copies or deletes
     * this one.
     */
    protected V3ChatMsg currentMessage;
    private ClipboardManager clipboardManager;
    private InputMethodManager inputMethodManager;
    private Toast toast;

    private ChatController chatController;
    private String pageAction;
    private final int initialCount = 20;
    /**
     * Time of the oldest loaded message, refreshed before each pull-to-refresh load; while it is 0
     * no older page is requested.
     */
    private long lastMessageTime = 0;
    private ChatsModel chatsModel;

    /**
     * Passed to setFilters in initInputBar.
     */
    private InputFilter[] inputFilters = new InputFilter[]{
            new MaxLengthFilter(30)
    };

    // 10: 滚动到下一条未读语音; 11: 点击该语音; 20: 定时拉取新消息
    @SuppressLint("HandlerLeak")
    private android.os.Handler messageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10){
                // Scrolling first makes the row exist as a child view; message 11 then clicks it
                // half a second later.
                int pos=(int)msg.obj;
                message_list.getListView().setSelection(pos);
                Message message = messageHandler.obtainMessage();
                message.what = 11;
                message.obj = pos;
                messageHandler.sendMessageDelayed(message,500);
            }else if (msg.what == 11){
                int pos=(int)msg.obj;
                // getChildAt indexes only the visible children, so the adapter position is offset
                // by the first visible position: position 12 with row 9 first visible is child 3.
                // The result is null when the row is not on screen, and then nothing is clicked.
                ChatRow view = (ChatRow) message_list.getListView().getChildAt( pos - message_list.getListView().getFirstVisiblePosition());
                if(view != null){
                    view.onBubbleClick();
                }
            }else if (msg.what == 20){
                chatController.pollNewMessages(null, null);
                // Reschedules itself ten seconds later regardless of what the poll returns.
                sendEmptyMessageDelayed(20, 10000);
            }
        }
    };

    /**
     * Callbacks that setupMessageItemClick forwards row events to; actionListener below is the
     * implementation used here.
     */
    public interface ChatActionListener {
        ChatContextProvider getContextProvider();

        void onMessageSelected(V3ChatMsg message);

        void onContactClick(String userId);

        boolean onMessageLongClick(V3ChatMsg message);

        void onMessageMenu(V3ChatMsg message);
    }

    /**
     * Selection and long-click are no-ops here, and the null context provider is what
     * setupMessageList passes into message_list.init.
     */
    protected ChatActionListener actionListener = new ChatActionListener() {
        @Override
        public void onMessageSelected(V3ChatMsg message) {
        }

        @Override
        public void onContactClick(String userId) {
            // Empty ids are ignored. The current user is not looked up in V3AllInfoDAO; a
            // MemberModel is built from the stored preferences instead.
            if (!TextUtils.isEmpty(userId)) {
                try {
                    MemberModel memberModel;
                    if (userId.equals(mUserPreference.getUID())) {
                        memberModel = new MemberModel();
                        memberModel.setUID(mUserPreference.getUID());
                        memberModel.setName(mUserPreference.getUserName());
                        memberModel.setTag(mUserPreference.getSignature());
                        memberModel.setWID(mUserPreference.getWatchId());
                        memberModel.setImgID(mUserPreference.getImageId());
                        memberModel.setSIM(mUserPreference.getSIM());
                        memberModel.setVIP(mUserPreference.getVipStatus());
                    } else {
                        memberModel = V3AllInfoDAO.getInstance().getMember(userId);
                    }
                    // DType 1 opens the device page; every other type opens MemberInfoActivity.
                    // For chats other than type 2 the group for chatId supplies groupID and
                    // whether the current user created it. Any exception on this path is logged
                    // and no screen opens.
                    if (memberModel.getDType() == 1) {
                        DeviceInfoActivity2.start(IMChatActivity.this, memberModel, chatId);
                    } else {
                        Intent intent = new Intent(IMChatActivity.this, MemberInfoActivity.class);
                        if (chatType != 2) {
                            GroupModel groupModel = V3AllInfoDAO.getInstance().getGroup(chatId);
                            intent.putExtra("groupID", groupModel.getGID());
                            intent.putExtra("isCreator", isGroupCreator(groupModel));
                        } else {
                            intent.putExtra("isCreator", false);
                        }
                        intent.putExtra("member", memberModel);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.e("IMChatActivity", e.toString());
                }
            }
        }

        @Override
        public boolean onMessageLongClick(V3ChatMsg message) {
            return false;
        }

        @Override
        public void onMessageMenu(V3ChatMsg message) {
            // Launches ContextMenu with the message's type; the chosen action comes back in
            // onActivityResult under request 14.
            startActivityForResult(new Intent(IMChatActivity.this, ContextMenu.class)
                    .putExtra("mType", message.getMType()), 14);
        }

        @Override
        public ChatContextProvider getContextProvider() {
            return null;
        }
    };

    // 全部新消息
    ChatMessageListener msgListener = new ChatMessageListener() {
        @Override
        public void onNewMessages(List<V3ChatMsg> msgList) {
            // A batch of 50 or more first empties the local list via clearMessages, before
            // lastTime is read. A message is then kept only when its chatFrom equals chatId and
            // its time is not before the first listed message's time; with an empty list lastTime
            // stays 0 and every matching message is kept. Example: first listed at 1000, incoming
            // at 900 is dropped, at 1000 is added.
            List<V3ChatMsg> v3ChatMsgs = chatsModel.getData();
            if (msgList.size() >= 50){
                clearMessages();
            }
            long lastTime = 0L;
            if (v3ChatMsgs.size() > 0){
                lastTime = v3ChatMsgs.get(0).getTime();
            }
            for (V3ChatMsg msg : msgList){
                if (msg.getChatFrom().equals(chatId) && (lastTime <= 0L || lastTime <= msg.getTime())){
                    chatsModel.getData().add(msg);
                }
            }
            // message_list is null after ButterKnife.unbind in onDestroy, so a late callback must
            // not touch it.
            if (message_list != null){
                message_list.refreshSelectLast();
            }
        }
    };

    private GroupChangeListener groupListener = new GroupChangeListener() {
        @Override
        public void onMemberPosRestored(int[] deletePos) {

        }

        @Override
        public void onGroupsLoaded(GroupAllModel groupAllModel) {
            // Decides whether this chat still exists: for type 1 a group whose GID equals chatId,
            // otherwise a member in any group whose UID equals chatId.
            if (groupAllModel.getData() != null) {
                // 判断好友是否被删除
                boolean isExist = false;
                for (GroupModel groupModel : groupAllModel.getData()) {
                    if (chatType != 1) {
                        for (MemberModel memberModel : groupModel.getMember()) {
                            if (memberModel.getUID().equals(chatId)) {
                                isExist = true;
                                break;
                            }
                        }
                    } else {
                        if (groupModel.getGID().equals(chatId)) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    // The UI work is posted through runOnUiThread. The toast field doubles as a
                    // one-time guard for the toast and, for groups, the stored-chat clear; finish
                    // runs every time the chat is missing.
                    IMChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (chatType == 1) {
                                if (toast == null) {
                                    toast = Toast.makeText(getApplicationContext(), getString(R.string.tip_chat_group_del), Toast.LENGTH_LONG);
                                    toast.show();
                                    chatController.clearChat(chatId);
                                }
                            } else {
                                if (toast == null) {
                                    toast = Toast.makeText(getApplicationContext(), getString(R.string.tip_chat_member_del), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                            finish();
                        }
                    });
                }
            }
        }

        @Override
        public void onMemberChanged(MemberModel memberModel) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Inflates into containerLayout from the base activity and binds ButterKnife to that root,
        // which runs IMChatActivity$$ViewBinder.bind; bound fields are null before this.
        View mainView = getLayoutInflater().inflate(R.layout.activity_friend_chat_new, containerLayout, true);
        ButterKnife.bind(IMChatActivity.this, mainView);

        chatController = ChatController.getInstance(this);
        // Removed again in onDestroy.
        mGroupController.addGroupChangeListener(groupListener);
        // 从缓存恢复chat状态
        if (savedInstanceState != null && savedInstanceState.containsKey("IMChatActivity:fid")) {
            // Keys match those written in onSaveInstanceState; the intent extras below are read
            // only when no id was restored.
            chatId = savedInstanceState.getString("IMChatActivity:fid");
            chatName = savedInstanceState.getString("IMChatActivity:name");
            chatType = savedInstanceState.getInt("IMChatActivity:type", 2);
        }

        if (TextUtils.isEmpty(chatId)) {
            chatId = getIntent().getStringExtra("friend");
            chatName = getIntent().getStringExtra("name");
            chatType = getIntent().getIntExtra("type", 2);
        }

        if (TextUtils.isEmpty(chatId)) {
            finish();
        }

        // For type 2 a missing name falls back to the stored member name; for other types a
        // missing name falls back to the stored group name when one exists. pageAction is the page
        // tag reported to MobclickAgent in onResume and onPause.
        if (chatType == 2) {
            if (TextUtils.isEmpty(chatName)) {
                chatName = V3AllInfoDAO.getInstance().getMemberName(chatId);
            }
            pageAction = "ACTION_HOME_CHAT_ONE_TO_ONE";
        } else {
            String name = V3AllInfoDAO.getInstance().getGroupName(chatId);
            if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(chatName)) {
                chatName = name;
            }
            pageAction = "ACTION_HOME_CHAT_ONE_TO_GROUP";
        }

        // An empty name after both lookups shows the tip_chat_del toast and closes the screen.
        if (TextUtils.isEmpty(chatName)) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.tip_chat_del), Toast.LENGTH_LONG);
            toast.show();
            finish();
        }

        IMChatActivity.isForeground = true;
        // Order matters: initInputBar sets listView and swipeRefreshLayout, and initTitleBar loads
        // chatsModel and initializes message_list, both before msgListener can append to
        // chatsModel. The first poll runs two seconds later.
        initInputBar();
        initTitleBar();
        initEmojiMenu();
        initMoreGrid();
        initVoiceTouch();
        // 消息监听
        chatController.addMessageListener(msgListener);
        messageHandler.sendEmptyMessageDelayed(20, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMChatActivity.isForeground = false;
        // Pending scroll, click and poll messages are dropped so none runs after the views are
        // unbound.
        messageHandler.removeMessages(10);
        messageHandler.removeMessages(11);
        messageHandler.removeMessages(20);
        if (msgListener != null) {
            chatController.removeMessageListener(msgListener);
        }
        if (groupListener != null) {
            mGroupController.removeGroupChangeListener(groupListener);
        }
        ButterKnife.unbind(this);
        // unregisterReceiver throws when the receiver was never registered, which is the case
        // unless onFunctionClick ran for a non-type-2 chat; the exception is ignored.
        try {
            unregisterReceiver(clearReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_HOME_CHAT");
        MobclickAgent.onPageStart(pageAction);
    }

    @Override
    protected void onPause() {
        // Playing voice is stopped before super.onPause so audio does not continue after leaving
        // the screen.
        if (VoiceRecordManager.currentPlayer != null && VoiceRecordManager.isPlaying) {
            VoiceRecordManager.currentPlayer.stopPlay();
        }
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_HOME_CHAT");
        MobclickAgent.onPageEnd(pageAction);
    }

    public static void start(Context context, String id, String name, int type) {
        // Double-brace initializer: an anonymous Intent subclass fills extras in its instance
        // block. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity Context.
        context.startActivity(new Intent(context, IMChatActivity.class) {
            {
                putExtra("friend", id);
                putExtra("name", name);
                putExtra("type", type);
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }

    public static void start(Context context, String id) {
        // Without name and type extras, onCreate defaults the type to 2 and looks up the member
        // name.
        context.startActivity(new Intent(context, IMChatActivity.class) {
            {
                putExtra("friend", id);
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }

    private void initInputBar() {
        // Starting state: the emoji icon shows and its checked twin is hidden; the focus listener
        // swaps the bar background.
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.INVISIBLE);
        edittext_layout.setBackgroundResource(R.drawable.bg_input_bar_normal);
        edittext_layout.requestFocus();
        mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (edittext_layout != null) {
                    edittext_layout.setBackgroundResource(hasFocus ? R.drawable.bg_input_bar_active : R.drawable.bg_input_bar_normal);
                }
            }
        });

        // Tapping the text field closes the emoji menu, the more panel and the button container,
        // leaving only the keyboard.
        mEditTextContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext_layout.setBackgroundResource(R.drawable.bg_input_bar_active);
                more_Container.setVisibility(View.GONE);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                emojiIconMenu.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
            }
        });
        // Send shows only while the field has text; otherwise the more button takes its place.
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btn_More.setVisibility(View.GONE);
                    btn_Send.setVisibility(View.VISIBLE);
                } else {
                    btn_More.setVisibility(View.VISIBLE);
                    btn_Send.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // setFilters replaces any filters the layout defined with the array in inputFilters.
        mEditTextContent.setFilters(inputFilters);
        // Nicknames are shown only in type-1 chats.
        if (chatType == 1) {
            message_list.setShowUserNick(true);
        } else {
            message_list.setShowUserNick(false);
        }
        listView = message_list.getListView();

        // 初始化下拉刷新
        swipeRefreshLayout = message_list.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                V3ActionPointDAO.getInstance().addPoint("10070000", "");
                // The load runs one second later on a Handler created on the main thread, so list
                // edits happen on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Index 0 holds the oldest loaded message, since older pages are inserted
                        // at the front; its time is the cursor passed to getMessages. With an
                        // empty list the previous value stays.
                        if (chatsModel.getData().size() > 0) {
                            lastMessageTime = chatsModel.getData().get(0).getTime();
                        }
                        // Older messages are requested only while the first row is visible;
                        // otherwise the no-more toast shows.
                        if (listView.getFirstVisiblePosition() == 0 && lastMessageTime > 0) {
                            List<V3ChatMsg> messages;
                            try {
                                // Any failure stops the spinner and returns without changing the
                                // list.
                                messages = chatController.getMessages(chatId, lastMessageTime).getData();
                            } catch (Exception e) {
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                            if (messages.size() > 0) {
                                // Example: 20 older messages go into positions 0 to 19 and
                                // refreshSeekTo(19) lands on the newest of them, just above the
                                // row that was previously on top.
                                chatsModel.getData().addAll(0, messages);
                                // 跳转message数量的位置
                                message_list.refreshSeekTo(messages.size() - 1);
                            } else {
                                showToast(getString(R.string.tip_no_more_messages));
                            }
                        } else {
                            showToast(getString(R.string.tip_no_more_messages));
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        recorderView.setSwipeRefreshLayout(swipeRefreshLayout);
        // The hold-to-talk hint is drawn as a bitmap with 16 dp text.
        iv_record_tip.setImageBitmap(TextBitmapUtils.createTextBitmap(DeviceUtils.dip2px(this, 16.0F), getString(R.string.tip_device_voice_unclick_record)));
    }

    private void initEmojiMenu() {
        List<EmojiIconGroupEntity> emojIconGroupEntityList = new ArrayList<>();
        // One emoji group from SmileUtils, shown with the R.drawable.ee_1 icon.
        emojIconGroupEntityList.add(new EmojiIconGroupEntity(R.drawable.ee_1, Arrays.asList(SmileUtils.getData())));
        emojiIconMenu.initGroups(emojIconGroupEntityList);

        emojiIconMenu.setEmojiconMenuListener(new IMEmojiIconMenuBase.EmojiMenuListener() {
            @Override
            public void onExpressionClicked(IMEmojiIcon emojicon) {
                // Big expressions are ignored; other emoji are inserted only when they carry text.
                if (emojicon.getType() == IMEmojiIcon.Type.BIG_EXPRESSION) {

                } else {
                    if (emojicon.getEmojiText() != null) {
                        insertEmoji(emojicon);
                    }
                }
            }

            @Override
            public void onDeleteImageClicked() {
                deleteEmojiOrChar();
            }
        });
    }

    private void initMoreGrid() {
        gvMore.setAdapter(new MoreAdapter());
        gvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow moreLabels. The camera needs permission first; when it is
                // granted under request 202, onPermissionsGranted calls takePhoto.
                switch (position) {
                    case 0:
                        pickImage();
                        break;
                    case 1:
                        if (!EasyPermissions.hasPermissions(IMChatActivity.this, Manifest.permission.CAMERA)) {
                            EasyPermissions.requestPermissions(IMChatActivity.this, getString(R.string.tip_permission_camera), 202, Manifest.permission.CAMERA);
                        } else {
                            takePhoto();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onFunctionClick() {
        // Type 2 asks for confirmation, then clears the stored chat, the local list and the view.
        // Other types register the CHAT_CLEAR receiver before opening IMChatInfoActivity, so a
        // CHAT_CLEAR broadcast while that screen is open empties this list.
        if (chatType == 2) {
            new DialogBuilder(this)
                    .setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.tip_whether_to_empty_all_chats))
                    .setListener(new DialogBuilder.DialogListener() {
                        @Override
                        public void onConfirm(DialogBuilder dialog) {
                            V3ActionPointDAO.getInstance().addPoint("10050000", "");
                            chatController.clearChat(chatId);
                            chatsModel.getData().clear();
                            message_list.refresh();
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(DialogBuilder dialog) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            registerClearReceiver();
            IMChatInfoActivity.start(IMChatActivity.this, chatId);
        }
    }

    private void initTitleBar() {
        // hideKeyboard uses the input manager; the clipboard serves paste and copy in
        // onActivityResult.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        titleView.setText(chatName);
        // Type 2 gets a text button labelled ctrl_setting_clear; other types get an icon button
        // with a 5 dp right margin.
        if (chatType == 2) {
            functionView.setVisibility(View.VISIBLE);
            functionView.setText(R.string.ctrl_setting_clear);
        } else {
            functionButton.setVisibility(View.VISIBLE);
            functionButton.setImageResource(R.drawable.icon_title_more);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) functionButton.getLayoutParams();
            params.setMargins(0, 0, DeviceUtils.dip2px(this, 5.0F), 0);
            functionButton.setLayoutParams(params);
        }

        // loadMessages must come first, because setupMessageList passes chatsModel to
        // message_list.init.
        loadMessages();
        setupMessageList();
    }

    /**
     * 按住说话listener
     */
    private void initVoiceTouch() {
        llIMVoiceClick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug("IMChatActivity", "voice touch : " + event.getAction());
                // Without the microphone permission it requests it under 204 and leaves the touch
                // unconsumed; onPermissionsGranted handles only 202, so recording starts on a
                // later press. With permission, recorderView decides consumption and calls back
                // with the finished file.
                if (!EasyPermissions.hasPermissions(IMChatActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    EasyPermissions.requestPermissions(IMChatActivity.this, getString(R.string.tip_permission_mic), 204, Manifest.permission.RECORD_AUDIO);
                } else if (recorderView != null){
                    return recorderView.handleTouch(v, event, new IMVoiceRecorderView.VoiceRecordCallback() {
                            @Override
                            public void onVoiceRecordComplete(String localPath, int length) {
                                sendVoice(localPath, length);
                            }
                        });
                }
                return false;
            }
        });
    }

    private void loadMessages() {
        // Passes 0L as the time cursor, whereas pull-to-refresh passes the oldest loaded time.
        // Unread marks are cleared only when a model came back.
        chatsModel = chatController.getMessages(chatId, 0L);
        // 清除消息小红点
        if (chatsModel != null) {
            chatController.markRead(chatId);
        }
    }

    protected void setupMessageList() {
        message_list.init(chatId, actionListener.getContextProvider(), chatsModel);
        // 添加左右的点击之后的事件
        setupMessageItemClick();
        // Touching the list hides the keyboard and all input panels; returning false lets the list
        // still scroll. The null check covers touches after unbind.
        message_list.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                if (more_Container != null) {
                    more_Container.setVisibility(View.GONE);
                    iv_emoticons_normal.setVisibility(View.VISIBLE);
                    iv_emoticons_checked.setVisibility(View.INVISIBLE);
                    emojiIconMenu.setVisibility(View.GONE);
                    btnContainer.setVisibility(View.GONE);
                }
                return false;
            }
        });
        messageListReady = true;
    }

    protected void setupMessageItemClick() {
        message_list.setItemClickListener(new ChatMessageList.MessageActionListener() {
            @Override
            public void onAvatarClick(String userId) {
                if (actionListener != null) {
                    actionListener.onContactClick(userId);
                }
            }

            @Override
            public void onResendClick(V3ChatMsg message) {
                // Resending needs confirmation; OK dismisses the dialog and calls resendMessage.
                AlertDialog.Builder builder = new AlertDialog.Builder(IMChatActivity.this);
                builder.setTitle(getString(R.string.tip_resend));
                builder.setMessage(getString(R.string.tip_confirm_resend));
                builder.setIcon(R.mipmap.ic_launcher);
                //设置正面按钮
                builder.setPositiveButton(getString(R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resendMessage(message);
                    }
                });
                //设置反面按钮
                builder.setNegativeButton(getString(R.string.ctrl_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onBubbleLongClick(V3ChatMsg message) {
                // Stored before opening the menu so onActivityResult knows which message the
                // chosen action applies to.
                currentMessage = message;
                if (actionListener != null) {
                    actionListener.onMessageMenu(message);
                }
            }

            @Override
            public boolean onBubbleClick(V3ChatMsg message) {
                // Returns actionListener.onMessageLongClick's result, which is false with the
                // listener in this class.
                return actionListener != null && actionListener.onMessageLongClick(message);
            }

            @Override
            public void onVoiceClick(V3ChatMsg message, boolean isRead) {
                List<V3ChatMsg> listMeg = chatsModel.getData();
                // Plays the next unread voice after a just-played one. Nothing happens for an
                // already-read message. The first later message with type 1 and clickRead false is
                // chosen: on screen it gets message 11 at once, otherwise message 10 scrolls
                // first. Example: clicked at 3, first unread voice at 5, rows 0 to 7 visible, so
                // 11 is sent with position 5. Only one is scheduled per click.
                int index = listMeg.indexOf(message);

                if (isRead) {
                    return;
                }

                for (int i = index + 1; i < listMeg.size(); i++) {
                    if (listMeg.get(i).getMType() == 1 && !listMeg.get(i).getClickRead()){
                        Message msg = messageHandler.obtainMessage();
                        msg.obj = i;
                        if (message_list != null && message_list.getListView() != null){
                            int firstPos = message_list.getListView().getFirstVisiblePosition();
                            int lastPos = message_list.getListView().getLastVisiblePosition();
                            if (i >= firstPos && i <= lastPos){
                                msg.what = 11;
                            }else {
                                msg.what = 10;
                            }
                            messageHandler.sendMessage(msg);
                        }
                        break;
                    }
                }
            }
        });
    }

    public void resendMessage(V3ChatMsg message) {
        // Resets the send type to 4 and posts again; this is the only caller of postMessage.
        message.setSendType(4);
        postMessage(message);
        message_list.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Under RESULT_OK: 18 sends the captured photo, 19 the picked image, 5 and 7 do nothing,
        // paste sends a clipboard image path, and any other code refreshes a non-empty list and
        // reports RESULT_OK to the caller.
        if (resultCode == RESULT_OK) {
            if (requestCode == 18) { // 拍摄图片
                if (tempPhotoFile != null && tempPhotoFile.exists()) {
                    sendImage(tempPhotoFile.getAbsolutePath());
                }
            } else if (requestCode == 19) { // 选取本地图片
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        pickImageFromUri(selectedImage);
                    }
                }
            } else if (requestCode == 5) {

            } else if (requestCode == 7) {

            } else if (requestCode == PasteEditText.REQUEST_CODE_PASTE_IMAGE) { // 发送复制内容
                if (!TextUtils.isEmpty(clipboardManager.getText())) {
                    String pasteText = clipboardManager.getText().toString();
                    // Clipboard text with this prefix carries a local image path after it; the
                    // prefix is stripped before sending.
                    if (pasteText.startsWith("EASEMOBIMG")) {
                        sendImage(pasteText.replace("EASEMOBIMG", ""));
                    }
                }
            } else {
                if (chatsModel != null && chatsModel.getData().size() > 0) {
                    message_list.refresh();
                    setResult(RESULT_OK);
                }
            }
        }
        // Checked regardless of RESULT_OK because ContextMenu returns its choice as the result
        // code: 1 copies the text, 2 deletes from the controller and the local list. Other codes
        // do nothing.
        if (requestCode == 14) {
            switch (resultCode) {
                case 1: // 复制消息
                    clipboardManager.setText(currentMessage.getContent());
                    break;
                case 2: // 删除消息
                    chatController.deleteMessage(currentMessage);
                    chatsModel.getData().remove(currentMessage);
                    message_list.refresh();
                    break;
            }
        }
    }

    protected void sendTextMessage(String content) {
        // Empty text shows a toast instead. Text messages use type 0 and length 0, and the field
        // is cleared after adding.
        if (content.length() > 0) {
            V3ActionPointDAO.getInstance().addPoint("10060000", "");
            V3ChatMsg msg = new V3ChatMsg();
            msg.setMType(0);
            msg.setContent(content);
            msg.setAmrLen(0);
            appendMessage(msg);

            mEditTextContent.setText("");
        } else {
            showToast(R.string.tip_msg_not_null);
        }
    }

    protected void sendImage(String localPath) {
        // Image messages use type 2 and carry only the local path.
        V3ChatMsg msg = new V3ChatMsg();
        msg.setMType(2);
        msg.setImgLocPath(localPath);
        msg.setAmrLen(0);
        appendMessage(msg);
    }

    protected void sendVoice(String locPath, int amrLen) {
        // The recorded file must exist; voice messages use type 1 with the recorded length.
        if (!new java.io.File(locPath).exists()) {
            showToast(R.string.tip_send_chat_failure_sd);
        } else {
            V3ChatMsg msg = new V3ChatMsg();
            msg.setMType(1);
            msg.setAmrLen(amrLen);
            msg.setAmrLocPath(locPath);
            appendMessage(msg);
        }
    }

    protected void appendMessage(V3ChatMsg message) {
        // Marks own messages read and click-read, so the voice chain in onVoiceClick never picks
        // them. The chat id and time both come from the current millisecond clock. The message is
        // added to the list, and the view refreshes only after setupMessageList has run.
        message.setSendType(4);
        message.setUser(mUserPreference.getUID());
        message.setName(mUserPreference.getUserName());
        message.setChatTo(chatId);
        message.setCType(chatType);
        message.setRead(true);
        message.setClickRead(true);
        message.setChatID("" + System.currentTimeMillis());
        message.setTime(System.currentTimeMillis());
        chatsModel.getData().add(message);
        if (actionListener != null) {
            actionListener.onMessageSelected(message);
        }
        if (messageListReady) {
            message_list.refreshSelectLast();
        }
    }

    private void postMessage(final V3ChatMsg message) {
        // Success sets send type 2 and stores it via updateMessage; failure sets 3 without
        // storing. Both refresh only while the list still exists.
        chatController.sendMessage(message, new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object result, String apiController, String apiAction) {
                onSendCompleted(e, resp, ret, (String) result, apiController, apiAction);
            }

            public void onSendCompleted(Exception e, AsyncHttpResponse resp, int ret, String data, String apiController, String apiAction) {
                message.setSendType(2);
                chatController.updateMessage(message);
                if (messageListReady &&  message_list != null) {
                    message_list.refreshSelectLast();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                message.setSendType(3);
                if (messageListReady &&  message_list != null) {
                    message_list.refreshSelectLast();
                }
            }
        });
    }

    private void deleteEmojiOrChar() {
        // Deletes backward from the cursor: when the text from the last "[" to the cursor is a
        // SmileUtils key, the whole emoji goes, otherwise one character. Example: "ab[xy]" with
        // the cursor at 6 finds "[" at 2 and removes "[xy]" if it is a key, else only "]". A
        // cursor at 0 deletes nothing.
        if (!TextUtils.isEmpty(mEditTextContent.getText())) {
            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
            if (selectionStart > 0) {
                String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                if (i != -1) {
                    CharSequence cs = tempStr.substring(i, selectionStart);
                    if (SmileUtils.containsKey(cs.toString())) {
                        mEditTextContent.getEditableText().delete(i, selectionStart);
                    } else {
                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                    }
                } else {
                    mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                }
            }
        }
    }

    private void insertEmoji(IMEmojiIcon emojiIcon) {
        if (emojiIcon != null) {
            // append adds the converted emoji at the end of the text, not at the cursor.
            mEditTextContent.append(SmileUtils.getSmiledText(this, emojiIcon.getEmojiText()));
        }
    }

    private void pickImageFromUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Resolves the URI to a file path through MediaStore's DATA column; a null cursor falls
        // back to the URI's own path. A null or "null" path shows a centered not-found toast.
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String notFoundTip = getResources().getString(R.string.tip_cant_find_pictures);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(getApplicationContext(), notFoundTip, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImage(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(getApplicationContext(), notFoundTip, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImage(file.getAbsolutePath());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // These keys are read back in onCreate to restore the chat.
        outState.putString("IMChatActivity:fid", chatId);
        outState.putString("IMChatActivity:name", chatName);
        outState.putInt("IMChatActivity:type", chatType);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @OnClick(R.id.ib_im_voice)
    void imVoice() {
        V3ActionPointDAO.getInstance().addPoint("10010000", "");
        // Toggles between hold-to-talk and text input, swapping the button icon; entering voice
        // mode hides the keyboard.
        if (llIMVoiceClick.getVisibility() == View.GONE) {
            llIMVoiceClick.setVisibility(View.VISIBLE);
            edittext_layout.setVisibility(View.GONE);
            ibImVoice.setImageResource(R.drawable.ic_im_input);
            hideKeyboard();
        } else {
            llIMVoiceClick.setVisibility(View.GONE);
            edittext_layout.setVisibility(View.VISIBLE);
            ibImVoice.setImageResource(R.drawable.ic_im_voice);
        }
    }

    @OnClick(R.id.btn_send)
    void clickSend() {
        sendTextMessage(mEditTextContent.getText().toString());
    }

    @OnClick(R.id.iv_emoticons_normal)
    void clickEmojiNormal() {
        V3ActionPointDAO.getInstance().addPoint("10020000", "");
        // Opening emoji shows more_Container with the emoji menu and hides the button grid and
        // keyboard.
        more_Container.setVisibility(View.VISIBLE);
        iv_emoticons_normal.setVisibility(View.INVISIBLE);
        iv_emoticons_checked.setVisibility(View.VISIBLE);
        btnContainer.setVisibility(View.GONE);
        emojiIconMenu.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    @OnClick(R.id.iv_emoticons_checked)
    void clickEmojiCheck() {
        // Closing emoji shows the emoji icon again and hides the more panel.
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.INVISIBLE);
        btnContainer.setVisibility(View.VISIBLE);
        emojiIconMenu.setVisibility(View.GONE);
        more_Container.setVisibility(View.GONE);
    }

    void takePhoto() {
        V3ActionPointDAO.getInstance().addPoint("10040000", "");
        // Needs mounted external storage. The photo file is named by the current millisecond time,
        // and mkdirs creates the image folder if missing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, getResources().getString(R.string.tip_sd_card_does_not_exist));
            return;
        }
        tempPhotoFile = new java.io.File(StorageUtils.getImageDir(), System.currentTimeMillis() + ".jpg");
        tempPhotoFile.getParentFile().mkdirs();
        Uri uri;
        // Up to API 23 a plain file URI is passed; newer versions use FileProvider, whose
        // authority string must match a provider the app declares.
        if (Build.VERSION.SDK_INT <= 23) {
            uri = Uri.fromFile(tempPhotoFile);
        }else {
            uri = FileProvider.getUriForFile(this,"com.alreza.iotlocate.fileProvider",tempPhotoFile);
        }
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), 18);
    }

    void pickImage() {
        V3ActionPointDAO.getInstance().addPoint("10030000", "");
        Intent intent;
        // Below API 19 uses GET_CONTENT for any image type; otherwise picks from external media
        // images. Both return under 19.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 19);
    }

    public void toggleMore(View view) {
        V3ActionPointDAO.getInstance().addPoint("10080000", "");
        // Cycles the panel: closed opens with the button grid; open with emoji switches to the
        // button grid; open with the grid closes it.
        if (more_Container.getVisibility() == View.GONE) {
            hideKeyboard();
            more_Container.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
            emojiIconMenu.setVisibility(View.GONE);
        } else {
            if (emojiIconMenu.getVisibility() == View.VISIBLE) {
                emojiIconMenu.setVisibility(View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
            } else {
                more_Container.setVisibility(View.GONE);
            }
        }
    }

    public void editClick(View v) {
        // Jumps to the last row and closes the more panel if open.
        listView.setSelection(listView.getCount() - 1);
        if (more_Container.getVisibility() == View.VISIBLE) {
            more_Container.setVisibility(View.GONE);
            iv_emoticons_normal.setVisibility(View.VISIBLE);
            iv_emoticons_checked.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 收起软键盘
     */
    private void hideKeyboard() {
        // Acts only when the window's soft-input mode is not exactly SOFT_INPUT_STATE_HIDDEN, and
        // needs a focused view for its window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Holds one grid cell's icon and label, bound by ButterKnife on that cell's view.
     */
    static class MoreHolder {
        @Bind(R.id.iv_more)
        ImageView ivMore;
        @Bind(R.id.tv_more)
        TextView tvMore;

        public MoreHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class MoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return moreLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return moreLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoreHolder holder;
            // A recycled view is reused only when its tag is a MoreHolder; otherwise a new cell is
            // inflated and tagged.
            if (convertView == null || !(convertView.getTag() instanceof MoreHolder)) {
                convertView = getLayoutInflater().inflate(R.layout.item_im_more_view, null);
                holder = new MoreHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MoreHolder) convertView.getTag();
            }
            holder.ivMore.setImageResource(moreIcons[position]);
            holder.tvMore.setText(moreLabels[position]);
            return convertView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to onPermissionsGranted and onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, IMChatActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera request is acted on.
        if (requestCode == 202) { // 相机权限
            takePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    private boolean isGroupCreator (GroupModel group) {
        // True when the group's creator id equals the current user's UID.
        return group.getCreator().equals(mUserPreference.getUID());
    }

    private void clearMessages() {
        try {
            // Pending scroll and click messages point at positions in the list being cleared, so
            // they are removed; playback stops. Exceptions here are ignored so the list is still
            // emptied. Callers refresh the view themselves.
            messageHandler.removeMessages(10);
            messageHandler.removeMessages(11);
            if (VoiceRecordManager.isPlaying){
                VoiceRecordManager.currentPlayer.stopPlay();
            }
        } catch (Exception e) {
        }
        chatsModel.getData().clear();
    }

    /**
     * Empties the local list and refreshes when CHAT_CLEAR arrives.
     */
    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearMessages();
            if (message_list != null) {
                message_list.refreshSelectLast();
            }
        }
    };

    private void registerClearReceiver() {
        // Called each time onFunctionClick runs for a non-type-2 chat; onDestroy unregisters it.
        registerReceiver(clearReceiver, new IntentFilter("CHAT_CLEAR"));
    }
}
