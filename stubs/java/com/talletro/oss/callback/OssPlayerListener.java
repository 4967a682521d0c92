/*
 * Stand-in for the vendor OSS wrapper's com.talletro.oss.callback.OssPlayerListener (frames and progress of
 * the video player).
 */
package com.talletro.oss.callback;

public interface OssPlayerListener {
	void onFrameDecoded(byte[] dataArray, int width, int height);

	void onError(int errorcode, String description);

	void onPlayProgress(long startCount);
}
