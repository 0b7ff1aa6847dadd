package com.alreza.locate.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alreza.locate.App;
import com.alreza.locate.controller.chat.ChatController;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.controller.message.MessageController;
import com.alreza.locate.network.api.PushApi;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.im.chat.IMChatActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.msg.MessageActivity;
import com.alreza.locate.utils.Logger;

import org.json.JSONObject;

/**
 * Shared by the push receivers: reports each channel's token to the server and turns a push
 * message into a reload of what it announces (T: 1 chat message, ID = chat id, CType 1 group /
 * 2 one-to-one; 2 message-centre message; 3 group change), or, on a notification click, into the
 * screen that shows it.
 */
public class PushManager {
    public static final int T_CHAT = 1;
    public static final int T_MESSAGE = 2;
    public static final int T_GROUP = 3;

    private static PushManager instance = null;

    public static PushManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (PushManager.class) {
            if (instance == null) {
                instance = new PushManager();
            }
        }
        return instance;
    }

    private PushManager() {
    }

    private Context getContext() {
        return App.getInstance();
    }

    /**
     * @param channel 0 XG, 1 MiPush, 2 Huawei, 4 JPush
     */
    public void reportPushToken(String token, int channel) {
        if (TextUtils.isEmpty(token) || getContext() == null) {
            return;
        }
        PushApi.getInstance(getContext()).reportToken(token, channel, NetworkEngine.ResponseParser.JsonSimpleParser, null);
    }

    /**
     * @param passThrough true for a pass-through message, false when the SDK showed a notification
     */
    public void handlePushMessage(String content, int T, String ID, int CType, boolean passThrough, JSONObject extra) {
        Logger.e("PushManager", "T=" + T + " ID=" + ID + " CType=" + CType + " " + content);
        Context context = getContext();
        if (context == null) {
            return;
        }
        switch (T) {
            case T_CHAT:
                ChatController.getInstance(context).pollNewMessages(null, null);
                break;
            case T_MESSAGE:
                MessageController.getInstance(context).loadUnreadMessages(null);
                break;
            case T_GROUP:
                GroupController.getInstance(context).loadGroups(0, null);
                break;
        }
    }

    /**
     * Opens what a clicked notification is about: its web page (WebUrl), the chat, the message
     * centre, otherwise the main screen.
     */
    public void startTargetActivity(int T, String ID, int CType, JSONObject extra) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String url = extra == null ? "" : extra.optString("WebUrl");
        if (!TextUtils.isEmpty(url)) {
            BaseWebViewActivity.start(context, extra.optString("WebTitle"), url);
        } else if (T == T_CHAT && !TextUtils.isEmpty(ID)) {
            IMChatActivity.start(context, ID, null, CType == 1 ? 1 : 2);
        } else {
            Intent intent = new Intent(context, T == T_MESSAGE ? MessageActivity.class : Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
