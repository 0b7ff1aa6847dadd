/*
 * Wraps the guide or help list as a Data list of BaseDiscoveryInfo entries, each with a title and
 * page.
 */
package com.alreza.locate.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The guide or help list.
 */
public class DiscoveryGuidesInfo implements Serializable {
    private List<BaseDiscoveryInfo> Data;

    public List<BaseDiscoveryInfo> getData() {
        return Data;
    }

    public void setData(List<BaseDiscoveryInfo> data) {
        Data = data;
    }
}
