/*
 * Robolectric tests of Main as the launcher starts it after login: which services it starts, its
 * binding to LocateService, its permission request with code 206 and when that request is
 * repeated, and how tab clicks and the index extra choose the pager page. startMain marks the
 * guide seen, logs in, grants location and builds Main from the intent LoginActivity starts.
 * pairedDevices sets up the Bluetooth state beforehand, and startedServices drains Robolectric's
 * record of started services.
 */
package com.alreza.locate.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.db.model.V3BleLost;
import com.alreza.locate.service.LocateService;
import com.alreza.locate.smatrband.service.ConnectService;
import com.alreza.locate.smatrband.settings.BleSettings;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.watch.service.DeviceBleService;
import com.alreza.locate.utils.AppPrefs;
import com.alreza.locate.utils.SettingsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * The main screen, started as the launcher starts it after logging in.
 */
public class MainJobsTest extends ServerTestBase {

    @Test
    public void mainSwitchesTabsBindsLocateServiceAndChecksPermissionsOnceADay() throws Exception {
        // The service is created here and its binder registered, so Main's bindService receives
        // this instance, which assertSame then checks.
        LocateService service = Robolectric.buildService(LocateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocateService.class), service.onBind(null));
        // With connected true, Bluetooth is on and the anti-loss device is saved as connected, so
        // Main starts ConnectService and DeviceBleService.
        pairedDevices(true);
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        assertSame(service, main.locateService);
        Set<String> started = startedServices();
        assertTrue(started.contains(LocateService.class.getName()));
        assertTrue(started.contains(ConnectService.class.getName()));
        assertTrue(started.contains(DeviceBleService.class.getName()));

        // The first start asks for 3 permissions under request code 206.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(206, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        // Answering with the third permission denied still ends the first launch, as isFirstLaunch
        // then shows.
        main.onRequestPermissionsResult(206, request.requestedPermissions, new int[]{0, 0, PackageManager.PERMISSION_DENIED});
        assertFalse(AppPrefs.getInstance(app).isFirstLaunch());

        ViewPager pager = main.findViewById(R.id.viewpager);
        // The group tab selects pager page 1.
        main.findViewById(R.id.rb_group).performClick();
        assertEquals(1, pager.getCurrentItem());
        // A new intent with index 3 moves the pager to page 3 and checks the matching tab.
        controller.newIntent(new Intent(app, Main.class).putExtra("index", 3));
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_me)).isChecked());

        // The same day the check is not made again; the index extra picks the first page.
        Main again = Robolectric.buildActivity(Main.class, new Intent(app, Main.class).putExtra("index", 2)).setup().get();
        // The check already made today means no permission request on this start.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_find)).isChecked());
    }

    @Test
    public void servicesAndDailyCheckFollowTheirConditions() throws Exception {
        // With connected false, Bluetooth is off and the device is saved as not connected, so
        // neither Bluetooth service is started.
        pairedDevices(false);
        AppPrefs.getInstance(app).setFirstLaunch(false);
        // A last check 25 h ago (25 × 60 × 60 × 1000 = 90,000,000 ms) is more than a day old, so
        // the request with code 206 is made again.
        SettingsHelper.getInstance(app).setLastCheckTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        Main main = startMain().get();
        Set<String> started = startedServices();
        assertFalse(started.contains(ConnectService.class.getName()));
        assertFalse(started.contains(DeviceBleService.class.getName()));
        assertEquals(206, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    /** A band saved by its address, a connected anti-loss device only when connected, Bluetooth on only then. */
    private void pairedDevices(boolean connected) {
        // The band is saved by its address, and the BLE feature is reported, before Main starts.
        BleSettings.getInstance(app).setAddress("AA:BB:CC:DD:EE:FF");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(connected);
        V3BleLost device = new V3BleLost();
        device.setMac("11:22:33:44:55:66");
        device.setConnect(connected);
        device.save();
    }

    private ActivityController<Main> startMain() throws Exception {
        guideSeen();
        login("10001", "123456");
        // Fine and coarse location are granted before Main starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Main is built from the intent LoginActivity started, as the launcher's path would start
        // it.
        return Robolectric.buildActivity(Main.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Pops every started-service intent and keeps its component class name; the set collapses a
     * service started twice.
     */
    private Set<String> startedServices() {
        Set<String> names = new HashSet<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
