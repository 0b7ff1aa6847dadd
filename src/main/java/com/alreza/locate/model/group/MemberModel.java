package com.alreza.locate.model.group;

import java.io.Serializable;

/**
 * One member of a group (a person, DType 0, or a bound device, DType 1) with its latest position.
 * Field names are the JSON keys of group/totalInfo, group/oneGroup and group/oneUser. Gid is not
 * sent by the server: the screens set it locally to remember which group the member was taken from.
 */
public class MemberModel implements Serializable {
    private String UID;
    private String Name;
    private String Tag;
    private String WID;
    private String ImgID;
    private String SIM;
    private int VIP;
    /**
     * 0 person, 1 device.
     */
    private int DType;
    /**
     * 0 no rights; bit value 2 = the current user may view this member's track.
     */
    private int Auth;
    /**
     * Battery percent, -1 unknown.
     */
    private int B = -1;
    private double Lat;
    private double Lon;
    private float Radius;
    private String FAddr;
    private String Dist;
    private String Str;
    /**
     * Last update time "yyyy-MM-dd HH:mm:ss"; empty when never located.
     */
    private String UT = "";
    /**
     * Non-empty = the reason the member is offline.
     */
    private String Desc;
    private int UnLoc;
    private String CY;
    /**
     * Search results only: 0 not a friend (invite), 1 friend (chat), 2 hide the button.
     */
    private int Rel;
    private String IMEI;
    private String Gid;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getWID() {
        return WID;
    }

    public void setWID(String WID) {
        this.WID = WID;
    }

    public String getImgID() {
        return ImgID;
    }

    public void setImgID(String imgID) {
        ImgID = imgID;
    }

    public String getSIM() {
        return SIM;
    }

    public void setSIM(String SIM) {
        this.SIM = SIM;
    }

    public int getVIP() {
        return VIP;
    }

    public void setVIP(int VIP) {
        this.VIP = VIP;
    }

    public int getDType() {
        return DType;
    }

    public void setDType(int DType) {
        this.DType = DType;
    }

    public int getAuth() {
        return Auth;
    }

    public void setAuth(int auth) {
        Auth = auth;
    }

    public int getB() {
        return B;
    }

    public void setB(int b) {
        B = b;
    }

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

    public String getFAddr() {
        return FAddr;
    }

    public void setFAddr(String FAddr) {
        this.FAddr = FAddr;
    }

    public String getDist() {
        return Dist;
    }

    public void setDist(String dist) {
        Dist = dist;
    }

    public String getStr() {
        return Str;
    }

    public void setStr(String str) {
        Str = str;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public int getUnLoc() {
        return UnLoc;
    }

    public void setUnLoc(int unLoc) {
        UnLoc = unLoc;
    }

    public String getCY() {
        return CY;
    }

    public void setCY(String CY) {
        this.CY = CY;
    }

    public int getRel() {
        return Rel;
    }

    public void setRel(int rel) {
        Rel = rel;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getGid() {
        return Gid;
    }

    public void setGid(String gid) {
        Gid = gid;
    }
}
