package com.talletro.routelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import cloudstub.CloudServer;
import com.talletro.icam.AppTestSupport;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.model.HttpRequestModel;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteLibraryControllerTest {
	private final Object[] outcome = new Object[2];

	private final TaskResultListener listener = new TaskResultListener() {
		public void OnSuccess(RouteApiType type, String result) {
			outcome[0] = type;
			outcome[1] = result;
		}

		public void OnSuccess(RouteApiType type, String result, HttpRequestModel entity) {
		}

		public void OnFail(RouteApiType type, ErrorCode code) {
			outcome[0] = type;
			outcome[1] = code;
		}

		public void OnFail(RouteApiType type, ErrorCode code, HttpRequestModel entity) {
		}
	};

	/** An HTTPS server on a free local port with the cloud stand-in's key, not yet started. */
	private static HttpsServer httpsServer() throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(CloudServer.serverSsl(Paths.get("stubs/cloud"))));
		return server;
	}

	@Test
	public void postReachesTheServerAndTheReplyCarriesItsUrl() throws Exception {
		HttpsServer server = httpsServer();
		server.createContext("/", exchange -> {
			InputStream body = exchange.getRequestBody();
			String form = new String(body.readAllBytes(), StandardCharsets.UTF_8);
			boolean gotAccount = form.contains("name=\"account\"") && form.contains("demo");
			byte[] reply = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\",\"gotAccount\":" + gotAccount + "}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			String host = "127.0.0.1:" + server.getAddress().getPort();
			RouteLibraryController.setLibraryPath(host);
			RouteLibraryController.getInstance().doRequest(RuntimeEnvironment.getApplication(), RouteApiType.V3_LOGIN,
					RouteLibraryParams.V3Login("demo", "secret", false), listener);
			waitForOutcome();
			JSONObject reply = new JSONObject((String) outcome[1]);
			assertEquals(RouteApiType.V3_LOGIN, outcome[0]);
			assertEquals("/api/V3_LOGIN", reply.getString("path"));
			assertTrue(reply.getBoolean("gotAccount"));
			assertEquals("https://" + host + "/api/V3_LOGIN", reply.getString("URL"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noServerGivesTheMappedFailure() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		RouteLibraryController.setLibraryPath("127.0.0.1:" + port);
		RouteLibraryController.getInstance().doRequest(RuntimeEnvironment.getApplication(), RouteApiType.V3_SERVER,
				RouteLibraryParams.V3Server(), listener);
		waitForOutcome();
		assertEquals(ErrorCode.NETWORK_ERROR, outcome[1]);
	}

	@Test
	public void serverErrorWithABodyIsAFailure() throws Exception {
		HttpsServer server = httpsServer();
		server.createContext("/", exchange -> {
			byte[] reply = "{\"error\":\"Internal Server Error\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			RouteLibraryController.setLibraryPath("127.0.0.1:" + server.getAddress().getPort());
			RouteLibraryController.getInstance().doRequest(RuntimeEnvironment.getApplication(), RouteApiType.V3_SERVER,
					RouteLibraryParams.V3Server(), listener);
			waitForOutcome();
			assertEquals(ErrorCode.NETWORK_ERROR, outcome[1]);
		} finally {
			server.stop(0);
		}
	}

	private void waitForOutcome() throws InterruptedException {
		AppTestSupport.pumpUntil(() -> outcome[0] != null);
	}
}
