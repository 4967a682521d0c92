/*
 * Maps a device id to its camera model by a lower-cased prefix match, checked in declaration
 * order.
 */
package com.talletro.icam.utils;

import java.util.Locale;

/**
 * Camera models, told apart by the prefix of the device id.
 */
public enum DeviceType {
	INDOOR("cmic01"),
	OUTDOOR("cmic02"),
	SIMPLE("cmic03"),
	INDOOR2("cmic04"),
	SIMPLE_N("cmic05"),
	DESKTOP("cmic06"),
	SIMPLE_N2("cmic07"),
	INDOOR3("cmic20"),
	UNKNOWN("");

	private final String prefix;

	DeviceType(String prefix) {
		this.prefix = prefix;
	}

	/** The model of the device id; UNKNOWN for an id of no known model. */
	public static DeviceType getDeviceTypeByDeviceID(String deviceId) {
		if (deviceId != null) {
			// The ENGLISH locale keeps lower-casing stable whatever the phone's language, so
			// "CMIC02..." still matches OUTDOOR.
			String id = deviceId.toLowerCase(Locale.ENGLISH);
			for (DeviceType type : values()) {
				// UNKNOWN's empty prefix is skipped, because every id starts with "".
				if (!type.prefix.isEmpty() && id.startsWith(type.prefix)) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}
}
