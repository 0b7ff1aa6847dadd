/*
 * Adapts one chat's message list to a ListView, building one row per message by its type and
 * letting each row bind itself. The list is never set from outside: refresh, refreshAndScrollToEnd
 * and scrollTo post numbered messages to a main-looper Handler, which reloads the data from the
 * ChatsModel, marks the chat read and then scrolls. Because the Handler runs its messages in
 * order, a reload posted ahead of a scroll always lands first. Rows read display settings such as
 * nicknames and bubble backgrounds back from this adapter while binding.
 */
package com.alreza.locate.ui.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alreza.locate.controller.chat.ChatController;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.model.chat.ChatsModel;
import com.alreza.locate.ui.im.chat.ChatMessageList;
import com.alreza.locate.ui.im.chat.ChatRow;
import com.alreza.locate.ui.im.chat.ImageChatRow;
import com.alreza.locate.ui.im.chat.TextChatRow;
import com.alreza.locate.ui.im.chat.VoiceChatRow;
import com.alreza.locate.utils.SettingsHelper;

import java.util.List;

/**
 * 信息 Adapter
 * 
 */
public class MessageAdapter extends BaseAdapter {

	private String chatId;
	private ListView listView;
	private LayoutInflater inflater;
	private Activity activity;
	private ChatController chatController;
	private String currentUserId;
	private ChatsModel chatsModel;

	private boolean showUserNick;
	private boolean showAvatar = true;
	private Drawable myBubbleBg;
	private Drawable otherBubbleBg;
	private ChatMessageList.MessageActionListener itemClickListener;
	private ChatContextProvider rowProvider;

	private List<V3ChatMsg> messages;
	private Context context;

	/**
	 * The context must be an Activity because it is cast to one here. The same context is later
	 * handed to every row built by createRow.
	 */
	public MessageAdapter(Context context, String chatId, ListView listView, ChatsModel chatsModel) {
		this.chatId = chatId;
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		this.chatsModel = chatsModel;
		currentUserId = SettingsHelper.getInstance(context.getApplicationContext()).getUserId();
		chatController = ChatController.getInstance(context);
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int i) {
		return getMessage(i);
	}

	/**
	 * Returns null when no data has been loaded yet or i is at or past the end. A negative i goes
	 * straight to List.get.
	 */
	public V3ChatMsg getMessage(int i) {
		if (messages == null || i >= messages.size()) {
			return null;
		}
		return messages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView keeps none of these rows for
	 * recycling. This stops a row built for one message type from being reused for another.
	 */
	@Override
	public int getItemViewType(int i) {
		return -1;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		V3ChatMsg message = getMessage(i);
		// A row is built only when no view is supplied; a supplied row is rebound to the new
		// message.
		if (view == null) {
			view = createRow(context, message, i);
		}
		((ChatRow) view).bind(message, i, itemClickListener);
		return view;


	}

	protected ChatRow createRow(Context context, V3ChatMsg message, int position) {
		ChatRow row = null;
		// Type 0 builds a text row, 2 an image row and 1 a voice row. Any other value leaves row
		// null.
		switch (message.getMType()) {
			case 0:
				row = new TextChatRow(context, message, position, this);
				break;
			case 2:
				row = new ImageChatRow(context, message, position, this);
				break;
			case 1:
				row = new VoiceChatRow(context, message, position, this);
				break;
		}
		return row;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(Looper.getMainLooper()) {

		// Reloads the data from the model, marks the chat read on every reload and redraws the
		// list. Each reload requested through the Handler passes through here.
		private void updateMessages() {
			messages = chatsModel.getData();
			chatController.markRead(chatId);
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case 0:
				updateMessages();
				break;
			case 1:
				// Code 1 jumps to the last row; with 10 messages it selects position 9.
				if(messages.size() > 0) {
					listView.setSelection(messages.size() - 1);
				}
				break;
			case 2:
				// Code 2 selects the row given in arg1.
				int pos = message.arg1;
				listView.setSelection(pos);
			default:
				break;
			}
		};
	};

	public void refresh() {
		// Skips when a reload is already queued, so a burst of refresh calls costs one reload.
		if (handler.hasMessages(0)) {
			return;
		}
		android.os.Message msg = handler.obtainMessage(0);
		handler.sendMessage(msg);
	}
	
	public void refreshAndScrollToEnd() {
		// Reloads and scrolls to the end at once, then queues the same pair again 100 ms later.
		// The second pass uses whatever the model holds by then.
		handler.sendMessage(handler.obtainMessage(0));
		handler.sendMessage(handler.obtainMessage(1));
		handler.sendEmptyMessageDelayed(0, 100);
		handler.sendEmptyMessageDelayed(1, 100);
	}
	
	public void scrollTo(int position){
		// The reload is queued ahead of the selection, so the position is applied to fresh data.
		handler.sendMessage(handler.obtainMessage(0));
		android.os.Message msg = handler.obtainMessage(2);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	public void setShowUserNick(boolean showUserNick) {
		this.showUserNick = showUserNick;
	}

	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}

	public void setMyBubbleBg(Drawable drawable) {
		myBubbleBg = drawable;
	}

	public void setOtherBubbleBg(Drawable drawable) {
		otherBubbleBg = drawable;
	}

	public void setItemClickListener(ChatMessageList.MessageActionListener listener) {
		itemClickListener = listener;
	}

	public void setRowProvider(ChatContextProvider provider) {
		rowProvider = provider;
	}

	public boolean isShowUserNick() {
		return showUserNick;
	}

	public Drawable getMyBubbleBg() {
		return myBubbleBg;
	}

	public Drawable getOtherBubbleBg() {
		return otherBubbleBg;
	}
}
