package com.alreza.locate.db.model;

import org.litepal.crud.DataSupport;

/**
 * A stored position of a friend, looked up by the friend's id.
 */
public class Pos extends DataSupport {
    private Long id;
    private String friendId;
    private Double lat;
    private Double lon;
    /**
     * Time of the fix in milliseconds.
     */
    private Long time;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
