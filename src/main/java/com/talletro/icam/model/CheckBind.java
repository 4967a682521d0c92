/*
 * Read-only holder of the two values in a device's binding-check reply; it has no setters, so only
 * the parser fills it.
 */
package com.talletro.icam.model;

/**
 * Reply of the binding check of a device (Utils.parseBean, field names are the reply keys).
 */
public class CheckBind {
	/** seed to bind the device with */
	private String seed;
	/** owner of the device, empty when it is not bound */
	private String uuid;

	public String getSeed() {
		return seed;
	}

	public String getUuid() {
		return uuid;
	}
}
