/*
 * Entry of the country picker whose four values are set once in the constructor and only read
 * afterwards.
 */
package com.talletro.icam.model;

/**
 * A country in the country picker: name, flag, dialling code and country code.
 */
public class ChipsItem {
	private String title;
	/**
	 * Picture id of the flag shown beside the name.
	 */
	private int imageid;
	private String code;
	private String country_code;

	public ChipsItem(String title, int imageid, String code, String country_code) {
		this.title = title;
		this.imageid = imageid;
		this.code = code;
		this.country_code = country_code;
	}

	public String getTitle() {
		return title;
	}

	public int getImageid() {
		return imageid;
	}

	public String getCode() {
		return code;
	}

	public String getCountry_code() {
		return country_code;
	}
}
