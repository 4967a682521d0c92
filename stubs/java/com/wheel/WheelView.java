/*
 * Stand-in for the vendored android-wheel widget com.wheel.WheelView (a spinning picker). The app only
 * declares a field of it, so it is a plain view.
 */
package com.wheel;

import android.content.Context;
import android.view.View;

/**
 * No adapter, items or scrolling, unlike the real widget.
 */
public class WheelView extends View {
	public WheelView(Context context) {
		super(context);
	}
}
