/*
 * Stand-in for the vendor WebRTC build's com.talletro.webrtc.ViEAndroidGLES20 (the OpenGL video renderer view).
 * Plain: a surface that draws nothing.
 */
package com.talletro.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class ViEAndroidGLES20 extends SurfaceView {
	public ViEAndroidGLES20(Context context) {
		super(context);
	}
}
