package com.alreza.locate.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread-safe list of observers. Notifiers loop over observers while holding its lock, so
 * registration changes from other threads wait until a notification has gone round.
 */
public class ObserverRegistry<T> {

    protected final List<T> observers = new ArrayList<T>();

    public void addObserver(T observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(T observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }
}
