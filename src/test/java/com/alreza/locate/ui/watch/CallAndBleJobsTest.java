/*
 * Checks the watch's incoming calls, the Bluetooth band and an anti-loss tag against the local
 * server and Robolectric's shadows. A ring is simulated by broadcasting to CallReceiver, as the
 * call SDK would. The test then compares the started screen's intent with the room the server
 * recorded, which lastCall reads from VedioModule. The Bluetooth test pairs a fake band through
 * the shadow adapter and builds each service from its queued intent. It then drives GATT
 * connection changes by hand. Started activities and services sit in queues, and each getNext call
 * takes one, so the order of these reads matters.
 */
package com.alreza.locate.ui.watch;

import static com.alreza.locate.ui.watch.WatchJobsTest.GID;
import static com.alreza.locate.ui.watch.WatchJobsTest.WATCH;
import static com.alreza.locate.ui.watch.WatchJobsTest.awaitToast;
import static com.alreza.locate.ui.watch.WatchJobsTest.click;
import static com.alreza.locate.ui.watch.WatchJobsTest.tapRow;
import static com.alreza.locate.ui.watch.WatchJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.db.model.V3BleLost;
import com.alreza.locate.smatrband.service.ConnectService;
import com.alreza.locate.smatrband.settings.BleSettings;
import com.alreza.locate.smatrband.ui.main.BandMainActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.me.vipfunction.LiveActivity;
import com.alreza.locate.ui.watch.im.CallReceiver;
import com.alreza.locate.ui.watch.im.VideoCallActivity;
import com.alreza.locate.ui.watch.im.VoiceCallActivity;
import com.alreza.locate.ui.watch.service.DeviceBleService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import localserver.VedioModule;

/**
 * Calls with the watch and the Bluetooth band and anti-loss tags.
 */
public class CallAndBleJobsTest extends ServerTestBase {

    @Test
    public void watchCallsOpenTheirScreensWithTheServersRoom() throws Exception {
        guideSeen();
        login("10001", "123456");
        // The watch must be a member of the user's group for a ring to open a call screen; the
        // last part removes it to check the refusal.
        server.state().group(GID).addMember(WATCH);

        ring("voice");
        Intent voice = awaitStarted(VoiceCallActivity.class);
        Map<String, Object> call = lastCall();
        assertEquals(call.get("RID"), voice.getStringExtra("RID"));
        // Passive is 1 here, where the watch rang, and 0 further down, where the app opened the
        // live room itself.
        assertEquals(1, call.get("Passive"));
        assertEquals(0, call.get("Video"));
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, voice).setup().get();
        click(screen, R.id.tv_call_answer);
        assertEquals(app.getString(R.string.tip_call_talking), text(screen, R.id.tv_call_state));
        click(screen, R.id.tv_call_hangup);
        assertTrue(screen.isFinishing());

        ring("video");
        Intent video = awaitStarted(VideoCallActivity.class);
        assertEquals(1, lastCall().get("Video"));
        assertEquals(lastCall().get("RID"), video.getStringExtra("RID"));

        // Live video: the app opens the room, the watch calls back into the open screen.
        ActivityController<LiveActivity> liveController = Robolectric.buildActivity(LiveActivity.class,
                new Intent(app, LiveActivity.class).putExtra("userId", WATCH)).setup();
        LiveActivity live = liveController.get();
        await(() -> text(live, R.id.tv_live_state).equals(app.getString(R.string.tip_live_waiting)));
        assertEquals(0, lastCall().get("Passive"));
        // The number of recorded calls before the watch's ring. Finding the same number afterwards
        // shows the ring joined the open live room and created no new one.
        int calls = VedioModule.calls(server.state()).size();
        ring("video");
        // The started LiveActivity intent is delivered to the screen that is already open, as a
        // new intent, and switches its state to live.
        liveController.newIntent(awaitStarted(LiveActivity.class));
        assertEquals(app.getString(R.string.tip_live_on), text(live, R.id.tv_live_state));
        assertEquals(calls, VedioModule.calls(server.state()).size());

        // A device outside the user's groups gets no call room and no screen.
        server.state().group(GID).removeMember(WATCH);
        ring("voice");
        awaitToast("The device is not bound to your groups");
        // getNext rather than peek: the queue must be empty, showing nothing was started for the
        // unbound device.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bandAndLinkedTagsAreKeptConnected() throws Exception {
        guideSeen();
        login("10001", "123456");
        // Bluetooth LE support and an enabled adapter are faked so the band screen and the
        // services find a usable adapter. The band is made a bonded device so the band screen
        // lists it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice band = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(band).setName("Band");
        shadowOf(adapter).setBondedDevices(Collections.singleton(band));

        // The band screen lists the paired band; a tap binds it and keeps it connected.
        BandMainActivity bandScreen = Robolectric.buildActivity(BandMainActivity.class).setup().get();
        tapRow(bandScreen, R.id.lv_band_devices, 0);
        assertEquals("AA:BB:CC:DD:EE:01", BleSettings.getInstance(app).getAddress());
        // ConnectService is built from the intent the tap queued and then started. One GATT
        // connection on the band shows it is connecting.
        Robolectric.buildService(ConnectService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(1, shadowOf(band).getBluetoothGatts().size());

        // A linked anti-loss tag: the main screen starts both services.
        V3BleLost tag = new V3BleLost();
        tag.setMac("AA:BB:CC:DD:EE:02");
        tag.setConnect(true);
        tag.save();
        Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup();
        List<String> started = new ArrayList<String>();
        Intent service;
        // Drains every queued service intent. ConnectService's earlier intent was already taken
        // above, so its name here comes from Main's own start.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(ConnectService.class.getName()));
        assertTrue(started.contains(DeviceBleService.class.getName()));

        // The tag connects, then drops out: the user is warned.
        Robolectric.buildService(DeviceBleService.class).create().startCommand(0, 1);
        BluetoothDevice tagDevice = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        // A change to connected posts no notification; only the later disconnect must warn.
        shadowOf(tagDevice).simulateGattConnectionChange(0, BluetoothProfile.STATE_CONNECTED);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // The drop to disconnected posts the loss warning, checked through the first
        // notification's title.
        shadowOf(tagDevice).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(app.getString(R.string.tip_ble_lost_title),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());

        // Unbinding the band stops its service.
        click(bandScreen, R.id.tv_function);
        assertEquals("", BleSettings.getInstance(app).getAddress());
        // Unbinding empties the stored address and stops ConnectService, read from the
        // stopped-service queue.
        assertEquals(ConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** What the call SDK does when the watch rings: the incoming-call broadcast. */
    private void ring(String type) {
        // Reset so awaitToast only matches a toast raised by this ring, not one left from an
        // earlier step.
        ShadowToast.reset();
        app.sendBroadcast(new Intent(app, CallReceiver.class).putExtra("from", WATCH).putExtra("type", type));
    }

    private Intent awaitStarted(Class<?> c) throws Exception {
        // A one-element array lets the lambda keep the intent it takes, since a lambda can only
        // capture effectively final variables. await keeps taking until one is there, then its
        // class is checked.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(c.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private Map<String, Object> lastCall() {
        // The most recent call the server recorded; the list must hold at least one call, or
        // get(-1) throws.
        List<Map<String, Object>> calls = VedioModule.calls(server.state());
        return calls.get(calls.size() - 1);
    }
}
