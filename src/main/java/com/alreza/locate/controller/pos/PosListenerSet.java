package com.alreza.locate.controller.pos;

import com.alreza.locate.controller.ObserverRegistry;

public class PosListenerSet extends ObserverRegistry<PosListener> {

    /**
     * Calls onPosChanged on every listener, on the calling thread, while holding the lock.
     */
    public void notifyObservers() {
        synchronized (observers) {
            for (PosListener listener : observers) {
                listener.onPosChanged();
            }
        }
    }
}
