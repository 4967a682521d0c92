/*
 * Mutable row of the presets table: a device id and preset number, together with a description and
 * the path of the picture taken at that position.
 */
package com.talletro.icam.model;

/**
 * A preset position of a camera, a row of the presets table.
 */
public class Preset {
	private String device_id;
	/**
	 * Number of the stored position on that camera.
	 */
	private int preset;
	private String desc;
	/** path of the picture taken at the preset */
	private String picture;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public int getPreset() {
		return preset;
	}

	public void setPreset(int preset) {
		this.preset = preset;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
