/*
 * Drives the app's shared widgets through the screens that host them, under Robolectric and
 * against the local server from the base class. Each test checks both what the widget shows and
 * what reaches the server state. Most tests call guideSeen and then login before they build a
 * screen, and several wait with await for work the screen finishes later. The helpers stand in for
 * a finger: a tap followed by draining the main looper, a press on the latest dialog's button, and
 * a wheel turn that also fires the wheel's change listener.
 */
package com.alreza.locate.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.controller.chat.ChatController;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.im.chat.ChatMessageList;
import com.alreza.locate.ui.im.chat.IMChatActivity;
import com.alreza.locate.ui.im.chat.ImageChatRow;
import com.alreza.locate.ui.im.chat.TextChatRow;
import com.alreza.locate.ui.im.chat.VoiceChatRow;
import com.alreza.locate.ui.me.menu.ActivityMeMore;
import com.alreza.locate.ui.me.menu.MeInfoActivity;
import com.alreza.locate.ui.me.menu.StealthSettingActivity;
import com.alreza.locate.ui.me.setting.PermissionGuideActivity;
import com.alreza.locate.ui.widget.datePicker.CustomDatePickerView;
import com.alreza.locate.utils.QrCodeUtils;
import com.alreza.locate.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import localserver.ChatModule;
import localserver.Member;

/** The shared UI parts' rules, reached through the screens that use them. */
public class UiPartsTest extends ServerTestBase {

    /**
     * performClick only runs the click listener; idling the main looper then runs whatever that
     * listener posted, so the next assertion sees the finished result.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * button is a DialogInterface.BUTTON_* constant; the button is taken from whichever
     * AlertDialog was shown last, so the dialog under test must be the most recent one.
     */
    private static void answer(int button) {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /** Turns a wheel as a finger would: the new value, then the wheel's change listener. */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not call the change listener, so the listener is called by
        // hand, with the value read before setValue as the old one.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private static NumberPicker wheel(View datePicker, boolean date, int i) {
        CustomDatePickerView view = (CustomDatePickerView) datePicker;
        // With date true, child i of the date wheels' group is used (0 year, 1 month, 2 day, as
        // the tests use them); otherwise child i of the group holding the separator is used, where
        // 0 is the hour and 2 the minute.
        return (NumberPicker) ((ViewGroup) (date ? view.dateView : view.separatorView.getParent())).getChildAt(i);
    }

