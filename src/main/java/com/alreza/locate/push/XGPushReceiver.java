/*
 * Receives Tencent XG push callbacks. A successful registration reports the token to PushManager
 * with code 0. A text message is forwarded along with fields read from its custom-content JSON,
 * while the tag and notification callbacks only log. The register, unregister and text-message
 * handlers return early on null arguments.
 */
package com.alreza.locate.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.alreza.locate.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver {

    private static final String logTag = XGPushReceiver.class.getSimpleName();

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        if (context == null || xgPushRegisterResult == null) {
            return;
        }
        // errorCode 0 is treated as success; any other code is ignored without logging.
        if (errorCode == 0) {
            Logger.i(logTag, "xg register success");
            String token = xgPushRegisterResult.getToken();
            Logger.e("XG_TOKEN:", token);
            PushManager.getInstance().reportPushToken(token, 0);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        if (errorCode == 0) {
            Logger.i(logTag, "xg unregister success");
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Logger.e(logTag, "get the push message");
        if (context == null || message == null) {
            return;
        }
        String content = message.getContent();
        try {
            // Custom content that is not valid JSON raises JSONException, which is caught here.
            // The message is then not forwarded, but its content is still logged below.
            JSONObject msgJson = new JSONObject(message.getCustomContent());
            // The whole message content is passed as the message text. T, ID and CType come from
            // the custom JSON, with defaults of 0, an empty string and 0.
            PushManager.getInstance().handlePushMessage(content, msgJson.optInt("T"), msgJson.optString("ID"), msgJson.optInt("CType", 0), true, msgJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Concatenating with an empty string turns missing content into the text "null" rather
        // than passing a null message.
        Logger.e(logTag, "" + content);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tag) {
        Logger.e(logTag, "get the push message onSetTagResult:" + tag);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tag) {
        Logger.e(logTag, "get the push message onDeleteTagResult");
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        Logger.e(logTag, "get the push message onNotifactionClickedResult");
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Logger.e(logTag, "get the push message onNotifactionShowedResult");
    }
}
