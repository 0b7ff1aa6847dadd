package com.alreza.locate.model.mall;

/**
 * One banner of the "Find" tab: its picture plus the item it opens.
 */
public class MallBannerModel extends MallBaseModel {
    private String ImgUrl;

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }
}
