package com.alreza.locate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alreza.locate.service.LocateService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: a process-wide singleton that tracks the open activities (so logout can close
 * them all), holds the WeChat and QQ SDK instances, and keeps the background services running.
 */
public class App extends Application {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /** How often scheduleServiceCheck looks at the background services. */
    private static final long SERVICE_CHECK_INTERVAL = 10 * 60 * 1000;

    private static App instance;
    private final List<Activity> activities = new ArrayList<Activity>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IWXAPI mWxApi;
    private Tencent mTencent;
    private boolean serviceCheckScheduled;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        mWxApi.registerApp(WX_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, this);
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    public Tencent getTencent() {
        return mTencent;
    }

    public void finishAllActivities() {
        finishActivitiesExcept(null);
    }

    /** Finishes every tracked activity whose class is not {@code keep}. */
    public void finishActivitiesExcept(Class<?> keep) {
        List<Activity> open;
        synchronized (activities) {
            open = new ArrayList<Activity>(activities);
        }
        for (Activity activity : open) {
            if (keep == null || activity.getClass() != keep) {
                activity.finish();
            }
        }
    }

    /**
     * Starts the location service now and again every SERVICE_CHECK_INTERVAL, so that it runs
     * again if the system stopped it. Calling it more than once keeps a single schedule.
     */
    public void scheduleServiceCheck() {
        if (serviceCheckScheduled) {
            return;
        }
        serviceCheckScheduled = true;
        handler.post(serviceCheck);
    }

    private final Runnable serviceCheck = new Runnable() {
        @Override
        public void run() {
            startService(new Intent(App.this, LocateService.class));
            handler.postDelayed(this, SERVICE_CHECK_INTERVAL);
        }
    };
}
