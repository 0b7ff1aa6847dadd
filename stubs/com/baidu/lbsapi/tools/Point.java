/*
 * Stand-in for the Baidu panorama SDK: a point, x = longitude and y = latitude.
 */
package com.baidu.lbsapi.tools;

public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
