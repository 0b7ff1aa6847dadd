/*
 * Callback contract for receiving map-type and status change notifications from SystemNotifier.
 */
package com.alreza.locate.controller.system;

public abstract class SystemObserver {
    public abstract void onMapTypeChanged(int type);
    public abstract void onStatusChanged(int type, int status);
}
