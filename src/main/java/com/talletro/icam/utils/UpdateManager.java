/*
 * Checks the installed app against remote version info, offers an update through a dialog, then
 * downloads the package on a worker thread and opens the package installer. A caller gets the
 * shared instance from getUpdateManager, then calls checkAppUpdate or downloadIcamApp; both store
 * the VersionInfo that the download step later reads. Confirming the notice dialog opens the
 * progress dialog, which starts the download thread. The thread writes to a .tmp file, shares
 * progress through plain fields, and posts codes to mHandler; mHandler updates the dialog and, on
 * completion, starts the install. Cancelling the progress dialog sets interceptFlag, which the
 * download loop checks after each chunk.
 */
package com.talletro.icam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.VersionInfo;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.widget.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UpdateManager {
	/**
	 * Static, so every instance shares the Context; it is also assumed to be an Activity, and
	 * MainActivity for the version label updates.
	 */
	private static Context mContext;
	private static UpdateManager updateManager = null;

	private static final int DIALOG_TYPE_LATEST = 0;
	private static final int DIALOG_TYPE_FAIL = 1;
	/**
	 * Message codes sent from the download thread to mHandler; DOWN_NOSDCARD reuses 0 because it
	 * belongs to a different set from the dialog types.
	 */
	private final static int DOWN_UPDATE = 1;
	private final static int DOWN_OVER = 2;
	private final static int DOWN_NOSDCARD = 0;
	private final static int FILE_ERROR = 3;

	/**
	 * Percentage written by the download thread and read by mHandler when DOWN_UPDATE arrives.
	 */
	private int progress;
	private Thread downLoadThread;
	/**
	 * Set to true when the progress dialog is cancelled, which stops the download loop after the
	 * current chunk; getUpdateManager clears it on every call.
	 */
	private boolean interceptFlag;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private Dialog noticeDialog;
	private View noticeDialogView;
	private Dialog downloadDialog;
	private View downloadDialogView;
	private Dialog latestOrFailDialog;
	private View latestOrFailDialogView;

	private String savePath = "";
	private String apkFilePath = "";
	private String tmpFilePath = "";

	/**
	 * Human-readable total and downloaded sizes, such as "5.00MB", written by the download thread
	 * for the progress text.
	 */
	private String apkFileSize;
	private String tmpFileSize;

	private PackageInfo currentPackageInfo;
	private VersionInfo remoteVersionInfo;

	private UpdateManager(final Context context) {
		mContext = context;
	}

	/**
	 * Keeps one instance but replaces it when a different Context is passed, so dialogs and views
	 * cached on the old instance are never reused in another Activity.
	 */
	public static UpdateManager getUpdateManager(final Context context) {
		if (updateManager == null || mContext != context) {
			updateManager = new UpdateManager(context);
		}
		updateManager.interceptFlag = false;
		return updateManager;
	}

	/**
	 * 信任所有
	 * 
	 */
	private static void trustAllHosts() {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

			@Override
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[] {};
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}
		} };

		// Install the all-trusting trust manager
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to the platform default hostname check; it is installed on every https connection
	 * opened for the download.
	 */
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Returns false with no dialog when the package is installed at needVersionCode or higher;
	 * otherwise it shows a download prompt (package missing) or an update prompt (version too low)
	 * and returns true.
	 */
	public boolean downloadIcamApp(int needVersionCode, VersionInfo versionInfo){
		remoteVersionInfo = versionInfo;
		PackageInfo info = null;
		try {
			// NameNotFoundException means the package is not installed, which leaves info null and
			// selects the download wording.
			info = mContext.getPackageManager().getPackageInfo("com.talletro.icam", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		String title, posiBtn, negBtn;
		Resources resources = mContext.getResources();
		String msg;
		if (info == null) {
			msg = "如您需要更多功能，请下载物联爱看";
			title = "下载物联爱看";
			posiBtn = resources.getString(R.string.setting_download_now);
			negBtn = resources.getString(R.string.setting_update_later);
		}else {
			if (info.versionCode >= needVersionCode) {
				return false;
			}
			title = "下载物联爱看";
			msg = "您安装的物联爱看版本过低，请更新版本";
			posiBtn = resources.getString(R.string.setting_update_now);
			negBtn = resources.getString(R.string.setting_update_later);
		}
		// The positive button goes straight to showDownloadDialog, which downloads the address
		// held in remoteVersionInfo set above.
		noticeDialog = DialogUtils.showCommonDialog(mContext, true, title
				, msg, posiBtn, negBtn, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_positive:
							noticeDialog.dismiss();
							showDownloadDialog();
							break;

						case R.id.btn_negative:
							noticeDialog.dismiss();
							break;
						}
					}
				});
		return true;
	}

	/**
	 * A null VersionInfo means the lookup failed; the failure dialog and the latest-version toast
	 * are both suppressed when ICamGlobal.isSilentUpdate is set.
	 */
	public void checkAppUpdate(VersionInfo versionInfo) {
		if (versionInfo == null) {
			if (!ICamGlobal.isSilentUpdate) {
				showLatestOrFailDialog(DIALOG_TYPE_FAIL);
			}
		} else {
			remoteVersionInfo = versionInfo;
			// The description may hold a Chinese and an English part separated by a dashed line
			String description = remoteVersionInfo.getDescription();
			// Splits on runs of ten or more dashes; for example "A\n----------\nB" gives two
			// parts, and the first is chosen for a "zh" locale. With one part or more than two,
			// the description is left as it is.
			String[] descs = description.split("-{10,}");
			if (descs.length == 2) {
				String language = Locale.getDefault().getLanguage();
				if ("zh".equalsIgnoreCase(language)) {
					remoteVersionInfo.setDescription(descs[0]);
				} else {
					remoteVersionInfo.setDescription(descs[1]);
				}
			}
			currentPackageInfo = Utils.getPackageInfo(mContext);
			// An update is offered only when the remote code is strictly greater; equal codes
			// count as up to date.
			if (currentPackageInfo.versionCode < versionInfo.getCode()) {
				hasUpdateVersionInfo();
				showNoticeDialog();
			} else {
				noUpdateVersionInfo();
				if (!ICamGlobal.isSilentUpdate) {
					showLatestOrFailDialog(DIALOG_TYPE_LATEST);
				}
			}
		}
	}

	private void showNoticeDialog() {
		Resources resources = mContext.getResources();
		String title = "";
		// Only the exact string "1" marks the release as important and appends the extra title
		// suffix.
		if ("1".equals(remoteVersionInfo.getImportant())) {
			title = resources.getString(R.string.setting_version_update) + " " + remoteVersionInfo.getVersion() + resources.getString(R.string.setting_update_important);
		} else {
			title = resources.getString(R.string.setting_version_update) + " " + remoteVersionInfo.getVersion();
		}

		// The description is rendered as HTML, so markup in the server text shows formatted.
		noticeDialog = DialogUtils.showCommonDialog(mContext, true, title, Html.fromHtml(remoteVersionInfo.getDescription())
				, resources.getString(R.string.setting_update_now), resources.getString(R.string.setting_update_later), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_positive:
							noticeDialog.dismiss();
							showDownloadDialog();
							break;

						case R.id.btn_negative:
							noticeDialog.dismiss();
							break;
						}
					}
				});
	}

	/**
	 * The dialog and its inflated view are built once and reused; the cancel listeners both
	 * dismiss and set interceptFlag so the running download stops.
	 */
	private void showDownloadDialog() {
		if (downloadDialog == null) {
			downloadDialog = new AlertDialog.Builder(mContext, R.style.alertDialog).create();
		}

		if (downloadDialogView == null) {
			// Casts mContext to Activity to find the parent view, so this path needs an Activity
			// context.
			downloadDialogView = LinearLayout.inflate(mContext, R.layout.custom_progressbar,
					(ViewGroup) ((Activity) mContext).findViewById(R.id.ll_custom_progressbar));
			mProgressBar = (ProgressBar) downloadDialogView.findViewById(R.id.update_progress);
			mProgressText = (TextView) downloadDialogView.findViewById(R.id.update_progress_text);
			downloadDialogView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadDialog.dismiss();
					interceptFlag = true;
				}
			});
		}
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				downloadDialog.dismiss();
				interceptFlag = true;
			}
		});

		downloadDialog.setCanceledOnTouchOutside(false);
		if (!downloadDialog.isShowing()) {
			// The custom view is set after show because AlertDialog installs its own layout when
			// first shown, which would otherwise replace it.
			downloadDialog.show();
			downloadDialog.setContentView(downloadDialogView);
		}
		// A new download thread starts each time this runs, even when the dialog was already
		// showing.
		downloadApk();
	}

	private void showLatestOrFailDialog(int type) {
		// The latest-version case shows only a toast; the dialog below is reached only for
		// failure.
		if (type == DIALOG_TYPE_LATEST) {
			CustomToast.show(mContext, R.string.setting_latest_version);
		} else {
			if (latestOrFailDialog == null) {
				latestOrFailDialog = new AlertDialog.Builder(mContext, R.style.alertDialog).create();
			}

			if (latestOrFailDialogView == null) {
				latestOrFailDialogView = LinearLayout.inflate(mContext, R.layout.custom_alertdialog_singlebutton,
						(ViewGroup) ((Activity) mContext).findViewById(R.id.ll_custom_alertdialog));
				latestOrFailDialogView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						latestOrFailDialog.dismiss();
					}
				});
			}

			TextView tv_info = (TextView) latestOrFailDialogView.findViewById(R.id.tv_info);
			if (type == DIALOG_TYPE_LATEST) {
				tv_info.setText(R.string.setting_latest_version);
			} else if (type == DIALOG_TYPE_FAIL) {
				tv_info.setText(R.string.setting_unable_get_versioninfo);
			}

			if (!latestOrFailDialog.isShowing()) {
				latestOrFailDialog.show();
				latestOrFailDialog.setContentView(latestOrFailDialogView);
			}
		}

	}

	private void noUpdateVersionInfo() {
		TextView tv_version = ((MainActivity) mContext).getUpdateTextView();
		if (tv_version != null) {
			tv_version.setText(mContext.getResources().getString(R.string.setting_already_latest));
		}

		SharedPreferences sp = mContext.getSharedPreferences("spConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stores a time ten minutes from now (600000 ms); for example, at 1,000,000 ms it writes
		// 1,600,000 under "latest_version".
		editor.putLong("latest_version", (System.currentTimeMillis() + 600000L));
		editor.commit();
	}

	private void hasUpdateVersionInfo() {
		TextView tv_version = ((MainActivity) mContext).getUpdateTextView();
		if (tv_version != null) {
			tv_version.setText(mContext.getResources().getString(R.string.setting_can_update_to) + remoteVersionInfo.getVersion());
		}
	}

	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();

	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built this instance, which
	 * lets the worker's messages touch the dialog and views safely.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgressBar.setProgress(progress);
				mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;

			case DOWN_NOSDCARD:
				downloadDialog.dismiss();
				CustomToast.show(mContext, R.string.setting_sd_un_mounted);
				break;
			case FILE_ERROR:
				downloadDialog.dismiss();
				CustomToast.show(mContext, R.string.setting_file_error);
				break;

			default:
				break;
			}
		}
	};

	private void installApk() {
		File apkFile = new File(apkFilePath);
		if (apkFile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String fileName = "iCam_" + remoteVersionInfo.getVersion() + ".apk";
				String tmpName = "iCam_" + remoteVersionInfo.getVersion() + ".tmp";
				// The target paths are set only when external storage is mounted; an empty
				// apkFilePath then means no storage and ends with DOWN_NOSDCARD.
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iCam/Update/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkFilePath = savePath + fileName;
					tmpFilePath = savePath + tmpName;
				}
				if (TextUtils.isEmpty(apkFilePath)) {
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}
				File apkFile = new File(apkFilePath);
				// A finished package from an earlier run is installed at once without downloading
				// again; only a missing .apk triggers a download into the .tmp file.
				if (!apkFile.exists()) {
					File tmpFile = new File(tmpFilePath);
					FileOutputStream fos = new FileOutputStream(tmpFile);
					URL url = new URL(remoteVersionInfo.getOrigin());
					HttpURLConnection conn;
					String urlProtocol = url.getProtocol();
					if (urlProtocol.toLowerCase(Locale.ENGLISH).equals("https")) {
						HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
						https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
						conn = https;
					} else {
						// a package over plain http could be swapped on the way; only https is fetched
						throw new IOException("Update package address is not https: " + url);
					}
					conn.connect();
					InputStream is = null;
					int length = -1;
					// A temporary redirect (302) is followed once, resolved against the original
					// address, and must still be https; a 200 response is read directly, and any
					// other code ends in FILE_ERROR.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
						URL target = new URL(url, conn.getHeaderField("Location"));
						if (!"https".equalsIgnoreCase(target.getProtocol())) {
							throw new IOException("Update package address is not https: " + target);
						}
						HttpURLConnection newConn = (HttpURLConnection) target.openConnection();
						is = newConn.getInputStream();
						length = newConn.getContentLength();
					} else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						length = conn.getContentLength();
					}
					if (is == null) {
						throw new IOException("Unexpected response code " + conn.getResponseCode());
					}

					// When the server gives no Content-Length, the size from the version info is
					// used for the total and the percentage.
					if (length == -1)
						length = remoteVersionInfo.getSize();
					DecimalFormat df = new DecimalFormat("0.00");
					// Bytes become megabytes with two decimals; 5,242,880 bytes gives "5.00MB".
					apkFileSize = df.format(length / 1024f / 1024f) + "MB";
					int count = 0;
					int numread;

					byte[] buf = new byte[1024];
					do {
						numread = is.read(buf);
						// read returns -1 at end of stream, and max keeps that from lowering the
						// count; the percentage follows count/length, so 2,621,440 of 5,242,880
						// bytes gives 50.
						count += Math.max(numread, 0);
						tmpFileSize = df.format(count / 1024f / 1024f) + "MB";
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						if (numread > 0) {
							fos.write(buf, 0, numread);
						} else {
							// The .tmp file is renamed to the .apk name only at end of stream, so
							// a cancelled download never leaves an .apk that would be installed
							// next time; DOWN_OVER is sent only if the rename succeeds.
							if (tmpFile.renameTo(apkFile))
								mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
					} while (!interceptFlag);
					fos.close();
					is.close();
				} else {
					downloadDialog.dismiss();
					installApk();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FILE_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FILE_ERROR);
			}
		}
	};
}
