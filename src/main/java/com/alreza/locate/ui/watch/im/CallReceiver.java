/*
 * Handles an incoming-call broadcast whose extras name the caller and the call type. It builds a
 * DeviceModel for the caller. For a video call from LiveActivity's active caller, it reopens
 * LiveActivity directly. Any other call is registered with the server through
 * VedioController.startCall. A reply with code 0 and a non-empty RID opens the voice or video call
 * screen; any other outcome rejects the call through the Hyphenate call manager.
 */
package com.alreza.locate.ui.watch.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.controller.vedio.VedioController;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.model.device.DeviceModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.me.vipfunction.LiveActivity;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

public class CallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		MemberModel m = V3AllInfoDAO.getInstance().getMember(from);
		// The device starts with the raw "from" id; if a member is found, the id is replaced by
		// the member's UID and its image and name are copied in.
		DeviceModel d = new DeviceModel();
		d.setDeviceID(from);
		if (m != null) {
			d.setDeviceID(m.getUID());
			d.setImgID(m.getImgID());
			d.setName(m.getName());
		}
		if ("video".equals(type)) { //video call
			// A match skips the server request and just brings LiveActivity forward as an incoming
			// call.
			if (from.equals(LiveActivity.activeCallUserId)) {
				// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
				// Activity.
				context.startActivity(new Intent(context, LiveActivity.class).putExtra("userId", from).putExtra("isComingCall", true)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				// The second argument to startCall carries the call kind: 1 for video, 0 for
				// voice.
				requestCall(context, 1, d);
			}
		} else { //voice call
			requestCall(context, 0, d);
		}
		EMLog.d("CallReceiver", "app received a incoming call");
	}

	private void requestCall(final Context context, final int vedio, final DeviceModel d) {
		//呼叫APP (被动)
		VedioController.getInstance(context).startCall(1, vedio, d.getDeviceID(), new LoopRequestCallbackBridge() {
			@Override
			public void onMainCompleted(Exception e, AsyncHttpResponse source, int retCode, Object result, String apiController, String apiAction) {
				handleCallResult(e, source, retCode, (JSONObject) result, apiController, apiAction);
			}

			/**
			 * 呼叫APP
			 */
			public void handleCallResult(Exception e, AsyncHttpResponse source, int retCode, JSONObject result, String apiController, String apiAction) {
				// Both a zero retCode and a non-empty RID are needed; otherwise control falls
				// through to the rejection below.
				if (retCode == 0) {
					String rid = result.optString("RID");
					if(!TextUtils.isEmpty(rid)){
						if (vedio == 0) {
							context.startActivity(new Intent(context, VoiceCallActivity.class).putExtra("device", d)
									.putExtra("isComingCall", true).putExtra("RID", rid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}else {
							context.startActivity(new Intent(context, VideoCallActivity.class).putExtra("device", d)
									.putExtra("isComingCall", true).putExtra("RID", rid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
						// Returning here keeps a call that was just opened from being rejected.
						return;
					}
				}
				rejectIncomingCall();
			}

			/**
			 * 请求失败
			 */
			@Override
			public void onMainFailure(Exception e, AsyncHttpResponse source, int errorCode, String err, String apiController, String apiAction) {
				// On request failure the call is rejected first, then the error text is shown.
				rejectIncomingCall();
				ToastUtils.show(context, err);
			}
		});
	}

	private void rejectIncomingCall() {
		// Any exception from rejectCall is swallowed, so a failed rejection cannot crash the
		// receiver callback.
		try {
			EMClient.getInstance().callManager().rejectCall();
		} catch (Exception e1) {
		}
	}

}
