/*
 * Handles JPush broadcasts by switching on the intent action. A registration id is reported to
 * PushManager with code 4, and a custom message is forwarded together with the fields of its JSON
 * extra. An opened notification brings up the Main activity, and the remaining known actions are
 * only logged. The outer try keeps any failure inside one broadcast from escaping onReceive.
 */
package com.alreza.locate.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alreza.locate.ui.main.Main;
import com.alreza.locate.utils.Logger;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static final String logTag = JPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // Null extras make bundle.toString() throw. The outer catch then logs and drops the
            // whole intent.
            Logger.e(logTag, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundle.toString());

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.e(logTag, "[MyReceiver] 接收Registration Id : " + regId);
                //send the Registration Id to your server...
                PushManager.getInstance().reportPushToken(regId, 4);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.e(logTag, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                // The inner catch covers only the extra's JSON. If the extra is missing or
                // malformed, the message is logged and not forwarded, and the other branches are
                // unaffected.
                try {
                    JSONObject msgJson = new JSONObject(extras);
                    // When the extra lacks them, T and CType fall back to 0 and ID falls back to
                    // an empty string.
                    PushManager.getInstance().handlePushMessage(bundle.getString("cn.jpush.android.MESSAGE"), msgJson.optInt("T"), msgJson.optString("ID"), msgJson.optInt("CType", 0), true, msgJson);
                } catch (Exception e) {
                    Logger.e(logTag, "Unexpected: extras is not a valid json", e);
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.e(logTag, "[MyReceiver] 接收到推送下来的通知");
                // getInt yields 0 when the id extra is absent.
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.e(logTag, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.e(logTag, "[MyReceiver] 用户点击打开了通知");

                //打开自定义的Activity
                Intent i = new Intent(context, Main.class);
                // NEW_TASK is needed to start an activity from a receiver's non-activity context.
                // CLEAR_TOP removes any activities that sit above an existing Main in its task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.e(logTag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing CONNECTION_CHANGE extra reads as disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.d(logTag, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected + "\nid=" + JPushInterface.getRegistrationID(context));
            } else {
                Logger.e(logTag, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            Logger.e(logTag, "[MyReceiver] onReceive failed - " + intent.getAction(), e);
        }

    }
}
