/*
 * Stand-in for the vendor camera SDK's com.talletro.sdk.android.ipc.rtcv2.IPCController (real-time calls to
 * cameras). Plain: no camera is reached. It keeps whether it is initialised, the registered account and the
 * calls made, and logs them (tag "IPCController") when logging is on.
 */
package com.talletro.sdk.android.ipc.rtcv2;

import android.text.TextUtils;
import android.util.Log;

public class IPCController {
	private static final String TAG = "IPCController";
	private static boolean log;
	private static boolean initialized;
	private static String account;
	private static int calls;

	public static synchronized void setLog(boolean enabled) {
		log = enabled;
	}

	public static synchronized void initRTC() {
		initialized = true;
		trace("initRTC");
	}

	/** 0 on success, -1 when not initialised or the number or server is empty. */
	public static synchronized int registerAccount(String number, String password, String server) {
		if (!initialized || TextUtils.isEmpty(number) || TextUtils.isEmpty(server)) {
			return -1;
		}
		account = number + "@" + server;
		trace("registered " + account);
		return 0;
	}

	/** The call id, or -1 when no account is registered. */
	public static synchronized int makeCall(String to, String server) {
		if (account == null) {
			return -1;
		}
		trace("call " + to + " via " + server);
		return ++calls;
	}

	public static synchronized void closeAllVideo() {
		trace("close all video");
	}

	private static void trace(String message) {
		if (log) {
			Log.d(TAG, message);
		}
	}
}
