/*
 * Static input checks: the four pattern tests return a plain boolean and fail on null, while
 * isPassword returns a CheckResult carrying a localized reason for the screen to show.
 */
package com.talletro.icam.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talletro.icam.R;

import java.util.regex.Pattern;

/**
 * Checks of what the user types before it is sent to the server.
 */
public class InputChecker {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** a phone number with or without its country code: 6 to 15 digits, maybe after a "+" */
	private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{6,15}$");
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");
	/** starts with a letter; letters, digits, "_" and "." after it; 4 to 32 long */
	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_.]{3,31}$");

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean isMobile(String s) {
		// Only this check trims, so " 0123456" passes here but fails isPureDigital.
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	public static boolean isPureDigital(String s) {
		return s != null && DIGITS.matcher(s).matches();
	}

	/**
	 * A name the user may take. "-" is refused, so no name can take the "sr-" prefix of the
	 * gateway accounts.
	 */
	public static boolean isUserName(String s) {
		return s != null && USER_NAME.matcher(s).matches();
	}

	/**
	 * A new password passes with 6 or more characters, unless it is "123456" or "abcdef" (the
	 * rule of the register screens).
	 */
	public static CheckResult isPassword(String pwd, Context context) {
		// isEmpty covers null as well as "", so the length check below never sees null.
		if (TextUtils.isEmpty(pwd)) {
			return new CheckResult(false, context.getString(R.string.config_please_input_password));
		}
		// The comparisons are exact and case-sensitive, so "ABCDEF" and "1234567" pass.
		if (pwd.length() < 6 || pwd.equals("123456") || pwd.equals("abcdef")) {
			return new CheckResult(false, context.getString(R.string.pwd_small_or_simple));
		}
		return new CheckResult(true, "");
	}

	/**
	 * Its constructor is package-private, so results are only made here; callers read isPass and
	 * show getDesc when it is false.
	 */
	public static class CheckResult {
		private final boolean pass;
		/** why the input failed, "" when it passed */
		private final String desc;

		CheckResult(boolean pass, String desc) {
			this.pass = pass;
			this.desc = desc;
		}

		public boolean isPass() {
			return pass;
		}

		public String getDesc() {
			return desc;
		}
	}
}
