/*
 * Turns each request's arguments into a fresh HashMap under the server's key names, with every
 * value as a string, through the private params helper that pairs its arguments in turn. Booleans
 * become "1" or "0" and numbers their decimal text. Other values go in unchanged, nulls included.
 * The caller gets the map back and sends it with the matching RouteApiType. getDecodeString stands
 * apart: it reverses an XOR of Base64 data with the MD5 digest of a password.
 */
package com.talletro.routelibrary.common;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Builds the parameters of each request, under the keys the server reads.
 */
public class RouteLibraryParams {

	/**
	 * Returns an empty map rather than null; given to HttpGetUtil, it adds no separator, so the
	 * URL goes out with no query string.
	 */
	public static HashMap<String, String> V3Server() {
		return params();
	}

	public static HashMap<String, String> V3Login(String account, String password, boolean remember) {
		// remember is sent as text: true gives remember=1 and false gives remember=0.
		return params("account", account, "password", password, "remember", remember ? "1" : "0");
	}

	/**
	 * All six values are sent as given; a null one stays in the map as a null value.
	 */
	public static HashMap<String, String> V3LoginThird(String openid, String accessToken, String nickname, String avatar, String type, String time) {
		return params("openid", openid, "access_token", accessToken, "nickname", nickname, "avatar", avatar, "type", type, "time", time);
	}

	public static HashMap<String, String> V3LogOut(String auth) {
		return params("auth", auth);
	}

	public static HashMap<String, String> V3Captcha(String guid) {
		return params("guid", guid);
	}

	public static HashMap<String, String> V3User(String guid, String username) {
		return params("guid", guid, "username", username);
	}

	public static HashMap<String, String> V3Email(String guid, String email) {
		return params("guid", guid, "email", email);
	}

	public static HashMap<String, String> V3RegisterEmail(String guid, String email, String username, String captcha, String password, String lang) {
		return params("guid", guid, "email", email, "username", username, "captcha", captcha, "password", password, "lang", lang);
	}

	public static HashMap<String, String> V3Mobile(String guid, String mobile, String country) {
		return params("guid", guid, "mobile", mobile, "country", country);
	}

	public static HashMap<String, String> V3Sms(String guid, String mobile, String captcha, String country) {
		return params("guid", guid, "mobile", mobile, "captcha", captcha, "country", country);
	}

	public static HashMap<String, String> V3Register(String guid, String mobile, String sms, String password) {
		return params("guid", guid, "mobile", mobile, "sms", sms, "password", password);
	}

	public static HashMap<String, String> V3SmsCheck(String guid, String mobile, String code) {
		return params("guid", guid, "mobile", mobile, "code", code);
	}

	public static HashMap<String, String> V3ForgetMobile(String guid, String mobile, String code, String password) {
		return params("guid", guid, "mobile", mobile, "code", code, "password", password);
	}

	public static HashMap<String, String> V3ForgetEmail(String guid, String email, String captcha, String country) {
		return params("guid", guid, "email", email, "captcha", captcha, "country", country);
	}

	public static HashMap<String, String> V3UserName(String auth, String username) {
		return params("auth", auth, "username", username);
	}

	public static HashMap<String, String> V3UserEmail(String auth, String guid, String email, String lang) {
		return params("auth", auth, "guid", guid, "email", email, "lang", lang);
	}

	public static HashMap<String, String> V3TokenUploadAvatar(String auth) {
		return params("auth", auth);
	}

	public static HashMap<String, String> V3UserAvatar(String auth, String avatar) {
		return params("auth", auth, "avatar", avatar);
	}

	public static HashMap<String, String> V3UserPassword(String auth, String password) {
		return params("auth", auth, "password", password);
	}

	public static HashMap<String, String> V3UserDevices(String type, String auth) {
		return params("type", type, "auth", auth);
	}

	public static HashMap<String, String> V3ShareResponse(String auth, String deviceId, String username, String action) {
		return params("auth", auth, "device_id", deviceId, "username", username, "action", action);
	}

	public static HashMap<String, String> V2Notice(String deviceId, String action, String uid, String auth, String desc) {
		return params("device_id", deviceId, "action", action, "uid", uid, "auth", auth, "desc", desc);
	}

	public static HashMap<String, String> V2NoticeUnread(String auth, String type) {
		return params("auth", auth, "type", type);
	}

	public static HashMap<String, String> V2NoticeList(String auth, int page) {
		// The page number becomes its decimal text, so page 3 gives page=3; any int is accepted,
		// negatives included.
		return params("auth", auth, "page", String.valueOf(page));
	}

	/**
	 * VersionCheck and V3VersionCheck build the same two keys; the endpoint is chosen by the
	 * RouteApiType the caller pairs the map with, not here.
	 */
	public static HashMap<String, String> VersionCheck(String app, String version) {
		return params("app", app, "version", version);
	}

	public static HashMap<String, String> V3VersionCheck(String app, String version) {
		return params("app", app, "version", version);
	}

	public static HashMap<String, String> V3TokenDownloadPic(String auth, String urlKey) {
		return params("auth", auth, "url_key", urlKey);
	}

	/**
	 * Builds the same keys as V3TokenDownloadPic: auth and url_key.
	 */
	public static HashMap<String, String> V2DeviceDownload(String auth, String urlKey) {
		return params("auth", auth, "url_key", urlKey);
	}

