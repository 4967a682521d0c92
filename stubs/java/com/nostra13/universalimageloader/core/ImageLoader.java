/*
 * Stand-in for the vendor fork of Universal Image Loader: com.nostra13.universalimageloader.core.ImageLoader.
 * Loads http(s)://, file:// and drawable:// images on background threads and shows them in ImageViews on the
 * main thread, with a memory cache keyed by the plain URI and a disk cache; saves images to files; and, as the
 * fork does, asks the cloud for an alarm picture's URL (POST /api/V2_DEVICE_DOWNLOAD with the caller's params,
 * through the app's route library, to the server the app is set to, ICamGlobal.getServerPath(); the reply's
 * "url" when its status is 1). HTTPS certificates are accepted whoever signed them, as the route library's HttpClientHelper does.
 * Listener calls come on the main thread. A second init with another configuration starts afresh (the
 * library's destroy() then init()).
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talletro.icam.ICamGlobal;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.http.HttpPostUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class ImageLoader {
	private static ImageLoader instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "uil-stand-in");
			t.setDaemon(true);
			return t;
		}
	});
	/** The request each view shows last; a result for an older one is dropped. */
	private final Map<View, String> pending = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private ImageLoaderConfiguration configuration;
	private LruCache<String, Bitmap> memoryCache;
	private DiskCache diskCache;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public synchronized void init(ImageLoaderConfiguration config) {
		if (config == configuration) {
			return;
		}
		configuration = config;
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		diskCache = new DiskCache(new File(config.context.getCacheDir(), "uil-images"));
	}

	private synchronized ImageLoaderConfiguration checkConfiguration() {
		if (configuration == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
		return configuration;
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		checkConfiguration();
		return memoryCache;
	}

	public DiskCache getDiskCache() {
		checkConfiguration();
		return diskCache;
	}

	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null, null, null);
	}

	public void displayImage(String uri, ImageView imageView, ImageSize targetSize) {
		displayImage(uri, imageView, null, targetSize, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		displayImage(uri, imageView, options, null, listener);
	}

	/**
	 * The fork's alarm form: a picture URL fetched an hour or more ago (urlExpiresTimestamp, seconds), or none,
	 * is first fetched again from the cloud by urlKey and auth; the callback is then told the new URL and the
	 * time it was fetched, for the alarm whose time is given.
	 */
	public void displayImage(final String uri, String urlKey, final String time, long urlExpiresTimestamp, String auth,
			final ImageView imageView, final DisplayImageOptions options, final ImageLoadAlarmCallBack alarmCallBack,
			final ImageLoadingListener listener) {
		checkConfiguration();
		if (!TextUtils.isEmpty(uri) && System.currentTimeMillis() / 1000 - 3600 < urlExpiresTimestamp) {
			displayImage(uri, imageView, options, null, listener);
			return;
		}
		final String request = "url_key:" + urlKey;
		pending.put(imageView, request);
		final HashMap<String, String> params = RouteLibraryParams.V2DeviceDownload(auth, urlKey);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String url = requestPictureUrl(params);
				if (url != null) {
					alarmCallBack.AlarmMessageCallBack(time, url, System.currentTimeMillis() / 1000);
				}
				onMain(new Runnable() {
					@Override
					public void run() {
						if (!request.equals(pending.get(imageView))) {
							return;
						}
						if (url != null) {
							displayImage(url, imageView, options, null, listener);
						} else {
							pending.remove(imageView);
							showFailure(uri, imageView, orSimple(options), orEmpty(listener));
						}
					}
				});
			}
		});
	}

	private void displayImage(final String uri, final ImageView imageView, DisplayImageOptions displayOptions,
			ImageSize targetSize, ImageLoadingListener loadingListener) {
		checkConfiguration();
		final DisplayImageOptions options = orSimple(displayOptions);
		final ImageLoadingListener listener = orEmpty(loadingListener);
		listener.onLoadingStarted(uri, imageView);
		if (TextUtils.isEmpty(uri)) {
			pending.remove(imageView);
			if (options.imageForEmptyUri != 0) {
				imageView.setImageResource(options.imageForEmptyUri);
			} else {
				imageView.setImageDrawable(null);
			}
			listener.onLoadingComplete(uri, imageView, null);
			return;
		}
		// Looked up by the plain URI, so one entry serves views of every size, unlike the library,
		// whose memory-cache key adds the target width and height.
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(cached);
			listener.onLoadingComplete(uri, imageView, cached);
			return;
		}
		pending.put(imageView, uri);
		if (options.imageOnLoading != 0) {
			imageView.setImageResource(options.imageOnLoading);
		}
		// With no target size and a view not laid out yet, both are 0 and the decode below keeps
		// the full size, where the library falls back to its maximum image size, the screen size
		// by default.
		final int width = targetSize != null ? targetSize.getWidth() : imageView.getWidth();
		final int height = targetSize != null ? targetSize.getHeight() : imageView.getHeight();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap decoded = null;
				try {
					decoded = decode(uri, options.cacheOnDisk, width, height);
					if (decoded != null && options.cacheInMemory) {
						memoryCache.put(uri, decoded);
					}
				} catch (IOException e) {
					// shown as a failure below
				}
				final Bitmap bitmap = decoded;
				onMain(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(pending.get(imageView))) {
							listener.onLoadingCancelled(uri, imageView);
							return;
						}
						pending.remove(imageView);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							listener.onLoadingComplete(uri, imageView, bitmap);
						} else {
							showFailure(uri, imageView, options, listener);
						}
					}
				});
			}
		});
	}

	/** Writes the image (from the disk cache or fetched) to filePath; the listener gets the image or the failure. */
	public void saveImage(final String uri, final String filePath, final ImageLoadingListener listener) {
		checkConfiguration();
		listener.onLoadingStarted(uri, null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				save(uri, filePath, listener);
			}
		});
	}

	private void save(final String uri, String filePath, final ImageLoadingListener listener) {
		Bitmap decoded = null;
		try {
			byte[] bytes = readBytes(uri, true);
			decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (decoded != null) {
				File file = new File(filePath);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			decoded = null;
		}
		final Bitmap bitmap = decoded;
		onMain(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					listener.onLoadingComplete(uri, null, bitmap);
				} else {
					listener.onLoadingFailed(uri, null, new FailReason());
				}
			}
		});
	}

	/** Asks the cloud for the picture URL; the callback is called on a background thread, with null on failure. */
	public void doGetQiNiuUrl(final HashMap<String, String> params, final AlarmUrlCallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				callBack.getUrlCallBack(requestPictureUrl(params));
			}
		});
	}

	private static String requestPictureUrl(HashMap<String, String> params) {
		try {
			// The route library has no route type for this call, so it is posted to the app's server directly.
			String server = ICamGlobal.getInstance().getServerPath();
			if (TextUtils.isEmpty(server)) {
				return null;
			}
			JSONObject reply = new JSONObject(HttpPostUtil.executeRequest("https://" + server + "/api/V2_DEVICE_DOWNLOAD", params));
			return reply.optInt("status") == 1 && !TextUtils.isEmpty(reply.optString("url")) ? reply.getString("url") : null;
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decode(String uri, boolean cacheOnDisk, int width, int height) throws IOException {
		if (uri.startsWith("drawable://")) {
			Drawable drawable = configuration.context.getResources().getDrawable(parseId(uri));
			if (drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(new Canvas(bitmap));
			return bitmap;
		}
		byte[] bytes = readBytes(uri, cacheOnDisk);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	private static int parseId(String uri) throws IOException {
		try {
			return Integer.parseInt(uri.substring("drawable://".length()));
		} catch (NumberFormatException e) {
			throw new IOException("bad drawable uri " + uri, e);
		}
	}

	private byte[] readBytes(String uri, boolean cacheOnDisk) throws IOException {
		if (uri.startsWith("file://")) {
			return readAll(new FileInputStream(uri.substring("file://".length())));
		}
		if (uri.startsWith("drawable://")) {
			return readAll(configuration.context.getResources().openRawResource(parseId(uri)));
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			throw new IOException("unsupported uri " + uri);
		}
		File cached = cacheOnDisk ? diskCache.get(uri) : null;
		if (cached != null) {
			return readAll(new FileInputStream(cached));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(trustAll().getSocketFactory());
			((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(20000);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			byte[] bytes = readAll(connection.getInputStream());
			if (cacheOnDisk) {
				diskCache.save(uri, bytes);
			}
			return bytes;
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static SSLContext trustAll() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			return context;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void showFailure(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		if (options.imageOnFail != 0) {
			imageView.setImageResource(options.imageOnFail);
		}
		listener.onLoadingFailed(uri, imageView, new FailReason());
	}

	private static DisplayImageOptions orSimple(DisplayImageOptions options) {
		return options != null ? options : DisplayImageOptions.createSimple();
	}

	private static ImageLoadingListener orEmpty(ImageLoadingListener listener) {
		return listener != null ? listener : new SimpleImageLoadingListener();
	}

	private static void onMain(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
