package com.alreza.locate.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One page of notices, newest first. LastTime is the cursor to send for the next page.
 */
public class DiscoveryNoticesInfo implements Serializable {
    private List<DiscoveryNoticeInfo> Data;
    private String LastTime;

    public List<DiscoveryNoticeInfo> getData() {
        return Data;
    }

    public void setData(List<DiscoveryNoticeInfo> data) {
        Data = data;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }

    /**
     * A notice: besides title and page it has a picture, a short description and the picture used
     * when the page is shared.
     */
    public static class DiscoveryNoticeInfo extends BaseDiscoveryInfo {
        private String ImgUrl;
        private String Desc;
        private String ShareImg;

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String imgUrl) {
            ImgUrl = imgUrl;
        }

        public String getDesc() {
            return Desc;
        }

        public void setDesc(String desc) {
            Desc = desc;
        }

        public String getShareImg() {
            return ShareImg;
        }

        public void setShareImg(String shareImg) {
            ShareImg = shareImg;
        }
    }
}
