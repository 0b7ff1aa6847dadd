/*
 * Stand-in for the Baidu panorama SDK: the panorama found at a point. The stand-in never finds
 * one: no street panorama and an empty panorama id.
 */
package com.baidu.lbsapi.model;

public class BaiduPanoData {

    public boolean hasStreetPano() {
        return false;
    }

    public String getPid() {
        return "";
    }
}
