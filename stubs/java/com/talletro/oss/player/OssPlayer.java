/*
 * Stand-in for the vendor OSS wrapper's com.talletro.oss.player.OssPlayer (plays H.264 recordings stored in
 * OSS). A plain stand-in for a video renderer: it keeps its connection and play state and decodes nothing. While
 * it plays, it hands its listener, on the main thread, one small RGBA frame a second (shaded by the play
 * position) and the position in seconds.
 */
package com.talletro.oss.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talletro.oss.callback.OssPlayerListener;
import com.talletro.oss.model.OssObjectInfo;

public class OssPlayer {
	private static final String TAG = "OssPlayer";
	private static final int WIDTH = 64, HEIGHT = 36, FRAME_MS = 1000;
	private final OssPlayerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private OssObjectInfo playing;
	private long position;

	public OssPlayer(OssPlayerListener listener) {
		this.listener = listener;
	}

	public void connect() {
		connected = true;
		Log.i(TAG, "connected");
	}

	public void play(OssObjectInfo objectInfo) {
		if (!connected) {
			listener.onError(-1, "play before connect: " + objectInfo);
			return;
		}
		stop();
		playing = objectInfo;
		position = objectInfo.getTimestamp();
		Log.i(TAG, "play " + objectInfo);
		handler.post(new Runnable() {
			public void run() {
				byte[] frame = new byte[WIDTH * HEIGHT * 4];
				for (int i = 0; i < frame.length; i++) {
					frame[i] = (byte) (i % 4 == 3 ? 0xff : position);
				}
				listener.onFrameDecoded(frame, WIDTH, HEIGHT);
				listener.onPlayProgress(position++);
				handler.postDelayed(this, FRAME_MS);
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		if (playing != null) {
			Log.i(TAG, "stop " + playing);
		}
		playing = null;
	}
}
