package com.talletro.icam;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talletro.icam.error.ErrorUtil;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.model.HttpRequestModel;

import java.util.HashMap;

import cloudstub.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
	private int port;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startCloud() throws Exception {
		port = CloudServer.start(0);
	}

	@After
	public void stopCloud() {
		CloudServer.stop();
	}

	@Test
	public void registersLogsInBindsAndReadsTheDeviceList() throws Exception {
		String captcha = call(RouteApiType.V3_APP_CAPTCHA, RouteLibraryParams.V3Captcha(null)).getString("captcha");
		assertEquals(1, call(RouteApiType.V3_REGISTER_EMAIL, RouteLibraryParams.V3RegisterEmail(null, "new@example.com",
				"newuser", captcha, "secret99", "en")).getInt("result"));
		JSONObject login = call(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login("new@example.com", "secret99", false));
		assertEquals("newuser", login.getString("username"));
		String auth = login.getString("auth");
		String seed = call(RouteApiType.BINDING_CHECK, RouteLibraryParams.BindingCheck(context, "cmic03d550294d401b3f", auth))
				.getString("seed");
		assertEquals(1, call(RouteApiType.V3_BIND, RouteLibraryParams.V3Bind(auth, seed)).getInt("result"));
		JSONObject devices = call(RouteApiType.V3_USER_DEVICES, RouteLibraryParams.V3UserDevices("cmic", auth));
		JSONArray owned = devices.getJSONArray("owned");
		assertEquals(1, owned.length());
		assertEquals("cmic03d550294d401b3f", owned.getJSONObject(0).getString("did"));
		assertEquals(0, devices.getJSONArray("shared").length());
	}

	@Test
	public void wrongPasswordAndUnknownUserShowTheirMessages() throws Exception {
		assertEquals(context.getString(R.string.exception_1111),
				ErrorUtil.errorMsg(context, call(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login("demo", "wrong-pwd", false))));
		assertEquals(context.getString(R.string.exception_1110),
				ErrorUtil.errorMsg(context, call(RouteApiType.V3_LOGIN, RouteLibraryParams.V3Login("nobody", "demo1234", false))));
	}

	private JSONObject call(RouteApiType type, HashMap<String, String> params) throws Exception {
		final String[] reply = new String[1];
		RouteLibraryController.setLibraryPath("127.0.0.1:" + port);
		RouteLibraryController.getInstance().doRequest(context, type, params, new TaskResultListener() {
			public void OnSuccess(RouteApiType apiType, String result) {
				reply[0] = result;
			}

			public void OnSuccess(RouteApiType apiType, String result, HttpRequestModel entity) {
			}

			public void OnFail(RouteApiType apiType, ErrorCode code) {
				reply[0] = "{\"failed\":\"" + code + "\"}";
			}

			public void OnFail(RouteApiType apiType, ErrorCode code, HttpRequestModel entity) {
			}
		});
		AppTestSupport.pumpUntil(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}
}
