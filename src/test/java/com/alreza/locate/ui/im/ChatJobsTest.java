/*
 * Drives the chat, chat info and message-centre screens for accounts 10001 and 10002. It checks
 * both the local server's inboxes and the messages saved in the LitePal store. openMain logs in,
 * launches through the login screen and returns Main once the map's member strip has icons. Each
 * later screen is built from the intent the previous click started, so the steps must run in
 * order. pass advances the main looper's clock so delayed posts run. row, menu and member wrap the
 * list lookups and gestures the tests repeat.
 */
package com.alreza.locate.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.push.XGPushReceiver;
import com.alreza.locate.ui.LoginActivity;
import com.alreza.locate.ui.im.chat.ChatMessageList;
import com.alreza.locate.ui.im.chat.ChatRow;
import com.alreza.locate.ui.im.chat.IMChatActivity;
import com.alreza.locate.ui.im.chat.IMChatInfoActivity;
import com.alreza.locate.ui.im.chat.ImageChatRow;
import com.alreza.locate.ui.im.chat.TextChatRow;
import com.alreza.locate.ui.im.chat.VoiceChatRow;
import com.alreza.locate.ui.im.imutils.ContextMenu;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.msg.MessageActivity;
import com.alreza.locate.ui.widget.MemberGridItemView;

import com.tencent.android.tpush.XGPushTextMessage;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import localserver.ChatModule;
import localserver.MessageModule;

public class ChatJobsTest extends ServerTestBase {

