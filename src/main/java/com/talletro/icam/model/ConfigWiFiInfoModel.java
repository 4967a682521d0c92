/*
 * Carries the Wi-Fi setup state between screens as a Parcelable: writeToParcel flattens it and
 * CREATOR rebuilds it field by field. The chosen setup way can be changed through
 * setConfigWiFiType, while the supported ways and the add-or-move flag are only read.
 */
package com.talletro.icam.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a device is being put on Wi-Fi: the way in use (configWiFiType) and the ways the device
 * supports. It travels between the configuration screens as the "configInfo" extra.
 */
public class ConfigWiFiInfoModel implements Parcelable {
	private String deviceId;
	private int configWiFiType;
	private boolean qrConnect;
	private boolean smartConnect;
	private boolean apConnect;
	/** true while adding a new device, false while moving a device to another network */
	private boolean addDevice;

	public static final Parcelable.Creator<ConfigWiFiInfoModel> CREATOR = new Parcelable.Creator<ConfigWiFiInfoModel>() {
		@Override
		public ConfigWiFiInfoModel createFromParcel(Parcel in) {
			// Reads must follow exactly the order in which writeToParcel writes; any other order
			// shifts every later field.
			ConfigWiFiInfoModel m = new ConfigWiFiInfoModel();
			m.deviceId = in.readString();
			m.configWiFiType = in.readInt();
			// Booleans travel as ints, 1 for true and 0 for false, and any non-zero value reads
			// back as true.
			m.qrConnect = in.readInt() != 0;
			m.smartConnect = in.readInt() != 0;
			m.apConnect = in.readInt() != 0;
			m.addDevice = in.readInt() != 0;
			return m;
		}

		@Override
		public ConfigWiFiInfoModel[] newArray(int size) {
			return new ConfigWiFiInfoModel[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceId);
		dest.writeInt(configWiFiType);
		dest.writeInt(qrConnect ? 1 : 0);
		dest.writeInt(smartConnect ? 1 : 0);
		dest.writeInt(apConnect ? 1 : 0);
		dest.writeInt(addDevice ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// Holds no file descriptors, so no special contents flag is set.
		return 0;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getConfigWiFiType() {
		return configWiFiType;
	}

	public void setConfigWiFiType(int configWiFiType) {
		this.configWiFiType = configWiFiType;
	}

	public boolean isQrConnect() {
		return qrConnect;
	}

	public boolean getSmartConnect() {
		return smartConnect;
	}

	public boolean isApConnect() {
		return apConnect;
	}

	public boolean isAddDevice() {
		return addDevice;
	}
}
