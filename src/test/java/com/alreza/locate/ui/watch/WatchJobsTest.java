/*
 * Exercises the watch's screens against the local server: binding by number, Wi-Fi, heart-rate and
 * blood-pressure lists, alarms, silent periods and sleep settings. Each test seeds DeviceModule's
 * per-watch settings or records and opens DeviceInfoActivity2 through openWatch. It then drives
 * the screens and checks both what they show and what the server stored. Screens are chained by
 * build, which takes the last started activity's intent from Robolectric's queue. Results between
 * separately built activities are handed over by hand with receiveResult. The static helpers and
 * the GID and WATCH ids are also used by CallAndBleJobsTest.
 */
package com.alreza.locate.ui.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.me.menu.AddMemberActivity;
import com.alreza.locate.ui.me.menu.ChooseAddTypeActivity;
import com.alreza.locate.ui.me.menu.QRGroupActivity;
import com.alreza.locate.ui.me.vipfunction.LiveActivity;
import com.alreza.locate.ui.widget.datePicker.CustomDatePickerView;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localserver.DeviceModule;

/**
 * The watch jobs: binding it, its Wi-Fi, heart rate and blood pressure, alarms,
 * silent days and sleep, each read back from what the server keeps.
 */
public class WatchJobsTest extends ServerTestBase {
    /**
     * The ids the tests use for the family group and the watch in the server's state;
     * CallAndBleJobsTest imports both.
     */
    static final String GID = "20001";
    static final String WATCH = "30001";

