/*
 * Runs the safe-region and guard flows from Main under Robolectric against the test server. The
 * first test adds a region through the map selector and checks it in the server's fence list and
 * on the list screen, then opens, modifies and deletes it. The second answers the map fragment's
 * location request, starts a guard and checks each way it can end. startMain() leaves the queue of
 * started intents empty, so every intent read later comes from the test's own taps.
 */
package com.alreza.locate.ui.me.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.alreza.locate.ui.watch.WatchJobsTest.build;
import static com.alreza.locate.ui.watch.WatchJobsTest.click;
import static com.alreza.locate.ui.watch.WatchJobsTest.text;
import static com.alreza.locate.ui.watch.WatchJobsTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.ui.guard.GuardActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.main.MapFragment;
import com.alreza.locate.ui.me.menu.GroupManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import localserver.FenceModule;
import sun.mappal.HybridMapView;
import sun.mappal.models.HybridLatLng;

/**
 * A group's safe regions: added on the map, listed, shown and deleted by the group's
 * creator; and the guard started from the map screen.
 */
public class FenceJobsTest extends ServerTestBase {

    @Test
    public void creatorAddsListsAndDeletesASafeRegion() throws Exception {
        Main main = startMain();
        // The group is passed as the groupModel extra straight from V3AllInfoDAO, so it must
        // already be loaded there, which startMain waits for.
        main.startActivity(new Intent(main, GroupManageActivity.class)
                .putExtra("groupModel", V3AllInfoDAO.getInstance().getGroup("20001")).putExtra("fromType", 1));
        click(build(GroupManageActivity.class).get(), R.id.ll_fence_manage);
        ActivityController<ActivityFanceManage> listController = build(ActivityFanceManage.class);
        ActivityFanceManage list = listController.get();
        // The group starts with no regions, so the empty view is expected once the list has
        // loaded.
        await(() -> list.findViewById(R.id.tv_fence_empty).getVisibility() == View.VISIBLE);

        // Add: a tap on the map sets the centre, two steps of the slider widen it, a name.
        click(list, R.id.tv_function);
        ActivityV3SafeRegionSelector selector = build(ActivityV3SafeRegionSelector.class).get();
        // Idling lets the selector's map get ready before a map click is simulated at 31.23,
        // 121.47 to set the centre.
        shadowOf(Looper.getMainLooper()).idle();
        ((HybridMapView) selector.findViewById(R.id.mapView)).getMap().performMapClick(new HybridLatLng(31.23, 121.47));
        SeekBar radius = (SeekBar) selector.findViewById(R.id.sb_fence_radius);
        // Two right-key presses on the slider are expected to give a radius of 800, the value
        // later checked on the server, in the list text and on the drawn circle.
        for (int i = 0; i < 2; i++) {
            radius.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        type(selector, R.id.et_fence_name, "School");
        click(selector, R.id.tv_function);
        // Saving is expected to finish the selector with RESULT_OK once the server holds exactly
        // one fence for group 20001, named School, radius 800, latitude 31.23.
        await(selector::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        List<Map<String, Object>> fences = FenceModule.fences(server.state(), "20001");
        assertEquals(1, fences.size());
        assertEquals("School", fences.get(0).get("Name"));
        assertEquals(800, fences.get(0).get("Radius"));
        assertEquals(31.23, (Double) fences.get(0).get("Lat"), 1e-9);

        // Listed on return; a tap shows it, with its circle on the map.
        listController.pause().resume();
        ListView rows = (ListView) list.findViewById(R.id.lv_fences);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals(app.getString(R.string.tip_fence_item, "School", 800), rows.getAdapter().getItem(0));
        // Tapping row 0 opens ActivityV3Fence, whose map is expected to draw exactly one circle
        // with the region's radius.
        rows.performItemClick(null, 0, 0);
        ActivityV3Fence fence = build(ActivityV3Fence.class).get();
        HybridMapView fenceMap = (HybridMapView) fence.findViewById(R.id.mapView);
        await(() -> fenceMap.getMap() != null && fenceMap.getMap().getCircles().size() == 1);
        assertEquals(800, fenceMap.getMap().getCircles().get(0).getRadius(), 0);
        assertEquals("School", text(fence, R.id.tv_fence_name));
        // Modify opens the region selector on it; Back closes the screen.
        tap(fence.findViewById(R.id.tv_function));
        // The selector is built only to check that Modify started it; it is not used further.
        build(ActivityV3SafeRegionSelector.class);
        tap(fence.findViewById(R.id.ib_back));
        assertTrue(fence.isFinishing());
        // The fence screen has just closed, so the row is tapped again to get a fresh one for the
        // delete.
        rows.performItemClick(null, 0, 0);
        fence = build(ActivityV3Fence.class).get();

        // Delete, confirmed in the dialog.
        click(fence, R.id.tv_fence_delete);
        // Confirming deletes the region on the server; the fence screen then finishes, and after
        // another resume the list is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(fence::isFinishing);
        assertTrue(FenceModule.fences(server.state(), "20001").isEmpty());
        listController.pause().resume();
        await(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void guardEndsWithItsPasswordOrSendsHelpWhenTimeRunsOut() throws Exception {
        Main main = startMain();
        MapFragment map = null;
        // The loop keeps the last MapFragment among Main's fragments; if there is none, map stays
        // null and the next call throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragment) {
                map = (MapFragment) f;
            }
        }
        // Answering request code 204 with fine location granted is expected to open the guard
        // dialog.
        map.onRequestPermissionsResult(204, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_guard_pwd)).setText("2468");
        dialog.findViewById(R.id.tv_ok).performClick();
        // With a password but no time, the dialog refuses with a toast and stays open. A time of 1
        // lets it close and start GuardActivity.
        assertEquals(app.getString(R.string.tip_guard_time_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_guard_time)).setText("1");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GuardActivity.class.getName(), started.getComponent().getClassName());

        // Back and a wrong password leave the guard on; the right one ends it.
        GuardActivity guard = Robolectric.buildActivity(GuardActivity.class, started).setup().get();
        // Back is expected to leave the guard running, as the isFinishing check after the wrong
        // password confirms.
        guard.onBackPressed();
        type(guard, R.id.et_guard_pwd, "1111");
        click(guard, R.id.tv_guard_stop);
        assertEquals(app.getString(R.string.tip_guard_pwd_error), ShadowToast.getTextOfLatestToast());
        assertFalse(guard.isFinishing());
        type(guard, R.id.et_guard_pwd, "2468");
        click(guard, R.id.tv_guard_stop);
        assertTrue(guard.isFinishing());

        // Left to run out, it asks for help: the family hears of it.
        GuardActivity timedOut = Robolectric.buildActivity(GuardActivity.class, started).setup().get();
        // A second guard from the same intent is left alone. Advancing the main looper by 61
        // seconds is expected to bring its countdown to 00:00 and send for help.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> text(timedOut, R.id.tv_guard_state).equals(app.getString(R.string.tip_guard_help_sent)));
        assertEquals("00:00", text(timedOut, R.id.tv_guard_left));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> bobs = (List<Map<String, Object>>) server.state().moduleData("message").get("10002");
        assertEquals("SOS", bobs.get(bobs.size() - 1).get("Title"));
    }

    /** Alice logged in, on the main screen with her groups loaded. */
    private Main startMain() throws Exception {
        guideSeen();
        login("10001", "123456");
        Main main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().get();
        // Waits until group 20001 is in V3AllInfoDAO, since the tests read the group from there.
        await(() -> V3AllInfoDAO.getInstance().getGroup("20001") != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Drop what the main screen started on its own.
        }
        return main;
    }
}
