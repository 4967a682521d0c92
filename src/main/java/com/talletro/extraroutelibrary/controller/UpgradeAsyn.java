/*
 * Downloads a file over HTTP to a local path on a background thread, reports percent progress to
 * an optional ProgressBar and TextView, and opens the Android package installer when the download
 * is complete. doInBackground records any failure in mErrorCode and returns 1 on success, 0 on
 * failure, or -1 when the file exists and may not be replaced. onPostExecute then passes that
 * result and code to the listener on the UI thread. The task must be started with the URL as its
 * first parameter.
 */
package com.talletro.extraroutelibrary.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.exception.AirPlaneModeException;
import com.talletro.routelibrary.exception.NoInternetException;
import com.talletro.routelibrary.utils.FileUtils;
import com.talletro.routelibrary.utils.LibraryLoger;
import com.talletro.routelibrary.utils.LibraryPhoneStateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpgradeAsyn extends AsyncTask<String, Integer, Integer> {

	protected ProgressBar pb;
	protected TextView pb_tv;// 仅仅用来显示进度
	/**
	 * Starts as SUCCESS; each failing step overwrites it, and later steps check it to decide
	 * whether to go on.
	 */
	protected ErrorCode mErrorCode;
	protected Context mContext;
	protected String FilePath;
	protected String DocURL;
	protected boolean isDeleteFile;
	protected File DocFile;
	protected DocDownloadCallBackListener callback;

	public UpgradeAsyn(Context context, String path, ProgressBar pb, TextView tv,
			DocDownloadCallBackListener callback, boolean delete) {
		this.mContext = context;
		this.mErrorCode = ErrorCode.SUCCESS;
		this.FilePath = path;
		this.isDeleteFile = delete;
		this.pb = pb;
		this.pb_tv=tv;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// 采用16k的缓冲进行数据流的读写：
		DocURL = params[0];
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;

		// 记录进度
		int progressNow = 0;
		int progressBefore = 0;
		// The do-while(false) lets each failed check break straight to the final return 0 without
		// nesting.
		do {
			try {
				LibraryPhoneStateUtil.CheckNetWork(mContext);
			} catch (AirPlaneModeException e1) {
				e1.printStackTrace();
				this.mErrorCode = ErrorCode.AIRPLANE_MODE;
			} catch (NoInternetException e1) {
				e1.printStackTrace();
				this.mErrorCode = ErrorCode.NO_INTERNET;
			}
			if (this.mErrorCode != ErrorCode.SUCCESS)
				break;
			// 判断sd卡是否存在，如果不在sd卡，就取消本次操作
			if (!FileUtils.IsSDExist()) {
				this.mErrorCode = ErrorCode.NOSDCARD;
				break;
			}
			File filePath = new File(FilePath);
			LibraryLoger.d("The filePath is:" + FilePath);
			if (filePath.exists()) {
				if (isDeleteFile) {
					filePath.delete();
				} else {// 如果不删除，但是已经存在这个文件，那么返回文件已存在
					this.mErrorCode = ErrorCode.FILE_EXIST;
					// Returns -1 without downloading; the listener still receives FILE_EXIST.
					return -1;
				}
			}
			// 保证文件夹存在
			if (!filePath.getParentFile().exists()) {
				filePath.getParentFile().mkdirs();
			}

			try {
				// 建立链接
				URL url = new URL(DocURL);
				conn = (HttpURLConnection) url.openConnection();
				// 设置链接的超时时间
				conn.setConnectTimeout(15000);
				conn.connect();
				// 确定文件总长度
				int fullLength = conn.getContentLength();
				// A missing Content-Length is reported as -1, so such responses are rejected; the
				// break still runs the finally block that closes the connection.
				if (fullLength <= 0) {
					this.mErrorCode = ErrorCode.INVALID_REQUEST;
					break;
				}
				// 读取文件
				is = conn.getInputStream();
				os = new FileOutputStream(filePath);
				byte[] bytes = new byte[16 * 1024];
				// 当前已传输的长度
				int gotLength = 0;
				publishProgress(progressNow);
				while (true) {
					int len = is.read(bytes);
					// Stopping early on cancel leaves progressNow below 100, so the partial file
					// is treated as a failure and deleted.
					if (len == -1 || this.isCancelled())
						break;
					os.write(bytes, 0, len);
					// 记录并反馈进度
					gotLength += len;
					// Computed in double so the multiplication cannot overflow int; for example,
					// 8192 of 16384 bytes gives 50.
					progressNow = (int) (((gotLength * 1.0) / fullLength) * 100);
					// Every read adds at least one byte, so this test passes on each chunk and
					// progress is published per read, not per percent.
					if (gotLength > progressBefore) {
						progressBefore = gotLength;
						publishProgress(progressNow);
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				this.mErrorCode = ErrorCode.INVALID_REQUEST;
			} catch (IOException e) {
				e.printStackTrace();
				this.mErrorCode = ErrorCode.INVALID_IO;
			} finally {
				// 尽量早的清理连接和停止读写文件
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// A failed close marks the download as failed even if every byte arrived.
						this.mErrorCode = ErrorCode.INVALID_IO;
					}
				}
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (IOException e) {
						this.mErrorCode = ErrorCode.INVALID_IO;

					}
				}

				if (conn != null)
					conn.disconnect();
			}
			LibraryLoger.d("The error code is:" + mErrorCode);
			// 当且仅当进度达到100的时候才认为是完全的下载成功。否则都是为失败
			if (mErrorCode == ErrorCode.SUCCESS) {
				// Only exactly 100 counts as success: a stream that ends early stays below 100,
				// and one longer than Content-Length goes above it.
				if (progressNow == 100) {
					// 进入安装界面
					openFile(filePath);
					return 1;
				} else {
					// 更改错误码，同时如果本地文件夹中有这个路径文件，那么把他删掉
					mErrorCode = ErrorCode.UNKNOWN_EXCEPTION;
					if (filePath.exists()) {
						// If the partial file cannot be removed, INVALID_IO replaces
						// UNKNOWN_EXCEPTION.
						if (!filePath.delete())
							this.mErrorCode = ErrorCode.INVALID_IO;
					}
				}
			}

		} while (false);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 执行下载结果的回调函数
		callback.DocCallBack(0, pb, result, mErrorCode);
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// 更新下载的进度
		if (this.pb != null) {
			// values[0] is a 0-100 percentage, which matches ProgressBar's default maximum of 100.
			this.pb.setProgress(values[0]);
		}
		if(this.pb_tv!=null){
			this.pb_tv.setText(values[0]+"%");
		}
		LibraryLoger.d("The trans is:" + values[0]);
		super.onProgressUpdate(values);
	}

	private void openFile(File file) {
		// 跳转安装界面
		String cmd1[] = { "chmod", "705", file.getParent() };
		exec(cmd1);
		String cmd2[] = { "chmod", "604", file.getPath() };
		exec(cmd2);

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	// execute shell command
	public String exec(String[] args) {
		// Returns stderr, a newline, then stdout as one string, or an empty string if starting or
		// reading the process throws.
		String result = "";
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		try {
			int read = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = processBuilder.start();
			errIs = process.getErrorStream();
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			result = new String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}
}