    @Test
    public void bindWatchByNumberThenOpenItsScreens() throws Exception {
        guideSeen();
        login("10001", "123456");
        // A seeded alarm, which the device screen lists further down as 07:30 repeating every day.
        DeviceModule.settings(server.state(), WATCH).put("Clock", "07:30-1-2");
        // Launching with the launcher intent while logged in leads to Main, which build then takes
        // as the started activity.
        Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Main main = build(Main.class).get();
        click(main, R.id.rb_group);
        // the group tab's add-device entry waits for its groups
        await(() -> {
            click(main, R.id.ll_add_device);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        ((AdapterView<?>) build(ChooseAddTypeActivity.class).get().findViewById(R.id.gv)).performItemClick(null, 1, 1);
        AddMemberActivity add = build(AddMemberActivity.class).get();
        View number = add.getSupportFragmentManager().getFragments().get(1).getView();
        ((EditText) number.findViewById(R.id.et_input)).setText("900001");
        number.findViewById(R.id.tv_bind).performClick();
        awaitToast(app.getString(R.string.tip_bind_completed));
        assertTrue(add.isFinishing());
        // The bind is checked on the server: the watch is now a member of the group.
        assertNotNull(server.state().group(GID).member(WATCH));
        DeviceBindActivity bind = build(DeviceBindActivity.class).get();
        assertEquals(app.getString(R.string.tip_device_bound, "Watch"), text(bind, R.id.tv_bind_device));
        click(bind, R.id.tv_bind_info);
        DeviceInfoActivity2 info = build(DeviceInfoActivity2.class).get();
        await(() -> text(info, R.id.tv_device_name).equals("Watch"));
        assertEquals(Arrays.asList("07:30  " + app.getString(R.string.ctrl_repeat_everyday)), rows(info, R.id.ll_alarms));

        // Parallel arrays: entries[i] must open screens[i], so both need the same length and
        // order. Heart and blood share one screen class.
        int[] entries = {R.id.tv_device_wifi, R.id.tv_device_heart, R.id.tv_device_blood, R.id.tv_device_sleep,
                R.id.tv_device_qr, R.id.tv_device_live, R.id.tv_alarm_add};
        Class<?>[] screens = {WifiActivity.class, HeartOrBloodActivity.class, HeartOrBloodActivity.class, SleepActivity.class,
                QRGroupActivity.class, LiveActivity.class, AddAlarmActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(info, entries[i]);
            // getNextStartedActivity takes each intent, so every click is checked against the
            // screen it started.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void watchWifiIsChosenSentAndReadBack() throws Exception {
        DeviceInfoActivity2 info = openWatch();
        click(info, R.id.tv_device_wifi);
        Intent wifiIntent = shadowOf(app).getNextStartedActivity();
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class, wifiIntent).setup().get();
        // Two scans with different strengths; -40 is stronger than -85, so HomeNet is expected as
        // the first row of the chooser.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                new ArrayList<ScanResult>(Arrays.asList(scan("Cafe", -85), scan("HomeNet", -40))));
        click(wifi, R.id.tv_scan);
        Intent chooseIntent = shadowOf(app).getNextStartedActivity();
        WifiChooseActivity choose = Robolectric.buildActivity(WifiChooseActivity.class, chooseIntent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) choose.findViewById(R.id.lv_wifi)).getRefreshableView();
        layout(list);
        list.getChildAt(0).performClick(); // the strongest
        // The chooser's result is delivered by hand, since it was built on its own and nothing
        // routes its result to the Wi-Fi screen.
        shadowOf(wifi).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("HomeNet", text(wifi, R.id.et_phone));

        type(wifi, R.id.et_pwd, "secret");
        click(wifi, R.id.tv_function);
        awaitToast(app.getString(R.string.tip_setting_success));
        // The server keeps the network name and password joined by a comma.
        assertEquals("HomeNet,secret", DeviceModule.settings(server.state(), WATCH).get("Wifi"));

        // Back on the device screen, which reads its settings again.
        shadowOf(info).receiveResult(wifiIntent, Activity.RESULT_CANCELED, null);
        Intent[] again = new Intent[1];
        await(() -> {
            click(info, R.id.tv_device_wifi);
            again[0] = shadowOf(app).getNextStartedActivity();
            return "HomeNet,secret".equals(again[0].getStringExtra("wifi"));
        });
        assertEquals("secret", text(Robolectric.buildActivity(WifiActivity.class, again[0]).setup().get(), R.id.et_pwd));
    }

    @Test
    public void anOpenNetworkReadsBackWithItsName() throws Exception {
        // A saved network with nothing after the comma; the name must still be shown on its own.
        DeviceModule.settings(server.state(), WATCH).put("Wifi", "HomeNet,");
        DeviceInfoActivity2 info = openWatch();
        click(info, R.id.tv_device_wifi);
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("HomeNet", text(wifi, R.id.et_phone));
    }

    @Test
    public void heartAndBloodAreMeasuredListedAndPaged() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // 25 heart readings ten minutes apart, each worth 100 - i. i = 1 gives 99 at the newest
        // time, and i = 25 gives 75 at the oldest.
        for (int i = 1; i <= 25; i++) {
            DeviceModule.addHeart(server.state(), WATCH, now - i * 600, 100 - i);
        }
        DeviceModule.addBlood(server.state(), WATCH, now - 7200, "118/76");
        // The later of the two blood readings, 600 s old against 7200 s, is the one expected as
        // the latest value.
        DeviceModule.addBlood(server.state(), WATCH, now - 600, "121/80");
        DeviceInfoActivity2 info = openWatch();

        click(info, R.id.tv_device_heart);
        HeartOrBloodActivity heart = build(HeartOrBloodActivity.class).get();
        PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) heart.findViewById(R.id.pull_refresh_listview);
        RecyclerView hearts = pull.getRefreshableView();
        // The first page holds 20 of the 25 readings.
        await(() -> hearts.getAdapter().getItemCount() == 20);
        click(heart, R.id.tv_do);
        awaitToast(app.getString(R.string.tip_watch_heart_measure_tip));
        // The measure button sends a command to the watch, read back from the server's command
        // list.
        assertEquals("measureHeart", lastCommand());

        // Pulling up at the end of the list brings the older entries, each once.
        layout(hearts);
        // Scrolling to the last loaded row puts the pull-up at the list's end.
        hearts.scrollToPosition(19);
        layout(hearts);
        pullUp(pull);
        // A count of exactly 25 shows the second page added the remaining 5 without repeating any.
        await(() -> hearts.getAdapter().getItemCount() == 25);
        hearts.scrollToPosition(24);
        layout(hearts);
        // Row 24 is the oldest reading, 75, while the header keeps the newest, 99.
        assertEquals("75", ((TextView) hearts.getLayoutManager().findViewByPosition(24).findViewById(R.id.tv_con)).getText().toString());
        assertEquals("99", text(heart, R.id.tv_num));

