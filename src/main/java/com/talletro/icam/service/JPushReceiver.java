/*
 * Turns each JPush custom-message broadcast into a start of JPushMsgOperateService. The service
 * action is chosen from the push's extras, and the title, message and raw extras are copied along
 * unchanged.
 */
package com.talletro.icam.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's JPush receiver: a custom message pushed to this phone is handed, with its title, message
 * and extras, to JPushMsgOperateService, which stores it, tells the open lists and posts the
 * notification. The push's kind is the "type" of its extras (a JSON object): "share" and "binding"
 * go to the binding action, "feedback" to the feedback action, and anything else (a camera's alarm
 * or system message) to the alarm action.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any other JPush action, or a broadcast without extras, is ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && bundle != null) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String type = "";
			try {
				// Null extras are parsed as "{}", and optString gives "" for a missing key, so
				// both cases end up as ALARM.
				type = new JSONObject(extras == null ? "{}" : extras).optString("type");
			} catch (JSONException e) {
				// no extras object: a camera's message
			}
			// For example, {"type":"share"} gives BINDING, and the action becomes
			// com.talletro.icam.service.BINDING_MESSAGE_INFO_ACTION.
			String kind = type.equals("share") || type.equals("binding") ? "BINDING" : type.equals("feedback") ? "FEEDBACK" : "ALARM";
			Intent service = new Intent(context, JPushMsgOperateService.class);
			service.setAction("com.talletro.icam.service." + kind + "_MESSAGE_INFO_ACTION");
			service.putExtra("title", bundle.getString(JPushInterface.EXTRA_TITLE));
			service.putExtra("message", bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// The extras go on as the raw string, or null, so the service parses them itself.
			service.putExtra("extras", extras);
			context.startService(service);
		}
	}
}
