/*
 * Builds the terminal details sent with the register message. Each setter adds or replaces one key
 * in an internal object, and toJSON hands out that same object, not a copy. Setter calls made
 * after toJSON therefore change what the held result prints. netType is stored as a number, and
 * the other values as strings.
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.json.JSONObject;

/**
 * 终端信息，随注册消息发给服务器
 */
public class RegisterInfo {
	private final JSONObject json = new JSONObject();

	public void setDeviceId(String deviceId) {
		json.put("deviceId", deviceId);
	}

	public void setSimId(String simId) {
		json.put("simId", simId);
	}

	public void setSimSerialNo(String simSerialNo) {
		json.put("simSerialNo", simSerialNo);
	}

	public void setNetCountryIso(String netCountryIso) {
		json.put("netCountryIso", netCountryIso);
	}

	public void setNetOperator(String netOperator) {
		json.put("netOperator", netOperator);
	}

	public void setNetOperatorName(String netOperatorName) {
		json.put("netOperatorName", netOperatorName);
	}

	public void setNetType(int netType) {
		json.put("netType", netType);
	}

	public JSONObject toJSON() {
		return json;
	}
}
