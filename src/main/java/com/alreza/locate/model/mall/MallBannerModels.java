package com.alreza.locate.model.mall;

import java.io.Serializable;
import java.util.List;

/**
 * The banner list and Stay, the seconds each banner stays before the next one.
 */
public class MallBannerModels implements Serializable {
    private List<MallBannerModel> Data;
    private int Stay;

    public List<MallBannerModel> getData() {
        return Data;
    }

    public void setData(List<MallBannerModel> data) {
        Data = data;
    }

    public int getStay() {
        return Stay;
    }

    public void setStay(int stay) {
        Stay = stay;
    }
}
