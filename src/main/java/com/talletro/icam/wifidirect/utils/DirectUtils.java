/*
 * Stateless checks that look for markers in a scan result's capabilities string.
 */
package com.talletro.icam.wifidirect.utils;

/**
 * Reads the capabilities string of a Wi-Fi scan result, e.g. "[WPA2-PSK-CCMP][ESS]".
 */
public class DirectUtils {

	/**
	 * An ad-hoc (IBSS) network rather than an access point.
	 */
	public static boolean isAdHoc(String capabilities) {
		return capabilities != null && capabilities.contains("IBSS");
	}

	/**
	 * A network that asks for no password: no WEP, WPA, PSK or EAP security.
	 */
	public static boolean isOpenNetwork(String capabilities) {
		// matches() must match the whole string, hence .* on both sides; a null string counts as
		// open, and SAE is also counted as secured.
		return capabilities == null || !capabilities.matches(".*(WEP|WPA|PSK|EAP|SAE).*");
	}
}
