package com.alreza.locate.model.chat;

import com.alreza.locate.db.model.V3ChatMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of stored chat messages, oldest first. The list is the screen's own working list:
 * the chat adds, inserts and removes rows in it directly.
 */
public class ChatsModel implements Serializable {
    private List<V3ChatMsg> Data = new ArrayList<V3ChatMsg>();

    public List<V3ChatMsg> getData() {
        return Data;
    }

    public void setData(List<V3ChatMsg> data) {
        Data = data;
    }
}
