package com.talletro.icam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.talletro.icam.view.login.LoginActivity;
import com.talletro.icam.view.start.StartActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherStartWithNoServerReachesLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(ICamApplication.class, app.getClass());
		int closedPort;
		try (ServerSocket free = new ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		AppTestSupport.setServer("127.0.0.1:" + closedPort);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		assertNotNull(start.findViewById(R.id.start_logo));
		LoginActivity login = AppTestSupport.openNext(LoginActivity.class);
		assertNotNull(login.findViewById(R.id.btn_login));
	}
}
