/*
 * Holds one pushed alarm or system message as read from or written to the alarm table, with a
 * plain getter and setter per column. The push time is kept as text and is formatted on demand
 * through formatTime, while the picture is reached through url_key, picture_url and the time that
 * URL was fetched. Identity rests on the row id alone: equals and hashCode both use it, so the
 * model still works as a map key or list element after being serialized.
 */
package com.talletro.icam.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One alarm or system message pushed by a device and kept in the alarm table. Two models are the
 * same message when they carry the same row id, so a copy that went through an Intent still
 * finds its original in a list or map.
 */
public class AlarmModel implements Serializable {
	/**
	 * Kept fixed so that a copy serialized into an Intent extra reads back as this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Row id in the alarm table and the only field that equals and hashCode look at, so models
	 * still at the default 0 all count as the same message.
	 */
	private int _id;
	private String version;
	/** Cmd of the push, e.g. "200"; "220" and "221" are system messages */
	private String type;
	/** device id of the sender */
	private String from;
	private String fromNick;
	/** time of the alarm, unix seconds as text */
	private String time;
	private String returnData;
	/** object key of the picture on the picture store */
	private String url_key;
	private long pictureIndex;
	private String picture_url;
	/** when picture_url was fetched (it lasts an hour), unix seconds, -1 while unknown */
	private long url_expires_timestamp = -1;
	/** ticked for deletion in the list */
	private boolean delete;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** the alarm time as HH:mm:ss, or "" when the time is not a number */
	public String getTimeHMS() {
		return formatTime("HH:mm:ss");
	}

	/** the alarm day as yyyy-MM-dd, or "" when the time is not a number */
	public String getTimeYMD() {
		return formatTime("yyyy-MM-dd");
	}

	/**
	 * Parses time as seconds, multiplies by 1000 to get Date's milliseconds and formats it in the
	 * phone's default time zone. trim lets padded text such as " 60 " through, while a null or
	 * non-numeric time throws inside the try and gives "".
	 */
	private String formatTime(String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(Long.parseLong(time.trim()) * 1000L));
		} catch (Exception e) {
			return "";
		}
	}

	public String getReturnData() {
		return returnData;
	}

	public void setReturnData(String returnData) {
		this.returnData = returnData;
	}

	public String getUrl_key() {
		return url_key;
	}

	public void setUrl_key(String url_key) {
		this.url_key = url_key;
	}

	public long getPictureIndex() {
		return pictureIndex;
	}

	public void setPictureIndex(long pictureIndex) {
		this.pictureIndex = pictureIndex;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public long getUrl_expires_timestamp() {
		return url_expires_timestamp;
	}

	public void setUrl_expires_timestamp(long url_expires_timestamp) {
		this.url_expires_timestamp = url_expires_timestamp;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) is false.
		return o instanceof AlarmModel && ((AlarmModel) o)._id == _id;
	}

	@Override
	public int hashCode() {
		// Uses the id itself as the hash, so equal models always hash alike.
		return _id;
	}
}
