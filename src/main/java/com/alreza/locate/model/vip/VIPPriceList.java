/*
 * Wraps one price list reply as a list of VIPPriceModel packages, with a toString that embeds the
 * list's own text form.
 */
package com.alreza.locate.model.vip;

import java.io.Serializable;
import java.util.List;

public class VIPPriceList implements Serializable {
    private List<VIPPriceModel> Data;

    public List<VIPPriceModel> getData() {
        return Data;
    }

    public void setData(List<VIPPriceModel> data) {
        Data = data;
    }

    @Override
    public String toString() {
        return "VIPPriceList{" +
                "Data=" + Data +
                '}';
    }
}
