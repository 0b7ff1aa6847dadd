package com.alreza.locate.controller.chat;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.parser.StringParser;
import com.alreza.locate.R;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.controller.chat.listener.ChatMessageListener;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.model.chat.ChatsModel;
import com.alreza.locate.network.api.ChatApi;
import com.alreza.locate.network.api.ImageApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat messages: sends them, polls the server for new ones and keeps every message in the local
 * V3ChatMsg table. A message belongs to the chat named by chatFrom (received: the group id, or
 * the sender for a one-to-one chat) or chatTo (sent). sendType: 0 received, 4 new, 1 sending,
 * 2 sent, 3 failed. A received voice message brings its recording's bytes in file.
 */
public class ChatController extends BaseController {

    /**
     * Messages per page of getMessages.
     */
    private static final int PAGE_SIZE = 20;
    private static ChatController instance = null;
    private ChatApi chatApi;
    private ImageApi imageApi;
    private final List<ChatMessageListener> listeners = new CopyOnWriteArrayList<ChatMessageListener>();

    /**
     * Told with the messages a poll stored (possibly none).
     */
    public interface LoadCallback {
        void onLoaded(List<V3ChatMsg> msgs);
    }

    public static ChatController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (ChatController.class) {
            if (instance == null) {
                instance = new ChatController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private ChatController(Context context) {
        super(context);
        chatApi = ChatApi.getInstance(context);
        imageApi = ImageApi.getInstance(context);
    }

    public void addMessageListener(ChatMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fetches the messages sent to the user since the last poll, stores them as received and
     * unread, and tells the listeners about the ones that were new.
     */
    public SimpleFuture pollNewMessages(IApiCallback<ChatsModel> cb, final LoadCallback loadCallback) {
        return chatApi.pollMessages(new JsonClassParser<ChatsModel>(ChatsModel.class), new RequestCallbackBridge<ChatsModel>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, ChatsModel result, String ctrl, String act) {
                List<V3ChatMsg> stored = new ArrayList<V3ChatMsg>();
                if (code == 0 && result != null && result.getData() != null) {
                    for (V3ChatMsg msg : result.getData()) {
                        if (storeReceived(msg)) {
                            stored.add(msg);
                        }
                    }
                }
                if (stored.size() > 0) {
                    for (ChatMessageListener l : listeners) {
                        l.onNewMessages(stored);
                    }
                }
                if (loadCallback != null) {
                    loadCallback.onLoaded(stored);
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    /**
     * False when the message is already stored (same ChatID).
     */
    private boolean storeReceived(V3ChatMsg msg) {
        boolean group = msg.getCType() != null && msg.getCType() == 1;
        msg.setChatFrom(group ? msg.getGID() : msg.getUID());
        msg.setChatTo(group ? msg.getGID() : msg.getUser());
        msg.setSendType(0);
        msg.setRead(false);
        msg.setClickRead(false);
        return msg.save();
    }

    /**
     * The newest page of a chat (time 0) or the page just older than time, oldest first.
     */
    public ChatsModel getMessages(String chatId, long time) {
        List<V3ChatMsg> list;
        if (time > 0) {
            list = DataSupport.where("(chatFrom = ? or chatTo = ?) and Time < ?", chatId, chatId, String.valueOf(time))
                    .order("Time desc").limit(PAGE_SIZE).find(V3ChatMsg.class);
        } else {
            list = DataSupport.where("chatFrom = ? or chatTo = ?", chatId, chatId)
                    .order("Time desc").limit(PAGE_SIZE).find(V3ChatMsg.class);
        }
        Collections.reverse(list);
        ChatsModel model = new ChatsModel();
        model.setData(list);
        return model;
    }

    public void markRead(String chatId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        DataSupport.updateAll(V3ChatMsg.class, values, "chatFrom = ? and read = 0", chatId);
    }

    /**
     * Unread received messages of a group, or of the one-to-one chat with a member.
     */
    public int getUnreadCount(String chatId) {
        return DataSupport.where("chatFrom = ? and read = 0", chatId).count(V3ChatMsg.class);
    }

    /**
     * The given group ids that have unread messages, joined by ","; "" when none has.
     */
    public String getUnreadGroups(String[] groupIds) {
        StringBuilder sb = new StringBuilder();
        for (String gid : groupIds) {
            if (gid != null && getUnreadCount(gid) > 0) {
                sb.append(sb.length() == 0 ? "" : ",").append(gid);
            }
        }
        return sb.toString();
    }

    /**
     * Deletes every stored message of the chat.
     */
    public void clearChat(String chatId) {
        DataSupport.deleteAll(V3ChatMsg.class, "chatFrom = ? or chatTo = ?", chatId, chatId);
    }

    public void deleteMessage(V3ChatMsg msg) {
        if (msg.isSaved()) {
            msg.delete();
        } else if (msg.getChatID() != null) {
            DataSupport.deleteAll(V3ChatMsg.class, "ChatID = ?", msg.getChatID());
        }
    }

    /**
     * Stores the message, or writes its changes to its row.
     */
    public void updateMessage(V3ChatMsg msg) {
        msg.save();
    }

    /**
     * Sends a message to its chatTo. The picture (MType 2, imgLocPath) or recording (MType 1,
     * amrLocPath) is uploaded first and sent as CImgID / CAmrID. The result is the server's id
     * of the message. Storing the sent message is left to the caller (updateMessage).
     */
    public SimpleFuture sendMessage(final V3ChatMsg msg, final IApiCallback<String> cb) {
        // Marked as sending at once, so a row redrawn meanwhile does not send it again.
        msg.setSendType(1);
        final int mType = msg.getMType() == null ? 0 : msg.getMType();
        if ((mType == 2 && TextUtils.isEmpty(msg.getCImgID())) || (mType == 1 && TextUtils.isEmpty(msg.getCAmrID()))) {
            byte[] data = readFile(mType == 2 ? msg.getImgLocPath() : msg.getAmrLocPath());
            if (data == null) {
                if (cb != null) {
                    cb.onFailure(new FileNotFoundException(), null, -1, context.getString(R.string.tip_send_chat_failure_sd), "chat", "send");
                }
                return null;
            }
            return imageApi.uploadImage(data, mType == 2 ? ImageApi.TYPE_CHAT_IMAGE : ImageApi.TYPE_CHAT_VOICE,
                    NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(null) {
                        @Override
                        public void onCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                            String id = result == null ? "" : result.optString("ImgID");
                            if (code == 0 && !TextUtils.isEmpty(id)) {
                                if (mType == 2) {
                                    msg.setCImgID(id);
                                } else {
                                    msg.setCAmrID(id);
                                }
                                postMessage(msg, cb);
                            } else if (cb != null) {
                                cb.onFailure(e, resp, code, context.getString(R.string.tip_send_chat_failure_sd), ctrl, act);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, AsyncHttpResponse resp, int code, String errMsg, String ctrl, String act) {
                            if (cb != null) {
                                cb.onFailure(e, resp, code, errMsg, ctrl, act);
                            }
                        }
                    });
        }
        return postMessage(msg, cb);
    }

    private SimpleFuture postMessage(V3ChatMsg msg, IApiCallback<String> cb) {
        return chatApi.sendMessage(msg.getChatTo(), msg.getCType() == null ? 2 : msg.getCType(),
                msg.getMType() == null ? 0 : msg.getMType(), msg.getContent(), msg.getCImgID(), msg.getCAmrID(),
                msg.getAmrLen() == null ? 0 : msg.getAmrLen(), new StringParser(), new RequestCallbackBridge<String>(cb));
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    private static byte[] readFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            File file = new File(path);
            byte[] data = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
