/*
 * Stand-in for the vendor fork of Universal Image Loader: com.nostra13.universalimageloader.core.ImageLoadAlarmCallBack,
 * told by the alarm form of ImageLoader.displayImage the new picture URL it fetched for an alarm (identified by its
 * time) and the time (seconds) it fetched it at.
 */
package com.nostra13.universalimageloader.core;

public interface ImageLoadAlarmCallBack {
	void AlarmMessageCallBack(String originTimeStamp, String url, long timeStamp);
}
