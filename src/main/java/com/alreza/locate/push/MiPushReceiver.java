/*
 * Turns Xiaomi push callbacks into PushManager calls. Each message callback copies T, ID and CType
 * from the message's extra map, and puts a few web and control fields into a fresh JSONObject.
 * Pass-through messages and arrived notifications go to handlePushMessage, with the flag true and
 * false respectively, while a clicked notification goes to startTargetActivity. A successful
 * register result reports the first command argument as the token with code 1, and onCommandResult
 * only logs.
 */
package com.alreza.locate.push;

import android.content.Context;

import com.alreza.locate.utils.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = MiPushReceiver.class.getSimpleName();


    //透传消息到达
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        Logger.e(TAG, miPushMessage.toString());
        Map<String, String> map = miPushMessage.getExtra();
        // Without an extra map there is nothing to route, so the message is dropped after logging.
        if (map != null) {
            String T = map.get("T");
            String cType = map.get("CType");
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json's put removes the key when the value is null, so an absent extra leaves
                // no key rather than a null entry. The empty catch is there because put declares
                // the checked JSONException.
                jsonObject.put("WebTitle", map.get("WebTitle"));
                jsonObject.put("WebUrl", map.get("WebUrl"));
            } catch (Exception e) {
            }
            // A missing T or CType becomes 0 before parsing. For example, an extra map holding
            // only ID gives T 0 and CType 0. A value that is present must be decimal text for
            // parseInt.
            PushManager.getInstance()
                    .handlePushMessage(miPushMessage.getContent(), Integer.parseInt(T == null ? "0" : T), map.get("ID"), Integer.parseInt(cType == null ? "0" : cType), true, jsonObject);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        Logger.e(TAG, miPushMessage.toString());
        Map<String, String> map = miPushMessage.getExtra();
        if (map != null) {
            String T = map.get("T");
            String cType = map.get("CType");
            // Unlike the pass-through case, click handling also carries Ctrl and UID, which
            // startTargetActivity receives inside this object.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("WebTitle", map.get("WebTitle"));
                jsonObject.put("WebUrl", map.get("WebUrl"));
                jsonObject.put("Ctrl", map.get("Ctrl"));
                jsonObject.put("UID", map.get("UID"));
            } catch (Exception e) {
            }
            PushManager.getInstance()
                    .startTargetActivity(Integer.parseInt(T == null ? "0" : T), map.get("ID"), Integer.parseInt(cType == null ? "0" : cType), jsonObject);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        Logger.e(TAG, miPushMessage.toString());
        Map<String, String> map = miPushMessage.getExtra();
        if (map != null) {
            String T = map.get("T");
            String cType = map.get("CType");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("WebTitle", map.get("WebTitle"));
                jsonObject.put("WebUrl", map.get("WebUrl"));
                jsonObject.put("Ctrl", map.get("Ctrl"));
                jsonObject.put("UID", map.get("UID"));
            } catch (Exception e) {
            }
            // This carries the same fields as the click path, but it goes to handlePushMessage
            // with the flag false, where the pass-through handler passes true.
            PushManager.getInstance()
                    .handlePushMessage(miPushMessage.getContent(), Integer.parseInt(T == null ? "0" : T), map.get("ID"), Integer.parseInt(cType == null ? "0" : cType), false, jsonObject);
        }
    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The guards keep a null or short argument list from throwing; in that case cmdArg1 is
        // null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 marks success, and only then is the first argument sent on as the
            // token.
            if (message.getResultCode() == 0L) {
                Logger.e(TAG, cmdArg1);
                PushManager.getInstance().reportPushToken(cmdArg1, 1);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                Logger.e(TAG, cmdArg1);
            }
        }
    }
}
