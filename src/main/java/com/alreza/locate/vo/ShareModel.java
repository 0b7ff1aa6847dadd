/*
 * Holds the share/info reply types: ShareList wraps a Data list of ShareAddr, and each ShareAddr
 * is one position with the id of its share link, its coordinates, radius, time and address. The
 * outer ShareModel only groups the two nested classes and, unlike them, does not implement
 * Serializable.
 */
package com.alreza.locate.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Location sharing by link (share/*): the positions reported back through the user's share links.
 */
public class ShareModel {

    /**
     * share/info: the reported positions, newest first.
     */
    public static class ShareList implements Serializable {
        /**
         * Null until set; the setter keeps the caller's list itself, not a copy.
         */
        private List<ShareAddr> Data;

        public List<ShareAddr> getData() {
            return Data;
        }

        public void setData(List<ShareAddr> data) {
            Data = data;
        }
    }

    /**
     * One position reported through a share link.
     */
    public static class ShareAddr implements Serializable {
        private String ShareID;
        /**
         * Lat, Lon and Radius are strings, unlike the doubles of PosPoint, so any use as numbers
         * needs parsing, which fails on non-numeric text.
         */
        private String Lat;
        private String Lon;
        private String Radius;
        /**
         * "yyyy-MM-dd HH:mm:ss", GMT+8.
         */
        private String UT;
        private String Addr;

        public String getShareID() {
            return ShareID;
        }

        public void setShareID(String shareID) {
            ShareID = shareID;
        }

        public String getLat() {
            return Lat;
        }

        public void setLat(String lat) {
            Lat = lat;
        }

        public String getLon() {
            return Lon;
        }

        public void setLon(String lon) {
            Lon = lon;
        }

        public String getRadius() {
            return Radius;
        }

        public void setRadius(String radius) {
            Radius = radius;
        }

        public String getUT() {
            return UT;
        }

        public void setUT(String UT) {
            this.UT = UT;
        }

        public String getAddr() {
            return Addr;
        }

        public void setAddr(String addr) {
            Addr = addr;
        }
    }
}
