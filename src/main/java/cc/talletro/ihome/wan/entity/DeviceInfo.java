/*
 * Read-only view over a device object. Each getter returns null when its key is missing, and
 * getData also returns null when data is not an array, so callers must check before use.
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.json.JSONArray;
import cc.talletro.ihome.wan.json.JSONObject;

/**
 * 网关下的设备：gwID、devID、type 设备类型，data 端点或结果数组
 */
public class DeviceInfo {
	private final JSONObject json;

	public DeviceInfo(JSONObject json) {
		this.json = json;
	}

	public String getGwID() {
		return json.optString("gwID", null);
	}

	public String getDevID() {
		return json.optString("devID", null);
	}

	public String getType() {
		return json.optString("type", null);
	}

	public JSONArray getData() {
		return json.optJSONArray("data");
	}
}
