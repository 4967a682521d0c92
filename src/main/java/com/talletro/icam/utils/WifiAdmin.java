/*
 * Wraps the application-context WifiManager: reads the current connection, turns Wi-Fi on, finds
 * or removes a saved network by SSID, and builds and joins a WPA-PSK network. Saved SSIDs are held
 * in double quotes, so the plain SSIDs callers pass are wrapped in quotes before comparing or
 * storing.
 */
package com.talletro.icam.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Locale;

/**
 * The phone's Wi-Fi: the network it is on, the saved networks, joining one.
 */
public class WifiAdmin {
	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		// The application context keeps this long-lived manager from holding on to an Activity.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiInfo getCurrentWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	public boolean isWiFiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/** The saved network of this SSID (without quotes), null when there is none. */
	public WifiConfiguration getConfiguredNetwork(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null && ssid != null) {
			for (WifiConfiguration config : configs) {
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	public void removeConfiguredNetwork(String ssid) {
		WifiConfiguration config = getConfiguredNetwork(ssid);
		if (config != null) {
			wifiManager.removeNetwork(config.networkId);
			wifiManager.saveConfiguration();
		}
	}

	/** Saves the network if it is new and switches the phone to it; null does nothing. */
	public void addNetworkAndLink(WifiConfiguration config) {
		if (config == null) {
			return;
		}
		// A saved configuration found by getConfiguredNetwork already has its id; a new one from
		// createWifiConfiguration has -1 and is added first to get one.
		int id = config.networkId;
		if (id < 0) {
			id = wifiManager.addNetwork(config);
		}
		wifiManager.enableNetwork(id, true);
	}

	/** A WPA network to join; every caller passes type 3 (WPA). */
	public WifiConfiguration createWifiConfiguration(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// The key is quoted as well, which marks it as a text passphrase rather than raw hex.
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return config;
	}

	/** IPv4 address of the phone on the Wi-Fi, e.g. "192.168.1.5". */
	public String getLocalIpAddress() {
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}
}
