/*
 * Checks the app's push entry points against the local test server. Each receiver's registration
 * reports its token with the logged-in uid, and each pushed message makes the app reload what it
 * names. Clicked notifications start the matching screens, and WXEntryActivity passes on share and
 * sign-in results. The test class is itself WXEntryActivity's listener and records callbacks in
 * got, which the last test reads by position. Receivers are called directly or reached by
 * broadcast, and results are polled with await because the requests they trigger finish later.
 */
package com.alreza.locate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alreza.locate.ServerTestBase;
import com.alreza.locate.controller.message.MessageController;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.db.model.V3ChatMsg;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.im.chat.IMChatActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.msg.MessageActivity;
import com.alreza.locate.wxapi.WXEntryActivity;
import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.MessageModule;

/**
 * The push services hand the app a token or a message through its receivers; WeChat answers
 * through WXEntryActivity.
 */
public class PushJobsTest extends ServerTestBase implements WXEntryActivity.WXListener {
    /**
     * Callbacks in arrival order: onSuccess adds two entries (state, then the code map), while
     * onCancel and onError add one each. The indexes read in the WeChat test depend on this.
     */
    private final List<Object> got = new ArrayList<Object>();

    @Override
    public void onSuccess(String state, Map<String, String> code) {
        got.add(state);
        got.add(code);
    }

    @Override
    public void onCancel() {
        got.add("cancel");
    }

    @Override
    public void onError() {
        got.add("error");
    }

    /**
     * Pairs the varargs as key then value: map("T", "1", "ID", "10002") gives {T=1, ID=10002}. A
     * repeated key keeps its last value, and an odd count throws on the final key.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The content is fixed; the receivers act on the extra map.
     */
    private static MiPushMessage miMessage(Map<String, String> extra) {
        MiPushMessage message = new MiPushMessage();
        message.setContent("text");
        message.setExtra(extra);
        return message;
    }

    /**
     * The server's push module keeps one entry per token; a token never reported gives null.
     */
    private Map<String, Object> token(String token) {
        return (Map<String, Object>) server.state().moduleData("push").get(token);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next start. If
     * nothing was started, it fails with a NullPointerException.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachReceiverReportsItsToken() throws Exception {
        login("10001", "123456");
        XGPushRegisterResult xg = new XGPushRegisterResult();
        xg.setToken("xg-token");
        new XGPushReceiver().onRegisterResult(app, 0, xg);
        MiPushCommandMessage mi = new MiPushCommandMessage();
        mi.setCommand("register");
        mi.setCommandArguments(Collections.singletonList("mi-token"));
        new MiPushReceiver().onReceiveRegisterResult(app, mi);
        new HWPushReceiver().onToken(app, "hw-token", new Bundle());
        // the push service's broadcast, sent by action to the app's package
        app.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.REGISTRATION_ID", "jp-token"));

        // Four entries means one per receiver; the reports arrive asynchronously, so the count is
        // polled.
        await(() -> server.state().moduleData("push").size() == 4);
        String[] tokens = {"xg-token", "mi-token", "hw-token", "jp-token"};
        // Paired with tokens by index, these are the channel numbers the server recorded for each
        // receiver.
        int[] channels = {0, 1, 2, 4};
        for (int i = 0; i < tokens.length; i++) {
            assertEquals(channels[i], token(tokens[i]).get("Channel"));
            assertEquals("10001", token(tokens[i]).get("UID"));
        }
    }

    @Test
    public void eachReceiverReloadsWhatItsMessageAnnounces() throws Exception {
        login("10001", "123456");
        MessageController messages = MessageController.getInstance(app);
        // The server holds the message before the push arrives, so the reload the push triggers
        // has something to find.
        MessageModule.post(server.state(), "10001", 0, "Welcome", "Hello");
        XGPushTextMessage xg = new XGPushTextMessage();
        xg.setCustomContent("{\"T\":2}");
        new XGPushReceiver().onTextMessage(app, xg);
        // A type-0 post shows up in the system unread count; the type-1 post below shows up in
        // getUnreadCount.
        await(() -> messages.getSysUnreadCount() == 1);

        MessageModule.post(server.state(), "10001", 1, "Notice", "Group changed");
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setClass(app, JPushReceiver.class)
                .putExtra("cn.jpush.android.MESSAGE", "text").putExtra("cn.jpush.android.EXTRA", "{\"T\":2}"));
        await(() -> messages.getUnreadCount() == 1);

        // After a pass-through message with T of 3, the test waits for group 20001 to reach the
        // local DAO.
        new MiPushReceiver().onReceivePassThroughMessage(app, miMessage(map("T", "3")));
        await(() -> V3AllInfoDAO.getInstance().getGroup("20001") != null);

        // Bob writes to Alice; the push makes the app fetch the message.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "chat/send?To=10001&CType=2&MType=0&Content=hi").openConnection();
        // The session is opened straight in the server's state, so the request goes out as member
        // 10002 without the app.
        http.setRequestProperty("Token", server.state().openSession(server.state().account("10002")));
        assertEquals(200, http.getResponseCode());
        // The push body names the sender and chat type. The await then counts unread local rows
        // from that sender, expecting exactly 1.
        new HWPushReceiver().onPushMsg(app, "{\"T\":1,\"ID\":\"10002\",\"CType\":2}".getBytes("UTF-8"), new Bundle());
        await(() -> DataSupport.where("chatFrom = ? and read = 0", "10002").count(V3ChatMsg.class) == 1);
    }

