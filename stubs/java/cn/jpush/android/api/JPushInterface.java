/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push service, old 3.x alias API).
 * No push connection is made. The state the SDK keeps (stopped, alias) is kept in the app's
 * own SharedPreferences file "jpush_stand_in", so it survives a restart as the SDK's does and tests can
 * read it back (isPushStopped, getAlias). Messages reach the app as the SDK delivers them: a broadcast
 * with ACTION_MESSAGE_RECEIVED and the EXTRA_* extras below, sent to the app's own receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static SharedPreferences state(Context context) {
		return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
	}

	public static void stopPush(Context context) {
		// Only records the flag, unlike the SDK, which also stops its push connection.
		state(context).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		state(context).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return state(context).getBoolean("stopped", false);
	}

	/**
	 * A null alias leaves the alias as it is; "" clears it. The app passes no callback (see TagAliasCallback).
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// The callback is never called here, unlike the SDK, which reports the result to it.
		if (alias != null) {
			state(context).edit().putString("alias", alias).commit();
		}
	}

	/** Not in the SDK: the alias last set, "" if none, for checks. */
	public static String getAlias(Context context) {
		return state(context).getString("alias", "");
	}
}