    /** CustomDatePicker (birthday of a profile the screen reloads): opens pulled into 1951..today, a wheel change keeps a real day, OK reports it. */
    @Test
    public void birthdayPicker() throws Exception {
        guideSeen();
        login("10003", "123456");
        // The stored birthday lies before 1951, so the picker must pull it into its range when it
        // opens.
        server.state().account("10003").bd = "1940-05-05";
        MeInfoActivity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        TextView bir = info.findViewById(R.id.tv_bir);
        await(() -> "1940-05-05".equals(bir.getText().toString()));
        click(info.findViewById(R.id.rl_bir));
        View picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        NumberPicker year = wheel(picker, true, 0);
        NumberPicker month = wheel(picker, true, 1);
        NumberPicker day = wheel(picker, true, 2);
        // The picker opens at 1951-01-01 for 1940-05-05, which is not simply the year moved up to
        // 1951 with May 5 kept.
        assertEquals(1951, year.getValue());
        assertEquals(1, month.getValue());
        assertEquals(1, day.getValue());
        Calendar today = Calendar.getInstance();
        // Year at its maximum, then December 31 asked for: the month and day are pulled back to
        // today, so no future date can be picked.
        turn(year, year.getMaxValue());
        turn(month, 12);
        turn(day, 31);
        assertEquals(today.get(Calendar.YEAR), year.getValue());
        assertEquals(today.get(Calendar.MONTH) + 1, month.getValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), day.getValue());
        // 1992 is a leap year. Day 31 is set before the month is changed to 2, so the month change
        // has to shrink the day, here to 29.
        turn(year, 1992);
        turn(day, 31);
        turn(month, 2);
        assertEquals(29, day.getValue());
        answer(DialogInterface.BUTTON_POSITIVE);
        // OK writes the yyyy-MM-dd text into the screen at once, while the server copy is saved
        // later, hence the await.
        assertEquals("1992-02-29", bir.getText().toString());
        await(() -> "1992-02-29".equals(server.state().account("10003").bd));
    }

    /** SlideSwitchView (stealth): each change reaches the screen's rules; the end time's picker starts at the start time. */
    @Test
    public void stealthSwitchesAndTimes() throws Exception {
        guideSeen();
        login("10001", "123456");
        // AUTH 3 opens with both switches on. The auth of 1 saved at the end matches location on
        // with footprint off.
        Intent intent = new Intent(app, StealthSettingActivity.class).putExtra("GID", "20001").putExtra("AUTH", 3)
                .putExtra("startTime", "08:00").putExtra("endTime", "20:00");
        StealthSettingActivity stealth = Robolectric.buildActivity(StealthSettingActivity.class, intent).setup().get();
        SlideSwitchView loc = stealth.findViewById(R.id.sv_loc_share);
        SlideSwitchView foot = stealth.findViewById(R.id.sv_footprint_share);
        TextView start = stealth.findViewById(R.id.tv_start_time);
        assertTrue(loc.isChecked() && foot.isChecked());
        // Turning location sharing off also turns footprint sharing off and makes the time fields
        // untappable.
        click(loc);
        assertFalse(foot.isChecked());
        assertFalse(start.isClickable());
        // Footprint sharing cannot be turned on while location sharing is off; the tap leaves it
        // unchecked.
        click(foot);
        assertFalse(foot.isChecked());
        // Location back on makes the times tappable again, but footprint stays off.
        click(loc);
        assertTrue(start.isClickable());

        click(start);
        // Only the hour wheel is turned, so the start time becomes 21 with the minute of 08:00
        // kept, giving 21:00.
        turn(wheel(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), false, 0), 21);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("21:00", start.getText().toString());
        click(stealth.findViewById(R.id.tv_end_time));
        View picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        NumberPicker hour = wheel(picker, false, 0);
        // The end picker opens at the new start hour of 21, not at the 20:00 end time it was
        // given.
        assertEquals(21, hour.getValue());
        // An hour of 5 would end before the 21:00 start, so the wheel is pulled back to 21.
        turn(hour, 5);
        assertEquals(21, hour.getValue());
        turn(wheel(picker, false, 2), 30);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The times and switches reach the server only through this button, so the await waits for
        // the saved end of 21:30.
        click(stealth.findViewById(R.id.tv_function));
        Member me = server.state().group("20001").member("10001");
        await(() -> "21:30".equals(me.end));
        assertEquals("21:00", me.start);
        assertEquals(1, me.auth);
    }

    /** DialogBuilder (logout): Cancel changes nothing, the same dialog comes back, OK logs out. */
    @Test
    public void confirmDialog() throws Exception {
        guideSeen();
        login("10001", "123456");
        ActivityMeMore more = Robolectric.buildActivity(ActivityMeMore.class).setup().get();
        click(more.findViewById(R.id.ll_logout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel only dismisses the dialog; the session on the server stays.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(server.state().isLoggedIn("10001"));
        click(more.findViewById(R.id.ll_logout));
        // A second tap shows the same AlertDialog object again rather than a new one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.isShowing());
        // Clears the list of started activities, so the one read below is the one started by the
        // logout.
        shadowOf(app).clearNextStartedActivities();
        answer(DialogInterface.BUTTON_POSITIVE);
        await(more::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.state().isLoggedIn("10001"));
    }

    private static File png(Bitmap bitmap, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 is not used; the file keeps the bitmap's exact
        // pixels for decoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The scanner's gallery path: a picture without a code gives nothing, a QR picture its text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrPictureDecodes() throws Exception {
        // A plain white 300x300 picture that holds no code.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        File[] pictures = {png(blank, new File(app.getFilesDir(), "blank.png")),
                png(QrCodeUtils.createQrCode(0, false, true, "20001"), new File(app.getFilesDir(), "qr.png"))};
        // On silent the scanner loads no beep (the sandbox cannot close the sound's file descriptor).
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("fromType", 3).putExtra("flag", 1);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The blank picture comes first because the screen finishes once a code is read, and a
        // finished screen would end the loop's use of it.
        for (File picture : pictures) {
            capture.clickGallery(null);
            Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
            // Returns the chosen file to the screen as the gallery's result, as if a picture had
            // been picked.
            shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            // The screen finishes only for the QR picture, the second entry, and stays open after
            // the blank one.
            assertEquals(picture == pictures[1], capture.isFinishing());
        }
        // The reported result is the group prefix followed by 20001, with a code of 0.
        assertEquals(QrCodeUtils.PREFIX_GROUP + "20001", shadowOf(capture).getResultIntent().getStringExtra("result"));
        assertEquals(0, shadowOf(capture).getResultIntent().getIntExtra("code", -1));
        // a picture from a gallery app that gives no file path is read as having no code
        capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        capture.clickGallery(null);
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gallery/picture/1")));
        assertFalse(capture.isFinishing());
    }

    /** WaterWaveView (permission guide): the running wave stops redrawing once its screen is closed. */
    @Test
    public void waveStopsWithItsScreen() throws Exception {
        // No login or guideSeen here; the guide screen shows the wave on its own.
        ActivityController<PermissionGuideActivity> guide = Robolectric.buildActivity(PermissionGuideActivity.class).setup();
        // handler is private in WaterWaveView, so it is read by reflection.
        Field handler = WaterWaveView.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Handler redraw = (Handler) handler.get(guide.get().findViewById(R.id.waterWave));
        // While the wave runs, a redraw message with what 0 is queued.
        assertTrue(redraw.hasMessages(0));
        guide.pause().stop().destroy();
        // 200 ms of idling lets any redraw already queued run, so a loop that posts itself again
        // would leave a message for the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(redraw.hasMessages(0));
    }

    /** MessageAdapter.createRow: MType 0 text, 1 voice, 2 image rows in the group chat. */
    @Test
    public void chatRowsByType() throws Exception {
        guideSeen();
        login("10001", "123456");
        ChatModule chat = (ChatModule) server.module("chat");
        long time = System.currentTimeMillis();
        // Three messages with MType 0, 1 and 2, from 10002 in group 20001, are queued in the
        // server inbox of 10001.
        for (int type = 0; type < 3; type++) {
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("ChatID", "m" + type);
            msg.put("UID", "10002");
            msg.put("GID", "20001");
            msg.put("User", "10001");
            msg.put("Name", "Bob");
            msg.put("CType", 1);
            msg.put("MType", type);
            msg.put("Content", "hello");
            // Time plus type gives each message its own, rising time, so the list shows them in
            // type order.
            msg.put("Time", time + type);
            chat.inbox("10001").add(msg);
        }
        // A one-slot array, because the lambda can only write to an effectively final variable; -1
        // means the poll has not answered yet.
        int[] stored = {-1};
        ChatController.getInstance(app).pollNewMessages(null, msgs -> stored[0] = msgs.size());
        // All three messages are stored before the chat screen opens, so it has them to show.
        await(() -> stored[0] == 3);
        // type 1 opens the group chat, with the group id passed as friend.
        Intent intent = new Intent(app, IMChatActivity.class).putExtra("friend", "20001").putExtra("name", "Family").putExtra("type", 1);
        IMChatActivity screen = Robolectric.buildActivity(IMChatActivity.class, intent).setup().get();
        ListView list = ((ChatMessageList) screen.findViewById(R.id.message_list)).getListView();
        await(() -> list.getCount() == 3);
        Class<?>[] rows = {TextChatRow.class, VoiceChatRow.class, ImageChatRow.class};
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a fresh row, so its class shows which row
            // type the message's MType chose.
            assertEquals(rows[i], list.getAdapter().getView(i, null, list).getClass());
        }
    }
}
