/*
 * Stand-in for the Baidu panorama SDK: converts a point into Baidu's BD-09 coordinates.
 */
package com.baidu.lbsapi.tools;

public class CoordinateConverter {

    public enum COOR_TYPE {
        COOR_TYPE_GCJ02
    }

    /**
     * The given point (x = longitude, y = latitude) in BD-09, from GCJ-02 by the published
     * GCJ-02 to BD-09 formula.
     */
    public static Point converter(COOR_TYPE type, Point point) {
        double x = point.x;
        double y = point.y;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new Point(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }
}
