/*
 * Keeps one static connection at a time. init stores the callback and initClientSocketParams
 * stores the account and gateway; each connect copies all of them into a fresh ClientSocketThread
 * after stopping the previous one. Because connect reads the static fields when it is called, init
 * and initClientSocketParams must run first, and later changes reach only the next connect. The
 * send helpers always use the current thread field, so they talk to the connection started last.
 * search is separate from all of this and uses its own UDP socket.
 */
package cc.talletro.ihome.wan;

import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.json.JSONObject;
import cc.talletro.ihome.wan.socket.ClientSocketThread;
import cc.talletro.ihome.wan.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 网关 SDK 入口：init 注册回调，initClientSocketParams 设置帐号和网关，connect 启动连接线程，
 * search 在局域网里找网关。
 * 协议：一行一条 JSON 消息。连接后先发不加密的注册消息（cmd 01，带 gwID），之后双方的消息都用
 * gwID 得出的 DES 密钥加密：01 注册应答，03 连接网关（请求带 gwPwd，应答的 data 为结果码），00 心跳。
 * 设置（系统属性）：wan.host 无参 connect 的服务器域名，wan.port / wan.sslPort 服务器的 TCP / SSL 端口，
 * wan.searchHost / wan.searchPort 搜索消息发往的地址（默认广播）和端口。
 */
public class NetSDK {
	private static final String SERVER_DOMAIN = "wan.service.example";
	private static final int SERVER_PORT = 7880;
	private static final int SERVER_SSL_PORT = 7881;
	private static final String SEARCH_HOST = "255.255.255.255";
	private static final int SEARCH_PORT = 7882;
	private static final int SEARCH_TIMEOUT = 2000;

	/**
	 * Null until init runs. connect passes whatever value is here at that moment, so a later init
	 * does not reach a running thread.
	 */
	private static MessageCallback messageCallback;
	/**
	 * Package-visible so other SDK classes can reach the live connection; each connect replaces
	 * it.
	 */
	static ClientSocketThread thread;
	private static String appID;
	private static String appType;
	private static String userID;
	private static String gwID;
	private static String gwPwd;
	private static String userPwd;
	private static String userType;
	private static RegisterInfo registerInfo;

	public static void init(MessageCallback callback) {
		messageCallback = callback;
	}

	/**
	 * @param gwPwd 网关密码的 MD5
	 */
	public static void initClientSocketParams(String appID, String appType, String userID, String gwID, String gwPwd,
			String userPwd, String userType, RegisterInfo registerInfo) {
		NetSDK.appID = appID;
		NetSDK.appType = appType;
		NetSDK.userID = userID;
		NetSDK.gwID = gwID;
		NetSDK.gwPwd = gwPwd;
		NetSDK.userPwd = userPwd;
		NetSDK.userType = userType;
		NetSDK.registerInfo = registerInfo;
	}

	/**
	 * 通过 SSL 连接服务器域名解析出的各个地址；解析不到时直接用域名，连接失败会回调 ConnectServer(-1)
	 */
	public static void connect() {
		String domain = System.getProperty("wan.host", SERVER_DOMAIN);
		List<String> ips = ClientSocketThread.getIpsFromDomain(domain);
		// Falls back to the bare domain when the lookup gives no address, so the thread always has
		// at least one host. The port comes from the system property, read on every call.
		connect(ips.isEmpty() ? new String[] { domain } : ips.toArray(new String[0]), true,
				Integer.getInteger("wan.sslPort", SERVER_SSL_PORT));
	}

	/**
	 * 通过 TCP 依次连接这些地址
	 */
	public static void connect(String[] ips) {
		connect(ips, false, Integer.getInteger("wan.port", SERVER_PORT));
	}

