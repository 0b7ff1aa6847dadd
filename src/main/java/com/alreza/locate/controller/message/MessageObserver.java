package com.alreza.locate.controller.message;

/**
 * Told by MessageController about system and notice messages. Calls arrive on a network thread.
 */
public abstract class MessageObserver {
    /**
     * The message list was (re)loaded.
     */
    public abstract void onLoadMessage();

    /**
     * @param isNew true when the count grew
     * @param count unread messages of all kinds
     */
    public abstract void onUnreadChanged(boolean isNew, int count);

    /**
     * Same as onUnreadChanged for one message type (MessageListModel.MessageModel T).
     */
    public abstract void onTypeUnreadChanged(boolean isNew, int count, int msgType);
}
