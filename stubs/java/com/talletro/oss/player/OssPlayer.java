/*
 * Stand-in for the vendor OSS wrapper's com.talletro.oss.player.OssPlayer (plays H.264 recordings stored in
 * OSS). A plain stand-in for a video renderer: it keeps its connection and play state and decodes nothing.
 */
package com.talletro.oss.player;

import android.util.Log;

import com.talletro.oss.model.OssObjectInfo;

public class OssPlayer {
	private static final String TAG = "OssPlayer";
	private boolean connected;
	private OssObjectInfo playing;

	public void connect() {
		connected = true;
		Log.i(TAG, "connected");
	}

	public void play(OssObjectInfo objectInfo) {
		if (!connected) {
			Log.w(TAG, "play before connect: " + objectInfo);
			return;
		}
		playing = objectInfo;
		Log.i(TAG, "play " + objectInfo);
	}

	public void stop() {
		if (playing != null) {
			Log.i(TAG, "stop " + playing);
		}
		playing = null;
	}
}
