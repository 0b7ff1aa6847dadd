/*
 * Base class for observers that PosController notifies when positions change.
 */
package com.alreza.locate.controller.pos;

/**
 * 提供给外部的回调指针，当有新的点更新时用于通知observer
 */
public abstract class PosListener {

    public void onPosChanged() {
    }

}
