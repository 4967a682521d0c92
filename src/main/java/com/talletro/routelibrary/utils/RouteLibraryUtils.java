/*
 * Compares Build.VERSION.SDK_INT with Honeycomb, API level 11.
 */
package com.talletro.routelibrary.utils;

import android.os.Build;

public class RouteLibraryUtils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
