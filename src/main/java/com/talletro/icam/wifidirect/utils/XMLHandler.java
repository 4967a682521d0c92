/*
 * Parses the JSON reply with org.json and passes each entry's item text to Utils.getParamFromXml
 * to read the SIP account; entries whose account comes back empty are skipped.
 */
package com.talletro.icam.wifidirect.utils;

import com.talletro.icam.utils.Utils;
import com.talletro.icam.wifidirect.model.DeviceDescriptionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cameras out of a LAN device search reply. The reply is {"data":[{"ip":…,"item":…}]},
 * each item being the camera's XML description, e.g.
 * "<device><sipaccount>cmic…@domain</sipaccount>…</device>".
 */
public class XMLHandler {

	/**
	 * One model for each camera whose description names a SIP account; an empty list for an empty
	 * or unreadable reply.
	 */
	public static List<DeviceDescriptionModel> getDeviceList(String reply) {
		List<DeviceDescriptionModel> devices = new ArrayList<DeviceDescriptionModel>();
		if (reply == null) {
			return devices;
		}
		try {
			// optJSONArray gives null for a missing or non-array "data", and the loop test then
			// yields an empty result.
			JSONArray data = new JSONObject(reply).optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject camera = data.getJSONObject(i);
				// optString gives "" for a missing field, so neither lookup here throws.
				String sipaccount = Utils.getParamFromXml(camera.optString("item"), "sipaccount");
				if (!sipaccount.isEmpty()) {
					DeviceDescriptionModel device = new DeviceDescriptionModel();
					device.setSipaccount(sipaccount);
					device.setRemoteIP(camera.optString("ip"));
					devices.add(device);
				}
			}
		} catch (JSONException e) {
			// Bad JSON or a non-object entry stops the parsing, but the cameras read before it are
			// still returned.
			e.printStackTrace();
		}
		return devices;
	}
}
