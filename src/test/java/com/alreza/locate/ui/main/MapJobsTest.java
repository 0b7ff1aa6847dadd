/*
 * Robolectric tests of Main's map tab against the local test server: member markers and avatars,
 * the info window of the selected member, refresh and its retry, map settings, group switching,
 * unread badges, the ad and the window's buttons. openMap seeds the server, logs in as 10001, sets
 * a last known location and waits until the map has three markers and the icon strip has icons. It
 * sets controller, main and mapView, which the helpers marker, select, text, clickOpens and
 * awaitToast then read, so each test calls openMap before using them. resetSwitches puts the
 * static map switches back after every test.
 */
package com.alreza.locate.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.map.track.TrackActivity;
import com.alreza.locate.ui.map.urgent.UrgentHelpActivity;
import com.alreza.locate.ui.me.setting.MapSettingAcitivity;
import com.alreza.locate.utils.DateFormatUtil;
import com.alreza.locate.vo.MainMapMarkerHolder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.ChatModule;
import localserver.DiscoveryModule;
import localserver.Fix;
import localserver.MessageModule;
import localserver.ServerState;
import sun.mappal.HybridMapView;
import sun.mappal.MapProvider;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarker;

/**
 * The map tab, from the app's start after logging in as Alice: the Family group holds Alice,
 * Bob (online, with his own avatar) and the watch (offline for "Data off", battery 15), each with
 * a fix the server holds.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest extends ServerTestBase {
    /**
     * Set by openMap; null until then.
     */
    private ActivityController<Main> controller;
    private Main main;
    private HybridMapView mapView;
    /**
     * Time shared by the three seeded fixes, used to build the expected window time.
     */
    private long fixTime;

    @After
    public void resetSwitches() {
        // The map type and the traffic and satellite flags are static, so a test that changes them
        // would otherwise reach the next one.
        MapProvider.setMapType(1);
        AppRecord.trafficEnabled = false;
        AppRecord.satelliteEnabled = false;
    }

    @Test
    public void mapShowsEachMemberAndRefreshesOne() throws Exception {
        openMap();
        assertEquals(22.54, marker("10002").getPosition().latitude, 1e-9);
        // Bob's marker shows his red avatar, so its centre pixel is pure red.
        assertEquals(Color.RED, centre(marker("10002")));
        int watch = centre(marker("30001"));
        // Equal red, green and blue channels mean the offline watch's marker centre is a grey.
        assertTrue(Color.red(watch) == Color.green(watch) && Color.green(watch) == Color.blue(watch));

        select("10002");
        assertEquals(main.getString(R.string.tip_main_map_window_title, "Bob"), text(R.id.tv_map_window_title));
        assertEquals("Addr of 10002", text(R.id.tv_map_window_address));
        // The window time is the seeded fix time, formatted by the server's format and then by
        // DateFormatUtil.
        assertEquals(DateFormatUtil.formatTimeText(ServerState.formatTime(fixTime)), text(R.id.tv_map_window_time));

        // The returned Fix has its address changed after it is added, and the window is expected
        // to show that new address after the refresh.
        fix("10002", 22.60, 114.10, System.currentTimeMillis()).faddr = "New address";
        main.findViewById(R.id.bt_refresh).performClick();
        // Refresh asks for Bob's fix; the toast is awaited while the clock runs on.
        awaitToast(R.string.tip_refresh_sus);
        assertEquals(22.60, marker("10002").getPosition().latitude, 1e-9);
        assertEquals("New address", text(R.id.tv_map_window_address));
        // A fix younger than a minute is not asked for again.
        main.findViewById(R.id.bt_refresh).performClick();
        // This toast is read at once, with no clock advance.
        assertEquals(main.getString(R.string.tip_new_loc), ShadowToast.getTextOfLatestToast());

        select("30001");
        assertEquals(main.getString(R.string.ctrl_map_window_status, "Data off"), text(R.id.tv_map_window_status));
        assertEquals("15%", text(R.id.tv_map_window_battery));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_map_window_battery).getVisibility());
        // Tapping the status shows a dialog that explains the watch's unlocated reason.
        main.findViewById(R.id.tv_map_window_status).performClick();
        assertEquals(main.getString(R.string.tip_unloc_net_kill_device),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Refreshes leave one marker per member, three in all.
        assertEquals(3, mapView.getMap().getMarkers().size());
    }

    @Test
    public void mapSettingsChangeTheMap() throws Exception {
        openMap();
        HybridMap map = mapView.getMap();
        // Main is paused while the settings screen is open, as it would be under that screen.
        controller.pause();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new android.content.pm.ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        // A package record with this name is installed before the settings screen opens; the
        // change-map dialog then leads to provider 2.
        shadowOf(app.getPackageManager()).installPackage(gms);
        ActivityController<MapSettingAcitivity> settings = Robolectric.buildActivity(MapSettingAcitivity.class).setup();
        settings.get().findViewById(R.id.sv_map_r).performClick();
        settings.get().findViewById(R.id.sv_map_w).performClick();
        // The two switch taps act at once on the map object taken before the pause: traffic on and
        // map type 2.
        assertTrue(map.isTrafficEnabled());
        assertEquals(2, map.getMapType());
        settings.get().findViewById(R.id.rl_change_map).performClick();
        // Confirming the dialog and idling the looper applies the provider change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.pause().stop().destroy();
        controller.resume();
        // After the resume the map is rebuilt on provider 2 and needs time to hold all 3 markers
        // again.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mapView.getMap().getProvider() == 2 && mapView.getMap().getMarkers().size() == 3;
            }
        });
        // Traffic and map type carry over to the new map.
        assertTrue(mapView.getMap().isTrafficEnabled());
        assertEquals(2, mapView.getMap().getMapType());
        // Leaving the screen releases the map with the fragment's view.
        controller.pause().stop().destroy();
        // After destroy the map view no longer holds a map.
        assertNull(mapView.getMap());
    }

    @Test
    public void locateAnsweredAfterAGroupSwitchStaysInItsGroup() throws Exception {
        // A Work group with Alice and Carol, where Carol has a fix of her own, is created before
        // the app starts.
        server.state().createGroup("Work", "10001").addMember("10003");
        fix("10003", 22.56, 114.08, System.currentTimeMillis());
        openMap();
        select("10002");
        // Bob's refresh is asked for while Family is still shown.
        main.findViewById(R.id.bt_refresh).performClick();
        // Alice turns to Work while Bob's new position is on its way.
        main.findViewById(R.id.rl_title_center).performClick();
        ((AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_group_list))
                .performItemClick(null, 1, 1);
        // Bob's new fix reaches the server only after the switch.
        fix("10002", 22.60, 114.10, System.currentTimeMillis());
        awaitToast(R.string.tip_refresh_sus);
        // The answer must not bring Bob's marker into Work: Carol's marker is there and Bob's is
        // absent.
        assertTrue(marker("10003") != null && marker("10002") == null);
    }

    @Test
    public void badgesAndAdFollowTheServer() throws Exception {
        // A system message and a chat message in Alice's inbox give the message and group badges
        // something to count.
        MessageModule.post(server.state(), "10001", 0, "Hello", "A system message");
        Map<String, Object> chat = new HashMap<>();
        chat.put("ChatID", "m1");
        chat.put("UID", "10002");
        chat.put("GID", "20001");
        chat.put("CType", 1);
        chat.put("Content", "Hello all");
        chat.put("Time", System.currentTimeMillis());
        ((ChatModule) server.module("chat")).inbox("10001").add(chat);
        // With these Ad fields set, the ad shows after the map loads and is hidden once the clock
        // runs one more second.
        DiscoveryModule.content(server.state()).getJSONObject("Ad").fluentPut("STM", 5)
                .fluentPut("ImgUrl", "/ad.png").fluentPut("URI", "http://example.com/ad").fluentPut("HT", 3);
        openMap();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_msg_unread).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_group_unread).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_ad).getVisibility());
        // The ad's picture opens its URI as the intent's data.
        assertEquals("http://example.com/ad", clickOpens(R.id.iv_ad).getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_ad).getVisibility());
    }

    @Test
    public void windowButtonsOpenWhatTheCodeOpens() throws Exception {
        openMap();
        // With the seeded Ad untouched the ad is not shown.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_ad).getVisibility());
        select("10002");
        assertEquals(TrackActivity.class.getName(), clickOpens(R.id.rl_map_window_track).getComponent().getClassName());
        // Navigation builds a geo URI from Bob's fix, 22.54 and 114.06, with six decimals each.
        assertEquals("geo:22.540000,114.060000?q=22.540000,114.060000", clickOpens(R.id.rl_map_window_navigation).getDataString());
        assertEquals(UrgentHelpActivity.class.getName(), clickOpens(R.id.ib_help).getComponent().getClassName());
        main.findViewById(R.id.rl_map_window_panorama).performClick();
        // Bob's location has no panorama, so a toast is awaited.
        awaitToast(R.string.tip_no_panorama);
        select("30001");
        // The listen button is tried on the watch and answered by a toast.
        main.findViewById(R.id.rl_map_window_listen).performClick();
        awaitToast(R.string.tip_listen_send);
    }

    @Test
    public void memberWithoutFixShowsNeverLocated() throws Exception {
        // Carol joins Family with no fix on the server.
        server.state().group("20001").addMember("10003");
        openMap();
        ViewGroup icons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.pagerslidingiconstrip)).getChildAt(0);
        // The strip's first child holds one icon per member; child 2 is the one whose window, by
        // the title check, belongs to Carol.
        icons.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.tip_main_map_window_title, "Carol"), text(R.id.tv_map_window_title));
        assertEquals(main.getString(R.string.tip_reason_no_locate, "Logged out"), text(R.id.tv_map_window_address));
        // With no fix there is no time, so the time field is empty.
        assertEquals("", text(R.id.tv_map_window_time));
        main.findViewById(R.id.tv_map_window_status).performClick();
        assertEquals(main.getString(R.string.tip_unloc_logout),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        main.findViewById(R.id.rl_map_window_navigation).performClick();
        // Navigation without a fix shows a toast rather than starting a screen.
        assertEquals(main.getString(R.string.tip_unloc_no_nag), ShadowToast.getTextOfLatestToast());
        // Asked twice, 7 s apart, the server still has no fix: the refresh gives up.
        main.findViewById(R.id.bt_refresh).performClick();
        awaitToast(R.string.tip_refresh_fail_re);
    }

    private void openMap() throws Exception {
        guideSeen();
        ServerState state = server.state();
        // The watch 30001 joins Family before the app loads it.
        state.group("20001").addMember("30001");
        // Fixes five minutes old, 300,000 ms before now, are older than a minute, so a refresh
        // asks for a new one.
        fixTime = System.currentTimeMillis() - 5 * 60 * 1000;
        fix("10001", 22.53, 114.05, fixTime);
        fix("10002", 22.54, 114.06, fixTime);
        fix("30001", 22.55, 114.07, fixTime);
        // An open session for Bob makes him online.
        state.openSession(state.account("10002"));
        // A 40 by 40 pure red PNG becomes Bob's avatar, which centre() later reads from his
        // marker.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        state.account("10002").imgId = state.putImage(png.toByteArray());
        // The watch gets battery 15 and unlocated status 5 with the reason "Data off".
        state.account("30001").battery = 15;
        state.account("30001").unlocStatus = 5;
        state.account("30001").unlocReason = "Data off";

        login("10001", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.53);
        here.setLongitude(114.05);
        // The last known network location is placed at Alice's own fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        controller = Robolectric.buildActivity(Main.class, shadowOf(app).getNextStartedActivity()).setup();
        main = controller.get();
        mapView = main.findViewById(R.id.hy_map);
        // Waits until the map exists, holds 3 markers and the icon strip has children.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HybridMap map = mapView.getMap();
                return map != null && map.getMarkers().size() == 3
                        && ((ViewGroup) ((ViewGroup) main.findViewById(R.id.pagerslidingiconstrip)).getChildAt(0)).getChildCount() > 0;
            }
        });
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the start opened, so that clickOpens sees only its own
        }
    }

    /**
     * Adds a fix with radius 30 and the address "Addr of " plus the uid, and returns it so a test
     * can still change it.
     */
    private Fix fix(String uid, double lat, double lon, long time) {
        Fix f = new Fix();
        f.lat = lat;
        f.lon = lon;
        f.radius = 30;
        f.faddr = "Addr of " + uid;
        f.time = time;
        server.state().addFix(uid, f);
        return f;
    }

    /**
     * Finds a member's marker by the id in its MainMapMarkerHolder, or returns null when the
     * member has none.
     */
    private HybridMarker marker(String uid) {
        for (HybridMarker m : mapView.getMap().getMarkers()) {
            if (uid.equals(((MainMapMarkerHolder) m.getObject()).getId())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Reads the pixel at the middle of the marker's icon bitmap.
     */
    private static int centre(HybridMarker marker) {
        Bitmap icon = marker.getIcon().getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private void select(String uid) {
        // Clicking the marker and idling the main looper fills the info window before it is read.
        mapView.getMap().performMarkerClick(marker(uid));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the activity started last, or null if none was started.
     */
    private Intent clickOpens(int id) {
        main.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the toast while the app's clock runs on (the refresh retries after 7 s). */
    private void awaitToast(final int res) throws Exception {
        // Each poll moves the main looper on 200 ms, so the 7 s retry is reached after about 35
        // polls (7000 / 200).
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return main.getString(res).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
