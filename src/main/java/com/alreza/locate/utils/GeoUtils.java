package com.alreza.locate.utils;

import com.alreza.locate.vo.UserLocation;

import java.util.Locale;

/**
 * Distances on the earth's surface, in metres, and their display text.
 */
public class GeoUtils {
    private static final double EARTH_RADIUS = 6371000;

    public static double distance(UserLocation from, UserLocation to) {
        return distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    /** Great-circle distance in metres between two points given in degrees. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Metres as text: "35m" below a kilometre, "1.2km" from there on. */
    public static String formatRadius(float metres) {
        if (metres < 1000) {
            return (int) metres + "m";
        }
        return String.format(Locale.US, "%.1fkm", metres / 1000);
    }
}
