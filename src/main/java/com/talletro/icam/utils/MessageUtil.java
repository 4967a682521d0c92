/*
 * Wraps one string in a fresh Message's data Bundle under the given key, for sending through a
 * Handler.
 */
package com.talletro.icam.utils;

import android.os.Bundle;
import android.os.Message;

public class MessageUtil {

	/** A new handler message `what` carrying value under key in its data. */
	public static Message set(int what, String key, String value) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putString(key, value);
		msg.setData(data);
		return msg;
	}
}