    @Test
    public void openedNotificationsOpenTheirScreens() throws Exception {
        login("10001", "123456");
        // With T of 1 and an ID, the click opens IMChatActivity with "friend" and "type" extras. T
        // of 2 opens MessageActivity, and a WebUrl extra opens the web view instead of the chat.
        new MiPushReceiver().onNotificationMessageClicked(app, miMessage(map("T", "1", "ID", "10002", "CType", "2")));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("friend"));
        assertEquals(2, chat.getIntExtra("type", 0));
        new MiPushReceiver().onNotificationMessageClicked(app, miMessage(map("T", "2")));
        assertEquals(MessageActivity.class.getName(), nextStarted());
        new MiPushReceiver().onNotificationMessageClicked(app, miMessage(map("T", "1", "ID", "10002", "WebUrl", "http://127.0.0.1/n")));
        assertEquals(BaseWebViewActivity.class.getName(), nextStarted());

        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setClass(app, JPushReceiver.class)
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 5));
        // The broadcast reaches the receiver later, so peekNextStartedActivity polls without
        // removing the intent that the next line reads.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 7 is posted first. The open event's pushNotifyId of 7 must then
        // remove it from the manager.
        manager.notify(7, new Notification());
        Bundle extras = new Bundle();
        extras.putInt("pushNotifyId", 7);
        new HWPushReceiver().onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, extras);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void weChatShareResultAndSignInAreHandedOn() {
        // setup() runs the activity through create, start and resume, so onResp finds it on
        // screen.
        WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        share.onResp(new BaseResp() {
            @Override
            public int getType() {
                // A response of type 2 takes the share path: it shows a toast, sends a
                // "wx.share.sus" broadcast and finishes the activity.
                return 2;
            }
        });
        assertEquals(app.getString(com.alreza.locate.R.string.tip_share_success), ShadowToast.getTextOfLatestToast());
        // Index 0 relies on this test sending no broadcast before the share result.
        assertEquals("wx.share.sus", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(share.isFinishing());

        // Registering before the second activity is built lets the sign-in response reach this
        // class's callbacks.
        WXEntryActivity.registerWXListener(this);
        WXEntryActivity auth = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        resp.state = "wx_sso";
        resp.transaction = "t1";
        resp.url = "u";
        auth.onResp(resp);
        assertEquals("wx_sso", got.get(0));
        // The response's transaction, code and url go into the map; its state is passed as a
        // separate argument.
        assertEquals(map("transaction", "t1", "code", "c0de", "url", "u"), got.get(1));
        assertTrue(auth.isFinishing());

        // A sign-in the user cancelled, or that failed, is reported as such.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The same response object is reused with only errCode changed, so the cancel and error
        // paths differ only by that code.
        auth.onResp(resp);
        resp.errCode = -1;
        auth.onResp(resp);
        assertEquals(Arrays.asList("cancel", "error"), got.subList(2, 4));
    }
}
