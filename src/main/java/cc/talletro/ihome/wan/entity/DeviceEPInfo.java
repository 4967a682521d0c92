/*
 * Wraps one endpoint object exactly as it was received; toString gives its JSON text, or the text
 * null when no object was given.
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.json.JSONObject;

/**
 * 设备的一个端点（ep、epType、epData），保存网关发来的端点对象
 */
public class DeviceEPInfo {
	private final JSONObject json;

	public DeviceEPInfo(JSONObject json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return String.valueOf(json);
	}
}
