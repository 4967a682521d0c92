/*
 * Hashes text with MD5 into upper-case hex.
 */
package com.talletro.routelibrary.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 digest of the UTF-8 text as 32 upper-case hex characters.
	 */
	public static String hexDigest(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff drops the sign, so byte -1 gives FF, and %02X pads, so 10 gives 0A.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
