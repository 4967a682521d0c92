/*
 * Stand-in for Universal Image Loader's com.nostra13.universalimageloader.core.DisplayImageOptions (how one
 * display is done: placeholder images and caching). considerExifParams is taken and has no effect: the
 * stand-in does not rotate pictures.
 */
package com.nostra13.universalimageloader.core;

public class DisplayImageOptions {
	final int imageOnLoading;
	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisk;

	private DisplayImageOptions(Builder builder) {
		imageOnLoading = builder.imageOnLoading;
		imageForEmptyUri = builder.imageForEmptyUri;
		imageOnFail = builder.imageOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
	}

	/** No placeholders, no caching: what displayImage uses when it is given no options. */
	public static DisplayImageOptions createSimple() {
		return new Builder().build();
	}

	public static class Builder {
		private int imageOnLoading;
		private int imageForEmptyUri;
		private int imageOnFail;
		private boolean cacheInMemory;
		private boolean cacheOnDisk;

		public Builder showImageOnLoading(int imageRes) {
			imageOnLoading = imageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			imageForEmptyUri = imageRes;
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			imageOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		public Builder considerExifParams(boolean considerExifParams) {
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
