/*
 * Decode reverses the authcode layout described on the class. It rebuilds the key chain from key
 * and the 4-character keyc, runs RC4 over the Base64 body, then checks the expiry and the
 * 16-hex-digit checksum before returning the text. rc4 and md5 are its two helpers, and any
 * failure along the way ends in "".
 */
package com.talletro.icam.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Decoder of the "authcode" format the server uses for shash (the password of a third-party
 * account). With k = md5(key), keya = md5(k[0..16)), keyb = md5(k[16..32)):
 * data = keyc + Base64 (no '=' padding) of RC4(cryptkey = keya + md5(keya + keyc)) over
 * expiry (10 digits, unix seconds, 0 = none) + md5(text + keyb)[0..16) + text, where keyc is
 * 4 characters of the sender's choice. All md5 values are lower-case hex.
 */
public class Authcode {
	private static final int CKEY_LENGTH = 4;

	/** The text in data, or "" when data is not of this key, is broken or has expired. */
	public static String Decode(String data, String key) {
		// At least one character past keyc is needed to form a body.
		if (data == null || key == null || data.length() <= CKEY_LENGTH) {
			return "";
		}
		try {
			String k = md5(key.getBytes("UTF-8"));
			String keya = md5(k.substring(0, 16).getBytes("UTF-8"));
			String keyb = md5(k.substring(16, 32).getBytes("UTF-8"));
			String keyc = data.substring(0, CKEY_LENGTH);
			byte[] cryptkey = (keya + md5((keya + keyc).getBytes("UTF-8"))).getBytes("UTF-8");
			byte[] result = rc4(Base64.decode(data.substring(CKEY_LENGTH), Base64.DEFAULT), cryptkey);
			// 26 is the 10 expiry digits plus the 16 checksum characters; a shorter result cannot
			// hold that header.
			if (result.length < 26) {
				return "";
			}
			// ISO-8859-1 maps each byte to one char, so the substring offsets below match byte
			// offsets.
			String head = new String(result, 0, 26, "ISO-8859-1");
			byte[] text = Arrays.copyOfRange(result, 26, result.length);
			long expiry = Long.parseLong(head.substring(0, 10));
			byte[] keybBytes = keyb.getBytes("UTF-8");
			byte[] check = Arrays.copyOf(text, text.length + keybBytes.length);
			System.arraycopy(keybBytes, 0, check, text.length, keybBytes.length);
			// An expiry of 0 never expires; any other value must lie after the current time in
			// seconds. The checksum is the md5 of the text bytes followed by keyb.
			if ((expiry == 0 || expiry > System.currentTimeMillis() / 1000) && head.substring(10).equals(md5(check).substring(0, 16))) {
				return new String(text, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static byte[] rc4(byte[] in, byte[] key) {
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Key-scheduling step: key bytes are taken as unsigned 0 to 255 and repeated across
			// the 256 slots.
			j = (j + box[i] + (key[i % key.length] & 0xff)) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		byte[] out = new byte[in.length];
		for (int n = 0, a = 0, j = 0; n < in.length; n++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			out[n] = (byte) (in[n] ^ box[(box[a] + box[j]) % 256]);
		}
		return out;
	}

	/**
	 * Lower-case hex with two digits per byte, 32 characters in all, so the substring(16, 32)
	 * above is always in range.
	 */
	private static String md5(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
