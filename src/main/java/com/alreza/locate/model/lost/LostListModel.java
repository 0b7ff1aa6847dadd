package com.alreza.locate.model.lost;

import java.io.Serializable;
import java.util.List;

/**
 * One page of missing-person posts. LastTime is the cursor to send for the next page.
 */
public class LostListModel implements Serializable {
    private List<LostModel> Data;
    private String LastTime;

    public List<LostModel> getData() {
        return Data;
    }

    public void setData(List<LostModel> data) {
        Data = data;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }

    /**
     * One post, with the fields sent by lost/commit. Img holds comma-separated image references,
     * the first being the thumbnail; Share is the link used when the post is shared.
     */
    public static class LostModel implements Serializable {
        private String Name;
        private int Sex;
        private String LTime;
        private String LAddr;
        private String Content;
        private String Phone;
        private String Img;
        private String Share;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        /**
         * 1 is male, any other value female.
         */
        public int getSex() {
            return Sex;
        }

        public void setSex(int sex) {
            Sex = sex;
        }

        public String getLTime() {
            return LTime;
        }

        public void setLTime(String LTime) {
            this.LTime = LTime;
        }

        public String getLAddr() {
            return LAddr;
        }

        public void setLAddr(String LAddr) {
            this.LAddr = LAddr;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public String getImg() {
            return Img;
        }

        public void setImg(String img) {
            Img = img;
        }

        public String getShare() {
            return Share;
        }

        public void setShare(String share) {
            Share = share;
        }
    }
}
