/*
 * Serializable record of one camera, with getters and setters the screens use to show it and to
 * note how it was found. Server fields and LAN-search flags sit side by side, so one object can
 * describe a device seen either way. toString prints every field for logging.
 */
package com.talletro.icam.model;

import java.io.Serializable;

/**
 * A camera of the user: filled from the device list reply by Utils.parseBean (field names are
 * the reply keys) or from a LAN search. It travels between screens as the "device" extra.
 */
public class Device implements Serializable {
	/**
	 * Kept fixed so that a Device passed as an Intent extra reads back as this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Device id; DeviceType reads the camera model from its prefix.
	 */
	private String did;
	private String nick;
	private String description;
	private String sip_username;
	private String sdomain;
	private String owner;
	private String ip;
	/** 1 online, anything else offline */
	private int online;
	/**
	 * Share count as the device list reply gives it; there is no setter, so it is only read.
	 */
	private int shares;
	/** 1 when the protection mode is on */
	private int protect;
	/**
	 * Stays -1 until a port is set through setVideo_port.
	 */
	private int video_port = -1;
	/** true for a device the user owns, false for one shared with him */
	private boolean is_BindDevice;
	private boolean is_history_video;
	/** true when the device answered the search of the local network */
	private boolean is_lan;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSip_username() {
		return sip_username;
	}

	public void setSip_username(String sip_username) {
		this.sip_username = sip_username;
	}

	public String getSdomain() {
		return sdomain;
	}

	public void setSdomain(String sdomain) {
		this.sdomain = sdomain;
	}

	public String getOwner() {
		return owner;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getShares() {
		return shares;
	}

	public int getProtect() {
		return protect;
	}

	public void setVideo_port(int video_port) {
		this.video_port = video_port;
	}

	public boolean getIs_BindDevice() {
		return is_BindDevice;
	}

	public void setIs_BindDevice(boolean is_BindDevice) {
		this.is_BindDevice = is_BindDevice;
	}

	public boolean getIs_history_video() {
		return is_history_video;
	}

	public void setIs_history_video(boolean is_history_video) {
		this.is_history_video = is_history_video;
	}

	public void setIs_lan(boolean is_lan) {
		this.is_lan = is_lan;
	}

	/**
	 * Lists every field, including those without a getter such as description and video_port, so
	 * one log line shows the whole record.
	 */
	@Override
	public String toString() {
		return "Device [did=" + did + ", nick=" + nick + ", description=" + description + ", sip_username=" + sip_username
				+ ", sdomain=" + sdomain + ", owner=" + owner + ", online=" + online + ", shares=" + shares + ", protect="
				+ protect + ", is_BindDevice=" + is_BindDevice + ", is_lan=" + is_lan + ", ip=" + ip + ", video_port="
				+ video_port + ", is_history_video=" + is_history_video + "]";
	}
}
