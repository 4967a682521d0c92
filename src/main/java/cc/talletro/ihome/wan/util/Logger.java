/*
 * Prefixes every line with [wan] and prints it to standard error every time; there is no level
 * switch.
 */
package cc.talletro.ihome.wan.util;

/**
 * SDK 的调试日志，写到标准错误，不占用程序自己的输出
 */
public class Logger {

	public static void debug(String msg) {
		System.err.println("[wan] " + msg);
	}
}
