/*
 * Calls each registered SystemObserver in turn for a map-type or status change. It holds the lock
 * on the inherited observers collection for the whole loop, and the callbacks run synchronously on
 * the notifying thread.
 */
package com.alreza.locate.controller.system;

import com.alreza.locate.controller.ObserverRegistry;

public class SystemNotifier extends ObserverRegistry<SystemObserver> {

    public void notifyMapType(int type) {
        synchronized (observers) {
            for (SystemObserver obs : observers) {
                obs.onMapTypeChanged(type);
            }
        }
    }

    public void notifyStatus(int type, int status) {
        synchronized (observers) {
            for (SystemObserver obs : observers) {
                obs.onStatusChanged(type, status);
            }
        }
    }

}
