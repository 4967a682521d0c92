/*
 * Thin wrapper over a gateway object. The getters read gwID and data as text or null, and
 * setGwSerIP adds the server field to the same wrapped object.
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.json.JSONObject;

/**
 * 网关消息（03/04/05/15）或局域网搜索到的网关：gwID 网关号，data 结果码，gwSerIP 网关所在服务器
 */
public class GatewayInfo {
	private final JSONObject json;

	public GatewayInfo(JSONObject json) {
		this.json = json;
	}

	public String getGwID() {
		return json.optString("gwID", null);
	}

	public String getData() {
		return json.optString("data", null);
	}

	public void setGwSerIP(String gwSerIP) {
		json.put("gwSerIP", gwSerIP);
	}
}
