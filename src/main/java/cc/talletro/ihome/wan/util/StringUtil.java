/*
 * Small static text helpers: an emptiness check, lenient integer parsing, and extraction of an
 * IPv4 address.
 */
package cc.talletro.ihome.wan.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * The lookarounds stop a match inside a longer dotted number, so 1.2.3.4.5 yields nothing. The
	 * 0–255 range check is done in code.
	 */
	private static final Pattern IP_PATTERN = Pattern
			.compile("(?<![\\d.])(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(?![\\d.])");

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 非数字（包括 null）返回 -1，不会被当成表示成功的 0
	 */
	public static int toInteger(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 取出字符串里第一个合法的 IPv4 地址（每段 0-255），没有则返回 null
	 */
	public static String getIpFromString(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = IP_PATTERN.matcher(str);
		while (m.find()) {
			boolean valid = true;
			for (int i = 1; i <= 4; i++) {
				valid &= Integer.parseInt(m.group(i)) <= 255;
			}
			if (valid) {
				return m.group();
			}
		}
		return null;
	}
}
