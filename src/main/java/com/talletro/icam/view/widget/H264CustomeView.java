/*
 * Converts each raw frame to ARGB pixels, writes them into one reusable bitmap and redraws; onDraw
 * stretches that bitmap over the whole view without keeping its aspect ratio. getBitmap hands out
 * an immutable copy, so callers do not hold the bitmap that later frames overwrite.
 */
package com.talletro.icam.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows decoded video frames, scaled to the view. A frame is the pixel data of one picture:
 * RGB565 (2 bytes a pixel) or RGBA (4 bytes a pixel); the length tells which. Other lengths are
 * not pictures and are skipped.
 */
public class H264CustomeView extends View {
	private Bitmap frame;
	private final Rect dst = new Rect();

	public H264CustomeView(Context context) {
		super(context);
	}

	public void drawFrame(byte[] data, int width, int height) {
		// Infers the pixel size by division: a 4x2 frame of 32 bytes gives 4, of 16 bytes gives 2,
		// and of 24 bytes gives 3, which is skipped; max(1, ...) avoids dividing by zero for an
		// empty size.
		int bytesPerPixel = data.length / Math.max(1, width * height);
		if (data.length != width * height * bytesPerPixel || (bytesPerPixel != 2 && bytesPerPixel != 4)) {
			return;
		}
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			if (bytesPerPixel == 2) {
				// RGB565, low byte first
				int c = (data[2 * i] & 0xff) | (data[2 * i + 1] & 0xff) << 8;
				int r = c >> 11 & 0x1f, g = c >> 5 & 0x3f, b = c & 0x1f;
				// Widens the 5- and 6-bit channels to 8 bits by repeating their top bits, so full
				// scale maps to 255: r 31 gives 248 | 7 = 255, and g 63 gives 252 | 3 = 255.
				pixels[i] = Color.rgb(r << 3 | r >> 2, g << 2 | g >> 4, b << 3 | b >> 2);
			} else {
				// bytes R, G, B, A
				pixels[i] = Color.argb(data[4 * i + 3] & 0xff, data[4 * i] & 0xff, data[4 * i + 1] & 0xff, data[4 * i + 2] & 0xff);
			}
		}
		// A new bitmap is made only when the size changes; otherwise the new pixels overwrite the
		// previous frame.
		if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		frame.setPixels(pixels, 0, width, 0, 0, width, height);
		invalidate();
	}

	/**
	 * A copy of the frame on screen, or null before the first frame.
	 */
	public Bitmap getBitmap() {
		return frame == null ? null : frame.copy(frame.getConfig(), false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			dst.set(0, 0, getWidth(), getHeight());
			// A null source rectangle takes the whole bitmap.
			canvas.drawBitmap(frame, null, dst, null);
		}
	}
}
