package com.alreza.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.utils.AppPrefs;
import com.koushikdutta.async.http.AsyncHttpResponse;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * Base of the tests that talk to the replacement server: starts it in-process on a free port,
 * points the app's base URL at it, and drops the app's singletons so that each test starts from
 * a fresh application.
 */
@RunWith(AppTestRunner.class)
public abstract class ServerTestBase {
    protected LocalServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        resetSingletons(new File(App.class.getResource("App.class").toURI()).getParentFile(), "com.alreza.locate");
        // ButterKnife's click debounce is static: a click whose release an earlier test never ran would block ours.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // FileProvider keeps its roots statically, made from an earlier test's files folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = (App) RuntimeEnvironment.getApplication();
        server = LocalServer.start(0);
        AppRecord.apiBaseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without idling the main looper, waits until the condition holds and an answer is posted to
     * the looper, not yet run, for at most ten seconds: a test can then leave the screen first.
     */
    public static void awaitPosted(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((!condition.call() || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Under Robolectric a web view fetches nothing: fetches the page the screen's web view loaded
     * from the server, which must answer 200 with the title shown, and gives the page.
     */
    public static String page(Activity screen, String title) throws Exception {
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        String page = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("<h1>" + title + "</h1>"));
        return page;
    }

    /** Taps the centre of the view through its window, so the view on top at that point gets it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window at 720x1280 into target/name, in @GraphicsMode(NATIVE). */
    public static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("saved " + out.getAbsolutePath());
    }

    /** Marks the guide as seen, as GuideActivity does on a first run. */
    protected void guideSeen() {
        AppPrefs.getInstance(app).setGuideState(1);
    }

    /** Logs in through UserController, as LoginActivity does, and waits for the session. */
    protected void login(String account, String password) throws Exception {
        final int[] ret = {Integer.MIN_VALUE};
        UserController.getInstance(app).login(account, password, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                ret[0] = code;
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String err, String ctrl, String act) {
                ret[0] = code;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ret[0] != Integer.MIN_VALUE;
            }
        });
        assertEquals(0, ret[0]);
    }

    private static void resetSingletons(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                resetSingletons(f, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$") && !name.equals("App.class")) {
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
                for (Field field : c.getDeclaredFields()) {
                    if (field.getName().equals("instance") && Modifier.isStatic(field.getModifiers())
                            && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
