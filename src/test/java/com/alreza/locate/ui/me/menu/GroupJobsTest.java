/*
 * Runs the group screens under Robolectric against the test server. Each test logs an account in,
 * usually starts the app from its launcher intent through openGroupTab(), then follows taps from
 * the group tab, the map's group menu or the management screen, and checks toasts, finished
 * screens and the server's group state. Screens the app starts are taken from the application
 * shadow's queue by next(), which builds and sets up each in turn; the field main holds the Main
 * screen the last openGroupTab() built. Codes are drawn by QRGroupActivity into a PNG file and
 * read back through CaptureActivity's gallery path, and contacts come from a small content
 * provider registered for the test.
 */
package com.alreza.locate.ui.me.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.ui.main.GroupFragment;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.watch.DeviceInfoActivity2;
import com.alreza.locate.ui.widget.SOSDialog;
import com.alreza.locate.zxing.CaptureActivity;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import localserver.Account;
import localserver.Group;

/**
 * The group jobs, each run from the app's start after logging in, against the
 * replacement server; then the rules they rest on.
 */
public class GroupJobsTest extends ServerTestBase {

    /**
     * Set by openGroupTab() and read by rows() and by the tests that switch Main's tabs; it is
     * null until openGroupTab() has run.
     */
    private Main main;

