/*
 * Robolectric tests that drive the find tab, its help entries and the two web page screens against
 * the local test server that ServerTestBase provides. Each test logs in, starts the app from its
 * launcher intent and follows the screens the app opens by popping Robolectric's record of started
 * activities, so the order of clicks and started() calls must match. The main looper's clock is
 * moved by hand to time the banner, and layout() gives views a fixed 480 by 800 size so that list
 * rows exist before they are clicked. showFind, started, layout and pull are static and take the
 * Application, so they need no test instance.
 */
package com.alreza.locate.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.base.BasePullRefreshActivity;
import com.alreza.locate.ui.base.BaseWebViewActivity2;
import com.alreza.locate.ui.me.menu.ActivityMe;
import com.alreza.locate.ui.me.setting.FAQListActivity;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import localserver.DiscoveryModule;

public class FindJobsTest extends ServerTestBase {

    /** Banners with the server's stay, notices paged by LastTime, entries opening their screens. */
    @Test
    public void findTabShowsBannersAndPagesNotices() throws Exception {
        guideSeen();
        login("10001", "123456");
        // what the server has by the time the user opens the tab (the first load got the seed)
        final View view = showFind(app, new Runnable() {
            @Override
            public void run() {
                // The server's discovery content is changed here, after the first load and before
                // the tab tap, so only the tab's second load returns these banners and notices.
                JSONObject content = DiscoveryModule.content(server.state());
                // Stay 5 sets how long each banner stays; the idleFor checks below tell 5 s apart
                // from 3 s.
                content.put("Stay", 5);
                // A copy of the first banner makes one more than the seed holds; the await below
                // expects 3 in all.
                content.getJSONArray("Banners").add(content.getJSONArray("Banners").get(0));
                for (int i = 10; i < 22; i++) {
                    JSONObject n = new JSONObject();
                    n.put("Time", "2023-01-" + i + " 10:00:00");
                    n.put("Title", "Old notice " + i);
                    n.put("Url", "/pages/old-" + i + ".html");
                    n.put("Desc", "About notice " + i);
                    // A file: URL on a local picture gives the share a ShareImg it can read
                    // without the network.
                    n.put("ShareImg", "file:" + new File("src/main/res/mipmap/ic_launcher.png").getAbsolutePath());
                    content.getJSONArray("Notices").add(n);
                }
            }
        }).getView();
        final ViewPager banners = (ViewPager) view.findViewById(R.id.vp_banner);
        final PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) view.findViewById(R.id.pull_refresh_listview);
        final RecyclerView list = pull.getRefreshableView();
        // The second load must land: 3 banners and 10 notices, one page, before the later pull
        // brings the rest.
        await(() -> banners.getAdapter().getCount() == 3 && list.getAdapter().getItemCount() == 10);
        // the banner stays 5 s (the server's Stay), not the default 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // After 4.5 s the pager is still on page 0; with a 3 s stay it would already have moved.
        assertEquals(0, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At 5.5 s in total the 5 s stay has passed, so the pager has moved to page 1.
        assertEquals(1, banners.getCurrentItem());

        // Dragging up from the end asks for the next page; with the 12 added notices the list
        // grows from 10 to 15 rows.
        pull(pull, true);
        await(() -> list.getAdapter().getItemCount() == 15);
        // Scrolling and laying out the list makes the holder for row 14 exist; without the layout
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(14);
        layout(view);
        RecyclerView.ViewHolder oldest = list.findViewHolderForAdapterPosition(14);
        // Row 14, the last, holds the notice with the earliest time among those added.
        assertEquals("Old notice 10", ((TextView) oldest.itemView.findViewById(R.id.tv_title)).getText().toString());
        oldest.itemView.performClick();
        Intent page = started(app, BaseWebViewActivity2.class);
        // The notice's Url is a path, so the expected link is the server's base with "/api/" taken
        // out, followed by that path.
        assertEquals(server.baseUrl().replace("/api/", "") + "/pages/old-10.html", page.getStringExtra("loadUrl"));

        // The banner tap starts BaseWebViewActivity, which is built from the very intent that
        // started() pops.
        banners.getChildAt(0).performClick();
        page(Robolectric.buildActivity(BaseWebViewActivity.class, started(app, BaseWebViewActivity.class)).setup().get(),
                "Share your location with family");

        // the notice's page loads and is shared with its link
        BaseWebViewActivity2 notice = Robolectric.buildActivity(BaseWebViewActivity2.class, page).setup().get();
        // The notice screen loads exactly the URL passed in its loadUrl extra.
        assertEquals(page.getStringExtra("loadUrl"), shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
        page(notice, "Old notice 10");
        // tv_function opens a popup window; its ll_more row starts a send intent whose text is the
        // link alone.
        notice.findViewById(R.id.tv_function).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_more).performClick();
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(page.getStringExtra("loadUrl"), send.getStringExtra(Intent.EXTRA_TEXT));
        // with its picture to WeChat: the title as the subject, then the text and the link
        notice.findViewById(R.id.tv_function).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wx).performClick();
        // A one-element array lets the lambda store the intent it finds, since a lambda can
        // capture only effectively final locals.
        Intent[] wx = new Intent[1];
        // This intent is polled with await rather than read at once as the ll_more one is.
        await(() -> (wx[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("Old notice 10", wx[0].getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, the description and the link, joined by newlines.
        assertEquals("Old notice 10\nAbout notice 10\n" + page.getStringExtra("loadUrl"), wx[0].getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The find tab's pictures load; the guides (find tab's help entry) and the help list (ActivityMe) open their pages. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guidesAndHelpsOpenTheirPages() throws Exception {
        // The pictures are checked under NATIVE graphics so that decoded bitmaps hold real pixels.
        View find = openFind().getView();
        ImageView banner = (ImageView) ((ViewPager) find.findViewById(R.id.vp_banner)).getChildAt(0);
        RecyclerView notices = ((PullToRefreshRecyclerView) find.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        ImageView notice = notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_img);
        // pixel() gives 0 until an ImageView holds a BitmapDrawable, so this waits until both
        // pictures are loaded and show the expected colour.
        await(() -> pixel(banner) == 0xFF4A90D9 && pixel(notice) == 0xFF4A90D9);
        find.findViewById(R.id.tv_help).performClick();
        final ListView guides = (ListView) Robolectric.buildActivity(FAQListActivity.class,
                started(app, FAQListActivity.class)).setup().get()
                .findViewById(R.id.listview);
        // The guide list holds 3 entries from the server; layout then makes its rows so that child
        // 1, the second guide, can be clicked.
        await(() -> guides.getAdapter().getCount() == 3);
        layout(guides);
        guides.getChildAt(1).performClick();
        BaseWebViewActivity guide = Robolectric.buildActivity(BaseWebViewActivity.class,
                started(app, BaseWebViewActivity.class)).setup().get();
        assertEquals("How to bind a watch", ((TextView) guide.findViewById(R.id.tv_title_center)).getText().toString());
        page(guide, "How to bind a watch");

        // ActivityMe is built directly, without an intent from the app.
        ActivityMe me = Robolectric.buildActivity(ActivityMe.class).setup().get();
        me.findViewById(R.id.tv_me_help).performClick();
        BasePullRefreshActivity helps = Robolectric.buildActivity(BasePullRefreshActivity.class,
                started(app, BasePullRefreshActivity.class)).setup().get();
        final ListView list = ((PullToRefreshListView) helps.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // The help list holds 2 entries; child 0 opens its page after layout creates the rows.
        await(() -> list.getAdapter().getCount() == 2);
        layout(list);
        list.getChildAt(0).performClick();
        page(Robolectric.buildActivity(BaseWebViewActivity.class, started(app, BaseWebViewActivity.class)).setup().get(),
                "My position is not updated");
    }

    /** Closing either page screen destroys its web view. */
    @Test
    public void closedPagesDestroyTheirWebView() {
        // the started screens come back last first
        BaseWebViewActivity2.start(app, "Notice", "About", null, "http://127.0.0.1/notice.html");
        BaseWebViewActivity.start(app, "Guide", "http://127.0.0.1/guide.html");
        // Robolectric returns the screen started last first, so BaseWebViewActivity is popped
        // before BaseWebViewActivity2.
        for (Class<? extends Activity> screen : Arrays.asList(BaseWebViewActivity.class, BaseWebViewActivity2.class)) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(screen, started(app, screen)).setup();
            WebView web = page.get().findViewById(R.id.webview);
            // Pausing, stopping and destroying the screen must reach WebView.destroy; the screen's
            // class name is the failure message, naming the screen that failed.
            page.pause().stop().destroy();
            assertTrue(screen.getName(), shadowOf(web).wasDestroyCalled());
        }
    }

    /** On a phone without a WebView: either page screen closes. */
    @Test
    @Config(shadows = NoWebView.class)
    public void pagesWithoutWebViewClose() {
        // With NoWebView in place for this test only, each screen's web view fails as it is
        // created.
        BaseWebViewActivity2.start(app, "Notice", "About", null, "http://127.0.0.1/notice.html");
        BaseWebViewActivity.start(app, "Guide", "http://127.0.0.1/guide.html");
        for (Class<? extends Activity> screen : Arrays.asList(BaseWebViewActivity.class, BaseWebViewActivity2.class)) {
            // setup() runs onCreate, after which each screen must already be finishing.
            assertTrue(screen.getName(), Robolectric.buildActivity(screen, started(app, screen)).setup().get().isFinishing());
        }
    }

    /** A web view whose provider fails to load, as on a phone with no WebView package. */
    @Implements(WebView.class)
    public static class NoWebView extends ShadowWebView {
        /**
         * Replacing the provider set-up with a throw makes building a WebView fail, as on a device
         * without a WebView package.
         */
        @Implementation
        @Override
        public void ensureProviderCreated() {
            throw new AndroidRuntimeException("Failed to load WebView provider: No WebView installed");
        }
    }

    /**
     * Reads the pixel at (1, 1) of a bitmap drawable and gives 0 for any other drawable or none,
     * which keeps a polling await waiting until a bitmap is set.
     */
    private static int pixel(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    /** Logs in, starts the app from its launcher and shows the find tab. */
    private FindFragment openFind() throws Exception {
        guideSeen();
        login("10001", "123456");
        // A null beforeTap leaves the server content as seeded.
        return showFind(app, null);
    }

    /**
     * After logging in: starts the app from its launcher, lets the find tab load, runs beforeTap
     * (if any) and taps the tab, which loads it again.
     */
    public static FindFragment showFind(Application app, Runnable beforeTap) throws Exception {
        // The package's launch intent starts the same entry screen the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // LoginActivity, with the session from login(), starts Main; that intent is read on the
        // next line.
        Robolectric.buildActivity(LoginActivity.class, launch).setup();
        Main main = Robolectric.buildActivity(Main.class, shadowOf(app).getNextStartedActivity()).setup().get();
        FindFragment find = null;
        // If more than one FindFragment were listed, the last would be kept; with none, find stays
        // null and getView throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) {
                find = (FindFragment) f;
            }
        }
        final View view = find.getView();
        // Waits for the tab's first load, so that beforeTap changes what the tap's second load
        // sees.
        await(() -> ((ViewPager) view.findViewById(R.id.vp_banner)).getAdapter().getCount() > 0
                && ((PullToRefreshRecyclerView) view.findViewById(R.id.pull_refresh_listview)).getRefreshableView()
                .getAdapter().getItemCount() > 0);
        if (beforeTap != null) {
            beforeTap.run();
        }
        // Tapping the find tab reloads it; layout then sizes the views so rows and pages exist.
        main.findViewById(R.id.rb_find).performClick();
        layout(view);
        // Main's first start asks for its permissions; that request is not what the tests follow
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        return find;
    }

    /** The next screen the app started, which must be of this class. */
    public static Intent started(Application app, Class<?> screen) {
        // With no screen started the intent is null and the next line throws, which fails the
        // test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Measures and lays out the whole window at an exact 480 by 800, so lists and pagers create
     * their children without a real display.
     */
    public static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Drags the list's pull view from its end (up) or its start (down) past its refresh distance. */
    public static void pull(PullToRefreshRecyclerView pull, boolean up) {
        RecyclerView list = pull.getRefreshableView();
        // The list is first scrolled to its last row for an up pull, or its first for a down pull,
        // since the drag only counts at that end.
        list.scrollToPosition(up ? list.getAdapter().getItemCount() - 1 : 0);
        layout(pull);
        // An up pull moves the finger from y 400 to 100, a down pull from 100 to 400, a 300 px
        // drag at x 10.
        float from = up ? 400 : 100;
        float to = up ? 100 : 400;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        // A middle move at y 250 and event times of 0, 10, 20 and 30 ms give the view a down, two
        // moves and an up to follow.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, to, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, to, 0));
    }
}
