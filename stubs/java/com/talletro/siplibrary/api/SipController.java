/*
 * Stand-in for the vendor SIP library's com.talletro.siplibrary.api.SipController (the SIP stack). Plain: no SIP
 * server is reached. It keeps whether the stack is created and which accounts are registered, and logs each
 * message it would send (tag "SipController").
 */
package com.talletro.siplibrary.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talletro.siplibrary.manage.SipProfile;

import java.util.ArrayList;
import java.util.List;

public class SipController {
	private static final String TAG = "SipController";
	private static SipController instance;
	private boolean created;
	private final List<SipProfile> accounts = new ArrayList<SipProfile>();

	public static synchronized SipController getInstance() {
		if (instance == null) {
			instance = new SipController();
		}
		return instance;
	}

	/** True once the stack exists (also when it existed already). */
	public synchronized boolean CreateSip(Context context, boolean isTls) {
		created = true;
		return true;
	}

	/** The registered account, or null when the stack is not created or the user or domain is empty. */
	public synchronized SipProfile registerAccount(String user, String domain, String password) {
		if (!created || TextUtils.isEmpty(user) || TextUtils.isEmpty(domain)) {
			return null;
		}
		SipProfile profile = new SipProfile(user, domain);
		accounts.add(profile);
		return profile;
	}

	/** False when the stack is not created or the sender is not one of its accounts. */
	public synchronized boolean sendMessage(String to, String body, SipProfile from) {
		if (!created || from == null || !accounts.contains(from)) {
			return false;
		}
		Log.i(TAG, from.getUriString() + " -> sip:" + to + " " + body);
		return true;
	}

	public synchronized void DestroySip() {
		accounts.clear();
		created = false;
	}
}
