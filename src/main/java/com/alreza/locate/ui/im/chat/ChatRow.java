/*
 * Base view for one chat message row, shared by the text, image and voice rows. The constructor
 * has the subclass inflate its layout (setupLayout), looks up the common child views by id and
 * then lets the subclass find its own (setupViews). bind later fills the header, the subclass
 * content and the click listeners for a given message and position. A send type of 0 is handled as
 * another member's message and any other value as the current user's; this picks the avatar,
 * nickname, bubble background and the id reported on avatar clicks. resend and showSendResult move
 * a message through send states and refresh the progress and failed marks on the UI thread.
 */
package com.alreza.locate.ui.im.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.chat.ChatController;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.im.MessageAdapter;
import com.alreza.locate.ui.im.imutils.DateUtils;
import com.alreza.locate.ui.widget.CircleImageView;
import com.alreza.locate.utils.SettingsHelper;
import com.alreza.locate.utils.ToastUtils;

import java.util.Date;

public abstract class ChatRow extends LinearLayout {
    protected V3ChatMsg message;
    protected BaseAdapter adapter;
    protected Context context;
    protected Activity activity;
    protected int position;
    protected LayoutInflater inflater;

    protected TextView timestampView;
    protected CircleImageView avatarView;
    protected TextView userIdView;
    protected TextView extraTextView;
    protected View bubbleView;
    protected ImageView statusView;
    protected TextView ackView;
    protected TextView deliveredView;
    protected ProgressBar progressBar;

    protected ChatMessageList.MessageActionListener itemClickListener;
    /**
     * Allows one resend at a time. It is 1 while a resend is in flight and goes back to 0 when
     * that resend ends either way.
     */
    private int resendCount = 0;

    /**
     * The context must be an Activity. initViews calls the abstract hooks from this constructor,
     * so they run before any field initializers of the subclass.
     */
    public ChatRow(Context context, V3ChatMsg message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = (Activity) context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
        initViews();
    }

    /**
     * Lookups happen after setupLayout because the ids live in the layout the subclass inflates.
     * Any id missing from that layout leaves its field null.
     */
    private void initViews() {
        setupLayout();
        timestampView = findViewById(R.id.timestamp);
        avatarView = findViewById(R.id.iv_avatar);
        bubbleView = findViewById(R.id.bubble);
        userIdView = findViewById(R.id.tv_userid);
        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        ackView = findViewById(R.id.tv_ack);
        deliveredView = findViewById(R.id.tv_delivered);
        setupViews();
    }

    protected abstract void setupLayout();

    protected abstract void setupViews();

