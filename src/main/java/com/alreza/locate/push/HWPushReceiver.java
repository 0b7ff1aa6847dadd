/*
 * Receives Huawei push callbacks and hands their data to the shared PushManager. The token is
 * reported with code 2, pass-through message bytes are decoded as UTF-8 JSON and their fields
 * forwarded, tapped notifications are cancelled, and connection state changes are rebroadcast for
 * the UI. Each callback stands alone, and none keeps state of its own.
 */
package com.alreza.locate.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.alreza.locate.utils.Logger;

import org.json.JSONObject;

public class HWPushReceiver extends PushReceiver {

    public static final String logTag = HWPushReceiver.class.getSimpleName();


    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        Logger.e(logTag, "belongId为:" + belongId);
        Logger.e(logTag, "Token为:" + token);
        PushManager.getInstance().reportPushToken(token, 2);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            Logger.e(logTag, "收到PUSH透传消息,消息内容为:" + content + "\n" + bundle.getString("pushMsg"));
            JSONObject msgJson = new JSONObject(content);
            // Only the JSON's content field is passed as the message text. A missing T gives 0, a
            // missing ID gives an empty string, and CType defaults to 0. Text that is not JSON
            // lands in the catch, and nothing is forwarded.
            PushManager.getInstance().handlePushMessage(msgJson.optString("content"), msgJson.optInt("T"), msgJson.optString("ID"), msgJson.optInt("CType", 0), true, msgJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        try {
            if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
                int notifyId = extras.getInt("pushNotifyId", 0);
                Logger.e(logTag, "收到通知栏消息点击事件,notifyId:" + notifyId);
                // An id of 0 is the default when the extra is absent, so in that case no
                // notification is cancelled.
                if (notifyId != 0) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notifyId);
                }
            }
            String content = extras.getString("pushMsg");
            Logger.e(logTag, content);
        } catch (Exception e) {
            Logger.e("HW_onEvent", e.toString());
        }
        super.onEvent(context, event, extras);
    }


    /**
     * 接收push连接状态
     *
     * @param context 应用上下文对象
     * @param pushState push连接状态
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        Logger.e("TAG", "Push连接状态为:" + pushState);
        // Listeners registered for action.updateUI can tell this update apart from others by type
        // 2 and read the state from the pushState boolean.
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("type", 2);
        intent.putExtra("pushState", pushState);
        context.sendBroadcast(intent);
    }

}
