/*
 * Mutable row of the oauth table, one share or binding notice, read and written field by field
 * through its getters and setters. Along with the device, sender and time, it carries four flags:
 * unread, accepted, handled and ticked for deletion. All four are false on a fresh object.
 */
package com.talletro.icam.model;

/**
 * A share (binding authorisation) notice about a device, a row of the oauth table.
 */
public class OauthMessage {
	/**
	 * Row id of the notice in the table; it is 0 until it is set.
	 */
	private long id;
	private String device_id;
	/** unix seconds */
	private long time;
	private int type;
	private String userName;
	private String email;
	private String phone;
	private String desc;
	private String avatar;
	private boolean isUnread;
	private boolean accept;
	private boolean handle;
	/** ticked for deletion in the list */
	private boolean delete;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean getIsUnread() {
		return isUnread;
	}

	public void setIsUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}

	public boolean isAccept() {
		return accept;
	}

	public void setAccept(boolean accept) {
		this.accept = accept;
	}

	public boolean isHandle() {
		return handle;
	}

	public void setHandle(boolean handle) {
		this.handle = handle;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