	/**
	 * Synchronized so two concurrent connects cannot both stop the same old thread and leave two
	 * live connections. ips must hold at least one entry, because ips[0] becomes the first host.
	 */
	private static synchronized void connect(String[] ips, boolean isSSL, int port) {
		ClientSocketThread old = thread;
		if (old != null) {
			// 结束上一条连接的线程；清掉地址表，它不再换地址重连，也不再报告连接结果
			old.runFlag = false;
			old.hostArr = null;
			old.disconnect();
			old.closeSocket("connect");
			old.notifyLock();
		}
		ClientSocketThread t = new ClientSocketThread(messageCallback);
		t.appID = appID;
		// appType is copied only when set; otherwise the new thread keeps the value it starts
		// with.
		if (appType != null) {
			t.appType = appType;
		}
		t.userID = userID;
		t.userPwd = userPwd;
		t.userType = userType;
		t.gwID = gwID;
		t.gwPwd = gwPwd;
		t.registerInfo = registerInfo;
		// Both arrays start as the same list; stopping a connection nulls only hostArr.
		t.allHostArr = ips;
		t.hostArr = ips;
		t.host = ips[0];
		t.port = port;
		t.isSSL = isSSL;
		t.reconnectTimes = t.getReconnectTimes();
		// The key is set before start, so the thread never runs without it; send encrypts only
		// while desUtil is present.
		t.setDesKey(gwID);
		t.isReconnect = true;
		t.runFlag = true;
		// The field is published before start, so a send made as soon as the thread runs already
		// reaches it.
		thread = t;
		t.start();
	}

	/**
	 * 注册消息不加密：服务器从其中的 gwID 得到后续消息的密钥
	 */
	public static void sendRegisterMsg(RegisterInfo registerInfo) {
		ClientSocketThread t = thread;
		// Reads the ids from the live thread rather than the static fields, so the message matches
		// the values that connection was started with. A null registerInfo is written as JSON
		// null. connect must have run first, since t is used without a check.
		JSONObject msg = new JSONObject().put("cmd", "01").put("appID", t.appID).put("appType", t.appType)
				.put("userID", t.userID).put("userPwd", t.userPwd).put("userType", t.userType).put("gwID", t.gwID)
				.put("registerInfo", registerInfo == null ? null : registerInfo.toJSON());
		t.sendMsg(msg.toString());
	}

	public static void sendConnectGwMsg(String appID, String appType, String gwID, String gwPwd) {
		send(new JSONObject().put("cmd", "03").put("appID", appID).put("appType", appType).put("gwID", gwID)
				.put("gwPwd", gwPwd));
	}

	public static void sendHeartMsg() {
		send(new JSONObject().put("cmd", "00"));
	}

	private static void send(JSONObject msg) {
		ClientSocketThread t = thread;
		if (t == null) {
			return;
		}
		Logger.debug("send-->" + msg);
		// The text goes out unencrypted only when the thread has no DES helper.
		t.sendMsg(t.desUtil != null ? t.desUtil.Encode(msg.toString()) : msg.toString());
	}

	/**
	 * 向局域网发一个 UDP 搜索消息 {"cmd":"search"}，收集 SEARCH_TIMEOUT 内各网关的应答（每个含 gwID）
	 */
	public static List<JSONObject> search() {
		List<JSONObject> gateways = new ArrayList<JSONObject>();
		DatagramSocket ds = null;
		try {
			ds = new DatagramSocket();
			ds.setBroadcast(true);
			byte[] query = new JSONObject().put("cmd", "search").toString().getBytes(StandardCharsets.UTF_8);
			ds.send(new DatagramPacket(query, query.length,
					InetAddress.getByName(System.getProperty("wan.searchHost", SEARCH_HOST)),
					Integer.getInteger("wan.searchPort", SEARCH_PORT)));
			// Uses a fixed deadline: each pass sets the socket timeout to the time still left, so
			// replies are collected for SEARCH_TIMEOUT in total. Example: a reply after 1500 ms
			// leaves 500 ms for the next receive.
			long end = System.currentTimeMillis() + SEARCH_TIMEOUT;
			// One buffer is reused for every reply, and each reply is decoded only up to
			// reply.getLength(), so bytes left over from a longer earlier reply are ignored.
			byte[] buf = new byte[2048];
			for (long left = SEARCH_TIMEOUT; left > 0; left = end - System.currentTimeMillis()) {
				ds.setSoTimeout((int) left);
				DatagramPacket reply = new DatagramPacket(buf, buf.length);
				ds.receive(reply);
				JSONObject gw = new JSONObject(new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8));
				Logger.debug("search<--" + gw);
				// Only replies that carry cmd search are collected.
				if ("search".equals(gw.optString("cmd", null))) {
					gateways.add(gw);
				}
			}
		} catch (SocketTimeoutException e) {
			// 搜索时间到
		} catch (Exception e) {
			// Any other failure ends the search, for example a reply that is not a JSON object;
			// the gateways collected so far are still returned.
			e.printStackTrace();
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
		return gateways;
	}
}
