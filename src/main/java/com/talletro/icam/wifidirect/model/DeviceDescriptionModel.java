/*
 * Holds two strings, set by XMLHandler.getDeviceList from each reply entry; both stay null until
 * set and are stored without checks.
 */
package com.talletro.icam.wifidirect.model;

/**
 * A camera found on the LAN: its SIP account ("cmic…@domain") and its address.
 */
public class DeviceDescriptionModel {
	private String sipaccount;
	private String remoteIP;

	public String getSipaccount() {
		return sipaccount;
	}

	public void setSipaccount(String sipaccount) {
		this.sipaccount = sipaccount;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}
}
