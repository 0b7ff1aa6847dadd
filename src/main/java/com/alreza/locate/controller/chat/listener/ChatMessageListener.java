package com.alreza.locate.controller.chat.listener;

import com.alreza.locate.db.model.V3ChatMsg;

import java.util.List;

/**
 * Told by ChatController about messages received by a poll (already stored). Calls arrive on a
 * network thread.
 */
public abstract class ChatMessageListener {
    public abstract void onNewMessages(List<V3ChatMsg> msgs);
}
