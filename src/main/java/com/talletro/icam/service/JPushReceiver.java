package com.talletro.icam.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's JPush receiver: a custom message pushed to this phone (an alarm or system message of a
 * camera) is handed, with its title, message and extras, to JPushMsgOperateService, which stores
 * it, tells the open lists and posts the notification.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && bundle != null) {
			Intent service = new Intent(context, JPushMsgOperateService.class);
			service.setAction("com.talletro.icam.service.ALARM_MESSAGE_INFO_ACTION");
			service.putExtra("title", bundle.getString(JPushInterface.EXTRA_TITLE));
			service.putExtra("message", bundle.getString(JPushInterface.EXTRA_MESSAGE));
			service.putExtra("extras", bundle.getString(JPushInterface.EXTRA_EXTRA));
			context.startService(service);
		}
	}
}
