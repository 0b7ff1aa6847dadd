/*
 * Stand-in for the Baidu panorama SDK: told whether the app key was accepted.
 */
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
