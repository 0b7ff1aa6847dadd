/*
 * Under Robolectric, checks three things: that the manifest's application is the object
 * App.getInstance returns, that finishAllActivities finishes every activity that was set up, and
 * that finishActivitiesExcept leaves running an open activity of the excepted class.
 */
package com.alreza.locate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void manifestApplicationTracksAndFinishesActivities() {
        // The cast fails unless the manifest names App as the application class.
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        app.finishAllActivities();
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());

        ActivityController<Activity> destroyed = Robolectric.buildActivity(Activity.class).setup();
        // A destroyed activity exists before the call, and the test expects finishActivitiesExcept
        // to pass over it without failing.
        destroyed.pause().stop().destroy();
        ActivityController<Activity> open = Robolectric.buildActivity(Activity.class).setup();
        app.finishActivitiesExcept(Activity.class);
        assertFalse(open.get().isFinishing());
    }
}
