package com.alreza.locate.model.device;

import java.io.Serializable;
import java.util.List;

/**
 * Sleep values of the last days (index 0 = today, at most 7) and the device's sleep time setting
 * ("HH:mm-HH:mm", empty when not set).
 */
public class SleepDataModel implements Serializable {
    private List<Integer> Data;
    private String SleepT;

    public List<Integer> getData() {
        return Data;
    }

    public void setData(List<Integer> data) {
        Data = data;
    }

    public String getSleepT() {
        return SleepT;
    }

    public void setSleepT(String sleepT) {
        SleepT = sleepT;
    }
}
