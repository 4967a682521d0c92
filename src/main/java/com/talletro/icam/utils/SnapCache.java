/*
 * Caches bitmaps by key under a byte budget.
 */
package com.talletro.icam.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Device snapshots in memory by device id, the least recently used dropped first once the
 * bitmaps pass maxBytes.
 */
public class SnapCache extends LruCache<String, Bitmap> {

	public SnapCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Without this override each entry counts as 1, so maxBytes would cap the number of
		// entries instead of the bytes.
		return value.getByteCount();
	}
}