    /** Logs in, starts the app from its launcher and waits until the map lists the group's members. */
    private ActivityController<Main> openMain(String account) throws Exception {
        guideSeen();
        login(account, "123456");
        // A logged-in user is forwarded from the login screen, and Main is built from that
        // forwarded intent.
        Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, shadowOf(app).getNextStartedActivity()).setup();
        ViewGroup icons = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.pagerslidingiconstrip)).getChildAt(0);
        await(() -> icons.getChildCount() > 0);
        return main;
    }

    private ActivityController<IMChatActivity> openChat() {
        return Robolectric.buildActivity(IMChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private List<Map<String, Object>> inbox(String uid) {
        return ((ChatModule) server.module("chat")).inbox(uid);
    }

    /**
     * Runs the main looper over ms of its own clock, so delayed tasks fire without real waiting.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Encodes each char as one byte through ISO-8859-1, so the file holds exactly the characters
     * given; the voice check reads it back the same way.
     */
    private static File write(File file, String bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes.getBytes("ISO-8859-1"));
        out.close();
        return file;
    }

    private static void send(IMChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** The shown row that is of the given class or shows the given text, after a layout pass. */
    private static ChatRow row(IMChatActivity chat, Object key) {
        pass(200);
        ListView list = ((ChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.tv_chatcontent);
            // && binds tighter than ||. The key is either a row Class or a String, and the class
            // test can never match a text key.
            if (key.equals(row.getClass()) || text != null && key.equals(text.getText().toString())) {
                return (ChatRow) row;
            }
        }
        return null;
    }

    /** Long-presses the row's bubble, picks an entry of the message menu and hands its result back. */
    private static void menu(IMChatActivity chat, ChatRow row, int entry) {
        row.findViewById(R.id.bubble).performLongClick();
        // The long press starts ContextMenu for a result. The menu screen is built, its entry is
        // clicked, and the result code it set is fed back to the chat, which acts on it.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, request.intent).setup().get();
        menu.findViewById(entry).performClick();
        shadowOf(chat).receiveResult(request.intent, shadowOf(menu).getResultCode(), null);
    }

    private static long stored(String chatId) {
        // Counts local messages of a chat with sendType 0; the tests use it for what the receiving
        // device stored under the chat id.
        return DataSupport.where("chatFrom = ? and sendType = 0", chatId).count(V3ChatMsg.class);
    }

    @Test
    public void groupChatSendsTextImageVoiceAndMemberReceives() throws Exception {
        ActivityController<Main> mainA = openMain("10001");
        mainA.get().findViewById(R.id.fl_group_msg).performClick();
        ActivityController<IMChatActivity> chatA = openChat();
        IMChatActivity chat = chatA.get();

        send(chat, "hello");
        // Account 10002 shares the group, so its inbox grows by one per message: text, then image,
        // then voice.
        await(() -> inbox("10002").size() == 1);

        pass(1000);
        // A small file is returned as the picture picked through the first entry of the more grid.
        File png = write(new File(app.getFilesDir(), "pic.png"), "\u0089PNG");
        chat.findViewById(R.id.btn_more).performClick();
        ((GridView) chat.findViewById(R.id.gv_more)).performItemClick(null, 0, 0);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        await(() -> inbox("10002").size() == 2);

        // Holds the talk button for over a second while the microphone fills the recorder's file.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.ib_im_voice).performClick();
        View talk = chat.findViewById(R.id.ll_im_voice_click);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The recorder's manager is a private field, so reflection reads it to get the path being
        // recorded to. The test writes that file itself before releasing the button.
        Field recorder = IMVoiceRecorderView.class.getDeclaredField("recordManager");
        recorder.setAccessible(true);
        write(new File(((VoiceRecordManager) recorder.get(chat.findViewById(R.id.recorder_view))).getVoiceFilePath()), "#!AMR\n");
        // Holds for 1100 ms of wall-clock time, measured with System.currentTimeMillis, before the
        // release is dispatched.
        long held = System.currentTimeMillis() + 1100;
        await(() -> System.currentTimeMillis() > held);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Done when the third message reaches 10002 and all three are stored locally with chatTo
        // 20001 and sendType 2.
        await(() -> inbox("10002").size() == 3
                && DataSupport.where("chatTo = ? and sendType = 2", "20001").count(V3ChatMsg.class) == 3);
        chatA.pause().stop().destroy();
        mainA.pause().stop().destroy();

        // B's own device: its store starts empty; the app polls B's inbox.
        DataSupport.deleteAll(V3ChatMsg.class);
        ActivityController<Main> mainB = openMain("10002");
        await(() -> stored("20001") == 3);
        mainB.get().findViewById(R.id.fl_group_msg).performClick();
        chat = openChat().get();
        ChatRow text = row(chat, TextChatRow.class);
        assertEquals("hello", ((TextView) text.findViewById(R.id.tv_chatcontent)).getText().toString());
        // Received rows carry no msg_status view, which later separates them from B's own sends.
        assertNull(text.findViewById(R.id.msg_status));
        assertTrue(row(chat, ImageChatRow.class) != null);
        ChatRow voice = row(chat, VoiceChatRow.class);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_unread_voice).getVisibility());
        // Playing it writes the recording that came inside the message to a file of its own.
        voice.findViewById(R.id.bubble).performClick();
        // Only the voice message has MType 1 here. After playing it is marked read, and its saved
        // file holds the bytes A wrote into the recorder file.
        V3ChatMsg played = DataSupport.where("MType = 1").find(V3ChatMsg.class).get(0);
        assertTrue(played.getClickRead());
        assertEquals("#!AMR\n", new String(Files.readAllBytes(Paths.get(played.getAmrLocPath())), "ISO-8859-1"));

        // Copy puts the text on the clipboard. Deleting the image removes its row and lowers the
        // stored count from 3 to 2.
        menu(chat, text, R.id.tv_menu_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(chat, row(chat, ImageChatRow.class), R.id.tv_menu_delete);
        assertNull(row(chat, ImageChatRow.class));
        assertEquals(2, stored("20001"));

        // A reply that fails while the server cannot be reached is resent from its status icon.
        String url = AppRecord.apiBaseUrl;
        // No server answers at this address, so the send fails and the row shows its status icon.
        // The real URL is restored before the resend is confirmed.
        AppRecord.apiBaseUrl = "http://127.0.0.1:1/api/";
        send(chat, "hi");
        // chat is reassigned above, so the lambdas capture this effectively final copy.
        IMChatActivity c = chat;
        await(() -> row(c, "hi") != null && row(c, "hi").findViewById(R.id.msg_status).getVisibility() == View.VISIBLE);
        AppRecord.apiBaseUrl = url;
        row(chat, "hi").findViewById(R.id.msg_status).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> inbox("10001").size() == 1);
        assertEquals("hi", inbox("10001").get(0).get("Content"));

        // While the chat is open, what A sends from another device arrives with the chat's next
        // poll; a one-to-one message is stored for its own chat and stays out of this one.
        sendAs("10001", "To=10002&CType=2&MType=0&Content=private");
        // The private message has CType 2 and To 10002; the group message goes to 20001 with CType
        // 1.
        sendAs("10001", "To=20001&CType=1&MType=0&Content=ok");
        // Ten seconds of looper time let the chat's poll run. A row that arrives from another
        // device has no status icon.
        pass(10000);
        await(() -> row(c, "ok") != null && row(c, "ok").findViewById(R.id.msg_status) == null);
        assertNull(row(c, "private"));
        // The one-to-one message is stored under chatFrom 10001, away from the group chat 20001.
        assertEquals(1, stored("10001"));
    }

    /** A message sent by another device of the user uid. */
    private void sendAs(String uid, String query) throws Exception {
        // Calls chat/send with a Token from a fresh session for uid's account; the query carries
        // the message fields.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "chat/send?" + query).openConnection();
        http.setRequestProperty("Token", server.state().openSession(server.state().account(uid)));
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void groupChatClosesAndForgetsWhenTheGroupIsGone() throws Exception {
        ActivityController<Main> main = openMain("10001");
        main.get().findViewById(R.id.fl_group_msg).performClick();
        IMChatActivity chat = openChat().get();
        send(chat, "hello");
        await(() -> DataSupport.where("chatTo = ? and sendType = 2", "20001").count(V3ChatMsg.class) == 1);

        // After the groups change, a push whose custom content has T set to 3 goes straight to the
        // receiver. The open chat must then finish, show the group-deleted tip and keep no
        // messages for 20001.
        server.state().createGroup("Work", "10001");
        server.state().removeGroup("20001");
        XGPushTextMessage push = new XGPushTextMessage();
        push.setCustomContent("{\"T\":3}");
        new XGPushReceiver().onTextMessage(app, push);
        await(chat::isFinishing);
        assertEquals(app.getString(R.string.tip_chat_group_del), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataSupport.where("chatTo = ?", "20001").count(V3ChatMsg.class));
    }

    @Test
    public void memberChatIsOneToOne() throws Exception {
        // Member 0 on 10002's strip opens a chat titled Alice.
        member(openMain("10002").get(), 0);
        IMChatActivity chat = openChat().get();
        assertEquals("Alice", ((TextView) chat.findViewById(R.id.tv_title_center)).getText().toString());
        send(chat, "hey");
        await(() -> inbox("10001").size() == 1);
        // The inbox entry has CType 2 and UID 10002, the sender.
        assertEquals(2, inbox("10001").get(0).get("CType"));
        assertEquals("10002", inbox("10001").get(0).get("UID"));

        // The title bar's function clears the history; Back closes the chat.
        tap(chat.findViewById(R.id.tv_function));
        // Confirming the clear empties the shown list at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(row(chat, "hey"));
        tap(chat.findViewById(R.id.ib_back));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void chatInfoShowsServerGroupAndClearsHistory() throws Exception {
        ActivityController<Main> main = openMain("10001");
        main.get().findViewById(R.id.fl_group_msg).performClick();
        IMChatActivity chat = openChat().get();
        send(chat, "hello");
        await(() -> DataSupport.where("chatTo = ? and sendType = 2", "20001").count(V3ChatMsg.class) == 1);
        // The rename happens after the chat has loaded, so seeing Robert in the grid shows that
        // the info screen read names from the server.
        server.state().account("10002").name = "Robert";

        chat.findViewById(R.id.ib_function).performClick();
        IMChatInfoActivity info = Robolectric.buildActivity(IMChatInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup grid = info.findViewById(R.id.cgv);
        // Waits for three grid children. The first, the user, carries the creator mark; the
        // second, the other member, does not.
        await(() -> grid.getChildCount() == 3);
        MemberGridItemView self = (MemberGridItemView) grid.getChildAt(0);
        MemberGridItemView other = (MemberGridItemView) grid.getChildAt(1);
        assertEquals("Robert", ((TextView) other.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, self.getImageView(MemberGridItemView.IMAGE_CREATOR).getVisibility());
        assertEquals(View.GONE, other.getImageView(MemberGridItemView.IMAGE_CREATOR).getVisibility());

        info.findViewById(R.id.tv_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the open chat screen react to the clear before its rows are checked.
        pass(200);
        assertEquals(0, DataSupport.where("chatTo = ?", "20001").count(V3ChatMsg.class));
        assertNull(row(chat, "hello"));
    }

    @Test
    public void messageCentreListsAndMarksRead() throws Exception {
        // Two messages with types 0 and 1, both unread, give the counts (1, 1) and show Main's
        // unread badge.
        MessageModule.post(server.state(), "10001", 0, "Welcome", "Hello Alice");
        MessageModule.post(server.state(), "10001", 1, "Group", "Bob joined");
        Main main = openMain("10001").get();
        View badge = main.findViewById(R.id.tv_msg_unread);
        await(() -> badge.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.rl_msg_right).performClick();
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = centre.findViewById(R.id.lv_messages);
        TextView counts = centre.findViewById(R.id.tv_msg_counts);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.hub_msg_unread_counts, 1, 1), counts.getText().toString());

        // Opening the first item lowers the second count. The title function then clears both, and
        // the badge on Main hides.
        list.performItemClick(null, 0, 0);
        await(() -> counts.getText().toString().equals(app.getString(R.string.hub_msg_unread_counts, 1, 0)));
        tap(centre.findViewById(R.id.tv_function));
        await(() -> counts.getText().toString().equals(app.getString(R.string.hub_msg_unread_counts, 0, 0)));
        await(() -> badge.getVisibility() == View.GONE);
        tap(centre.findViewById(R.id.ib_back));
        assertTrue(centre.isFinishing());
    }

    /** Taps a member's icon on the map's strip, then the chat entry of the member's window. */
    private static void member(Main main, int index) {
        // The strip's first child holds the icons. The pass lets the member's map window appear
        // before its chat entry is clicked.
        ViewGroup icons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.pagerslidingiconstrip)).getChildAt(0);
        icons.getChildAt(index).performClick();
        pass(100);
        main.findViewById(R.id.rl_map_window_msg).performClick();
    }
}
