/*
 * Renders content as a square black-on-white QR bitmap with ZXing and can stamp a logo in its
 * centre.
 */
package com.talletro.icam.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeUtils {

	/**
	 * A size x size QR code of the content, with the logo (if any) drawn over its middle fifth.
	 * The highest error correction keeps the code readable under the logo.
	 */
	public static Bitmap createQRCode(String content, int size, Bitmap logo) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Leaves one module of quiet zone round the code.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// createBitmap from a pixel array gives an immutable bitmap; the mutable copy is what lets
		// the Canvas draw the logo onto it.
		Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
		if (logo != null) {
			// Takes size/10 on each side of the centre, so the logo spans a fifth of the code: for
			// size 500 the box runs from 200 to 300 on both axes, and the logo is scaled to fit
			// it.
			int half = size / 10;
			new Canvas(bitmap).drawBitmap(logo, null, new Rect(size / 2 - half, size / 2 - half, size / 2 + half, size / 2 + half), null);
		}
		return bitmap;
	}
}
