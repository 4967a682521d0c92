/*
 * Keeps one helper per application context; building it initializes the shared Universal Image
 * Loader with the default configuration. getDisplayOptions then supplies the options that screens
 * pass when showing pictures.
 */
package com.talletro.icam.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talletro.icam.R;

/**
 * Sets up the image loader (Universal Image Loader) once for the app and gives the display
 * options of the device and alarm pictures.
 */
public class ImageLoaderHelper {
	private static ImageLoaderHelper instance;
	/**
	 * Application context, compared by identity to tell whether the app has started anew.
	 */
	private final Context appContext;

	private ImageLoaderHelper(Context appContext) {
		this.appContext = appContext;
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(appContext));
	}

	/** The helper of this app; the loader is set up again when the app (its context) is a new one. */
	public static synchronized ImageLoaderHelper getInstance(Context context) {
		// Taking the application context means no Activity is held in the static field.
		Context appContext = context.getApplicationContext();
		// The method is synchronized on the class, so two threads cannot both build the helper and
		// run init at the same time.
		if (instance == null || instance.appContext != appContext) {
			instance = new ImageLoaderHelper(appContext);
		}
		return instance;
	}

	/**
	 * Pictures show the default device image while loading and when missing, and are kept in
	 * memory; cacheOnDisk also keeps them on disk across runs.
	 */
	public DisplayImageOptions getDisplayOptions(boolean cacheOnDisk) {
		// considerExifParams turns each picture according to its EXIF orientation.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.v2_device_default)
				.showImageForEmptyUri(R.drawable.v2_device_default).showImageOnFail(R.drawable.v2_device_default)
				.cacheInMemory(true).cacheOnDisk(cacheOnDisk).considerExifParams(true).build();
	}
}
