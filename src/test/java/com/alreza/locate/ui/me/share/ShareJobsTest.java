/*
 * Drives a signed-in user through the app to make a location share, hand it to three share
 * targets, have a visitor report a position over HTTP, and see that position in the share
 * management list, the address list and the map. The helper next() pulls the started intent for
 * the following screen from the shared application queue. shareVia() opens the share pop-up and
 * captures the send intent it produces. http() talks to the test server directly, as a visitor
 * outside the app would. Screens must be built in the order the app starts them, because each step
 * consumes the queued intents ahead of it.
 */
package com.alreza.locate.ui.me.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.widget.ProgressSeekbarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.mappal.HybridMapView;
import sun.mappal.models.map.HybridMap;

/**
 * A location share is made for a time and a tag, handed to WeChat, QQ or the system share;
 * a visitor of the link sends a position, which the share management, its list and its map show.
 */
public class ShareJobsTest extends ServerTestBase {

    /**
     * Drains the application's started-activity queue until an intent for the expected class
     * appears. Any intents before it are thrown away, so a caller can skip screens it does not
     * build, but it cannot return to them. If the queue runs out, the test fails naming the
     * missing screen.
     */
    private Intent next(Class<? extends Activity> expected) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
                return intent;
            }
        }
        throw new AssertionError(expected.getSimpleName() + " not started");
    }

    /** Picks a way to share in the pop-up and returns what was handed to the chosen app. */
    private Intent shareVia(ShareLocationActivity share, int id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the button takes one click per frame
        share.findViewById(R.id.btn_finish).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        // A one-element array lets the anonymous Callable hand the captured intent back to this
        // method.
        final Intent[] sent = new Intent[1];
        // Polls until an ACTION_SEND intent appears. Any other started intents are consumed and
        // dropped along the way.
        await(new Callable<Boolean>() {
            public Boolean call() {
                sent[0] = shadowOf(app).getNextStartedActivity();
                return sent[0] != null && Intent.ACTION_SEND.equals(sent[0].getAction());
            }
        });
        return sent[0];
    }

    private static String http(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-null body turns the request into a POST by enabling output. A null body leaves it
        // a plain GET.
        if (post != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(post.getBytes("UTF-8"));
            out.close();
        }
        // The status is checked before reading, so a non-200 answer fails the test here rather
        // than throwing later from getInputStream.
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the body in chunks of 4096 bytes until read() signals end of stream with -1. The
        // result is decoded as UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }

    @Test
    public void shareIsMadeHandedOverOpenedAndShown() throws Exception {
        guideSeen();
        login("10001", "123456");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoginActivity.class, launch).setup();
        Main main = Robolectric.buildActivity(Main.class, next(Main.class)).setup().get();
        main.findViewById(R.id.tv_me_share).performClick();
        ShareLocationActivity share = Robolectric.buildActivity(ShareLocationActivity.class, next(ShareLocationActivity.class)).setup().get();

        // the tag, typed on its own screen
        share.findViewById(R.id.more_arrow_layout).performClick();
        Intent tagIntent = next(ShareLocationTagActivity.class);
        ShareLocationTagActivity tagScreen = Robolectric.buildActivity(ShareLocationTagActivity.class, tagIntent).setup().get();
        ((TextView) tagScreen.findViewById(R.id.et_name)).setText(" Where are you? ");
        tagScreen.findViewById(R.id.tv_done).performClick();
        assertTrue(tagScreen.isFinishing());
        // The tag screen's result intent is delivered to the share screen by hand, since building
        // the screens separately does not pass results between them.
        shadowOf(share).receiveResult(tagIntent, Activity.RESULT_OK, shadowOf(tagScreen).getResultIntent());
        assertEquals("Where are you?", ((TextView) share.findViewById(R.id.tv_tag)).getText().toString());

        // no time chosen: nothing is shared; 30 minutes: WeChat, QQ and the system share get the link
        share.findViewById(R.id.btn_finish).performClick();
        // With the time left at zero, the button must not open the pop-up, so no popup window
        // exists yet.
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
        ((SeekBar) ((ProgressSeekbarView) share.findViewById(R.id.psv)).getChildAt(1)).setProgress(30);
        Intent wx = shareVia(share, R.id.ll_wx);
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("com.tencent.mobileqq", shareVia(share, R.id.ll_qq).getPackage());
        Intent more = shareVia(share, R.id.ll_more);
        Map<String, Map<String, Object>> shares = localserver.ShareModule.shares(server.state());
        // Each of the three shareVia calls created its own share on the server, so three entries
        // exist.
        assertEquals(3, shares.size());
        Map<String, Object> made = shares.values().iterator().next();
        assertEquals(30, made.get("Minutes"));
        assertEquals("Where are you?", made.get("Msg"));
        // Group 1 captures the word characters after ShareID= in the first link found in the
        // shared text. Group 0 is the whole link, fetched below as the visitor.
        Matcher link = Pattern.compile("http://\\S+ShareID=(\\w+)").matcher(wx.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        assertEquals(made.get("ShareID"), link.group(1));
        assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).contains("Where are you?"));
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).contains("ShareID="));

        // someone opens the WeChat link and sends where he is
        assertTrue(http(link.group(0), null).contains("Alice"));
        // Reports a position for that ShareID as a form POST. The address is percent-encoded, so
        // %20 arrives as a space, and the list rows below end with "Park Gate".
        http(server.baseUrl() + "share/report", "ShareID=" + link.group(1) + "&Lat=39.91&Lon=116.39&Radius=35&Addr=Park%20Gate");

        // the share management lists the opened link; its list and its map show the position
        share.findViewById(R.id.tv_function).performClick();
        ShareManagementActivity management = Robolectric.buildActivity(ShareManagementActivity.class, next(ShareManagementActivity.class)).setup().get();
        final ListView shareList = management.findViewById(R.id.lv_shares);
        // The list is filled asynchronously from the server, so the test waits until its adapter
        // holds exactly the one opened share.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shareList.getAdapter().getCount() == 1;
            }
        });
        // Item views must be populated before getChildAt(0) returns a row to inspect.
        shadowOf(shareList).populateItems();
        assertTrue(((TextView) shareList.getChildAt(0).findViewById(R.id.tv_share_title)).getText().toString().endsWith("Park Gate"));
        shadowOf(shareList).performItemClick(0);
        ShareLocationListActivity list = Robolectric.buildActivity(ShareLocationListActivity.class, next(ShareLocationListActivity.class)).setup().get();
        ListView addrs = list.findViewById(R.id.listview);
        shadowOf(addrs).populateItems();
        assertEquals(1, addrs.getAdapter().getCount());
        assertTrue(((TextView) addrs.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString().endsWith("Park Gate"));
        shadowOf(addrs).performItemClick(0);
        ActivityController<ShareLocationDetailActivity> detail = Robolectric.buildActivity(ShareLocationDetailActivity.class, next(ShareLocationDetailActivity.class)).setup();
        // Idling the main looper lets the detail screen place its marker and circle before the map
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        HybridMapView mapView = detail.get().findViewById(R.id.mapView);
        HybridMap map = mapView.getMap();
        // The marker latitude, circle longitude and radius must match the reported values to
        // within 1e-9.
        assertEquals(39.91, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(116.39, map.getCircles().get(0).getCenter().longitude, 1e-9);
        assertEquals(35, map.getCircles().get(0).getRadius(), 1e-9);
        // back: the map view is destroyed with its screen
        detail.pause().stop().destroy();
        assertNull(mapView.getMap());
    }
}
