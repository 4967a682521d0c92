/*
 * Answers connectivity questions from ConnectivityManager's active network and reads the SIM's
 * subscriber id. CheckNetWork turns those answers into exceptions, checking airplane mode first.
 */
package com.talletro.routelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talletro.routelibrary.exception.AirPlaneModeException;
import com.talletro.routelibrary.exception.NoInternetException;

public class LibraryPhoneStateUtil {

	public static boolean hasInternet(Context context) {
		NetworkInfo info = getConnectivity(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnect(Context context) {
		NetworkInfo info = getConnectivity(context).getActiveNetworkInfo();
		// Only the active network counts, and it must be both connected and of type Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void CheckNetWork(Context context) throws AirPlaneModeException, NoInternetException {
		// A missing setting reads as 0, which means off. Checking it first means airplane mode is
		// reported as AirPlaneModeException rather than as no internet.
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
			throw new AirPlaneModeException("Airplane mode is on");
		}
		if (!hasInternet(context)) {
			throw new NoInternetException("No internet connection");
		}
	}

	/**
	 * The subscriber id of the SIM, or an empty string where it can't be read.
	 */
	public static String getImsi(Context context) {
		try {
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			// Without phone-state permission getSubscriberId throws SecurityException. Both that
			// case and a null id give "", so callers cannot tell them apart.
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	private static ConnectivityManager getConnectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
