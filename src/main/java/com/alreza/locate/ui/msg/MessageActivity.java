/*
 * Lists the messages held by MessageController and keeps the screen in step with it. onCreate
 * registers an observer, shows the controller's current state with refresh, and then fetches with
 * loadMessages. Every reply, observer call and read mark ends in refresh, which rereads the list
 * and both unread counts from the controller. Observer calls come off the main thread and are
 * posted to it first; onDestroy removes the observer again.
 */
package com.alreza.locate.ui.msg;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.message.MessageController;
import com.alreza.locate.controller.message.MessageObserver;
import com.alreza.locate.model.message.MessageListModel;
import com.alreza.locate.model.message.MessageListModel.MessageModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.DateFormatUtil;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre, opened from the map's message icon: the system messages and notices of
 * MessageController, newest first, with the unread counts of both kinds. Unread rows show their
 * title in bold; a tap marks that message read, the title button marks all read.
 */
public class MessageActivity extends BaseMeActivity {
    private MessageController messageController;
    private TextView countsView;
    private TextView emptyView;
    private MessageAdapter adapter;
    /**
     * This is the list the adapter draws; refresh swaps it for the controller's list rather than
     * changing it in place.
     */
    private List<MessageModel> messages = new ArrayList<MessageModel>();

    /**
     * Counts may change while the screen is open (a push asks for the unread messages). Calls
     * arrive on a network thread.
     */
    private MessageObserver messageObserver = new MessageObserver() {
        @Override
        public void onLoadMessage() {
            // Posted to the main thread, because views may only be touched there.
            refreshOnUi();
        }

        @Override
        public void onUnreadChanged(boolean isNew, int count) {
            if (isNew) {
                // New messages arrived: the list is fetched again to show them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadMessages();
                    }
                });
            } else {
                // A count change without new messages only needs the list and counts redrawn from
                // the controller, not a new fetch.
                refreshOnUi();
            }
        }

        // Per-type unread changes are not shown on this screen.
        @Override
        public void onTypeUnreadChanged(boolean isNew, int count, int msgType) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_message, containerLayout, true);
        countsView = view.findViewById(R.id.tv_msg_counts);
        emptyView = view.findViewById(R.id.tv_msg_empty);
        ListView listView = view.findViewById(R.id.lv_messages);
        titleView.setText(R.string.hub_msg_title);
        // The title's function button is shown as the read-all action handled in onFunctionClick.
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.hub_msg_read_all);
        listView.setAdapter(adapter = new MessageAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageModel message = messages.get(position);
                // Tapping a row that is already read sends nothing.
                if (message.getRead() == 0) {
                    markRead(message.getMID());
                }
            }
        });
        messageController = MessageController.getInstance(this);
        // This addObserver is matched by removeObserver in onDestroy, so the two calls must stay
        // paired.
        messageController.addObserver(messageObserver);
        // refresh first shows what the controller already holds, so the list is not blank while
        // loadMessages fetches.
        refresh();
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        messageController.removeObserver(messageObserver);
        super.onDestroy();
    }

    /**
     * Marks every message read.
     */
    @Override
    public void onFunctionClick() {
        // The two unread counts are added together; with 0 and 0 no request is sent.
        if (messageController.getUnreadCount() + messageController.getSysUnreadCount() > 0) {
            markRead("");
        }
    }

    private void loadMessages() {
        showProgressBar(true);
        simpleFutureList.add(messageController.loadMessages(new LoopRequestCallbackBridge<MessageListModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, MessageListModel data, String ctrl, String act) {
                // The callback's data is not read; refresh takes the list and counts from
                // messageController.
                showProgressBar(false);
                refresh();
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int retCode, String msg, String ctrl, String act) {
                showProgressBar(false);
                // A failed fetch leaves the rows shown before it and only reports msg.
                ToastUtils.show(MessageActivity.this, msg);
            }
        }));
    }

    /**
     * @param mids message ids joined by ",", "" for all
     */
    private void markRead(String mids) {
        simpleFutureList.add(messageController.markRead(mids, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                // After a mark, refresh redraws from the controller, so bold titles and counts
                // show whatever read state it now holds.
                refresh();
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int retCode, String msg, String ctrl, String act) {
                ToastUtils.show(MessageActivity.this, msg);
            }
        }));
    }

    private void refreshOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Shows the controller's messages and counts as they are now.
     */
    private void refresh() {
        // Replies and observer posts can arrive after the screen has started finishing; they are
        // dropped here.
        if (isFinishing()) {
            return;
        }
        messages = messageController.getMessages();
        // The string gets the system unread count first and the other count second.
        countsView.setText(getString(R.string.hub_msg_unread_counts, messageController.getSysUnreadCount(),
                messageController.getUnreadCount()));
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private final class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused; title, style, content and time are all set again below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_message, parent, false);
            }
            MessageModel message = messages.get(position);
            TextView title = convertView.findViewById(R.id.tv_msg_title);
            // System messages carry a mark before the title; notices show the title alone.
            title.setText(message.getT() == MessageModel.TYPE_SYSTEM
                    ? getString(R.string.hub_msg_system_title, message.getTitle()) : message.getTitle());
            // Read 0 means unread and draws the title bold; any other value draws it in the normal
            // style.
            title.setTypeface(null, message.getRead() == 0 ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(message.getContent());
            ((TextView) convertView.findViewById(R.id.tv_msg_time)).setText(DateFormatUtil.formatTime(message.getTime()));
            return convertView;
        }
    }
}
