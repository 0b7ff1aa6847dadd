package com.alreza.locate.model.redpacket;

import java.io.Serializable;
import java.util.List;

/**
 * A page of gift orders, newest first (redpack/records); LastTime is the Time to ask for the next
 * page with.
 */
public class RedPacketList implements Serializable {

    private List<RedPacketModel> Data;
    private long LastTime;

    public List<RedPacketModel> getData() {
        return Data;
    }

    public void setData(List<RedPacketModel> data) {
        Data = data;
    }

    public long getLastTime() {
        return LastTime;
    }

    public void setLastTime(long lastTime) {
        LastTime = lastTime;
    }
}
