/*
 * Stand-in for the vendor OSS wrapper's com.talletro.oss.model.OssObjectInfo: a recorded video object and
 * where to start in it (start time in seconds, offset).
 */
package com.talletro.oss.model;

public class OssObjectInfo {
	private final String objectName;
	private final long timestamp;
	private final int offset;

	public OssObjectInfo(String objectName, long timestamp, int offset) {
		this.objectName = objectName;
		this.timestamp = timestamp;
		this.offset = offset;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return objectName + "@" + timestamp + "+" + offset;
	}
}
