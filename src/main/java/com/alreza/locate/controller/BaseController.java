package com.alreza.locate.controller;

import android.content.Context;

import com.alreza.locate.controller.pos.PosCache;

/**
 * Base of the controllers: keeps the context they were made with, the application context, and the
 * caches they share (the position cache and the request time store).
 */
public class BaseController {

    protected Context context;
    protected Context appContext;
    protected PosCache posCache;
    protected TimeStore timeStore;

    public BaseController(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.posCache = PosCache.getInstance(appContext);
        this.timeStore = TimeStore.getInstance();
    }
}
