package com.alreza.locate.controller.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.service.LocateService;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.map.track.TrackActivity;
import com.alreza.locate.utils.SettingsHelper;
import com.alreza.locate.vo.MainMapMarkerHolder;
import com.alreza.locate.vo.UserLocation;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import localserver.Account;
import localserver.Fix;
import sun.mappal.HybridMapView;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarker;

/**
 * The phone's fixes reported by PosController's rules and seen by another member, and a
 * member's footprints on TrackActivity.
 */
public class PositionJobsTest extends ServerTestBase {
    private ShadowLocationManager locationManager;
    private int fixNo;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void fresh() {
        PosController.lastUploadSuccess = false;
        PosController.lastCheckTime = 0;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Starts the app from its launcher, logged in, as a user does; returns the main screen. */
    private Main startApp(String account) throws Exception {
        guideSeen();
        login(account, "123456");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoginActivity.class, launch).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, main).setup().get();
    }

    /** A GPS fix a minute after the previous one (the service asks for one a minute). */
    private void gpsFix(double lat, double lon, long time) {
        // a minute passes for PosController (its clock is the real one)
        PosCache cache = PosCache.getInstance(app);
        cache.setLastUploadTime(cache.getLastUploadTime() - 61000);
        PosController.lastCheckTime -= 61000;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(20);
        l.setTime(time);
        l.setElapsedRealtimeNanos(++fixNo * 61000000000L);
        locationManager.simulateLocation(l);
    }

    private List<Fix> fixes() {
        return server.state().fixes("10001");
    }

    /** Waits until the server holds n fixes of Alice and the app has taken in the reply to the last call. */
    private void awaitSent(final int n, final double lastLat) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return fixes().size() == n && PosCache.getInstance(app).getLastUploadLatitude() == lastLat;
            }
        });
    }

    @Test
    public void fixesGoByTheRulesAndAnotherMemberSeesThem() throws Exception {
        startApp("10001");
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocateService.class, service).create().startCommand(0, 1);
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        final Account alice = server.state().account("10001");
        long t = System.currentTimeMillis();

        gpsFix(39.90000, 116.40000, t);
        awaitSent(1, 39.9);
        assertFalse(fixes().get(0).err);
        assertEquals(5, fixes().get(0).tag);

        // an older fix is dropped; a 10 m move goes as an idle keep-alive (no position)
        gpsFix(39.95000, 116.40000, t - 1000);
        alice.lastActive = 0;
        gpsFix(39.90009, 116.40000, t + 60000);
        awaitSent(1, 39.90009);
        assertTrue(alice.lastActive != 0);

        // a 20 km jump in a minute is an error position; 500 m in the next minute is uploaded
        gpsFix(40.08000, 116.40000, t + 120000);
        awaitSent(2, 40.08);
        assertTrue(fixes().get(1).err);
        gpsFix(40.08450, 116.40000, t + 180000);
        awaitSent(3, 40.0845);
        assertFalse(fixes().get(2).err);

        login("10002", "123456");
        final MemberModel[] seen = new MemberModel[1];
        GroupController.getInstance(app).requestMemberLocation("20001", "10001", 0, new LoopRequestCallbackBridge<MemberModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int code, MemberModel result, String ctrl, String act) {
                seen[0] = result;
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String err, String ctrl, String act) {
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return seen[0] != null;
            }
        });
        assertEquals(40.0845, seen[0].getLat(), 1e-9);
        assertEquals(116.4, seen[0].getLon(), 1e-9);
    }

    private SimpleFuture report(PosController pc, double lat, float radius) {
        UserLocation utl = new UserLocation();
        utl.setLatitude(lat);
        utl.setLongitude(116.4);
        utl.setRadius(radius);
        utl.setLocTime(System.currentTimeMillis());
        return pc.reportLocation(1, utl, null);
    }

    /** Moves PosController's reference times back, as if that much time had passed. */
    private void later(long ms) {
        PosCache cache = PosCache.getInstance(app);
        cache.setLastUploadTime(cache.getLastUploadTime() - ms);
        PosController.lastCheckTime -= ms;
    }

    @Test
    public void inaccurateHeldBackIdleOncePerTwoMinutesStillUploadedAfterTwentyAndFailureRetried() throws Exception {
        login("10001", "123456");
        PosController pc = PosController.getInstance(app);
        assertNotNull(report(pc, 39.90000, 20));
        awaitSent(1, 39.9);

        // within 58 s a fix of radius > 100 m is held back (though the app keeps it as its own position)
        assertNull(report(pc, 39.90500, 150));
        assertEquals(39.905, SettingsHelper.getInstance(app).getLat(), 1e-9);

        // a still phone: one idle keep-alive, none more within two minutes
        later(61000);
        assertNotNull(report(pc, 39.90009, 20));
        awaitSent(1, 39.90009);
        later(61000);
        assertNull(report(pc, 39.90010, 20));
        // still for more than 20 minutes: the position is uploaded
        later(21 * 60000);
        assertNotNull(report(pc, 39.90011, 20));
        awaitSent(2, 39.90011);

        // an upload the server refuses (session gone) makes the next fix, however close, go up at once
        server.state().closeSession(SettingsHelper.getInstance(app).getToken());
        later(61000);
        assertNotNull(report(pc, 39.90200, 20));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !PosController.lastUploadSuccess;
            }
        });
        login("10001", "123456");
        assertNotNull(report(pc, 39.90015, 20));
        awaitSent(3, 39.90015);
        assertFalse(fixes().get(2).err);
    }

    private Fix storedFix(String uid, Calendar day, int hour, int minute, double lat) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        Fix f = new Fix();
        f.lat = lat;
        f.lon = 116.4;
        f.radius = 30;
        f.time = c.getTimeInMillis();
        server.state().addFix(uid, f);
        return f;
    }

    private static String text(TrackActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void trackOfADayWithFootprintsAndDeletion() throws Exception {
        // a device west of the server's GMT+8
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Fix first = storedFix("10001", yesterday, 9, 0, 39.90);
        storedFix("10001", yesterday, 12, 30, 39.91);
        Fix last = storedFix("10001", yesterday, 18, 45, 39.92);
        Fix now = new Fix();
        now.lat = 39.93;
        now.lon = 116.4;
        now.time = System.currentTimeMillis();
        server.state().addFix("10001", now);

        // Alice opens her own marker's track on the map (her marker stands where the phone is)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.93);
        here.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        final Main main = startApp("10001");
        final HybridMapView mapView = main.findViewById(R.id.hy_map);
        final HybridMarker[] mine = new HybridMarker[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (HybridMarker m : mapView.getMap().getMarkers()) {
                    if ("10001".equals(((MainMapMarkerHolder) m.getObject()).getId())) {
                        mine[0] = m;
                    }
                }
                return mine[0] != null;
            }
        });
        mapView.getMap().performMarkerClick(mine[0]);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_map_window_track).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), open.getComponent().getClassName());
        final TrackActivity track = Robolectric.buildActivity(TrackActivity.class, open).setup().get();
        final String today = main.getString(R.string.tip_track_points, 1, hm(now), hm(now));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(track, R.id.tv_track_state).equals(today);
            }
        });

        // the day before: three positions as markers, and the day among the month's footprints
        track.findViewById(R.id.tv_track_prev).performClick();
        final String shown = main.getString(R.string.tip_track_points, 3, hm(first), hm(last));
        final String day = String.valueOf(yesterday.get(Calendar.DAY_OF_MONTH));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(track, R.id.tv_track_state).equals(shown) && text(track, R.id.tv_track_footprint).matches(".*\\b" + day + "\\b.*");
            }
        });
        HybridMap map = ((HybridMapView) track.findViewById(R.id.mapView)).getMap();
        assertEquals(3, map.getMarkers().size());
        assertEquals(39.92, map.getMarkers().get(2).getPosition().latitude, 1e-9);

        // deleting the day leaves today's position only
        track.findViewById(R.id.tv_track_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String none = main.getString(R.string.tip_track_no_data);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(track, R.id.tv_track_state).equals(none) && !text(track, R.id.tv_track_footprint).isEmpty();
            }
        });
        assertEquals(1, fixes().size());
        assertFalse(text(track, R.id.tv_track_footprint).matches(".*\\b" + day + "\\b.*"));
        assertEquals(0, map.getMarkers().size());
    }

    /** A position's time as the device shows it, "HH:mm" in its own zone. */
    private static String hm(Fix f) {
        return String.format("%tR", f.time);
    }
}
