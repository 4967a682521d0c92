/*
 * Read-write view over a task object in which each getter and setter pair maps to the key of the
 * same name. A setter followed by its getter returns the new value as text, and all changes land
 * in the JSONObject the task was built from.
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.json.JSONArray;
import cc.talletro.ihome.wan.json.JSONObject;

/**
 * 场景任务：某场景（sceneID）里对某设备端点（devID、ep）的一个动作
 */
public class TaskInfo {
	private final JSONObject json;

	public TaskInfo(JSONObject json) {
		this.json = json;
	}

	public String getGwID() {
		return json.optString("gwID", null);
	}

	public void setGwID(String gwID) {
		json.put("gwID", gwID);
	}

	/**
	 * Kept as text: a numeric version in the parsed object comes back as its digits, so 3 gives
	 * "3".
	 */
	public String getVersion() {
		return json.optString("version", null);
	}

	public void setVersion(String version) {
		json.put("version", version);
	}

	public String getSceneID() {
		return json.optString("sceneID", null);
	}

	public void setSceneID(String sceneID) {
		json.put("sceneID", sceneID);
	}

	public String getDevID() {
		return json.optString("devID", null);
	}

	public void setDevID(String devID) {
		json.put("devID", devID);
	}

	public String getType() {
		return json.optString("type", null);
	}

	public void setType(String type) {
		json.put("type", type);
	}

	public String getEp() {
		return json.optString("ep", null);
	}

	public void setEp(String ep) {
		json.put("ep", ep);
	}

	public String getEpType() {
		return json.optString("epType", null);
	}

	public void setEpType(String epType) {
		json.put("epType", epType);
	}

	/**
	 * Null when data is absent or is not an array; only this field is read without a matching
	 * setter.
	 */
	public JSONArray getData() {
		return json.optJSONArray("data");
	}
}
