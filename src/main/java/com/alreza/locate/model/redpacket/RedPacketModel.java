/*
 * Carries one gift order as the server describes it: order number, sender and receiver ids,
 * amount, text, payment channel, status and creation time. Each field has a plain getter and
 * setter with no checks, so callers read codes such as PType and Status against the values listed
 * on those fields.
 */
package com.alreza.locate.model.redpacket;

import java.io.Serializable;

/**
 * One gift (red packet) order: redpack/payResult answers with it, redpack/records lists them.
 */
public class RedPacketModel implements Serializable {

    /**
     * Order number.
     */
    private String BNO;
    /**
     * Sender.
     */
    private String UID;
    /**
     * Receiver.
     */
    private String Obj;
    /**
     * Amount held as a float exactly as sent, with no rounding or currency handling here.
     */
    private float OFee;
    private String Msg;
    /**
     * Payment channel: 98 wechat, 99 aliclient, 100 alitest, 101 wx, 102 ali, 103 other.
     */
    private int PType;
    /**
     * 0 unpaid, 1 paid, 2 refunded.
     */
    private int Status;
    /**
     * Created (ms).
     */
    private long Time;

    public String getBNO() {
        return BNO;
    }

    public void setBNO(String BNO) {
        this.BNO = BNO;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getObj() {
        return Obj;
    }

    public void setObj(String obj) {
        Obj = obj;
    }

    public float getOFee() {
        return OFee;
    }

    public void setOFee(float OFee) {
        this.OFee = OFee;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public int getPType() {
        return PType;
    }

    public void setPType(int PType) {
        this.PType = PType;
    }

    /**
     * Returns the raw code; a value outside 0 to 2 is passed through unchanged.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }
}
