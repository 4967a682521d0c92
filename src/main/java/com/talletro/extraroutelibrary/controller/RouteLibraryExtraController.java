/*
 * Entry point that starts a download on a new UpgradeAsyn task and hands the running task back, so
 * the caller can cancel or query it.
 */
package com.talletro.extraroutelibrary.controller;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RouteLibraryExtraController {

	private static RouteLibraryExtraController gInstance;
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static RouteLibraryExtraController getInstance(){
		if(gInstance==null)
			gInstance=new RouteLibraryExtraController();
		return gInstance;
	}

	public UpgradeAsyn doUpgrade(Context context, String FilePath,
		String DocURL, ProgressBar pb,TextView tv, DocDownloadCallBackListener callback,
		boolean isDeleteSdFile) {
		UpgradeAsyn asyn = new UpgradeAsyn(context, FilePath, pb,tv, callback, isDeleteSdFile);
		// The URL is the task's only parameter and is read back as params[0] in doInBackground.
		asyn.execute(new String[] { DocURL });
		return asyn;
	}
}
