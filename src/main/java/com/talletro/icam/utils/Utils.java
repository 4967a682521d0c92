/*
 * Static helpers shared by the screens, holding no state of their own. The account helpers share
 * the spConfig preferences and ICamGlobal, saveBitmap and getBitmap share the images folder and
 * the .png naming, and encrypt and decrypt share the nonce layout and the key derivation. Failures
 * are mostly caught and returned as "", null or a stack trace instead of being thrown.
 */
package com.talletro.icam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.model.UserInfo;
import com.talletro.icam.view.setting.GridPwdCheckActivity;
import com.talletro.oss.model.FederationToken;
import com.talletro.oss.service.TalletroOssUploadClient;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.model.HttpRequestModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Utils {
	private static final String TAG = "ICam";
	/** folder under the app's files holding the pictures kept by saveBitmap */
	private static final String IMAGE_DIR = "images";
	/**
	 * Nonce length in bytes that encrypt writes at the front of its output and decrypt reads back;
	 * the two must agree.
	 */
	private static final int IV_LENGTH = 12;

	public static void sysoInfo(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * Encrypts text with AES-GCM under a key made from the given string; the result is Base64 of
	 * a random nonce followed by the sealed text. decrypt with the same key string reverses it.
	 */
	public static String encrypt(String plain, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random nonce per call makes the same text under the same key encrypt
			// differently each time; GCM needs a nonce that is never reused under one key.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// 128 is the tag length in bits; doFinal appends the 16-byte tag, so sealed is the
			// text length plus 16.
			cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(plain.getBytes("UTF-8"));
			// For a 5-byte text the output is 12 + 5 + 16 = 33 bytes, which is 44 Base64
			// characters.
			byte[] out = new byte[IV_LENGTH + sealed.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reverses encrypt. Text that is empty, not made by encrypt or made under another key gives
	 * "".
	 */
	public static String decrypt(String secret, String key) {
		if (TextUtils.isEmpty(secret)) {
			return "";
		}
		try {
			byte[] in = Base64.decode(secret, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The nonce is the first IV_LENGTH decoded bytes and the rest is text plus tag; a
			// wrong key or a changed byte fails the tag check, throws and ends in the catch.
			cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(128, in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static SecretKeySpec aesKey(String key) throws Exception {
		// SHA-256 turns a key string of any length into 32 bytes, an AES-256 key, and the same
		// string always gives the same key.
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Closes the soft keyboard of the whole window, whatever view has the focus. */
	public static void hideIme(Activity activity) {
		View decor = activity.getWindow().peekDecorView();
		if (decor != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(decor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** Shakes the view sideways, to point at a field that needs input. */
	public static void shake(Context context, View view) {
		// The view moves up to 10 dp to the right, 30 px at density 3; CycleInterpolator(7) swings
		// it seven times over the 700 ms.
		TranslateAnimation shake = new TranslateAnimation(0, 10 * context.getResources().getDisplayMetrics().density, 0, 0);
		shake.setDuration(700);
		shake.setInterpolator(new CycleInterpolator(7));
		view.startAnimation(shake);
	}

	public static <T> T parseBean(Class<T> clazz, String json) {
		try {
			return parseBean(clazz, new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds a bean from a JSON object: each String, int, long or boolean field of the class (and
	 * its superclasses) takes the value of the key with the same name; fields without a key keep
	 * their default. Booleans take true/false, 1/0 or "true"/"1". Returns null when the bean
	 * cannot be built.
	 */
	public static <T> T parseBean(Class<T> clazz, JSONObject json) {
		try {
			T bean = clazz.newInstance();
			// Walks up to but not including Object, so inherited fields are filled too; a field of
			// the same name in a subclass and a superclass is set in both from one key.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					String name = field.getName();
					// An explicit JSON null counts as absent, so the field keeps its default.
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !json.has(name) || json.isNull(name)) {
						continue;
					}
					field.setAccessible(true);
					// Fields of any other type, such as double or nested objects, are skipped and
					// keep their default.
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(bean, json.getString(name));
					} else if (type == int.class || type == Integer.class) {
						// A value getInt cannot make a number of, such as "abc", throws and turns
						// the whole bean into null.
						field.set(bean, json.getInt(name));
					} else if (type == long.class || type == Long.class) {
						field.set(bean, json.getLong(name));
					} else if (type == boolean.class || type == Boolean.class) {
						// Reading the value as a string lets true, 1, "true" and "1" all count as
						// true; anything else, 2 included, gives false.
						String v = json.getString(name);
						field.set(bean, "true".equalsIgnoreCase(v) || "1".equals(v));
					}
				}
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Takes a login reply as the signed-in account: keeps it in spConfig "userInfo" and hands it
	 * to ICamGlobal. A reply that is not a user leaves both as they were.
	 */
	public static void saveUserInfo(Context context, String loginJson) {
		// The raw reply text is what gets stored, so reading "userInfo" back gives JSON to parse,
		// not a bean.
		UserInfo user = parseBean(UserInfo.class, loginJson);
		if (user != null) {
			context.getSharedPreferences("spConfig", Context.MODE_PRIVATE).edit().putString("userInfo", loginJson).commit();
			ICamGlobal.getInstance().setUserinfo(user);
		}
	}

	/** Marks the account as signed in again (spConfig isLoginOut=false). */
	public static void cancleLoginOut(Context context) {
		context.getSharedPreferences("spConfig", Context.MODE_PRIVATE).edit().putBoolean("isLoginOut", false).commit();
	}

	/** Opens the digit lock when the signed-in account has set one. */
	public static void checkGridPwdActivity(Activity activity) {
		// getUserinfo must not be null here; both keys are prefixed with the account's uuid, so
		// each account has its own lock.
		String uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		SharedPreferences sp = activity.getSharedPreferences("spConfig", Context.MODE_PRIVATE);
		if (sp.getBoolean(uuid + "_is_gesture_protect", false) && !TextUtils.isEmpty(sp.getString(uuid + "_gesture_pwd", ""))) {
			activity.startActivity(new Intent(activity, GridPwdCheckActivity.class));
		}
	}

	/** MAC address of the Wi-Fi interface, "" when Wi-Fi is not connected. */
	public static String getLocalMac(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi == null || !wifi.isConnected()) {
			return "";
		}
		WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/** The MAC address a device id ends with: "cmic01aabbccddeeff" gives "aa:bb:cc:dd:ee:ff". */
	public static String deviceIdToMac(String deviceId) {
		// Shorter ids give "" instead of a substring exception; only the last 12 characters are
		// read, so the prefix can be any length.
		if (deviceId == null || deviceId.length() < 12) {
			return "";
		}
		String hex = deviceId.substring(deviceId.length() - 12).toLowerCase();
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < 12; i += 2) {
			if (i > 0) {
				mac.append(':');
			}
			// Copies characters i and i+1, so six pairs are joined by five colons; characters that
			// are not hex are copied unchecked.
			mac.append(hex, i, i + 2);
		}
		return mac.toString();
	}

	/** Text of the first <tag>…</tag> in the xml, "" when there is none. */
	public static String getParamFromXml(String xml, String tag) {
		if (xml == null) {
			return "";
		}
		// Pattern.quote makes the tag literal, the optional group allows attributes on the opening
		// tag, DOTALL lets the text span lines and the lazy .*? stops at the first closing tag:
		// "<a x=\"1\"> 5 </a>" with tag "a" gives "5".
		Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(2).trim() : "";
	}

	/** Whether an entry of the array contains str, e.g. a device id within its SIP account. */
	public static boolean isContainInStringArray(String str, String[] array) {
		return getIndex(str, array) >= 0;
	}

	/** Index of the first entry that contains str, -1 when none does. */
	public static int getIndex(String str, String[] array) {
		if (str != null && array != null) {
			for (int i = 0; i < array.length; i++) {
				// A match is containment, not equality: "abc" finds the entry "1abc2"; null
				// entries are skipped.
				if (array[i] != null && array[i].contains(str)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5 rather than 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static DisplayMetrics getDeviceSize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setTo(context.getResources().getDisplayMetrics());
		return metrics;
	}

	/**
	 * Size of the view as "width#height" in pixels. A view not laid out yet gives its layout
	 * size, or the screen size for a side that fills or wraps.
	 */
	public static String getImageViewMetrics(View view) {
		DisplayMetrics screen = view.getResources().getDisplayMetrics();
		int width = view.getWidth();
		int height = view.getHeight();
		// A size of 0 means the view is not laid out yet; MATCH_PARENT and WRAP_CONTENT are
		// negative, so the > 0 test sends them to the screen size.
		if (width <= 0) {
			width = view.getLayoutParams() != null && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : screen.widthPixels;
		}
		if (height <= 0) {
			height = view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : screen.heightPixels;
		}
		return width + "#" + height;
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The picture kept under this name by saveBitmap (a device snapshot, an avatar); holds null if none. */
	public static Reference<Bitmap> getBitmap(String name, Context context) {
		// This path, the images folder under the files directory plus name and ".png", must stay
		// the same as saveBitmap's.
		File file = new File(new File(context.getFilesDir(), IMAGE_DIR), name + ".png");
		// A missing file or one that fails to decode gives a reference holding null, never a null
		// reference.
		return new SoftReference<Bitmap>(file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null);
	}

	public static void saveBitmap(String name, Bitmap bitmap, Context context) {
		File dir = new File(context.getFilesDir(), IMAGE_DIR);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			try {
				// PNG is lossless, so the quality 100 is ignored; the finally closes the stream
				// even when compress throws.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads a crash log to the picture store: asks the server for an upload token, then puts
	 * the file under "crash/<uuid>/<file name>".
	 */
	public static void saveCrashInfo2AliOss(final Context context, final File file) {
		// The account is read once; its auth goes with the token request and its uuid into the
		// object path, so it must not be null.
		final UserInfo user = ICamGlobal.getInstance().getUserinfo();
		RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_TOKEN_UPLOAD_AVATAR,
				RouteLibraryParams.V3TokenUploadAvatar(user.getAuth()), new TaskResultListener() {
					@Override
					public void OnSuccess(RouteApiType type, final String result) {
						// The upload runs on a new thread instead of the thread the reply callback
						// arrives on.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject data = new JSONObject(result).getJSONObject("data");
									FederationToken token = new FederationToken();
									token.setRequestId(data.getString("RequestId"));
									token.setAccessKeyId(data.getString("AccessKeyId"));
									token.setAccessKeySecret(data.getString("AccessKeySecret"));
									token.setSecurityToken(data.getString("SecurityToken"));
									// The endpoint host is built from the reply's Region, and each
									// account's logs go into a folder named by its uuid.
									String url = new TalletroOssUploadClient().uploadOSSObjectName(context, token,
											data.getString("Region") + ".aliyuncs.com", file, data.getString("Bucket"),
											"crash/" + user.getUuid() + "/" + file.getName());
									sysoInfo("crash log uploaded: " + url);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

					@Override
					public void OnSuccess(RouteApiType type, String result, HttpRequestModel entity) {
						OnSuccess(type, result);
					}

					@Override
					public void OnFail(RouteApiType type, ErrorCode code) {
						sysoInfo("crash log not uploaded: " + code.getDescription_en());
					}

					@Override
					public void OnFail(RouteApiType type, ErrorCode code, HttpRequestModel entity) {
						OnFail(type, code);
					}
				});
	}
}
