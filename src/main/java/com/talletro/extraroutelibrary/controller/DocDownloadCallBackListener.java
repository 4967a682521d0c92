/*
 * Declares the single callback through which a finished download reports its ioctType, the
 * progress bar it drove, its numeric result and an ErrorCode.
 */
package com.talletro.extraroutelibrary.controller;

import android.widget.ProgressBar;

import com.talletro.routelibrary.common.ErrorCode;

public interface DocDownloadCallBackListener {

	/**
	 * 执行文档状态回调
	 * 
	 * @param IoctType
	 *            回调的ioctType
	 * 
	 * @param pb
	 *            执行下载动作的进度的进度条
	 *            
	 * @param result
	 * 			   执行结果结果
	 */
	public void DocCallBack(int IoctType, ProgressBar pb, int result,ErrorCode errorCode);
}