    /** Logs in, starts the app from its launcher and opens the group tab. */
    private GroupFragment openGroupTab(String account) throws Exception {
        guideSeen();
        login(account, "123456");
        // The launcher intent is handed to LoginActivity; with the account already logged in,
        // LoginActivity is expected to start Main, which is built from that queued intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoginActivity.class, launch).setup();
        main = Robolectric.buildActivity(Main.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Selecting the group tab attaches its fragment, which the loop then finds; if none is
        // found the test fails.
        main.findViewById(R.id.rb_group).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupFragment) {
                return (GroupFragment) f;
            }
        }
        throw new AssertionError("no group tab");
    }

    /** Waits until a list of the group tab, laid out, shows these names ("a;b;"). */
    private void awaitRows(GroupFragment tab, int listId, String expected) throws Exception {
        await(() -> rows(tab, listId).equals(expected));
    }

    /** The names a list of the group tab shows once laid out ("a;b;"). */
    private String rows(GroupFragment tab, int listId) {
        RecyclerView list = tab.getView().findViewById(listId);
        // RecyclerView creates its row views only during layout, so the whole window is measured
        // and laid out at a fixed 720 by 1280 before the rows are read; each poll of awaitRows
        // lays it out again.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // A row with no tv_name reads as "-", so a group row followed by such a row gives
            // "Family;-;".
            sb.append(name == null ? "-" : name.getText()).append(';');
        }
        return sb.toString();
    }

    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // This does not wait: an intent must already be queued, or intent is null and the call
        // throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private void awaitToast(int resId) throws Exception {
        // Before any toast has been shown the latest text is null, so the check stays false until
        // the wanted string appears.
        await(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    /** The system grants what the screen just asked for, answering the app's own request. */
    private void grantAsked(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Granting at application level makes later permission checks pass, while the callback
        // delivers the answer the screen waits for, under the request's own code so the screen can
        // match it.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // all 0, PERMISSION_GRANTED
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    private static void confirm() {
        // Presses the positive button of the latest alert dialog and idles the main looper so the
        // work it posted has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Family's management screen, opened from the group tab. */
    private ActivityController<GroupManageActivity> openFamily(String account) throws Exception {
        GroupFragment tab = openGroupTab(account);
        // The account is expected to be in exactly one group, Family, whose row is then tapped to
        // open management.
        awaitRows(tab, R.id.rlv_group, "Family;");
        ((RecyclerView) tab.getView().findViewById(R.id.rlv_group)).getChildAt(0).performClick();
        return next(GroupManageActivity.class);
    }

    /** Waits for the requests a screen sent as it started (its reload on resume) to come back. */
    @SuppressWarnings("unchecked")
    private static void awaitRequests(BaseActivity screen) throws Exception {
        // Reads the screen's private list of futures by reflection and polls it until every future
        // is done. An empty list passes at once, and futures added while waiting are seen because
        // the same list object is read on each poll.
        Field field = BaseActivity.class.getDeclaredField("simpleFutureList");
        field.setAccessible(true);
        final List<SimpleFuture> futures = (List<SimpleFuture>) field.get(screen);
        await(() -> {
            for (SimpleFuture future : futures) {
                if (!future.isDone()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Family's add-member screen: management, the "add" tile, the "add member" type. */
    private AddMemberActivity openAddMember() throws Exception {
        GroupManageActivity manage = openFamily("10001").get();
        ViewGroup tiles = manage.findViewById(R.id.ll_members);
        // The last tile of the member strip is the add tile; item 0 of the type grid then opens
        // the add-member screen.
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        ((AdapterView<?>) next(ChooseAddTypeActivity.class).get().findViewById(R.id.gv)).performItemClick(null, 0, 0);
        return next(AddMemberActivity.class).get();
    }

    /** A page of the add-member screen: 1 scan, 2 typed number. */
    private static View page(AddMemberActivity add, int type) {
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            // Each page is a fragment named by its TYPE argument. Type 2 holds the number field,
            // the search button and the contacts entry; type 1 holds the scan button.
            if (f.getArguments().getInt("TYPE") == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private void search(AddMemberActivity add, String key) {
        ((EditText) page(add, 2).findViewById(R.id.et_input)).setText(key);
        page(add, 2).findViewById(R.id.tv_bind).performClick();
    }

    private Account newUser(String name, String sim) {
        // Holds the server state's lock, as groupTab does for its change, so the account is
        // created and filled in one step. The caller uses its generated uid and wid.
        synchronized (server.state()) {
            Account a = server.state().createAccount();
            a.name = name;
            a.sim = sim;
            return a;
        }
    }

    /** The code QRGroupActivity shows (state 11 a group, 10 a person), saved as a picture. */
    private File qrPicture(Intent extras) throws Exception {
        // setClass retargets the caller's extras at QRGroupActivity. The code is drawn
        // asynchronously, so the test waits for a bitmap drawable, then writes it as a lossless
        // PNG to code.png in the cache, replacing any earlier picture.
        QRGroupActivity qr = Robolectric.buildActivity(QRGroupActivity.class, extras.setClass(app, QRGroupActivity.class)).setup().get();
        ImageView code = qr.findViewById(R.id.iv_qr_code);
        await(() -> code.getDrawable() instanceof BitmapDrawable);
        File file = new File(app.getCacheDir(), "code.png");
        FileOutputStream out = new FileOutputStream(file);
        ((BitmapDrawable) code.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The scanner the host opened for a result takes the picture from the gallery and answers. */
    private void scanPicture(Activity host, File picture) {
        // a phone on silent: the scanner loads no beep
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The host opened the scanner for a result, so its intent comes from the host's result
        // queue, and CaptureActivity is built from it.
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The gallery entry is the sixth child of the scanner's root layout; the text check stops
        // the test if that position holds something else.
        TextView gallery = (TextView) ((ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(5);
        assertEquals(app.getString(R.string.ctrl_photos), gallery.getText().toString());
        gallery.performClick();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The gallery's pick is answered with a file Uri of the picture. The scanner then
        // finishes, and its result code and intent are handed back to the host under the original
        // scan intent.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(capture.isFinishing());
        shadowOf(host).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void groupTab() throws Exception {
        GroupFragment tab = openGroupTab("10001");
        awaitRows(tab, R.id.rlv_group, "Family;");
        // the watch joins the group; the tab reloads when it is shown again
        synchronized (server.state()) {
            server.state().group("20001").addMember("30001");
        }
        // each showing of the tab reloads; a reply to a load sent before the join may still land last
        await(() -> {
            // Each failed poll switches to the map tab and back, so the tab keeps reloading until
            // the device list shows exactly the watch row.
            if (rows(tab, R.id.rlv_devices).equals("Watch;")) {
                return true;
            }
            main.findViewById(R.id.rb_map).performClick();
            main.findViewById(R.id.rb_group).performClick();
            return false;
        });
        ((RecyclerView) tab.getView().findViewById(R.id.rlv_devices)).getChildAt(0).performClick();
        // The device row opens DeviceInfoActivity2, and the group row opens management titled with
        // the group's name.
        assertEquals(DeviceInfoActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((RecyclerView) tab.getView().findViewById(R.id.rlv_group)).getChildAt(0).performClick();
        assertEquals("Family", text(next(GroupManageActivity.class).get(), R.id.tv_title_center));
    }

    @Test
    public void createGroup() throws Exception {
        GroupFragment tab = openGroupTab("10001");
        awaitRows(tab, R.id.rlv_group, "Family;");
        tab.getView().findViewById(R.id.ll_add_group).performClick();
        AddGroupActivity add = next(AddGroupActivity.class).get();
        ((EditText) add.findViewById(R.id.et_group_name)).setText("Hiking");
        // Saving creates the group on the server and finishes the add screen.
        add.findViewById(R.id.tv_function).performClick();
        // only the group listeners redraw the tab here
        awaitRows(tab, R.id.rlv_group, "Family;Hiking;");
        assertTrue(add.isFinishing());
        main.findViewById(R.id.rb_map).performClick();
        // The map's title opens a popup strip whose items are string arrays with the group name at
        // index 0; the new group is expected second of two.
        main.findViewById(R.id.rl_title_center).performClick();
        AdapterView<?> strip = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_group_list);
        assertEquals(2, strip.getCount());
        assertEquals("Hiking", ((String[]) strip.getItemAtPosition(1))[0]);
    }

    @Test
    public void addMemberById() throws Exception {
        AddMemberActivity add = openAddMember();
        // A number no account has gives tip_no_wid. The new account's wid then sends an invite,
        // recorded on group 20001 under the invitee's uid with inviter 10001, and the screen
        // closes.
        search(add, "13800000003");
        awaitToast(R.string.tip_no_wid);
        Account dave = newUser("Dave", "13900000099");
        search(add, dave.wid);
        awaitToast(R.string.tip_qr_str_invite_send);
        assertTrue(add.isFinishing());
        assertEquals("10001", server.state().group("20001").invites.get(dave.uid));
    }

    @Test
    public void addMemberFromContacts() throws Exception {
        Account dave = newUser("Dave", "13900000099");
        // Contacts is registered under the contacts authority before the screen opens, so the
        // contact list reads its single row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddMemberActivity add = openAddMember();
        page(add, 2).findViewById(R.id.ll_add_phone).performClick();
        grantAsked(add);
        // The contact's number is written with a space and a dash, yet the invite must reach the
        // account whose sim is 13900000099.
        PhoneContactsActivity contacts = next(PhoneContactsActivity.class).get();
        ((AdapterView<?>) contacts.findViewById(R.id.lv_contacts)).performItemClick(null, 0, 0);
        awaitToast(R.string.tip_qr_str_invite_send);
        assertTrue(contacts.isFinishing());
        assertEquals("10001", server.state().group("20001").invites.get(dave.uid));
    }

    /** The phone's contacts: Dave, his number written as people write it. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns one row for any query, its two values placed in the requested columns in order;
         * MatrixCursor rejects the row unless the projection has exactly two columns.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"Dave", "139 0000-0099"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Native graphics mode makes drawing and PNG encoding produce real pixels, which the scanner
     * then has to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void joinByGroupCode() throws Exception {
        // State 11 draws a group code for Family. Account 10003, not yet a member, scans it from
        // the map's group menu and is expected to join group 20001.
        GroupModel family = new GroupModel();
        family.setGID("20001");
        family.setGName("Family");
        File picture = qrPicture(new Intent().putExtra("state", 11).putExtra("group", family));
        // Carol scans it from the map's group menu
        openGroupTab("10003");
        main.findViewById(R.id.rb_map).performClick();
        main.findViewById(R.id.rl_title_center).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_scan).performClick();
        grantAsked(main);
        scanPicture(main, picture);
        awaitToast(R.string.tip_group_joined);
        assertTrue(server.state().group("20001").member("10003") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteByPersonalCode() throws Exception {
        Account dave = newUser("Dave", "13900000099");
        MemberModel person = new MemberModel();
        person.setUID(dave.uid);
        person.setName("Dave");
        // State 10 draws the new account's personal code. Scanned from the add-member screen, it
        // leads to that account's result screen.
        File picture = qrPicture(new Intent().putExtra("state", 10).putExtra("member", person));
        AddMemberActivity add = openAddMember();
        page(add, 1).findViewById(R.id.tv_bind).performClick();
        grantAsked(add);
        scanPicture(add, picture);
        // A one-element array lets the polling lambda keep the intent it found for use after the
        // wait.
        Intent[] found = new Intent[1];
        // the scanner and the gallery, opened for results, are passed over
        await(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null && found[0].getComponent() != null
                && found[0].getComponent().getClassName().equals(SearchInfoResultItemActivity.class.getName()));
        SearchInfoResultItemActivity result = Robolectric.buildActivity(SearchInfoResultItemActivity.class, found[0]).setup().get();
        assertEquals("Dave", text(result, R.id.textView8));
        // Sending records an invite from 10001 under the scanned account's uid and closes the
        // result screen.
        result.findViewById(R.id.btn_send).performClick();
        awaitToast(R.string.tip_qr_str_invite_send);
        assertTrue(result.isFinishing());
        assertEquals("10001", server.state().group("20001").invites.get(dave.uid));
    }

    /** The member tile of the management screen that shows this name. */
    private static View tile(Activity manage, String name) {
        ViewGroup tiles = manage.findViewById(R.id.ll_members);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Tiles carry their MemberModel as tag, and the first tile whose name matches is
            // returned.
            if (name.equals(((MemberModel) tiles.getChildAt(i).getTag()).getName())) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void manageGroup() throws Exception {
        Group family = server.state().group("20001");
        // Account 10003 joins Family directly on the server before management opens, so it gets a
        // tile.
        family.addMember("10003");
        ActivityController<GroupManageActivity> manageCtl = openFamily("10001");
        GroupManageActivity manage = manageCtl.get();
        // pin, then rename: leaving for the editor sends the pin
        manage.findViewById(R.id.sv_setting_up).performClick();
        manage.findViewById(R.id.rl_change_group_name).performClick();
        // Pause and stop send the pin switch, so after the rename the server holds both the new
        // name and top 1 for 10001.
        manageCtl.pause().stop();
        EditTagActivity edit = next(EditTagActivity.class).get();
        ((EditText) edit.findViewById(R.id.et_edit_info)).setText("Home");
        edit.findViewById(R.id.tv_function).performClick();
        awaitToast(R.string.tip_modify_success);
        assertEquals("Home", family.name);
        assertEquals(1, family.member("10001").top);
        // Restarting the screen reloads the group, so the title shows the new name.
        manageCtl.restart().resume();
        await(() -> "Home".equals(text(manage, R.id.tv_title_center)));
        // a member's profile, where the creator removes her
        tile(manage, "Carol").performClick();
        MemberInfoActivity info = next(MemberInfoActivity.class).get();
        assertEquals("Carol", text(info, R.id.tv_member_name));
        // Removing a member needs the dialog confirmed; the profile then closes, and the member is
        // gone on the server.
        info.findViewById(R.id.tv_member_remove).performClick();
        confirm();
        await(() -> info.isFinishing());
        assertNull(family.member("10003"));
        // the near alert is VIP's: a plain user is offered VIP
        manage.findViewById(R.id.sv_near).performClick();
        // Account 10001 has no VIP here, so the near switch starts SOSDialog instead and stays
        // off.
        assertEquals(SOSDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(checked(manage, R.id.sv_near));
        // hand over to Bob; Alice can then only quit
        manage.findViewById(R.id.rl_group_change).performClick();
        // After the hand-over the creator is 10002 and the remove entry reads ctrl_group_quit.
        // Quitting takes 10001 out of the group and closes the screen.
        confirm();
        await(() -> app.getString(R.string.ctrl_group_quit).equals(text(manage, R.id.tv_group_remove)));
        assertEquals("10002", family.creator);
        manage.findViewById(R.id.rl_group_remove).performClick();
        confirm();
        await(() -> manage.isFinishing());
        assertNull(family.member("10001"));
    }

    /** Turns the time dialog the screen just opened to hour:minute and confirms it. */
    private static void pickTime(int hour, int minute) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        findWheels(dialog.getWindow().getDecorView(), wheels);
        // Wheels are collected depth-first in layout order. The dialog must hold at least five,
        // and the fourth and fifth are the hour and minute being turned.
        turn(wheels.get(3), hour);
        turn(wheels.get(4), minute);
        confirm();
    }

    private static void findWheels(View view, List<NumberPicker> wheels) {
        // A NumberPicker is itself a ViewGroup, so it is matched first and its own children are
        // not searched.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        // setValue does not notify the listener, so the listener the shadow captured is called by
        // hand with the old and new values, as a user's turn would.
        wheel.setValue(value);
        ((ShadowNumberPicker) Shadow.extract(wheel)).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    /** Back on the management screen, which reloads the group, then on to the stealth settings. */
    private StealthSettingActivity openStealth(ActivityController<GroupManageActivity> manageCtl, String start) throws Exception {
        // Resuming makes management reload. The test waits until its private group field has the
        // expected start, so the stealth screen opens on server data: "" before any save, "00:00"
        // after the first, "08:30" after the second.
        manageCtl.pause().resume();
        await(() -> start.equals(((GroupModel) ReflectionHelpers.getField(manageCtl.get(), "group")).getStart()));
        manageCtl.get().findViewById(R.id.ll_stealth).performClick();
        return next(StealthSettingActivity.class).get();
    }

    @Test
    public void stealthSettings() throws Exception {
        ActivityController<GroupManageActivity> manageCtl = openFamily("10001");
        StealthSettingActivity stealth = openStealth(manageCtl, "");
        // With nothing saved yet, the start time shows 00:00.
        assertEquals("00:00", text(stealth, R.id.tv_start_time));
        // location off turns the footprints off too
        stealth.findViewById(R.id.sv_loc_share).performClick();
        assertFalse(checked(stealth, R.id.sv_footprint_share));
        stealth.findViewById(R.id.tv_function).performClick();
        awaitToast(R.string.tip_setting_success);
        // Saving with location off is expected to set auth 0 for 10001 on the server.
        assertEquals(0, server.state().group("20001").member("10001").auth);
        // Bob sees Alice hidden
        login("10002", "123456");
        GroupModel[] seen = new GroupModel[1];
        // Logged in as 10002, the group is loaded through GroupController directly; its first
        // member, 10001, is expected with unLoc -1.
        GroupController.getInstance(app).loadGroup("20001", new LoopRequestCallbackBridge<GroupModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, GroupModel group, String ctrl, String act) {
                seen[0] = group;
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String ctrl, String act) {
            }
        });
        await(() -> seen[0] != null);
        assertEquals("Alice", seen[0].getMember().get(0).getName());
        assertEquals(-1, seen[0].getMember().get(0).getUnLoc());
        // Alice shares again, from 08:30 to 20:00
        login("10001", "123456");
        stealth = openStealth(manageCtl, "00:00");
        stealth.findViewById(R.id.sv_loc_share).performClick();
        stealth.findViewById(R.id.sv_footprint_share).performClick();
        stealth.findViewById(R.id.tv_start_time).performClick();
        pickTime(8, 30);
        stealth.findViewById(R.id.tv_end_time).performClick();
        pickTime(20, 0);
        // The first save already showed the same success toast, so toasts are reset and awaitToast
        // waits for this save's own toast.
        ShadowToast.reset();
        stealth.findViewById(R.id.tv_function).performClick();
        awaitToast(R.string.tip_setting_success);
        // read back from the server
        stealth = openStealth(manageCtl, "08:30");
        // A fresh stealth screen must show both times and both switches as saved.
        assertEquals("20:00", text(stealth, R.id.tv_end_time));
        assertTrue(checked(stealth, R.id.sv_loc_share) && checked(stealth, R.id.sv_footprint_share));
    }

    @Test
    public void inviteRefusals() throws Exception {
        // the server's refusal text reaches GroupController's caller
        login("10001", "123456");
        AsyncHttpResponse[] reply = new AsyncHttpResponse[1];
        int[] ret = new int[1];
        // An invite for uid 99999, which no account has, is expected to complete with code -1 and
        // the refusal text in the err header, URL-encoded as UTF-8.
        GroupController.getInstance(app).inviteMember("20001", "99999", 0L, "", new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject data, String ctrl, String act) {
                ret[0] = code;
                reply[0] = resp;
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String err, String ctrl, String act) {
            }
        });
        await(() -> reply[0] != null);
        assertEquals(-1, ret[0]);
        assertEquals("No such user", URLDecoder.decode(reply[0].headers().get("err"), "UTF-8"));
        // the add-member screen: nobody found, then someone already in the group
        AddMemberActivity add = openAddMember();
        // 99999 finds nobody. 800002 is expected to find someone already in Family, which also
        // closes the screen.
        search(add, "99999");
        awaitToast(R.string.tip_add_user_not);
        search(add, "800002");
        awaitToast(R.string.tip_member_in_group);
        assertTrue(add.isFinishing());
    }

    @Test
    public void creatorSetsNearAlertAsVipAndDeletes() throws Exception {
        Group family = server.state().group("20001");
        server.state().account("10001").vip = 1;
        GroupManageActivity manage = openFamily("10001").get();
        awaitRequests(manage);
        // With VIP set, the near switch asks for confirmation instead of offering VIP; confirming
        // stores a distance of 500 and shows it through tip_near_m.
        manage.findViewById(R.id.sv_near).performClick();
        confirm();
        await(() -> app.getString(R.string.tip_near_m, "500").equals(text(manage, R.id.tv_near_m)));
        assertEquals(500, family.member("10001").dis);
        // Switching it off again brings the distance back to 0.
        manage.findViewById(R.id.sv_near).performClick();
        await(() -> family.member("10001").dis == 0);
        // As creator, removing the group deletes it on the server and closes the screen.
        manage.findViewById(R.id.rl_group_remove).performClick();
        confirm();
        await(() -> manage.isFinishing());
        assertNull(server.state().group("20001"));
    }

    /** Screens closed early: management opened with no group, the group code made after the user left. */
    @Test
    public void screensClosedEarly() throws Exception {
        // Management built with no group extra finishes during create.
        assertTrue(Robolectric.buildActivity(GroupManageActivity.class).create().get().isFinishing());
        GroupModel family = new GroupModel();
        family.setGID("20001");
        family.setGName("Family");
        ActivityController<QRGroupActivity> qr = Robolectric.buildActivity(QRGroupActivity.class,
                new Intent(app, QRGroupActivity.class).putExtra("state", 11).putExtra("group", family)).create();
        // the code is made and posted while the screen shows; the user leaves before it is run
        awaitPosted(() -> ReflectionHelpers.getField(qr.get(), "qrBitmap") != null);
        // The posted code runs only at the idle after destroy, against the destroyed screen; the
        // test passes if nothing throws.
        qr.start().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stealthRefusals() throws Exception {
        StealthSettingActivity stealth = openStealth(openFamily("10001"), "");
        // With location off, turning footprints on is refused with a toast, and the switch stays
        // off.
        stealth.findViewById(R.id.sv_loc_share).performClick();
        stealth.findViewById(R.id.sv_footprint_share).performClick();
        awaitToast(R.string.tip_invisible_not_foot);
        assertFalse(checked(stealth, R.id.sv_footprint_share));
        // a span that ends before it starts is not sent
        stealth.findViewById(R.id.sv_loc_share).performClick();
        stealth.findViewById(R.id.tv_end_time).performClick();
        // The end is picked first as 08:00, then the start as 09:00. Saving is refused, the screen
        // stays open, and the server's start stays empty.
        pickTime(8, 0);
        stealth.findViewById(R.id.tv_start_time).performClick();
        pickTime(9, 0);
        stealth.findViewById(R.id.tv_function).performClick();
        awaitToast(R.string.tip_device_disturb_err);
        assertFalse(stealth.isFinishing());
        assertEquals("", server.state().group("20001").member("10001").start);
    }
}
