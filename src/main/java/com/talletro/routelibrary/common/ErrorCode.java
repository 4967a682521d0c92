/*
 * A fixed set of outcomes, each carrying an English description set at declaration and read
 * through getDescription_en; SUCCESS is one of them, so a code on its own does not mean failure.
 */
package com.talletro.routelibrary.common;

/**
 * Result codes handed to TaskResultListener.OnFail and DocDownloadCallBackListener.
 */
public enum ErrorCode {
	SUCCESS("Success"),
	NO_INTERNET("No internet connection"),
	NO_WIFI("No Wi-Fi connection"),
	TIMEOUT_ERROR("The request timed out"),
	NETWORK_ERROR("Network error"),
	AIRPLANE_MODE("Airplane mode is on"),
	NOSDCARD("No SD card"),
	FILE_EXIST("The file already exists"),
	INVALID_REQUEST("Invalid request"),
	INVALID_IO("File read or write failed"),
	UNKNOWN_EXCEPTION("Unknown error");

	private final String mDescription_en;

	ErrorCode(String description_en) {
		mDescription_en = description_en;
	}

	public String getDescription_en() {
		return mDescription_en;
	}
}
