/*
 * Holds the reply of system/adviceList: each entry pairs the text the user sent and the contact
 * they gave with when it was sent and the reply, if any. The time stays a string, so sorting or
 * display has to parse it using the zone noted on the field.
 */
package com.alreza.locate.model.system;

import java.io.Serializable;
import java.util.List;

/**
 * The user's feedback entries with the replies to them (system/adviceList), newest first.
 */
public class AdviceModelList implements Serializable {

    private List<AdviceModel> Data;

    public List<AdviceModel> getData() {
        return Data;
    }

    public void setData(List<AdviceModel> data) {
        Data = data;
    }

    public static class AdviceModel implements Serializable {
        private String Con;
        private String Contact;
        /**
         * "yyyy-MM-dd HH:mm:ss", GMT+8.
         */
        private String Time;
        /**
         * "" until answered.
         */
        private String Reply;

        public String getCon() {
            return Con;
        }

        public void setCon(String con) {
            Con = con;
        }

        public String getContact() {
            return Contact;
        }

        public void setContact(String contact) {
            Contact = contact;
        }

        public String getTime() {
            return Time;
        }

        public void setTime(String time) {
            Time = time;
        }

        /**
         * Test for an empty string, not null, to find an entry that has no answer yet.
         */
        public String getReply() {
            return Reply;
        }

        public void setReply(String reply) {
            Reply = reply;
        }
    }
}
