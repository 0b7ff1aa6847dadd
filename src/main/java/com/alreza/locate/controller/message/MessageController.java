/*
 * Keeps the last full message list and an unread count per message type, both filled from server
 * replies. Each request wraps the caller's callback so that local state and observers are updated
 * first and the caller's callback runs last. Both loads recount from their replies. markRead flags
 * cached messages as read and recounts from the cache. Each recount tells the observers about
 * every type whose count changed, then about the total. The list and the count map are replaced
 * whole under the instance lock.
 */
package com.alreza.locate.controller.message;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.message.MessageListModel;
import com.alreza.locate.model.message.MessageListModel.MessageModel;
import com.alreza.locate.network.api.MessageApi;
import com.alreza.locate.network.api.MsgApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message centre: system messages (type 0) and notices (other types) from the server, their
 * unread counts and read marks. Observers hear about loads and count changes.
 */
public class MessageController extends BaseController {

    private static MessageController instance = null;
    private MessageApi api;
    private final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();
    /**
     * Replaced whole, never edited in place; readers get copies through getMessages.
     */
    private List<MessageModel> messages = new ArrayList<MessageModel>();
    /**
     * Unread messages per type.
     */
    private Map<Integer, Integer> unread = new HashMap<Integer, Integer>();

    /**
     * Built with the application context, so the singleton holds no Activity; after the first call
     * the outer check skips the lock.
     */
    public static MessageController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (MessageController.class) {
            if (instance == null) {
                instance = new MessageController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private MessageController(Context context) {
        super(context);
        api = MessageApi.getInstance(context);
    }

    public void addObserver(MessageObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(MessageObserver observer) {
        observers.remove(observer);
    }

    /**
     * Fetches the unread messages and updates the counts.
     */
    public SimpleFuture loadUnreadMessages(IApiCallback<MessageListModel> cb) {
        // Unlike loadMessages, this recounts from the reply only and leaves the cached list as it
        // was.
        return api.getMessages(1, new JsonClassParser<MessageListModel>(MessageListModel.class), new RequestCallbackBridge<MessageListModel>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, MessageListModel result, String ctrl, String act) {
                if (code == 0) {
                    // A missing list counts as empty, so every count drops to zero and each type
                    // that had unread messages is reported.
                    updateUnread(result == null || result.getData() == null ? new ArrayList<MessageModel>() : result.getData());
                }
                // The caller's callback runs after the recount, so it already sees the new counts.
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    /**
     * Fetches every message, keeps them for getMessages and updates the counts.
     */
    public SimpleFuture loadMessages(IApiCallback<MessageListModel> cb) {
        return api.getMessages(0, new JsonClassParser<MessageListModel>(MessageListModel.class), new RequestCallbackBridge<MessageListModel>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, MessageListModel result, String ctrl, String act) {
                if (code == 0) {
                    // The swap takes the same lock as getMessages, so a reader sees either the old
                    // list or the new one.
                    synchronized (MessageController.this) {
                        messages = result == null || result.getData() == null ? new ArrayList<MessageModel>() : result.getData();
                    }
                    updateUnread(getMessages());
                    for (MessageObserver obs : observers) {
                        obs.onLoadMessage();
                    }
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    /**
     * Marks messages read on the server and here.
     *
     * @param mids message ids joined by ",", empty = all
     */
    public SimpleFuture markRead(final String mids, IApiCallback<JSONObject> cb) {
        return api.markRead(mids, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                if (code == 0) {
                    // For example, "a,b" gives the set {"a","b"}. A null or empty mids marks every
                    // cached message, which the explicit checks below handle.
                    Set<String> ids = new HashSet<String>(Arrays.asList(mids == null ? new String[0] : mids.split(",")));
                    for (MessageModel m : getMessages()) {
                        if (ids.contains(m.getMID()) || mids == null || mids.isEmpty()) {
                            // This changes the shared MessageModel objects, so lists already
                            // handed out by getMessages see the read mark too.
                            m.setRead(1);
                        }
                    }
                    // The recount uses only the cached list, so messages missing from the last
                    // loadMessages reply are no longer counted.
                    updateUnread(getMessages());
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    /**
     * Sends an SOS: the server asks the user's groups for help.
     */
    public SimpleFuture sendHelp(IApiCallback<JSONObject> cb) {
        // Goes through MsgApi instead of api, and no local state changes.
        return MsgApi.getInstance(context).sendHelp(new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * The messages of the last loadMessages, newest first.
     */
    public synchronized List<MessageModel> getMessages() {
        return new ArrayList<MessageModel>(messages);
    }

    /**
     * Unread notices (every type but system).
     */
    public synchronized int getUnreadCount() {
        // Adds up every type but system. For example, {system: 2, 3: 1, 5: 4} gives 5 here, and
        // getSysUnreadCount gives 2.
        int count = 0;
        for (Map.Entry<Integer, Integer> e : unread.entrySet()) {
            if (e.getKey() != MessageModel.TYPE_SYSTEM) {
                count += e.getValue();
            }
        }
        return count;
    }

    public synchronized int getSysUnreadCount() {
        Integer count = unread.get(MessageModel.TYPE_SYSTEM);
        return count == null ? 0 : count;
    }

    /**
     * Recounts from the given messages (their unread ones) and tells the observers.
     */
    private void updateUnread(List<MessageModel> list) {
        // Only messages with read == 0 are counted, keyed by their type T.
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (MessageModel m : list) {
            if (m.getRead() == 0) {
                Integer c = counts.get(m.getT());
                counts.put(m.getT(), c == null ? 1 : c + 1);
            }
        }
        Map<Integer, Integer> old;
        int oldTotal;
        // The old total is read under the same lock that swaps in the new map; the synchronized
        // getters can re-enter the lock.
        synchronized (this) {
            oldTotal = getUnreadCount() + getSysUnreadCount();
            old = unread;
            unread = counts;
        }
        int total = getUnreadCount() + getSysUnreadCount();
        // The union of old and new types also covers a type whose count fell to zero. For example,
        // old {3: 2} and new {5: 1} report (false, 0, 3) and (true, 1, 5), then
        // onUnreadChanged(false, 1).
        Set<Integer> types = new HashSet<Integer>(old.keySet());
        types.addAll(counts.keySet());
        for (Integer type : types) {
            int before = old.containsKey(type) ? old.get(type) : 0;
            int now = counts.containsKey(type) ? counts.get(type) : 0;
            if (before != now) {
                for (MessageObserver obs : observers) {
                    obs.onTypeUnreadChanged(now > before, now, type);
                }
            }
        }
        // The total goes to every observer even when it did not change.
        for (MessageObserver obs : observers) {
            obs.onUnreadChanged(total > oldTotal, total);
        }
    }
}