        click(info, R.id.tv_device_blood);
        HeartOrBloodActivity blood = build(HeartOrBloodActivity.class).get();
        await(() -> text(blood, R.id.tv_num).equals("121/80"));
        // The heart measurement showed the same toast text, so it is cleared to make awaitToast
        // wait for the blood one.
        ShadowToast.reset();
        click(blood, R.id.tv_do);
        awaitToast(app.getString(R.string.tip_watch_heart_measure_tip));
        assertEquals("measureBlood", lastCommand());
    }

    @Test
    public void alarmsSilentDaysAndSleepAreSetAndReadBack() throws Exception {
        DeviceModule.settings(server.state(), WATCH).put("ST2", "22:00-07:00-1-0111110");
        DeviceModule.setSleep(server.state(), WATCH, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), 30);
        DeviceInfoActivity2 info = openWatch();

        // One alarm per repeat choice: once, every day, weekdays, weekend.
        String[] times = {"06:45", "07:00", "07:15", "07:30"};
        // option is both the repeat row tapped and the index of its time, so the alarms are stored
        // in the order of the times array.
        for (int option = 0; option < times.length; option++) {
            click(info, R.id.tv_alarm_add);
            Intent intent = shadowOf(app).getNextStartedActivity();
            AddAlarmActivity alarm = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
            ((CustomDatePickerView) alarm.findViewById(R.id.date_picker)).setCurrentTime("1951-01-01 " + times[option]);
            tapRow(alarm, R.id.lv_alarm_frequency, option);
            click(alarm, R.id.tv_function);
            await(alarm::isFinishing);
            // Each alarm screen is built on its own, so its result is delivered to the device
            // screen by hand.
            shadowOf(info).receiveResult(intent, shadowOf(alarm).getResultCode(), shadowOf(alarm).getResultIntent());
        }
        assertEquals("06:45-1-1,07:00-1-2,07:15-1-3-0111110,07:30-1-3-1000001",
                DeviceModule.settings(server.state(), WATCH).get("Clock"));

        // Silent days: the weekday period becomes weekend only.
        ((ViewGroup) info.findViewById(R.id.ll_silences)).getChildAt(0).performClick();
        AddFreqActivity freq = build(AddFreqActivity.class).get();
        // Each of the seven rows is tapped once, which turns the seeded weekday selection into the
        // weekend one the assertion expects.
        for (int day = 0; day < 7; day++) {
            tapRow(freq, R.id.ll_freq, day);
        }
        click(freq, R.id.tv_function);
        await(freq::isFinishing);
        assertEquals("22:00-07:00-1-1000001", DeviceModule.settings(server.state(), WATCH).get("ST2"));

        // A fresh device screen reads the settings again, so its rows show what the server now
        // holds.
        DeviceInfoActivity2 reopened = openInfo();
        assertEquals(Arrays.asList("06:45  " + app.getString(R.string.ctrl_repeat_once),
                "07:00  " + app.getString(R.string.ctrl_repeat_everyday),
                "07:15  " + app.getString(R.string.ctrl_repeat_workday),
                "07:30  " + app.getString(R.string.ctrl_repeat_weekend)), rows(reopened, R.id.ll_alarms));
        assertEquals(Arrays.asList("22:00-07:00 " + app.getString(R.string.ctrl_week_sun_) + " "
                + app.getString(R.string.ctrl_week_sat_)), rows(reopened, R.id.ll_silences));

        // Sleep: today's value graded, then the sleep time set and read back.
        click(reopened, R.id.tv_device_sleep);
        ActivityController<SleepActivity> sleepController = build(SleepActivity.class);
        SleepActivity sleep = sleepController.get();
        // Waited for because today's seeded value of 30 arrives from the server before the grade
        // is shown.
        await(() -> text(sleep, R.id.tv_sleep_qua).equals(app.getString(R.string.tip_band_sleep_quality_2)));
        assertEquals(app.getString(R.string.ctrl_device_sleep_num, 30), text(sleep, R.id.tv_sleep_num));
        tap(sleep.findViewById(R.id.tv_function));
        SleepTimeSettingActivity setting = build(SleepTimeSettingActivity.class).get();
        pickTime(setting, R.id.tv_start_time, "22:15");
        pickTime(setting, R.id.tv_end_time, "06:30");
        click(setting, R.id.tv_function);
        await(setting::isFinishing);
        assertEquals("22:15-06:30", DeviceModule.settings(server.state(), WATCH).get("SleepT"));
        // Pausing and resuming makes the sleep screen reload its settings. The loop clicks until
        // the started intent carries the new sleep time.
        sleepController.pause().resume();
        await(() -> {
            click(sleep, R.id.tv_function);
            return "22:15-06:30".equals(shadowOf(app).getNextStartedActivity().getStringExtra("SleepT"));
        });
        tap(sleep.findViewById(R.id.ib_back));
        assertTrue(sleep.isFinishing());
    }

    /** Alice logged in with the watch in her family group, on the watch's screen. */
    private DeviceInfoActivity2 openWatch() throws Exception {
        guideSeen();
        login("10001", "123456");
        // The watch joins the group on the server before the device screen asks for it.
        server.state().group(GID).addMember(WATCH);
        return openInfo();
    }

    /** The watch's screen as the group list opens it for a device member. */
    private DeviceInfoActivity2 openInfo() throws Exception {
        // Builds the member as the group list passes it. build then takes the intent that start
        // queued.
        MemberModel member = new MemberModel();
        member.setUID(WATCH);
        member.setDType(1);
        member.setGid(GID);
        DeviceInfoActivity2.start(app, member, GID);
        DeviceInfoActivity2 info = build(DeviceInfoActivity2.class).get();
        // Waits for the watch's name from the server, so callers get a screen that has loaded.
        await(() -> text(info, R.id.tv_device_name).equals("Watch"));
        return info;
    }

    /** Builds the activity started last, which must be of this class. */
    public static <T extends Activity> ActivityController<T> build(Class<T> c) {
        // Takes the intent off the queue. With nothing started it is null, and the next line
        // throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    private String lastCommand() {
        List<Map<String, Object>> commands = DeviceModule.commands(server.state(), WATCH);
        // The command name sits under Cmd in the newest entry; the list must not be empty.
        return (String) commands.get(commands.size() - 1).get("Cmd");
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<String> rows(Activity activity, int id) {
        ViewGroup group = (ViewGroup) activity.findViewById(id);
        List<String> rows = new ArrayList<String>();
        // Every child must be a TextView, or the cast throws.
        for (int i = 0; i < group.getChildCount(); i++) {
            rows.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lays the window out again at its size, so lists make their rows. */
    static void layout(View view) {
        View root = view.getRootView();
        // A window that was never laid out has size 0, so 480 by 800 is used. A laid-out one is
        // measured again at its own size with EXACTLY specs.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Laid out first so the list has row views. getChildAt counts from the first visible row,
        // so position must be on screen.
        layout(list);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static ScanResult scan(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    /** Taps the time, turns the dialog's picker to hhmm and confirms. */
    private static void pickTime(Activity activity, int id, String hhmm) {
        // Pending main-thread work runs before the tap and again after confirming. This way the
        // dialog exists when read and the label has updated when checked.
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CustomDatePickerView) shadowOf(dialog).getView()).setCurrentTime("1951-01-01 " + hhmm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hhmm, text(activity, id));
    }

    /** Drags the list's end upwards far enough to ask for the next page. */
    private static void pullUp(PullToRefreshRecyclerView view) {
        // The gesture starts 10 px above the bottom and moves up 40 px in each of 10 steps, 10 ms
        // apart. It lifts at 120 ms, 400 px higher.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, y - 400, 0));
        // The list must be refreshing after the gesture; otherwise the drag was not taken as a
        // pull for the next page.
        assertTrue(view.isRefreshing());
    }
}
