/*
 * Plain stand-in for the smart-home gateway server that cc.talletro.ihome.wan (NetSDK, ClientSocketThread)
 * connects to; the real server commands gateways on other machines and can't be had. It speaks the SDK's
 * line protocol on this machine, over TCP and TLS, and answers the SDK's UDP gateway search:
 *   client: {"cmd":"01","gwID":..} plain          -> stand-in: {"cmd":"01","data":"0"}
 *   client: {"cmd":"03","gwID":..,"gwPwd":md5}      -> stand-in: {"cmd":"03","gwID":..,"data":"0"|"1" unknown|"2" wrong password}
 *   client: {"cmd":"00"} heartbeat                   -> stand-in: {"cmd":"00"}; also sent after 60 s of silence
 * Every line after the register line is DES/ECB/PKCS5 + Base64 with the key md5hex(gwID)[0..8].
 * UDP {"cmd":"search"} -> one {"cmd":"search","gwID":..} datagram per gateway.
 * Settings (system properties): gateway.bind (127.0.0.1), wan.port (7880), wan.sslPort (7881),
 * wan.searchPort (7882), gateway.list ("AABBCCDDEEFF:GATEWAY_PASSWORD", id:password,...),
 * gateway.keystore (stubs/gateway/gateway.jks, password "gateway").
 * Run: java stubs/gateway/GatewayServer.java
 */
package gateway;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayServer {
	static final int KEEPALIVE_MS = 60 * 1000;

	public final ServerSocket tcp;
	public final ServerSocket tls;
	public final DatagramSocket udp;
	private final Map<String, String> gateways = new LinkedHashMap<String, String>();

	/** Ports 0 pick free ones; gatewayList is "id:password,...". */
	public GatewayServer(String bind, int port, int sslPort, int searchPort, String gatewayList, String keystore)
			throws Exception {
		for (String gw : gatewayList.split(",")) {
			String[] idPwd = gw.split(":", 2);
			gateways.put(idPwd[0], idPwd[1]);
		}
		InetAddress addr = InetAddress.getByName(bind);
		tcp = new ServerSocket(port, 50, addr);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "gateway".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "gateway".toCharArray());
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf.getKeyManagers(), null, null);
		tls = sc.getServerSocketFactory().createServerSocket(sslPort, 50, addr);
		udp = new DatagramSocket(new InetSocketAddress(addr, searchPort));
		daemon(() -> accept(tcp));
		daemon(() -> accept(tls));
		daemon(this::answerSearch);
		log("listening on " + bind + " tcp " + tcp.getLocalPort() + ", tls " + tls.getLocalPort() + ", search udp "
				+ udp.getLocalPort() + ", gateways " + gateways.keySet());
	}

	public static void main(String[] args) throws Exception {
		new GatewayServer(System.getProperty("gateway.bind", "127.0.0.1"), Integer.getInteger("wan.port", 7880),
				Integer.getInteger("wan.sslPort", 7881), Integer.getInteger("wan.searchPort", 7882),
				System.getProperty("gateway.list", "AABBCCDDEEFF:GATEWAY_PASSWORD"),
				System.getProperty("gateway.keystore", "stubs/gateway/gateway.jks"));
		Thread.currentThread().join();
	}

	public void close() throws Exception {
		tcp.close();
		tls.close();
		udp.close();
	}

	private void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				daemon(() -> serve(s));
			} catch (Exception e) {
				if (!server.isClosed()) log("accept: " + e);
			}
		}
	}

	private void serve(Socket s) {
		String peer = s.getRemoteSocketAddress().toString();
		try (Socket socket = s) {
			socket.setSoTimeout(KEEPALIVE_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String line = in.readLine();
			String gwID = field(line, "gwID");
			log(peer + " register " + line);
			if (!"01".equals(field(line, "cmd")) || gwID == null) return;
			SecretKeySpec key = new SecretKeySpec(md5(gwID).substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES");
			send(out, key, "{\"cmd\":\"01\",\"data\":\"0\"}");
			while (true) {
				try {
					line = in.readLine();
				} catch (SocketTimeoutException e) {
					send(out, key, "{\"cmd\":\"00\"}");
					continue;
				}
				if (line == null) break;
				Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, key);
				String msg = new String(c.doFinal(Base64.getDecoder().decode(line.trim())), StandardCharsets.UTF_8);
				log(peer + " <- " + msg);
				String cmd = field(msg, "cmd");
				if ("00".equals(cmd)) {
					send(out, key, "{\"cmd\":\"00\"}");
				} else if ("03".equals(cmd)) {
					String id = field(msg, "gwID");
					String pwd = gateways.get(id);
					String data = pwd == null ? "1" : md5(pwd).equals(field(msg, "gwPwd")) ? "0" : "2";
					send(out, key, "{\"cmd\":\"03\",\"gwID\":\"" + id + "\",\"data\":\"" + data + "\"}");
					if (!"0".equals(data)) break;
				}
			}
		} catch (Exception e) {
			log(peer + " " + e);
		}
		log(peer + " closed");
	}

	private void answerSearch() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String msg = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
				log(p.getSocketAddress() + " search " + msg);
				if (!"search".equals(field(msg, "cmd"))) continue;
				for (String id : gateways.keySet()) {
					byte[] reply = ("{\"cmd\":\"search\",\"gwID\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
			} catch (Exception e) {
				if (!udp.isClosed()) log("search: " + e);
			}
		}
	}

	private static void send(Writer out, SecretKeySpec key, String msg) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key);
		out.write(Base64.getEncoder().encodeToString(c.doFinal(msg.getBytes(StandardCharsets.UTF_8))) + "\r\n");
		out.flush();
		log("-> " + msg);
	}

	/** The string value of "key" in a one-line JSON text, or null. */
	static String field(String json, String key) {
		if (json == null) return null;
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "gateway-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private static void log(String msg) {
		System.err.println("[gateway] " + msg);
	}
}
