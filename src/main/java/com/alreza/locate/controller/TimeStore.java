package com.alreza.locate.controller;

/**
 * When the controllers' periodic requests last finished (ms, 0 = not yet in this run).
 */
public class TimeStore {

    private static final TimeStore instance = new TimeStore();
    private volatile long lastRequestTime = 0;

    public static TimeStore getInstance() {
        return instance;
    }

    public void setLastRequestTime(long time) {
        lastRequestTime = time;
    }
}
