/*
 * Heart record storing an integer H; getCon overrides the parent to return H as decimal text, so
 * 72 gives "72".
 */
package com.alreza.locate.model.device;

import java.io.Serializable;

public class HeartRecordModel extends BloodOrOxyModel implements Serializable {
    private int H;

    public int getH() {
        return H;
    }

    public void setH(int h) {
        H = h;
    }

    @Override
    public String getCon() {
        return String.valueOf(H);
    }
}
