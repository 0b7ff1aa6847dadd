package com.alreza.locate.db.model;

import org.litepal.crud.DataSupport;

/**
 * A Bluetooth anti-loss device known to this phone. connect marks the ones to keep connected.
 */
public class V3BleLost extends DataSupport {
    private Long id;
    private String mac;
    private Boolean connect;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Boolean getConnect() {
        return connect;
    }

    public void setConnect(Boolean connect) {
        this.connect = connect;
    }
}
