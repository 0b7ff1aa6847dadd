package com.alreza.locate.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One position fix of this device with its address, as PosController reports it (pos/upload,
 * pos/err).
 */
public class UserLocation implements Serializable {

    private double longitude;
    private double latitude;
    /**
     * Accuracy radius in metres.
     */
    private float radius;
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    /**
     * Country.
     */
    private String cy = "";
    /**
     * Full address text.
     */
    private String fAddr = "";
    /**
     * Raw data of the fix's source (sent as Data).
     */
    private String data = "";
    /**
     * When the fix was taken (ms), 0 = unknown.
     */
    private long locTime;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCy() {
        return cy;
    }

    public void setCy(String cy) {
        this.cy = cy;
    }

    public String getFAddr() {
        return fAddr;
    }

    public void setFAddr(String fAddr) {
        this.fAddr = fAddr;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getLocTime() {
        return locTime;
    }

    public void setLocTime(long locTime) {
        this.locTime = locTime;
    }

    /**
     * The fix time as "yyyy-MM-dd HH:mm:ss" (sent as CT), "" when unknown.
     */
    public String getTime() {
        return locTime == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(locTime));
    }
}
