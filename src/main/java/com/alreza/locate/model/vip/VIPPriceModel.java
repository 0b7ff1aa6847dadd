package com.alreza.locate.model.vip;

import java.io.Serializable;

/**
 * One package of a price list (VIP, ad-free, call or device recharge). Fee and OFee (the price
 * before discount) are shown as given; Type is the package id sent back with createOrder.
 */
public class VIPPriceModel implements Serializable {
    private String Fee;
    private String OFee;
    private String Desc;
    private int Type;

    public String getFee() {
        return Fee;
    }

    public void setFee(String fee) {
        Fee = fee;
    }

    public String getOFee() {
        return OFee;
    }

    public void setOFee(String OFee) {
        this.OFee = OFee;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
