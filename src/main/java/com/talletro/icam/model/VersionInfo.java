/*
 * Read-only holder of the latest-version reply. Only description has a setter, so the text shown
 * can be replaced after parsing.
 */
package com.talletro.icam.model;

/**
 * The latest app version as the version reply names it (Utils.parseBean, field names are the
 * reply keys).
 */
public class VersionInfo {
	/** version code, compared with the installed one */
	private int code;
	/**
	 * Display name of the version, beside the numeric code used for comparison.
	 */
	private String version;
	private String description;
	/** "1" when the update must be installed */
	private String important;
	/** URL of the package */
	private String origin;
	/** size of the package in bytes */
	private int size;

	public int getCode() {
		return code;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImportant() {
		return important;
	}

	public String getOrigin() {
		return origin;
	}

	public int getSize() {
		return size;
	}
}
