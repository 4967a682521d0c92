/*
 * Forwards to android.util.Log at debug or error level; String.valueOf turns a null message into
 * "null" before Log sees it.
 */
package com.talletro.routelibrary.utils;

import android.util.Log;

/**
 * The route library's log, under one tag unless the caller names another.
 */
public class LibraryLoger {
	private static final String TAG = "RouteLibrary";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
