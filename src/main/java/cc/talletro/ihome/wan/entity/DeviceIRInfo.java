/*
 * Wraps one remote-control code object. The setters write straight into the wrapped JSONObject, so
 * the object the caller passed in changes too.
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.json.JSONObject;

/**
 * 红外设备的一条遥控码，所属的网关、设备和端点由消息头填入
 */
public class DeviceIRInfo {
	private final JSONObject json;

	public DeviceIRInfo(JSONObject json) {
		this.json = json;
	}

	public void setGwID(String gwID) {
		json.put("gwID", gwID);
	}

	public void setDeviceID(String devID) {
		json.put("devID", devID);
	}

	public void setEp(String ep) {
		json.put("ep", ep);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
