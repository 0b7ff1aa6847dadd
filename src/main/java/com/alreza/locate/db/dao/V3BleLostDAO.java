package com.alreza.locate.db.dao;

import com.alreza.locate.db.model.V3BleLost;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the stored Bluetooth anti-loss devices.
 */
public class V3BleLostDAO {
    private static volatile V3BleLostDAO instance;

    public static V3BleLostDAO getInstance() {
        if (instance == null) {
            synchronized (V3BleLostDAO.class) {
                if (instance == null) {
                    instance = new V3BleLostDAO();
                }
            }
        }
        return instance;
    }

    private V3BleLostDAO() {
    }

    /**
     * MAC addresses of the devices to keep connected, in the order they were added.
     */
    public List<String> getConnectMacList() {
        List<String> macs = new ArrayList<>();
        for (V3BleLost device : DataSupport.where("connect = ?", "1").order("id").find(V3BleLost.class)) {
            macs.add(device.getMac());
        }
        return macs;
    }
}
