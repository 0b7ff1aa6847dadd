package com.alreza.locate.ui.im.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.model.chat.ChatsModel;
import com.alreza.locate.ui.im.ChatContextProvider;
import com.alreza.locate.ui.im.MessageAdapter;

/**
 * The message area of a chat: a list of message rows inside a pull-to-refresh layout. It owns the
 * MessageAdapter that builds the rows from the chat's ChatsModel.
 */
public class ChatMessageList extends RelativeLayout {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected MessageAdapter messageAdapter;
    protected boolean showUserNick;
    protected MessageActionListener itemClickListener;

    public ChatMessageList(Context context) {
        super(context);
        initViews(context);
    }

    public ChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the messages of chatsModel for chatId and scrolls to the newest. The nick setting and
     * listener given before this call are handed to the adapter here.
     */
    public void init(String chatId, ChatContextProvider contextProvider, ChatsModel chatsModel) {
        messageAdapter = new MessageAdapter(getContext(), chatId, listView, chatsModel);
        messageAdapter.setRowProvider(contextProvider);
        messageAdapter.setShowUserNick(showUserNick);
        messageAdapter.setItemClickListener(itemClickListener);
        listView.setAdapter(messageAdapter);
        refreshSelectLast();
    }

    public void refresh() {
        messageAdapter.refresh();
    }

    public void refreshSelectLast() {
        messageAdapter.refreshAndScrollToEnd();
    }

    public void refreshSeekTo(int position) {
        messageAdapter.scrollTo(position);
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        if (messageAdapter != null) {
            messageAdapter.setShowUserNick(showUserNick);
        }
    }

    public void setItemClickListener(MessageActionListener listener) {
        itemClickListener = listener;
        if (messageAdapter != null) {
            messageAdapter.setItemClickListener(listener);
        }
    }

    /**
     * What a tap on a row does. The rows call it; the chat screen implements it.
     */
    public interface MessageActionListener {
        /**
         * Returning true means the tap was handled; false lets the row act on it itself, for
         * example play a voice message or open an image.
         */
        boolean onBubbleClick(V3ChatMsg message);

        void onBubbleLongClick(V3ChatMsg message);

        void onResendClick(V3ChatMsg message);

        void onAvatarClick(String userId);

        /**
         * A voice message has finished playing. isRead tells whether it had been listened to
         * before this playback.
         */
        void onVoiceClick(V3ChatMsg message, boolean isRead);
    }
}
