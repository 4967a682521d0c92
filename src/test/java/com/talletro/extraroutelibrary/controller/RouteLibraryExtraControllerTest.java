/*
 * Runs RouteLibraryExtraController.doUpgrade under Robolectric against a local CloudServer over
 * HTTPS. It checks what reaches the listener, the file, the progress views and the installer.
 * @Before points the app at a fresh server and trusts its certificate. upgrade() then pumps the
 * main looper until the listener has answered.
 */
package com.talletro.extraroutelibrary.controller;

import static com.talletro.icam.AppTestSupport.pumpUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import cloudstub.CloudServer;

import com.talletro.icam.AppTestSupport;
import com.talletro.routelibrary.common.ErrorCode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteLibraryExtraControllerTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
	final TextView percent = new TextView(app);
	File file;
	String url;
	/**
	 * Holds the result code and ErrorCode from the last listener call; it is null while the test
	 * waits.
	 */
	Object[] reply;

	@Before
	public void cloud() throws Exception {
		url = "https://127.0.0.1:" + AppTestSupport.startCloud() + "/download/iCam_1.1.0.apk";
		AppTestSupport.trustCloud();
		// The target file lies in the external storage directory, so storage is marked mounted for
		// every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		file = new File(Environment.getExternalStorageDirectory(), "iCam_1.1.0.apk");
	}

	@AfterClass
	public static void stopCloud() {
		CloudServer.stop();
	}

	/** Runs doUpgrade and gives what its listener got: result and error code. */
	Object[] upgrade(boolean replace) throws InterruptedException {
		// Cleared first so that pumpUntil waits for this call's answer, not one left from before.
		reply = null;
		RouteLibraryExtraController.getInstance().doUpgrade(app, file.getPath(), url, bar, percent, new DocDownloadCallBackListener() {
			public void DocCallBack(int type, ProgressBar pb, int result, ErrorCode code) {
				reply = new Object[] { result, code };
			}
		}, replace);
		pumpUntil(() -> reply != null);
		return reply;
	}

	@Test
	public void downloadsWithProgressAndHandsTheFileToTheInstaller() throws Exception {
		Files.write(file.toPath(), "old".getBytes());
		// The result is 1 with SUCCESS even though the file already existed, because replace is
		// true.
		assertArrayEquals(new Object[] { 1, ErrorCode.SUCCESS }, upgrade(true));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cloud/iCam_1.1.0.apk")), Files.readAllBytes(file.toPath()));
		// The bar and the label both end at 100.
		assertEquals(100, bar.getProgress());
		assertEquals("100%", percent.getText().toString());
		// The installer is started with ACTION_VIEW on a file Uri and the APK MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void refusesAnExistingFileUnlessToldToReplaceIt() throws Exception {
		Files.write(file.toPath(), "old".getBytes());
		// With replace false, an existing file gives -1 and FILE_EXIST; the old bytes stay and no
		// installer starts.
		assertArrayEquals(new Object[] { -1, ErrorCode.FILE_EXIST }, upgrade(false));
		assertEquals("old", new String(Files.readAllBytes(file.toPath())));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withNoNetworkNothingIsFetched() throws Exception {
		// With no active network, the listener gets 0 and NO_INTERNET and no file is written.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertArrayEquals(new Object[] { 0, ErrorCode.NO_INTERNET }, upgrade(true));
		assertEquals(false, file.exists());
	}
}
