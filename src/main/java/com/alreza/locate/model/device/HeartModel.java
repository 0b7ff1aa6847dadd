/*
 * Holds one heart reading H with a time string T. getViewH caps the display value at 123 for any
 * reading above 120, and getIntTime returns the first part of T times 60 plus its second part.
 */
package com.alreza.locate.model.device;

import java.io.Serializable;

public class HeartModel implements Serializable {

    private float H;
    public String T;
    public HeartModel() {
    }

    public HeartModel(float h, String t) {
        H = h;
        T = t;
    }

    public float getViewH() {
        if(H>120){
            return 123;
        }
        return H;
    }

    /**
     * "08:30" gives 8*60+30 = 510. A null T, a T without a colon, or non-numeric parts throw.
     */
    public int getIntTime(){
        String[] timeStr=T.split(":");
        return Integer.valueOf(timeStr[0])*60+Integer.valueOf(timeStr[1]);
    }

    @Override
    public String toString() {
        return "HeartModel{" +
                "H=" + H +
                ", T='" + T + '\'' +
                '}';
    }
}
