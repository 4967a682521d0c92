/*
 * Pairs each request with the way it is sent. Constants given no argument are HTTP POST through
 * the no-argument constructor; the others name HTTP GET, a LAN request or a LAN multicast. The
 * request path comes from name(), so renaming a constant changes the path the server receives.
 */
package com.talletro.routelibrary.common;

/**
 * Every request the route library can send. The URL path is "/api/" followed by the constant's
 * name, appended to the server host by RouteLibraryHandler; LAN types go to LanController.
 */
public enum RouteApiType {
	V3_SERVER(RequestType.HTTP_GET),
	V3_LOGIN,
	V3_LOGIN_THIRD,
	V3_LOGOUT,
	V3_APP_CAPTCHA,
	V3_USER,
	V3_APP_EMAIL,
	V3_REGISTER_EMAIL,
	V3_APP_MOBILE,
	V3_APP_SMS,
	V3_REGISTER,
	V3_APP_SMS_CHECK,
	V3_FORGET_MOBILE,
	V3_FORGET_EMAIL,
	V3_USER_USERNAME,
	V3_USER_EMAIL,
	V3_TOKEN_UPLOAD_AVATAR,
	V3_USER_AVATAR,
	V3_USER_PASSWORD,
	V3_USER_DEVICES,
	V3_SHARE_RESPONSE,
	V3_BIND,
	V3_TOKEN_DOWNLOAD_PIC,
	V3_VERSION_STABLE(RequestType.HTTP_GET),
	V3_VERSION_DEV(RequestType.HTTP_GET),
	VERSION_STABLE(RequestType.HTTP_GET),
	V2_NOTICE,
	V2_NOTICE_UNREAD,
	V2_NOTICE_LIST,
	V2_APP_DEVICE_FLAG,
	STS_GETSECTOKEN,
	USER_CHECK_LOGIN,
	USER_EDIT_PASSWORD,
	USER_REGISTER,
	USER_BIND_EMAIL,
	USER_SHARED_BARCODE,
	DEVICE_LOCALE(RequestType.HTTP_GET),
	DEVICE_LIST,
	DEVICE_EDIT_META,
	BINDING_AUTH_REQUESTS,
	BINDING_AUTH_REQUEST,
	BINDING_AUTH_ADD,
	BINDING_AUTH_RESPONSE,
	BINDING_CHECK,
	BINDING_CHECKSEED,
	BINDING_UNBIND,
	SearchAllDevice(RequestType.LAN_REQUEST),
	SearchCurrentDevice(RequestType.LAN_REQUEST),
	getAllDeviceInformation(RequestType.LAN_REQUEST),
	getAllDeviceInformationByMulticast(RequestType.LAN_MULTICAST_REQUEST),
	getCurrentDeviceInformation(RequestType.LAN_REQUEST),
	setWirelessWifiForDevice(RequestType.LAN_REQUEST),
	getWirelessWifiConnectInformationForDevice(RequestType.LAN_REQUEST),
	changeSystemLocalNetworkAccessPassword(RequestType.LAN_REQUEST);

	/**
	 * Fixed for each constant when the enum is loaded; getRequestType only reads it.
	 */
	private final RequestType mRequestType;

	/**
	 * Delegates with HTTP_POST, so a new constant written without an argument is sent as a POST.
	 */
	RouteApiType() {
		this(RequestType.HTTP_POST);
	}

	RouteApiType(RequestType requestType) {
		mRequestType = requestType;
	}

	public RequestType getRequestType() {
		return mRequestType;
	}

	/**
	 * Uses the exact constant name, case included: V3_LOGIN gives /api/V3_LOGIN and
	 * SearchAllDevice gives /api/SearchAllDevice.
	 */
	public String getmURL() {
		return "/api/" + name();
	}
}
