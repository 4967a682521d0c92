/*
 * Stand-in for the vendor camera SDK's com.talletro.sdk.android.ipc.rtcv2.IPCMsgController (messages to
 * cameras). Plain: no camera is reached; each message is logged (tag "IPCMsgController") as sent.
 */
package com.talletro.sdk.android.ipc.rtcv2;

import android.util.Log;

public class IPCMsgController {
	/** Tells the camera to fetch its permission list again. */
	public static void MsgNotifySynchroPermission(String deviceId, String sdomain) {
		Log.i("IPCMsgController", "NotifySynchroPermission to " + deviceId + "@" + sdomain);
	}
}
