/*
 * Stand-in for the Baidu panorama SDK: the engine manager. There is no Baidu engine here, so
 * init only accepts the listener and never reports a permission state.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        return true;
    }
}
