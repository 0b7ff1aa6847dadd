/*
 * Checks where the launcher entry takes a user. The package's launch intent must name
 * LoginActivity. That screen then forwards to the guide on a first run, stays open for a
 * logged-out user who has seen the guide, and forwards to Main once logged in. launch builds the
 * login screen from that real intent and next reads what it started, so each test checks both the
 * next screen and whether the login screen finishes.
 */
package com.alreza.locate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alreza.locate.ServerTestBase;
import com.alreza.locate.ui.main.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends ServerTestBase {

    private LoginActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private String next() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Gives null when the login screen started nothing, which is what loggedOutStaysOnLogin
        // expects.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensGuide() {
        LoginActivity activity = launch();
        assertEquals(GuideActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutStaysOnLogin() {
        guideSeen();
        LoginActivity activity = launch();
        assertEquals(null, next());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInOpensMain() throws Exception {
        guideSeen();
        login("10001", "123456");
        LoginActivity activity = launch();
        assertEquals(Main.class.getName(), next());
        assertTrue(activity.isFinishing());
    }
}
