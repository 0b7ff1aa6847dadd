/*
 * Carries a device's settings between Android components through a Parcel, with plain getters and
 * setters for each field. writeToParcel writes a fixed subset of fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads the same fields back in that same order.
 * TulinUrl, AIRec, AIRecord, Record, ST2 and SleepT are left out of that sequence, so a copy
 * rebuilt from a Parcel holds null or 0 for them whatever the sender held. On a new instance,
 * strings default to null and ints to 0.
 */
package com.alreza.locate.model.device;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceModel implements Parcelable {
    /**
     * Not part of the parcel sequence, so after a trip through a Parcel this is null.
     */
    private String TulinUrl;
    public String getTulinUrl() {
        return TulinUrl;
    }

    public void setTulinUrl(String tulinUrl) {
        TulinUrl = tulinUrl;
    }

    /**
     * Neither AIRec nor AIRecord is parceled, so both read back as 0 on a rebuilt copy.
     */
    private int AIRec;
    private int AIRecord;

    public int getAIRec() {
        return AIRec;
    }

    public void setAIRec(int AIRec) {
        this.AIRec = AIRec;
    }

    public int getAIRecord() {
        return AIRecord;
    }

    public void setAIRecord(int AIRecord) {
        this.AIRecord = AIRecord;
    }

    /**
     * Not parceled, so a copy rebuilt from a Parcel has 0 here.
     */
    private int Record;

    public int getRecord() {
        return Record;
    }

    public void setRecord(int record) {
        Record = record;
    }

    /**
     * Written and read last in the parcel order, so new parceled fields appended after it leave
     * every earlier position unchanged.
     */
    private int FQCY;

    public int getFQCY() {
        return FQCY;
    }

    public void setFQCY(int FQCY) {
        this.FQCY = FQCY;
    }

    private String DeviceID;
    /**
     * ST2 and SleepT are not parceled and come back null on a rebuilt copy.
     */
    private String ST2;
    private String SleepT;

    public String getST2() {
        return ST2;
    }

    public void setST2(String ST2) {
        this.ST2 = ST2;
    }

    public String getSleepT() {
        return SleepT;
    }

    public void setSleepT(String sleepT) {
        SleepT = sleepT;
    }

    private String MID;

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    private int MD;

    public int getMD() {
        return MD;
    }

    public void setMD(int MD) {
        this.MD = MD;
    }

    private int Keybrd;

    public int getKeybrd() {
        return Keybrd;
    }

    public void setKeybrd(int keybrd) {
        Keybrd = keybrd;
    }

    private int VT;

    public int getVT() {
        return VT;
    }

    public void setVT(int VT) {
        this.VT = VT;
    }

    private String OverT;

    public String getOverT() {
        return OverT;
    }

    public void setOverT(String overT) {
        OverT = overT;
    }

    private String Wifi;

    public String getWifi() {
        return Wifi;
    }

    public void setWifi(String wifi) {
        Wifi = wifi;
    }

    private String BO;

    public String getBO() {
        return BO;
    }

    public void setBO(String BO) {
        this.BO = BO;
    }

    private int Shake;

    public int getShake() {
        return Shake;
    }

    public void setShake(int shake) {
        Shake = shake;
    }

    private int Fee;

    public int getFee() {
        return Fee;
    }

    public void setFee(int fee) {
        Fee = fee;
    }

    private int TO;

    public int getTO() {
        return TO;
    }

    public void setTO(int TO) {
        this.TO = TO;
    }

    private String BLE;

    public String getBLE() {
        return BLE;
    }

    public void setBLE(String BLE) {
        this.BLE = BLE;
    }

    private int Fall;

    public int getFall() {
        return Fall;
    }

    public void setFall(int fall) {
        Fall = fall;
    }

    private int PEDO;

    public int getPEDO() {
        return PEDO;
    }

    public void setPEDO(int PEDO) {
        this.PEDO = PEDO;
    }

    private int Profile;

    public int getProfile() {
        return Profile;
    }

    public void setProfile(int profile) {
        Profile = profile;
    }

    private String SOS;

    public String getSOS() {
        return SOS;
    }

    public void setSOS(String SOS) {
        this.SOS = SOS;
    }

    private int FL;

    public int getFL() {
        return FL;
    }

    public void setFL(int FL) {
        this.FL = FL;
    }

    private int Wear;

    public int getWear() {
        return Wear;
    }

    public void setWear(int wear) {
        Wear = wear;
    }

    private String ST;

    public String getST() {
        return ST;
    }

    public void setST(String ST) {
        this.ST = ST;
    }

    private String Clock;

    public String getClock() {
        return Clock;
    }

    public void setClock(String clock) {
        Clock = clock;
    }

    private String NL;

    public String getNL() {
        return NL;
    }

    public void setNL(String NL) {
        this.NL = NL;
    }

    private String WID;

    public String getWID() {
        return WID;
    }

    public void setWID(String WID) {
        this.WID = WID;
    }

    private int LowBat;

    public int getLowBat() {
        return LowBat;
    }

    public void setLowBat(int lowBat) {
        LowBat = lowBat;
    }

    private int AR;

    public int getAR() {
        return AR;
    }

    public void setAR(int AR) {
        this.AR = AR;
    }

    private int Itvl;

    public int getItvl() {
        return Itvl;
    }

    public void setItvl(int itvl) {
        Itvl = itvl;
    }

    private String Guarder;

    public String getGuarder() {
        return Guarder;
    }

    public void setGuarder(String guarder) {
        Guarder = guarder;
    }

    private String ImgID;

    public String getImgID() {
        return ImgID;
    }

    public void setImgID(String imgID) {
        ImgID = imgID;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    private String SL;

    public String getSL() {
        return SL;
    }

    public void setSL(String SL) {
        this.SL = SL;
    }

    private String SIM;

    public String getSIM() {
        return SIM;
    }

    public void setSIM(String SIM) {
        this.SIM = SIM;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    private String Tag;

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    private String PSL;

    public String getPSL() {
        return PSL;
    }

    public void setPSL(String PSL) {
        this.PSL = PSL;
    }

    private String PNL;

    public String getPNL() {
        return PNL;
    }

    public void setPNL(String PNL) {
        this.PNL = PNL;
    }

    /**
     * Returning 0 declares no special objects such as file descriptors in the flattened form,
     * since every value written is a plain String or int.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 33 values with no names or tags, so the Parcel constructor must read them in exactly
     * this order, with the same type in each slot. Writing an int where a String is read, or the
     * reverse, shifts every later field. Adding a field means adding one line here and one at the
     * matching position in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset strings round-trip
        // as null.
        dest.writeString(this.DeviceID);
        dest.writeString(this.SIM);
        dest.writeString(this.Name);
        dest.writeString(this.Tag);
        dest.writeString(this.SL);
        dest.writeString(this.ImgID);
        dest.writeString(this.Guarder);
        // Ints are written as primitives, so an unset value travels as 0.
        dest.writeInt(this.Itvl);
        dest.writeInt(this.LowBat);
        dest.writeInt(this.Shake);
        dest.writeInt(this.AR);
        dest.writeInt(this.Wear);
        dest.writeString(this.WID);
        dest.writeString(this.NL);
        dest.writeString(this.ST);
        dest.writeString(this.Clock);
        dest.writeString(this.SOS);
        dest.writeInt(this.FL);
        dest.writeInt(this.Profile);
        dest.writeInt(this.PEDO);
        dest.writeString(this.PSL);
        dest.writeString(this.PNL);
        dest.writeString(this.BLE);
        dest.writeInt(this.TO);
        dest.writeInt(this.Fee);
        dest.writeString(this.Wifi);
        dest.writeString(this.BO);
        dest.writeString(this.OverT);
        dest.writeInt(this.VT);
        dest.writeInt(this.Keybrd);
        dest.writeInt(this.MD);
        dest.writeString(this.MID);
        dest.writeInt(this.FQCY);
    }

    /**
     * Leaves every String null and every int 0, for the setters to fill in.
     */
    public DeviceModel() {
    }

    /**
     * Reads the values in the order writeToParcel wrote them, so the six fields outside that order
     * keep their defaults. Because it is protected, code outside the package and its subclasses
     * gets instances from a Parcel through CREATOR.
     */
    protected DeviceModel(Parcel in) {
        this.DeviceID = in.readString();
        this.SIM = in.readString();
        this.Name = in.readString();
        this.Tag = in.readString();
        this.SL = in.readString();
        this.ImgID = in.readString();
        this.Guarder = in.readString();
        this.Itvl = in.readInt();
        this.LowBat = in.readInt();
        this.Shake = in.readInt();
        this.AR = in.readInt();
        this.Wear = in.readInt();
        this.WID = in.readString();
        this.NL = in.readString();
        this.ST = in.readString();
        this.Clock = in.readString();
        this.SOS = in.readString();
        this.FL = in.readInt();
        this.Profile = in.readInt();
        this.PEDO = in.readInt();
        this.PSL = in.readString();
        this.PNL = in.readString();
        this.BLE = in.readString();
        this.TO = in.readInt();
        this.Fee = in.readInt();
        this.Wifi = in.readString();
        this.BO = in.readString();
        this.OverT = in.readString();
        this.VT = in.readInt();
        this.Keybrd = in.readInt();
        this.MD = in.readInt();
        this.MID = in.readString();
        this.FQCY = in.readInt();
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects, and
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<DeviceModel> CREATOR = new Parcelable.Creator<DeviceModel>() {
        @Override
        public DeviceModel createFromParcel(Parcel source) {
            return new DeviceModel(source);
        }

        @Override
        public DeviceModel[] newArray(int size) {
            return new DeviceModel[size];
        }
    };
}
