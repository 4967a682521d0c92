package com.talletro.icam.wifidirect.utils;

import android.util.Xml;

import com.talletro.icam.wifidirect.model.DeviceDescriptionModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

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
			JSONArray data = new JSONObject(reply).optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject camera = data.getJSONObject(i);
				String sipaccount = getElementText(camera.optString("item"), "sipaccount");
				if (sipaccount != null) {
					DeviceDescriptionModel device = new DeviceDescriptionModel();
					device.setSipaccount(sipaccount);
					device.setRemoteIP(camera.optString("ip"));
					devices.add(device);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return devices;
	}

	/**
	 * The text of the first element with this name, or null.
	 */
	private static String getElementText(String xml, String name) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && name.equals(parser.getName())) {
					return parser.nextText().trim();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
