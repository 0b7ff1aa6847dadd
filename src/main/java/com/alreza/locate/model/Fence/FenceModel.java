package com.alreza.locate.model.Fence;

import java.io.Serializable;

/**
 * One geofence of a group, shown as a tile on the group screen and handed to the fence screens.
 * A FenceID of "1" is the local "add fence" tile, not a fence from the server.
 */
public class FenceModel implements Serializable {
    private String FenceID;
    private String Name;
    /** Centre of the fence's circle. */
    private double Lat;
    private double Lon;
    /** Radius of the circle in metres. */
    private int Radius;

    public String getFenceID() {
        return FenceID;
    }

    public void setFenceID(String fenceID) {
        FenceID = fenceID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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

    public int getRadius() {
        return Radius;
    }

    public void setRadius(int radius) {
        Radius = radius;
    }
}
