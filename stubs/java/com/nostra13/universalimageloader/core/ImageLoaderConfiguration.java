/*
 * Stand-in for Universal Image Loader's com.nostra13.universalimageloader.core.ImageLoaderConfiguration: the
 * context the loader reads drawables and its cache directory from.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

public class ImageLoaderConfiguration {
	final Context context;

	private ImageLoaderConfiguration(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration(context);
	}
}
