/*
 * Stand-in for the vendored PhotoView widget's com.photoview.PhotoView: an ImageView that can be zoomed.
 */
package com.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public void setMaximumScale(float maximumScale) {
		attacher.setMaximumScale(maximumScale);
	}

	public void setScale(float scale) {
		attacher.setScale(scale);
	}
}
