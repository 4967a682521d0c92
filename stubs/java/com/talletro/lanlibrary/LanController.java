/*
 * Stand-in for the LAN camera library (cameras on the local network are devices). The cameras are
 * read from a data file, by default stubs/lan/cameras.json, or the file named by the system
 * property "lanlibrary.cameras". Each has an id, ip, video port, playback flag, SIP domain and its
 * local access password; a password change is kept in memory for the next request.
 */
package com.talletro.lanlibrary;

import android.os.Handler;
import android.os.Looper;

import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.controller.TaskResultListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanController {
	private static final long MULTICAST_INTERVAL_MS = 1000;
	private static JSONArray cameras;
	private static Handler multicastHandler;

	public static String executeRequest(RouteApiType type, HashMap<String, String> params) throws IOException {
		JSONArray found = new JSONArray();
		try {
			JSONArray all = getCameras();
			switch (type) {
			case SearchCurrentDevice:
			case getCurrentDeviceInformation:
				if (all.length() > 0) {
					found.put(reply(all.getJSONObject(0), describe(all.getJSONObject(0))));
				}
				break;
			case changeSystemLocalNetworkAccessPassword:
				JSONObject camera = findByIp(params.get("ip"));
				if (camera != null) {
					boolean right = camera.getString("password").equals(params.get("old_password"));
					if (right) {
						camera.put("password", params.get("new_password"));
					}
					found.put(reply(camera, new JSONObject().put("status", right ? "0" : "1").toString()));
				}
				break;
			case setWirelessWifiForDevice:
				JSONObject target = findByIp(params.get("ip"));
				if (target != null) {
					target.put("ssid", params.get("ssid"));
					found.put(reply(target, new JSONObject().put("status", "0").toString()));
				}
				break;
			case getWirelessWifiConnectInformationForDevice:
				JSONObject linked = findByIp(params.get("ip"));
				if (linked != null) {
					found.put(reply(linked, "<wifi><ssid>" + linked.optString("ssid") + "</ssid></wifi>"));
				}
				break;
			default:
				for (int i = 0; i < all.length(); i++) {
					found.put(reply(all.getJSONObject(i), describe(all.getJSONObject(i))));
				}
			}
			return found.length() == 0 ? "{\"data\":\"\"}" : new JSONObject().put("data", found).toString();
		} catch (JSONException e) {
			throw new IOException("Bad camera data", e);
		}
	}

	/**
	 * Answers the multicast search on the main thread, once a second, until stopRequest().
	 */
	public static void executeRequest(final RouteApiType type, final HashMap<String, String> params, final TaskResultListener listener) {
		stopRequest();
		final Handler handler = new Handler(Looper.getMainLooper());
		multicastHandler = handler;
		handler.post(new Runnable() {
			public void run() {
				if (multicastHandler != handler) {
					return;
				}
				try {
					listener.OnSuccess(type, executeRequest(RouteApiType.getAllDeviceInformation, params));
				} catch (IOException e) {
					listener.OnSuccess(type, "{\"data\":\"\"}");
				}
				handler.postDelayed(this, MULTICAST_INTERVAL_MS);
			}
		});
	}

	public static void stopRequest() {
		if (multicastHandler != null) {
			multicastHandler.removeCallbacksAndMessages(null);
			multicastHandler = null;
		}
	}

	/**
	 * The phone's address on the camera network. The stand-in's cameras come from the data file, not
	 * from a search on a network interface, so it has no use for the address.
	 */
	public static void setLocalIpV4(String ip) {
	}

	/**
	 * The soft-AP passphrase of a camera from the four characters of its id: 8 hex characters of
	 * the MD5 digest of the four.
	 */
	public static String getFourStringPassword(String four) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(four.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized JSONArray getCameras() throws IOException, JSONException {
		if (cameras == null) {
			String file = System.getProperty("lanlibrary.cameras", "stubs/lan/cameras.json");
			cameras = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		}
		return cameras;
	}

	private static JSONObject findByIp(String ip) throws IOException, JSONException {
		JSONArray all = getCameras();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("ip").equals(ip)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static String describe(JSONObject camera) throws JSONException {
		return "<device><sipaccount>" + camera.getString("id") + "@" + camera.getString("domain") + "</sipaccount><video_port>"
				+ camera.getInt("video_port") + "</video_port><playback>" + camera.getString("playback") + "</playback></device>";
	}

	private static JSONObject reply(JSONObject camera, String item) throws JSONException {
		return new JSONObject().put("ip", camera.getString("ip")).put("item", item);
	}
}
