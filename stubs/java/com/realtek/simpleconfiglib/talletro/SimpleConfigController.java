/*
 * Stand-in for Realtek's SimpleConfig device provisioning, vendor wrapper
 * com.realtek.simpleconfiglib.talletro.SimpleConfigController (sends Wi-Fi credentials to a camera that is
 * not yet on the network). Plain: nothing is sent; it keeps whether a configuration is running and logs it.
 */
package com.realtek.simpleconfiglib.talletro;

import android.util.Log;

public class SimpleConfigController {
	private static final String TAG = "SimpleConfigController";
	private String configuringSsid;

	public void StartConfig(String ssid, String password, String bssid) {
		configuringSsid = ssid;
		Log.i(TAG, "configuring " + ssid + " (" + bssid + ")");
	}

	public void stopConfig() {
		if (configuringSsid != null) {
			Log.i(TAG, "stopped configuring " + configuringSsid);
		}
		configuringSsid = null;
	}

	public void DestroyData() {
		stopConfig();
	}
}
