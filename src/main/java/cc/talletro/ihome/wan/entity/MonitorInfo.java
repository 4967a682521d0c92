/*
 * Wraps a monitor object. setGwID writes into that object, so getGwID then returns the new id;
 * getData is null when data is missing or is not an array.
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.json.JSONArray;
import cc.talletro.ihome.wan.json.JSONObject;

public class MonitorInfo {
	private final JSONObject json;

	public MonitorInfo(JSONObject json) {
		this.json = json;
	}

	public String getGwID() {
		return json.optString("gwID", null);
	}

	public void setGwID(String gwID) {
		json.put("gwID", gwID);
	}

	public JSONArray getData() {
		return json.optJSONArray("data");
	}
}
