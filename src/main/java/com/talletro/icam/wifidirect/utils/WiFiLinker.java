/*
 * Wraps WifiManager for the Wi-Fi direct code. WifiInit must be called first: it is the only place
 * wifiManager is set, and every other method uses it, so before that call they throw
 * NullPointerException.
 */
package com.talletro.icam.wifidirect.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi state: the network it is joined to, its address and the last scan.
 */
public class WiFiLinker {
	private WifiManager wifiManager;

	public void WifiInit(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * The SSID as Android reports it (UTF-8 names in double quotes), or "" when not joined.
	 */
	public String getConnectedWifiSSID() {
		WifiInfo info = getWifiInfo();
		// UNKNOWN_SSID is turned into "", the same as null, so callers only need to test for an
		// empty string.
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return "";
		}
		return info.getSSID();
	}

	public List<ScanResult> WifiGetScanResults() {
		List<ScanResult> results = wifiManager.getScanResults();
		// Never returns null, so callers can loop over the result without a check.
		return results == null ? new ArrayList<ScanResult>() : results;
	}

	/**
	 * The phone's IPv4 address as an int, 0 while it has none.
	 */
	public int getWifiIpInt() {
		WifiInfo info = getWifiInfo();
		return info == null ? 0 : info.getIpAddress();
	}

	public boolean isWiFiEnable() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * One of the WifiManager.WIFI_STATE_* values.
	 */
	public int WifiStatus() {
		return wifiManager.getWifiState();
	}
}
