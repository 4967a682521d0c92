/*
 * Stand-in for the vendored PhotoView widget's com.photoview.PhotoViewAttacher: the zoom of an ImageView,
 * kept as its image matrix scaled about the view's centre, between 1 and a maximum scale.
 */
package com.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

public class PhotoViewAttacher {
	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	private final ImageView imageView;
	private float maxScale = 3.0f;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
	}

	public void setMaximumScale(float maximumScale) {
		maxScale = Math.max(1.0f, maximumScale);
	}

	/** Scales about the view's centre; the scale is kept between 1 and the maximum. */
	public void setScale(float scale) {
		float s = Math.max(1.0f, Math.min(maxScale, scale));
		Matrix matrix = new Matrix();
		matrix.setScale(s, s, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
		imageView.setImageMatrix(matrix);
	}
}
