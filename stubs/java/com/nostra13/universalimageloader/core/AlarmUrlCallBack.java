/*
 * Stand-in for the vendor fork of Universal Image Loader: com.nostra13.universalimageloader.core.AlarmUrlCallBack,
 * the answer of ImageLoader.doGetQiNiuUrl (the picture URL, or null when none could be had).
 */
package com.nostra13.universalimageloader.core;

public interface AlarmUrlCallBack {
	void getUrlCallBack(String url);
}
