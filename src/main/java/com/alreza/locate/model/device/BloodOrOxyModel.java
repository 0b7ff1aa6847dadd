package com.alreza.locate.model.device;

import java.io.Serializable;

/**
 * One measured record of a device (blood pressure or blood oxygen; heart rate through HeartRecordModel).
 * Time is in seconds and is also the paging cursor of the record lists.
 */
public class BloodOrOxyModel implements Serializable {
    private long Time;
    /**
     * The value as shown, e.g. "120/80" for blood pressure.
     */
    private String Con;

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public String getCon() {
        return Con;
    }

    public void setCon(String con) {
        Con = con;
    }
}
