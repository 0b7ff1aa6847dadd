/*
 * Serializable holders for the sign-in responses. ScoreModel carries the balance, the Contius
 * count that becomes continuousDays, and the points added. ChangeListModel wraps the list of
 * goods, and ChangeModel describes one good with its image, title, point cost and id.
 * SignCenterActivity reads them only through the getters.
 */
package com.alreza.locate.ui.sign;

import java.io.Serializable;
import java.util.List;

public class SignModel implements Serializable {

    /**
     * Filled by both the balance request and the check-in request; SignCenterActivity reads getAdd
     * only from the check-in reply.
     */
    public static final class ScoreModel implements Serializable {
        public int getAdd() {
            return Add;
        }

        public void setAdd(int add) {
            Add = add;
        }

        private int Add;

        public String getDesc() {
            return Desc;
        }

        public void setDesc(String desc) {
            Desc = desc;
        }

        private String Desc;
        private int Score;
        private int Contius;
        private String SignDay;

        public int getScore() {
            return Score;
        }

        public void setScore(int score) {
            Score = score;
        }

        public int getContius() {
            return Contius;
        }

        public void setContius(int contius) {
            Contius = contius;
        }

        public String getSignDay() {
            return SignDay;
        }

        public void setSignDay(String signDay) {
            SignDay = signDay;
        }
    }

    public static final class ChangeListModel implements Serializable {

        /**
         * May be null; SignCenterActivity checks for that before appending.
         */
        private List<ChangeModel> data;

        public List<ChangeModel> getData() {
            return data;
        }

        public void setData(List<ChangeModel> data) {
            this.data = data;
        }
    }

    public static final class ChangeModel implements Serializable {
        private String ImgUrl;

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String imgUrl) {
            ImgUrl = imgUrl;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        private String Title;

        public int getScoreNeed() {
            return ScoreNeed;
        }

        public void setScoreNeed(int scoreNeed) {
            ScoreNeed = scoreNeed;
        }

        /**
         * Compared with the balance to enable an item's exchange button, and subtracted from the
         * balance after a successful exchange.
         */
        private int ScoreNeed;

        public String getChangeId() {
            return ChangeId;
        }

        public void setChangeId(String changeId) {
            ChangeId = changeId;
        }

        /**
         * Sent as the id in the exchange request.
         */
        private String ChangeId;
    }

}
