/*
 * Drives the gateway SDK through its static NetSDK entry points and checks the callbacks it makes.
 * A GatewayServer started once on loopback serves the console programs and the password check.
 * Small ServerSockets made inside the tests accept, drop or refuse links to produce the failure
 * cases. The tests steer the SDK's host and ports through the wan.* system properties before each
 * connect. Each callback lands as text in a queue that next() reads, and stop() halts the SDK's
 * socket thread after all tests.
 */
package cc.talletro.ihome.wan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.socket.ClientSocketThread;
import cc.talletro.ihome.wan.test.SDKTest;
import cc.talletro.ihome.wan.test.SSLSDKTest;
import cc.talletro.ihome.wan.util.AppType;
import cc.talletro.ihome.wan.util.MD5Util;
import cloudstub.CloudServer;
import gateway.GatewayServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The gateway SDK against the stand-in in stubs/gateway and small loopback servers. */
public class NetSDKTest {
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private static GatewayServer server;
	/**
	 * The proxy callback fills this queue on the SDK's threads and the test thread drains it. Each
	 * test gets a new queue, since JUnit makes a new instance for each test.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = new GatewayServer("127.0.0.1", 0, 0, 0, "AABBCCDDEEFF:GATEWAY_PASSWORD", "stubs/gateway/gateway.jks");
		System.setProperty("wan.host", "127.0.0.1");
		// The TLS port is read back from the running server rather than fixed.
		System.setProperty("wan.sslPort", "" + server.tls.getLocalPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		ClientSocketThread t = NetSDK.thread;
		if (t != null) {
			// runFlag is cleared before notifyLock, so a thread woken by notifyLock already sees
			// it false.
			t.runFlag = false;
			t.disconnect();
			t.closeSocket("test");
			t.notifyLock();
		}
		server.close();
		for (String setting : new String[] { "wan.host", "wan.port", "wan.sslPort" }) {
			System.clearProperty(setting);
		}
	}

	/** Records each callback as "Name arg0 arg1". */
	@Before
	public void recordCallbacks() {
		NetSDK.init((MessageCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MessageCallback.class }, (proxy, m, args) -> {
					calls.add(m.getName() + " " + args[0] + (args.length > 1 ? " " + args[1] : ""));
					return null;
				}));
	}

	private String next() throws InterruptedException {
		// Gives null after 10 s with no callback, so a missing callback fails the assertion
		// instead of hanging the test.
		return calls.poll(10, TimeUnit.SECONDS);
	}

	private static void connect(int port, String gwPassword, String... ips) {
		System.setProperty("wan.port", "" + port);
		// The gateway password goes through MD5Util.encrypt before the SDK sees it, and the given
		// IPs are passed to connect as the host list.
		NetSDK.initClientSocketParams("1", AppType.TYPE_PC.getAppType(), "1", "AABBCCDDEEFF",
				MD5Util.encrypt(gwPassword), "1", "1", new RegisterInfo());
		NetSDK.connect(ips);
	}

	/** Runs a console main and returns what it printed once it has printed that many lines (10 s at most). */
	private static String console(Runnable main, int lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run();
			// split with -1 keeps the empty piece after a final newline, so n finished lines give
			// n + 1 pieces. For example, "a\nb\n" splits into three pieces, which ends a wait for
			// 2 lines. The loop makes at most 100 sleeps of 100 ms.
			for (int i = 0; i < 100 && buf.toString("UTF-8").split("\n", -1).length <= lines; i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8").trim();
	}

	@Test
	public void consoleProgramsConnectOverTcpAndTls() throws Exception {
		System.setProperty("wan.port", "" + server.tcp.getLocalPort());
		assertEquals("连接服务器成功\n连接网关成功,gwID=AABBCCDDEEFF", console(() -> SDKTest.main(null), 2));
		assertEquals("连接网关成功,gwID=AABBCCDDEEFF", console(() -> SSLSDKTest.main(null), 1));
		assertEquals("null", console(() -> cc.talletro.ihome.wan.test.Test.main(null), 1));
	}

	/** A TLS server whose certificate the SDK's keystore doesn't hold (the cloud stand-in's) gets no register line. */
	@Test
	public void tlsServerWithAnotherCertificateIsNotTrusted() throws Exception {
		SSLContext sc = CloudServer.serverSsl(Paths.get("stubs/cloud"));
		// This socket holds CloudServer's certificate, not the gateway's; its backlog is 1, and
		// accept gives up after 10 s.
		try (ServerSocket other = sc.getServerSocketFactory().createServerSocket(0, 1, LOOPBACK)) {
			other.setSoTimeout(10000);
			System.setProperty("wan.sslPort", "" + other.getLocalPort());
			NetSDK.initClientSocketParams("1", AppType.TYPE_PC.getAppType(), "1", "AABBCCDDEEFF",
					MD5Util.encrypt("GATEWAY_PASSWORD"), "1", "1", new RegisterInfo());
			NetSDK.connect();
			String line;
			try (Socket s = other.accept()) {
				line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
			} catch (IOException e) {
				// A failed handshake may show as an exception or as end of stream; both leave line
				// null.
				line = null;
			}
			assertNull(line);
		} finally {
			// Restores the gateway's TLS port for the other tests, even when the assertion failed.
			System.setProperty("wan.sslPort", "" + server.tls.getLocalPort());
		}
	}

	@Test
	public void domainLookupReturnsAsSoonAsItResolves() {
		long start = System.currentTimeMillis();
		assertEquals(Arrays.asList("127.0.0.1"), ClientSocketThread.getIpsFromDomain("127.0.0.1"));
		// A literal address resolves without DNS, so 2 s is a generous bound for a method that
		// returns on resolving.
		assertTrue(System.currentTimeMillis() - start < 2000);
	}

	@Test
	public void noServerDropsEachHostThenReportsFailure() throws Exception {
		ServerSocket dead = new ServerSocket(0, 1, LOOPBACK);
		// Closing right after binding leaves a port with no listener, so every connect to it is
		// refused.
		dead.close();
		// Both host entries fail, yet the first callback is a single ConnectServer -1, and hostArr
		// is null once all hosts are dropped.
		connect(dead.getLocalPort(), "GATEWAY_PASSWORD", "127.0.0.1", "127.0.0.1");
		assertEquals("ConnectServer -1", next());
		assertNull(NetSDK.thread.hostArr);
	}

	@Test
	public void closedLinkIsRetriedThreeTimesThenReported() throws Exception {
		try (ServerSocket drop = new ServerSocket(0, 5, LOOPBACK)) {
			new Thread(() -> {
				try {
					for (int i = 0; i < 3; i++) {
						try (Socket s = drop.accept()) {
							// Reads the register line and closes, three times over. The SDK
							// reports each link with ConnectServer 0 and gives up with code 11
							// after the third.
							new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
						}
					}
				} catch (Exception e) {
					// the test has ended
				}
			}).start();
			connect(drop.getLocalPort(), "GATEWAY_PASSWORD", "127.0.0.1");
			for (int i = 0; i < 3; i++) {
				assertEquals("ConnectServer 0", next());
			}
			assertEquals("ConnectServer 11", next());
		}
	}

	@Test
	public void wrongGatewayPasswordIsReportedAndNotRetried() throws Exception {
		connect(server.tcp.getLocalPort(), "WRONG", "127.0.0.1");
		assertEquals("ConnectServer 0", next());
		assertEquals("ConnectGateway 2 AABBCCDDEEFF", next());
		// One second with no further callback shows that the SDK made no reconnect.
		assertNull(calls.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void linesAreDesDecodedWhenAKeyIsSet() throws Exception {
		try (ServerSocket gw = new ServerSocket(0, 1, LOOPBACK)) {
			connect(gw.getLocalPort(), "GATEWAY_PASSWORD", "127.0.0.1");
			try (Socket s = gw.accept()) {
				new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				// The DES key is the first 8 characters of MD5Util.encrypt applied to the gateway
				// id.
				Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
				des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
						MD5Util.encrypt("AABBCCDDEEFF").substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES"));
				String down = "{\"cmd\":\"15\",\"gwID\":\"GW2\"}";
				Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				// Sends the same JSON twice. The plain-text copy cannot be decoded and gives
				// HandleException; the DES-encrypted, Base64-encoded copy gives GatewayDown GW2.
				w.write(down + "\n" + Base64.getEncoder().encodeToString(des.doFinal(down.getBytes(StandardCharsets.UTF_8))) + "\n");
				w.flush();
				assertEquals("ConnectServer 0", next());
				// Cuts the second argument's text from " java" on, so only the gateway id is
				// compared.
				assertEquals("HandleException AABBCCDDEEFF", next().replaceAll(" java.*", ""));
				assertEquals("GatewayDown GW2", next());
			}
		}
	}
}
