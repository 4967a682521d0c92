/*
 * Parses server replies by hand with org.json; every exception is caught and turned into null, so
 * callers must take null as an unreadable reply.
 */
package com.talletro.icam.utils;

import com.talletro.icam.model.OauthMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the replies whose shape no bean matches.
 */
public class JsonHandler {

	/**
	 * The share notices of a V2_NOTICE_UNREAD reply: array "data" of objects with id, device_id,
	 * time (unix seconds), type, username, email, phone, desc, avatar and handled (0/1). They
	 * arrive unread. Returns null when the reply is not of that shape.
	 */
	public static List<OauthMessage> getBindingNoticeList(String json) {
		try {
			// A missing or non-array "data" throws here and gives null, while an empty array gives
			// an empty list.
			JSONArray data = new JSONObject(json).getJSONArray("data");
			List<OauthMessage> list = new ArrayList<OauthMessage>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				OauthMessage msg = new OauthMessage();
				// The opt getters give 0 or "" for absent keys instead of throwing, so one sparse
				// item does not lose the whole list.
				msg.setId(item.optLong("id"));
				msg.setDevice_id(item.optString("device_id"));
				msg.setTime(item.optLong("time"));
				msg.setType(item.optInt("type"));
				msg.setUserName(item.optString("username"));
				msg.setEmail(item.optString("email"));
				msg.setPhone(item.optString("phone"));
				msg.setDesc(item.optString("desc"));
				msg.setAvatar(item.optString("avatar"));
				msg.setHandle(item.optInt("handled") != 0);
				msg.setIsUnread(true);
				list.add(msg);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The share code of a USER_SHARED_BARCODE reply (key "code"), null when there is none. */
	public static String generatedBarcode(String json) {
		try {
			String code = new JSONObject(json).optString("code");
			// optString gives "" for a missing key, which becomes null so callers test a single
			// value.
			return code.isEmpty() ? null : code;
		} catch (Exception e) {
			return null;
		}
	}
}
