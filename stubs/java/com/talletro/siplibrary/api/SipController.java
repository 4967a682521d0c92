/*
 * Stand-in for the vendor SIP library's com.talletro.siplibrary.api.SipController (the SIP stack). Plain: no SIP
 * server is reached. It keeps whether the stack is created and which accounts are registered, and logs each
 * message it sends (tag "SipController"). The cameras that answer are in a data file, by default
 * stubs/sip/records.json, or the file named by the system property "siplibrary.records": for each camera id, its
 * recordings (start, end in unix seconds, file). A camera answers a message sent to "<id>@<domain>" as the SIP
 * service does, with the broadcast "com.talletro.siplibrary.icam.service.MESSAGE_RECEIVED" to the app, carrying
 * the reply as the extra "SipMessage" and whether the camera did what was asked as the boolean extra "result".
 */
package com.talletro.siplibrary.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talletro.siplibrary.manage.SipMessage;
import com.talletro.siplibrary.manage.SipProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SipController {
	private static final String TAG = "SipController";
	private static final String MESSAGE_RECEIVED = "com.talletro.siplibrary.icam.service.MESSAGE_RECEIVED";
	/** Recordings in one page of a history reply. */
	private static final int HISTORY_PAGE = 3;
	private static SipController instance;
	private boolean created;
	private Context context;
	private final List<SipProfile> accounts = new ArrayList<SipProfile>();
	/** Open playback sessions: session id to camera id. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private JSONObject cameras;

	public static synchronized SipController getInstance() {
		if (instance == null) {
			instance = new SipController();
		}
		return instance;
	}

	/** True once the stack exists (also when it existed already). */
	public synchronized boolean CreateSip(Context context, boolean isTls) {
		this.context = context.getApplicationContext();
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

	/**
	 * False when the stack is not created, the sender is not one of its accounts or no camera has the
	 * address; otherwise the camera's replies follow as broadcasts.
	 */
	public synchronized boolean sendMessage(String to, String body, SipProfile from) {
		if (!created || from == null || !accounts.contains(from)) {
			return false;
		}
		String camera = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
		JSONArray records = records(camera);
		if (records == null) {
			Log.w(TAG, "no camera at sip:" + to);
			return false;
		}
		Log.i(TAG, from.getUriString() + " -> sip:" + to + " " + body);
		SipMsgApiType type = SipHandler.parseXMLData(body);
		String seq = field(body, "seq");
		String session = field(body, "sessionID");
		boolean known = camera.equals(sessions.get(session));
		switch (type) {
		case QUERY_HISTORY_RECORD:
			for (int first = 0; first == 0 || first < records.length(); first += HISTORY_PAGE) {
				int end = Math.min(records.length(), first + HISTORY_PAGE);
				StringBuilder items = new StringBuilder();
				for (int i = first; i < end; i++) {
					JSONObject r = records.optJSONObject(i);
					items.append("<item start=\"").append(r.optLong("start")).append("\" end=\"").append(r.optLong("end"))
							.append("\" file=\"").append(r.optString("file")).append("\"/>");
				}
				reply(type, seq, true, "<history count=\"" + (end - first) + "\" last=\"" + (end == records.length() ? 1 : 0)
						+ "\">" + items + "</history>");
			}
			break;
		case CONTROL_START_RECORD:
			byte[] id = new byte[8];
			new SecureRandom().nextBytes(id);
			StringBuilder hex = new StringBuilder();
			for (byte b : id) {
				hex.append(String.format("%02x", b & 0xff));
			}
			sessions.put(hex.toString(), camera);
			reply(type, seq, true, "<sessionID>" + hex + "</sessionID>");
			break;
		case CONTROL_STOP_RECORD:
		case NOTIFY_HISTORY_RECORD_HEARTBEAT:
			reply(type, seq, known, "<sessionID>" + session + "</sessionID>");
			break;
		case CONTROL_HISTORY_RECORD_PROGRESS:
			long time = TextUtils.isEmpty(field(body, "time")) ? -1 : Long.parseLong(field(body, "time"));
			boolean recorded = false;
			for (int i = 0; i < records.length(); i++) {
				JSONObject r = records.optJSONObject(i);
				recorded |= r.optLong("start") <= time && time < r.optLong("end");
			}
			reply(type, seq, known && recorded, "<sessionID>" + session + "</sessionID><time>" + time + "</time>");
			break;
		default:
			break;
		}
		return true;
	}

	public synchronized void DestroySip() {
		accounts.clear();
		sessions.clear();
		created = false;
	}

	private void reply(SipMsgApiType type, String seq, final boolean result, String fields) {
		final String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><msgcontent><cmd>" + type.cmd + "</cmd><seq>" + seq
				+ "</seq><status>" + (result ? 0 : 1) + "</status>" + fields + "</msgcontent>";
		final Context app = context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				app.sendBroadcast(new Intent(MESSAGE_RECEIVED).setPackage(app.getPackageName())
						.putExtra("SipMessage", new SipMessage(body)).putExtra("result", result));
			}
		});
	}

	private static String field(String body, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	/** The camera's recordings, or null when there is no such camera. */
	private JSONArray records(String camera) {
		if (cameras == null) {
			try {
				String file = System.getProperty("siplibrary.records", "stubs/sip/records.json");
				cameras = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			} catch (IOException | JSONException e) {
				Log.e(TAG, "no camera data", e);
				return null;
			}
		}
		return cameras.optJSONArray(camera);
	}
}