    /**
     * 1 and 4 show the progress, 3 the failed mark (tapping it offers a resend), 0 and 2 neither.
     */
    protected void updateStatus() {
        int sendType = message.getSendType();
        // Either view may be absent from a row's layout, so each is checked before use.
        if (progressBar != null) {
            progressBar.setVisibility(sendType == 1 || sendType == 4 ? VISIBLE : GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(sendType == 3 ? VISIBLE : GONE);
        }
    }

    protected abstract void updateContent();

    protected abstract void onBubbleClick();

    /**
     * Rows can be rebound to another message, so these fields are replaced before anything is
     * drawn. The click listeners read the fields when clicked, not when set, so they always act on
     * the currently bound message.
     */
    public void bind(V3ChatMsg message, int position, ChatMessageList.MessageActionListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;

        updateHeader();
        updateContent();
        bindListeners();
    }

    private void updateHeader() {
        TextView timestamp = findViewById(R.id.timestamp);
        if (timestamp != null) {
            // The first row always shows its time. A later row hides the time when the previous
            // message, fetched through the adapter, is close in time per DateUtils, so a run of
            // messages shares one timestamp. For example, at position 5 the check compares with
            // item 4.
            if (position == 0) {
                timestamp.setText(DateUtils.formatTimestamp(new Date(message.getTime())));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                V3ChatMsg prevMessage = (V3ChatMsg) adapter.getItem(position - 1);
                // hide the timestamp when the previous message is close enough in time
                if (prevMessage != null && DateUtils.isCloseInTime(message.getTime(), prevMessage.getTime())) {
                    timestamp.setVisibility(View.GONE);
                } else {
                    timestamp.setText(DateUtils.formatTimestamp(new Date(message.getTime())));
                    timestamp.setVisibility(View.VISIBLE);
                }
            }
        }
        // Own messages use the current user's image. Others try the stored member image for the
        // sender, then the image id carried in the message, then the default avatar.
        if (message.getSendType() != 0) {
            ImageController.getInstance(context).displayImage(SettingsHelper.getInstance(context).getImageId(), avatarView);
        } else {
            String userFromId = message.getUID();
            String img = V3AllInfoDAO.getInstance().getImageID(userFromId);
            if (TextUtils.isEmpty(img)) {
                img = message.getImgID();
            }
            if (!TextUtils.isEmpty(img)) {
                ImageController.getInstance(context).displayImage(img, avatarView);
            } else {
                ImageController.getInstance(context).displayRes(R.drawable.ic_default_avatar, avatarView);
            }
        }

        // The ack and delivered labels are always hidden here.
        if (ackView != null) {
            ackView.setVisibility(View.INVISIBLE);
        }

        if (deliveredView != null) {
            deliveredView.setVisibility(View.INVISIBLE);
        }
        // Nicknames and bubble backgrounds are applied only when the row belongs to a
        // MessageAdapter; with any other adapter these views stay as inflated.
        if (adapter instanceof MessageAdapter) {
            if (userIdView != null) {
                if (((MessageAdapter) adapter).isShowUserNick()) {
                    String nick;
                    if (message.getSendType() == 0) {
                        nick = V3AllInfoDAO.getInstance().getMemberName(message.getUID());
                    } else {
                        nick = SettingsHelper.getInstance(context).getUserName();
                    }
                    // Falls back to the name carried in the message when no nickname is found.
                    userIdView.setText(TextUtils.isEmpty(nick) ? message.getName() : nick);
                    userIdView.setVisibility(View.VISIBLE);
                } else {
                    userIdView.setVisibility(View.GONE);
                }
            }
            if (message.getSendType() != 0) {
                // A null background leaves the layout's own bubble background in place.
                if (((MessageAdapter) adapter).getMyBubbleBg() != null) {
                    bubbleView.setBackgroundDrawable(((MessageAdapter) adapter).getMyBubbleBg());
                }
            } else {
                if (((MessageAdapter) adapter).getOtherBubbleBg() != null) {
                    bubbleView.setBackgroundDrawable(((MessageAdapter) adapter).getOtherBubbleBg());
                }
            }
        }
    }

    protected void resend() {
        // Only a message in state 4 can be resent, and only while no resend is running. It moves
        // to 1 (progress shown) before sending. Success sets 2 and stores the message through
        // updateMessage; failure sets 3 without storing. Both outcomes reset the counter and
        // redraw through showSendResult.
        if (resendCount < 1 && message.getSendType() == 4) {
            resendCount ++;
            message.setSendType(1);
            ChatController.getInstance(context).sendMessage(message, new LoopRequestCallbackBridge() {
                @Override
                public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object data, String apiController, String apiAction) {
                    handleResendSuccess(e, resp, ret, (String) data, apiController, apiAction);
                }
                public void handleResendSuccess(Exception e, AsyncHttpResponse resp, int ret, String data, String apiController, String apiAction) {
                    resendCount = 0;
                    message.setSendType(2);
                    ChatController.getInstance(context).updateMessage(message);
                    showSendResult();
                }

                @Override
                public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                    resendCount = 0;
                    message.setSendType(3);
                    showSendResult();
                }
            });
        }
    }

    private void bindListeners() {

        if (bubbleView != null) {
            // The listener gets the first chance to handle a tap. The row's own onBubbleClick runs
            // only when the listener returns false, and nothing happens when no listener is set.
            bubbleView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ChatRow.this.itemClickListener != null) {
                        if (!ChatRow.this.itemClickListener.onBubbleClick(message)) {
                            onBubbleClick();
                        }
                    }
                }
            });

            bubbleView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (ChatRow.this.itemClickListener != null) {
                        ChatRow.this.itemClickListener.onBubbleLongClick(message);
                    }
                    // Long clicks are always consumed, so no ordinary click follows them.
                    return true;
                }
            });
        }

        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (ChatRow.this.itemClickListener != null) {
                        // Tapping the failed mark hands the message to the listener, which decides
                        // on a resend.
                        ChatRow.this.itemClickListener.onResendClick(message);
                    }
                }

            });
        }

        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChatRow.this.itemClickListener != null) {
                    // Own messages report the current user's id, others the sender's UID.
                    if (message.getSendType() != 0) {
                        ChatRow.this.itemClickListener.onAvatarClick(SettingsHelper.getInstance(context).getUserId());
                    } else {
                        ChatRow.this.itemClickListener.onAvatarClick(message.getUID());
                    }
                }
            }
        });
    }

    protected void showSendResult(){
        // Posts to the UI thread, so callers on any thread can use it. Only state 3 adds the
        // failure toast before the marks are refreshed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(message.getSendType() == 3) {
                    ToastUtils.show(activity, activity.getString(R.string.tip_send_chat_fail) + activity.getString(R.string.tip_connect_failuer_toast));
                }
                updateStatus();
            }
        });
    }
}
