package com.alreza.locate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alreza.locate.ui.GuideActivity;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.main.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The start, as the README describes it (not part of the default test run): the replacement
 * server is up, the manifest's launcher activity starts under App the way Android would, and the
 * screens it shows are saved as PNG files under target/: the guide on a first run, then the main
 * screen after logging in with a seed account.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoginActivity.class, launch).setup();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        save(Robolectric.buildActivity(GuideActivity.class, guide).setup().get(), "start-guide.png");

        guideSeen();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("10001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(Main.class.getName(), next[0].getComponent().getClassName());
        final Activity main = Robolectric.buildActivity(Main.class, next[0]).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.state().groupsOf("10001").isEmpty();
            }
        });
        save(main, "start-main.png");
    }
}
