/*
 * Holds the last toast in a static field shared by all callers; each show call cancels that toast,
 * builds a short one and shows it.
 */
package com.talletro.icam.view.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user. A new message replaces the one still on screen instead of
 * queuing behind it.
 */
public class CustomToast {
	private static Toast toast;

	public static void show(Context context, int resId) {
		show(context, context.getResources().getString(resId));
	}

	public static void show(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		// Built from the application context, so the static field does not keep the calling screen
		// alive.
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
