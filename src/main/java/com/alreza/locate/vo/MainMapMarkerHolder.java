package com.alreza.locate.vo;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.BitmapDescriptor;
import sun.mappal.models.marker.HybridMarker;

/**
 * What the map keeps for one member's marker: who it is, where, the icon built for it and the
 * marker once it is on the map. isUpdated is false while the marker still needs redrawing.
 */
public class MainMapMarkerHolder {
    /**
     * The member's UID; public because the map's index reads it directly.
     */
    public String id;
    private String imgId;
    private HybridLatLng latLng;
    private boolean online;
    private int position;
    private boolean isUpdated;
    private BitmapDescriptor bitmapDescriptor;
    private HybridMarker marker;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public HybridLatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(HybridLatLng latLng) {
        this.latLng = latLng;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    public void setBitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    public HybridMarker getMarker() {
        return marker;
    }

    public void setMarker(HybridMarker marker) {
        this.marker = marker;
    }
}
