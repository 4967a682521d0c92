/*
 * Read view over a scene object whose only writable field is the gateway id. The string getters
 * return null for a missing key, and a number stored under a key such as status comes back as its
 * text, so 1 gives "1".
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.json.JSONArray;
import cc.talletro.ihome.wan.json.JSONObject;

/**
 * 场景，也用于定时场景（groupID、groupName、status）
 */
public class SceneInfo {
	private final JSONObject json;

	public SceneInfo(JSONObject json) {
		this.json = json;
	}

	public String getGwID() {
		return json.optString("gwID", null);
	}

	public void setGwID(String gwID) {
		json.put("gwID", gwID);
	}

	public String getGroupID() {
		return json.optString("groupID", null);
	}

	public String getGroupName() {
		return json.optString("groupName", null);
	}

	public String getStatus() {
		return json.optString("status", null);
	}

	public JSONArray getData() {
		return json.optJSONArray("data");
	}
}
