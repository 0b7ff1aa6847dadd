/*
 * Holds the reply of message/list: a list of messages, each with an id, a type code, a title, body
 * text, a millisecond timestamp and a read flag. The fields are plain values filled from the reply
 * and nothing here checks or converts them, so callers compare T with TYPE_SYSTEM and Read with 1
 * themselves.
 */
package com.alreza.locate.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The message centre's messages (message/list), newest first.
 */
public class MessageListModel implements Serializable {
    /**
     * Kept in the order the server sent; no sorting happens here.
     */
    private List<MessageModel> Data;

    public List<MessageModel> getData() {
        return Data;
    }

    public void setData(List<MessageModel> data) {
        Data = data;
    }

    public static class MessageModel implements Serializable {
        /**
         * Type 0 is a system message; other types are notices about the user's groups.
         */
        public static final int TYPE_SYSTEM = 0;

        /**
         * The id that MessageApi.markRead takes, joined with other ids by commas.
         */
        private String MID;
        /**
         * Compared with TYPE_SYSTEM to tell system messages from group notices.
         */
        private int T;
        private String Title;
        private String Content;
        /**
         * ms
         */
        private long Time;
        /**
         * 1 read
         */
        private int Read;

        public String getMID() {
            return MID;
        }

        public void setMID(String MID) {
            this.MID = MID;
        }

        public int getT() {
            return T;
        }

        public void setT(int t) {
            T = t;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public long getTime() {
            return Time;
        }

        public void setTime(long time) {
            Time = time;
        }

        public int getRead() {
            return Read;
        }

        public void setRead(int read) {
            Read = read;
        }
    }
}
