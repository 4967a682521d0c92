/*
 * Opens one TCP connection per call, in one of three ways: by accepting an inbound client in
 * server mode, by a plain socket with a connect timeout, or by a socket from an SSL factory that
 * subclasses may supply. It wraps the connection in a UTF-8 line reader and writer and sends
 * CRLF-terminated lines. Messages that cannot be sent yet are queued, DES-encoded if asked, and
 * handleUnSendMsg flushes them in order once a connection exists. waitLock and notifyLock let the
 * thread sleep for a reconnect interval and be woken early. initSocket must run before sendMsg,
 * because sendMsg returns false while the writer is null.
 */
package cc.talletro.ihome.wan.socket;

import cc.talletro.ihome.wan.util.DesUtil;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class BaseSocketThread extends Thread {
	protected static final int RECONNECT_TIME_SHORT = 30 * 1000;
	/**
	 * Read timeout of 180.5 seconds: a blocking read that gets no data for that long throws
	 * SocketTimeoutException.
	 */
	protected static final int SOCKET_SO_TIMEOUT = 180 * 1000 + 500;
	protected static final int SOCKET_CONNECT_TIMEOUT = 3 * 1000;
	
	public String[] allHostArr;
	public String[] hostArr;
	public String host;
	public int port;
	protected boolean svrMode = false;
	
	public int reconnectTimes = 0;

	private ServerSocket serverSocket = null;
	private Socket socket = null;
	protected BufferedReader isr = null;
	private BufferedWriter osw = null;
	protected int hostIndex = 0;
	public DesUtil desUtil;
	private List<String> unSendMsgList = new ArrayList<String>();
	private boolean isLocked = false;

	public BaseSocketThread(String threadName) {
		super(threadName);
	}

	/**
	 * In server mode the host is ignored; a new ServerSocket is bound on port and the call blocks
	 * until one client connects. The SSL branch uses createSocket(host, port), which does not
	 * apply SOCKET_CONNECT_TIMEOUT.
	 */
	protected Socket initSocket(String host, int port, boolean isSSL) throws IOException {
		Logger.debug("initSocket--" + host + ":" + port);
		if (svrMode == true) {
			serverSocket = new ServerSocket(port);
			socket = serverSocket.accept();
		} else {
			if (!isSSL) {
				socket = new Socket();
				SocketAddress remoteAddr = new InetSocketAddress(host, port);
				socket.connect(remoteAddr, SOCKET_CONNECT_TIMEOUT);
			} else {
				SSLSocketFactory factory = getSSLSocketFactory();
				if (factory != null) {
					socket = factory.createSocket(host, port);
				}
			}
		}
		socket.setSoTimeout(SOCKET_SO_TIMEOUT);
		// These streams are what sendMsg and subclass readers use, so they are replaced on every
		// successful connect.
		isr = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
		osw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));
		return socket;
	}

	/**
	 * Returns null here, and subclasses override it to supply the factory for the SSL branch of
	 * initSocket.
	 */
	public SSLSocketFactory getSSLSocketFactory() {
		return null;
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	public void closeSocket(String tag) {
		try {
			Logger.debug(tag + "--closeSocket");
			if (socket != null) {
				// The streams are cleared before the close, so later sendMsg calls return false
				// instead of writing to a closed socket.
				isr = null;
				osw = null;
				socket.close();
				socket = null;
			}
			if (serverSocket != null) {
				serverSocket.close();
				serverSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setDesKey(String key) {
		// The DES key is the first 8 characters of the MD5Util result, matching DES's 8-byte key.
		String desKey = MD5Util.encrypt(key).substring(0, 8);
		desUtil = new DesUtil();
		desUtil.setKey(desKey);
	}

	public void addUnSendMsg(boolean encrypt, String msg) {
		Logger.debug("addUnSendMsg--" + encrypt + ":" + msg);
		synchronized (unSendMsgList) {
			if (!StringUtil.isNullOrEmpty(msg)) {
				String s = msg;
				// If setDesKey has not run yet, the message is queued as plain text even when
				// encryption is requested.
				if (encrypt && desUtil != null) {
					s = desUtil.Encode(msg);
				}
				unSendMsgList.add(s);
			}
		}
	}

	public void clearUnSendMsg() {
		Logger.debug("clearUnSendMsg");
		synchronized (unSendMsgList) {
			unSendMsgList.clear();
		}
	}

	protected void handleUnSendMsg() {
		synchronized (unSendMsgList) {
			if (!unSendMsgList.isEmpty()) {
				int size = unSendMsgList.size();
				for (int i = 0; i < size; i++) {
					String msg = unSendMsgList.get(i);
					Logger.debug("handleUnSendMsg-->" + msg);
					// Example: with queue [a, b, c], if b fails at i=1 then subList(0,1) removes
					// only a, leaving [b, c].
					if (!sendMsg(msg)) {
						// 未发出的留待下次连上后再发
						unSendMsgList.subList(0, i).clear();
						return;
					}
				}
				unSendMsgList.clear();
			}
		}
	}

	/**
	 * Synchronized on this, so lines from different threads never interleave. Null or empty
	 * messages, or a missing writer, return false without writing.
	 */
	public synchronized boolean sendMsg(String outputMsg) {
		try {
			if (outputMsg == null || "".equals(outputMsg) || osw == null) {
				return false;
			}
			osw.write(outputMsg + "\r\n");
			osw.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * isLocked allows one waiter at a time, and a second caller returns immediately. wait releases
	 * the monitor, so notifyLock can enter and end the wait early.
	 */
	public synchronized void waitLock(long reconTime) {
		try {
			Logger.debug("waitLock--isLocked=" + isLocked);
			if (!isLocked) {
				isLocked = true;
				wait(reconTime);
				isLocked = false;
			}
		} catch (InterruptedException e) {
			isLocked = false;
			e.printStackTrace();
		}
	}

	public synchronized void notifyLock() {
		Logger.debug("notifyLock--isLocked=" + isLocked);
		if (isLocked) {
			isLocked = false;
			notify();
		}
	}

	/**
	 * Allows three attempts per host, and returns -1 when hostArr has not been set.
	 */
	public int getReconnectTimes() {
		if (hostArr != null) {
			return hostArr.length * 3;
		}
		return -1;
	}
}
