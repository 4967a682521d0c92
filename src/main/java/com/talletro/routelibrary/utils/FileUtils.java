/*
 * Two storage helpers: one checks whether external storage is mounted, the other makes a name from
 * the current time.
 */
package com.talletro.routelibrary.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	public static boolean IsSDExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A file name made of the current time, without an extension.
	 */
	public static String getfilename() {
		// Formats to the millisecond with US digits; two calls within one millisecond give the
		// same name.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}
}