	public static HashMap<String, String> OssSTSGetToken(String auth, String server, String deviceId) {
		return params("auth", auth, "server", server, "device_id", deviceId);
	}

	public static HashMap<String, String> UserCheckLogin(String username, String password, boolean remember) {
		// Uses the key username rather than account as in V3Login; remember is encoded the same
		// way, as 1 or 0.
		return params("username", username, "password", password, "remember", remember ? "1" : "0");
	}

	public static HashMap<String, String> DeviceLocale() {
		return params();
	}

	public static HashMap<String, String> V2AppDeviceFlag(String auth, String deviceId) {
		return params("auth", auth, "device_id", deviceId);
	}

	public static HashMap<String, String> BindingAuthRequests(String deviceId, String auth) {
		return params("device_id", deviceId, "auth", auth);
	}

	public static HashMap<String, String> BindingAuthRequest(String deviceId, String desc, String auth) {
		return params("device_id", deviceId, "desc", desc, "auth", auth);
	}

	public static HashMap<String, String> BindingAuthAdd(String deviceId, String username, String auth, boolean notify) {
		// notify goes out as 1 or 0, like remember in the login builders.
		return params("device_id", deviceId, "username", username, "auth", auth, "notify", notify ? "1" : "0");
	}

	public static HashMap<String, String> BindingAuthResponse(String deviceId, String username, String auth, String action) {
		return params("device_id", deviceId, "username", username, "auth", auth, "action", action);
	}

	public static HashMap<String, String> DeviceList(String type, String auth) {
		return params("type", type, "auth", auth);
	}

	public static HashMap<String, String> DeviceEditMeta(String deviceId, String auth, String name, String desc) {
		return params("device_id", deviceId, "auth", auth, "name", name, "desc", desc);
	}

	public static HashMap<String, String> V3Bind(String auth, String seed) {
		return params("auth", auth, "seed", seed);
	}

	public static HashMap<String, String> BindingCheck(Context context, String deviceId, String auth) {
		// The guid is not a parameter here. It is read at call time from
		// Settings.Secure.ANDROID_ID through the context's ContentResolver, so a null context
		// throws before any map is built.
		return params("device_id", deviceId, "auth", auth, "guid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static HashMap<String, String> UserSharedBarcode(String auth, String deviceId) {
		return params("auth", auth, "device_id", deviceId);
	}

	public static HashMap<String, String> BindingUnbind(String auth, String deviceId) {
		return params("auth", auth, "device_id", deviceId);
	}

	/**
	 * The four mac builders give the same one-key map; the RouteApiType sent with it decides which
	 * LAN call it feeds.
	 */
	public static HashMap<String, String> SearchAllDevice(String mac) {
		return params("mac", mac);
	}

	public static HashMap<String, String> SearchCurrentDevice(String mac) {
		return params("mac", mac);
	}

	public static HashMap<String, String> getAllDeviceInformation(String mac) {
		return params("mac", mac);
	}

	public static HashMap<String, String> getCurrentDeviceInformation(String mac) {
		return params("mac", mac);
	}

	public static HashMap<String, String> setWirelessWifiForDevice(String ip, String localMac, String remoteMac, String ssid, String encryption, String password) {
		// Puts six keys in one call; the Wi-Fi password and the encryption name go in as plain
		// strings, unaltered.
		return params("ip", ip, "local_mac", localMac, "remote_mac", remoteMac, "ssid", ssid, "encryption", encryption, "password", password);
	}

	public static HashMap<String, String> getWirelessWifiConnectInformationForDevice(String ip, String localMac, String remoteMac) {
		return params("ip", ip, "local_mac", localMac, "remote_mac", remoteMac);
	}

	public static HashMap<String, String> changeSystemLocalNetworkAccessPassword(String ip, String oldPassword, String newPassword) {
		// Both passwords are sent as given, with no hashing applied here.
		return params("ip", ip, "old_password", oldPassword, "new_password", newPassword);
	}

	/** A new map of the keys and values given in turn: key, value, key, value... */
	private static HashMap<String, String> params(String... keysAndValues) {
		// Values are read at i + 1, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the last key. A repeated key keeps its later value:
		// params("a", "1", "a", "2") gives {a=2}. With no arguments the loop is skipped and the
		// map is empty.
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/**
	 * Decodes a Base64 seed that was XORed with the MD5 digest of the password.
	 */
	public static String getDecodeString(String seed, String password) {
		try {
			// The key is the 16-byte MD5 digest of the password's UTF-8 bytes; a null password
			// throws NullPointerException here.
			byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			byte[] data = Base64.decode(seed, Base64.DEFAULT);
			// Byte i is XORed with key[i % 16], so the key repeats every 16 bytes and byte 17 uses
			// key[1]. XOR undoes itself, so running the same loop on plain bytes produces the
			// encoded form.
			for (int i = 0; i < data.length; i++) {
				data[i] ^= key[i % key.length];
			}
			// Bytes that are not valid UTF-8 become replacement characters instead of raising an
			// error.
			return new String(data, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these branches are not
			// expected to run. Wrapping them as IllegalStateException keeps the method free of
			// checked exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
