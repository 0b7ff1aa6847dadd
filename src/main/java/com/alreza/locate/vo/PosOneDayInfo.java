/*
 * Holds one user's track for one day: the UID and Day the track belongs to, and a Data list of
 * PosPoint entries, each with coordinates, accuracy radius, time and address.
 */
package com.alreza.locate.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One user's track of one day (pos/oneDay): the points in time order.
 */
public class PosOneDayInfo implements Serializable {

    private String UID;
    /**
     * "yyyy-MM-dd".
     */
    private String Day;
    /**
     * Null until set; the setter keeps the caller's list itself rather than a copy.
     */
    private List<PosPoint> Data;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getDay() {
        return Day;
    }

    public void setDay(String day) {
        Day = day;
    }

    public List<PosPoint> getData() {
        return Data;
    }

    public void setData(List<PosPoint> data) {
        Data = data;
    }

    public static class PosPoint implements Serializable {
        /**
         * Lat, Lon and Radius are primitives, so an unset value reads as 0 rather than null, and a
         * point at 0,0 looks the same as a missing one.
         */
        private double Lat;
        private double Lon;
        private float Radius;
        /**
         * "yyyy-MM-dd HH:mm:ss", GMT+8.
         */
        private String UT;
        /**
         * Addr is free text, and UT stays a string that nothing here parses.
         */
        private String Addr;

        public double getLat() {
            return Lat;
        }

        public void setLat(double lat) {
            Lat = lat;
        }

        public double getLon() {
            return Lon;
        }

        public void setLon(double lon) {
            Lon = lon;
        }

        public float getRadius() {
            return Radius;
        }

        public void setRadius(float radius) {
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
