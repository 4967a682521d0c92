package com.talletro.routelibrary.common;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Builds the parameters of each request: one entry per argument, under the argument's name.
 */
public class RouteLibraryParams {

	public static HashMap<String, String> V3Server() {
		HashMap<String, String> params = new HashMap<String, String>();
		return params;
	}

	public static HashMap<String, String> V3Login(String account, String password, boolean remember) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		params.put("remember", remember ? "1" : "0");
		return params;
	}

	public static HashMap<String, String> V3LoginThird(String openid, String accessToken, String nickname, String avatar, String type, String time) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("openid", openid);
		params.put("access_token", accessToken);
		params.put("nickname", nickname);
		params.put("avatar", avatar);
		params.put("type", type);
		params.put("time", time);
		return params;
	}

	public static HashMap<String, String> V3LogOut(String auth) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		return params;
	}

	public static HashMap<String, String> V3Captcha(String guid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		return params;
	}

	public static HashMap<String, String> V3User(String guid, String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("username", username);
		return params;
	}

	public static HashMap<String, String> V3Email(String guid, String email) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("email", email);
		return params;
	}

	public static HashMap<String, String> V3RegisterEmail(String guid, String email, String username, String captcha, String password, String lang) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("email", email);
		params.put("username", username);
		params.put("captcha", captcha);
		params.put("password", password);
		params.put("lang", lang);
		return params;
	}

	public static HashMap<String, String> V3Mobile(String guid, String mobile, String country) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("mobile", mobile);
		params.put("country", country);
		return params;
	}

	public static HashMap<String, String> V3Sms(String guid, String mobile, String captcha, String country) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("mobile", mobile);
		params.put("captcha", captcha);
		params.put("country", country);
		return params;
	}

	public static HashMap<String, String> V3Register(String guid, String mobile, String sms, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("mobile", mobile);
		params.put("sms", sms);
		params.put("password", password);
		return params;
	}

	public static HashMap<String, String> V3SmsCheck(String guid, String mobile, String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("mobile", mobile);
		params.put("code", code);
		return params;
	}

	public static HashMap<String, String> V3ForgetMobile(String guid, String mobile, String code, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("password", password);
		return params;
	}

	public static HashMap<String, String> V3ForgetEmail(String guid, String email, String captcha, String country) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		params.put("email", email);
		params.put("captcha", captcha);
		params.put("country", country);
		return params;
	}

	public static HashMap<String, String> V3UserName(String auth, String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("username", username);
		return params;
	}

	public static HashMap<String, String> V3UserEmail(String auth, String guid, String email, String lang) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("guid", guid);
		params.put("email", email);
		params.put("lang", lang);
		return params;
	}

	public static HashMap<String, String> V3TokenUploadAvatar(String auth) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		return params;
	}

	public static HashMap<String, String> V3UserAvatar(String auth, String avatar) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("avatar", avatar);
		return params;
	}

	public static HashMap<String, String> V3UserPassword(String auth, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("password", password);
		return params;
	}

	public static HashMap<String, String> V3UserDevices(String type, String auth) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("auth", auth);
		return params;
	}

	public static HashMap<String, String> V3ShareResponse(String auth, String deviceId, String username, String action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("device_id", deviceId);
		params.put("username", username);
		params.put("action", action);
		return params;
	}

	public static HashMap<String, String> V2Notice(String deviceId, String action, String uid, String auth, String desc) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("action", action);
		params.put("uid", uid);
		params.put("auth", auth);
		params.put("desc", desc);
		return params;
	}

	public static HashMap<String, String> V2NoticeUnread(String auth, String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("type", type);
		return params;
	}

	public static HashMap<String, String> V2NoticeList(String auth, int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("page", String.valueOf(page));
		return params;
	}

	public static HashMap<String, String> VersionCheck(String app, String version) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app", app);
		params.put("version", version);
		return params;
	}

	public static HashMap<String, String> V3VersionCheck(String app, String version) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app", app);
		params.put("version", version);
		return params;
	}

	public static HashMap<String, String> V3TokenDownloadPic(String auth, String urlKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("url_key", urlKey);
		return params;
	}

	public static HashMap<String, String> V2DeviceDownload(String auth, String urlKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("url_key", urlKey);
		return params;
	}

	public static HashMap<String, String> OssSTSGetToken(String auth, String server, String deviceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("server", server);
		params.put("device_id", deviceId);
		return params;
	}

	public static HashMap<String, String> UserCheckLogin(String username, String password, boolean remember) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("remember", remember ? "1" : "0");
		return params;
	}

	public static HashMap<String, String> DeviceLocale() {
		HashMap<String, String> params = new HashMap<String, String>();
		return params;
	}

	public static HashMap<String, String> V2AppDeviceFlag(String auth, String deviceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("device_id", deviceId);
		return params;
	}

	public static HashMap<String, String> BindingAuthRequests(String deviceId, String auth) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("auth", auth);
		return params;
	}

	public static HashMap<String, String> BindingAuthRequest(String deviceId, String desc, String auth) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("desc", desc);
		params.put("auth", auth);
		return params;
	}

	public static HashMap<String, String> BindingAuthAdd(String deviceId, String username, String auth, boolean notify) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("username", username);
		params.put("auth", auth);
		params.put("notify", notify ? "1" : "0");
		return params;
	}

	public static HashMap<String, String> BindingAuthResponse(String deviceId, String username, String auth, String action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("username", username);
		params.put("auth", auth);
		params.put("action", action);
		return params;
	}

	public static HashMap<String, String> DeviceList(String type, String auth) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("auth", auth);
		return params;
	}

	public static HashMap<String, String> DeviceEditMeta(String deviceId, String auth, String name, String desc) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("auth", auth);
		params.put("name", name);
		params.put("desc", desc);
		return params;
	}

	public static HashMap<String, String> V3Bind(String auth, String seed) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("seed", seed);
		return params;
	}

	public static HashMap<String, String> BindingCheck(Context context, String deviceId, String auth) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("auth", auth);
		params.put("guid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		return params;
	}

	public static HashMap<String, String> UserSharedBarcode(String auth, String deviceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("device_id", deviceId);
		return params;
	}

	public static HashMap<String, String> BindingUnbind(String auth, String deviceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("device_id", deviceId);
		return params;
	}

	public static HashMap<String, String> SearchAllDevice(String mac) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		return params;
	}

	public static HashMap<String, String> SearchCurrentDevice(String mac) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		return params;
	}

	public static HashMap<String, String> getAllDeviceInformation(String mac) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		return params;
	}

	public static HashMap<String, String> getCurrentDeviceInformation(String mac) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		return params;
	}

	public static HashMap<String, String> setWirelessWifiForDevice(String ip, String localMac, String remoteMac, String ssid, String encryption, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ip", ip);
		params.put("local_mac", localMac);
		params.put("remote_mac", remoteMac);
		params.put("ssid", ssid);
		params.put("encryption", encryption);
		params.put("password", password);
		return params;
	}

	public static HashMap<String, String> getWirelessWifiConnectInformationForDevice(String ip, String localMac, String remoteMac) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ip", ip);
		params.put("local_mac", localMac);
		params.put("remote_mac", remoteMac);
		return params;
	}

	public static HashMap<String, String> changeSystemLocalNetworkAccessPassword(String ip, String oldPassword, String newPassword) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ip", ip);
		params.put("old_password", oldPassword);
		params.put("new_password", newPassword);
		return params;
	}

	/**
	 * Decodes a Base64 seed that was XORed with the MD5 digest of the password.
	 */
	public static String getDecodeString(String seed, String password) {
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			byte[] data = Base64.decode(seed, Base64.DEFAULT);
			for (int i = 0; i < data.length; i++) {
				data[i] ^= key[i % key.length];
			}
			return new String(data, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
