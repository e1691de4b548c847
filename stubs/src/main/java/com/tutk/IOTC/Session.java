/*
 * Plain stand-in for the P2P connection library (com.tutk.IOTC), called only by IOTCAPIs and
 * AVAPIs, never by the app: the state the library keeps
 * per session and per AV channel, and the way it reaches the device. The device is the camera at
 * the address of System property "iotc.device" (default 127.0.0.1), port 80, spoken to over its
 * HTTP CGI API.
 */
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Session {

	static final int DEVICE_PORT = 80;
	static final String SERIAL_NUMBER_KEY = "Root.Properties.System.SerialNumber";
	static final String SERIAL_NUMBER_QUERY = "/param.cgi?action=list&group=" + SERIAL_NUMBER_KEY;

	// how long a successful contact with the device counts as proof that it is there
	private static final long PROBE_INTERVAL_MS = 1000;
	private static final int CONNECT_TIMEOUT_MS = 1500;

	static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	static final Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
	private static final AtomicInteger nextSid = new AtomicInteger(0);
	private static final AtomicInteger nextAvIndex = new AtomicInteger(0);

	final int sid;
	final String device;
	final int mode;

	// guarded by this
	private boolean gone = false;
	private boolean closed = false;
	private long lastSeen;
	// the error every frame or audio receive answers once the device's stream failed (0: none)
	int streamError = 0;
	// channel ids handed out by IOTC_Session_Get_Free_Channel and not yet released
	private final Set<Integer> reservedChannels = new HashSet<Integer>();
	// channel ids the device was told (IOTYPE_USER_IPCAM_SPEAKERSTART) to join for talk
	private final Set<Integer> speakerChannels = new HashSet<Integer>();

	private Session(int sid, String device, int mode) {
		this.sid = sid;
		this.device = device;
		this.mode = mode;
		this.lastSeen = System.currentTimeMillis();
	}

	static Session open(String device, int mode) {
		Session s = new Session(nextSid.getAndIncrement(), device, mode);
		sessions.put(s.sid, s);
		return s;
	}

	static Session get(int sid) {
		return sessions.get(sid);
	}

	static void closeSession(int sid) {
		Session s = sessions.remove(sid);
		if (s == null) return;
		for (Channel ch : new ArrayList<Channel>(channels.values())) {
			if (ch.session == s) channels.remove(ch.avIndex);
		}
		synchronized (s) {
			s.closed = true;
			s.notifyAll();
		}
	}

	static void closeAll() {
		for (Integer sid : new ArrayList<Integer>(sessions.keySet())) closeSession(sid);
	}

	static String deviceAddress() {
		return System.getProperty("iotc.device", "127.0.0.1");
	}

	static int connectionMode() {
		try {
			return Integer.parseInt(System.getProperty("iotc.mode", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	synchronized boolean isGone() {
		return gone;
	}

	synchronized boolean isClosed() {
		return closed;
	}

	synchronized void markGone() {
		gone = true;
		notifyAll();
	}

	synchronized void markSeen() {
		lastSeen = System.currentTimeMillis();
	}

	/**
	 * Whether the device is still there: a TCP connect to its HTTP port, at most once per
	 * PROBE_INTERVAL_MS. A failed connect marks the session gone for good.
	 */
	boolean alive() {
		synchronized (this) {
			if (gone || closed) return false;
			if (System.currentTimeMillis() - lastSeen < PROBE_INTERVAL_MS) return true;
		}
		boolean reached;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(device, DEVICE_PORT), CONNECT_TIMEOUT_MS);
			reached = true;
		} catch (IOException e) {
			reached = false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		if (reached) markSeen();
		else markGone();
		return reached;
	}

	synchronized int reserveFreeChannel() {
		for (int id = 1; id < 32; id++) {
			if (reservedChannels.contains(id)) continue;
			boolean used = false;
			for (Channel ch : channels.values()) {
				if (ch.session == this && ch.chID == id) used = true;
			}
			if (!used) {
				reservedChannels.add(id);
				return id;
			}
		}
		return -1;
	}

	synchronized void releaseChannel(int chID) {
		reservedChannels.remove(chID);
	}

	synchronized void speakerStart(int chID) {
		speakerChannels.add(chID);
		notifyAll();
	}

	synchronized void speakerStop(int chID) {
		speakerChannels.remove(chID);
	}

	/**
	 * Waits up to timeoutMs for the device to be told to join channel chID; false on timeout, on
	 * close or when the device is gone.
	 */
	synchronized boolean waitSpeaker(int chID, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!speakerChannels.contains(chID)) {
			long left = end - System.currentTimeMillis();
			if (gone || closed || left <= 0) return false;
			try {
				wait(left);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** One AV channel of a session: a client (avClientStart) or the talk server (avServStart). */
	static final class Channel {
		final int avIndex;
		final Session session;
		final int chID;
		final String account;
		final String password;
		final boolean server;

		// IOCtrl packets from the device, oldest first; guarded by session
		final LinkedList<Packet> ioctrls = new LinkedList<Packet>();

		// video, after IOTYPE_USER_IPCAM_START; guarded by session
		boolean videoStarted = false;
		long videoStart;
		int frameRate;
		long nextFrame;

		// audio, after IOTYPE_USER_IPCAM_AUDIOSTART; guarded by session
		boolean audioStarted = false;
		long audioStart;
		long audioTaken;

		Channel(Session session, int chID, String account, String password, boolean server) {
			this.avIndex = nextAvIndex.getAndIncrement();
			this.session = session;
			this.chID = chID;
			this.account = account;
			this.password = password;
			this.server = server;
		}

		static Channel open(Session session, int chID, String account, String password, boolean server) {
			Channel ch = new Channel(session, chID, account, password, server);
			channels.put(ch.avIndex, ch);
			return ch;
		}
	}

	static final class Packet {
		final int type;
		final byte[] data;

		Packet(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** The device refused the connection or could not be reached: it is gone. */
	static final class DeviceGoneException extends IOException {
		private static final long serialVersionUID = 1L;

		DeviceGoneException(Throwable cause) {
			super(cause);
		}
	}

	static final class Reply {
		final int code;
		final byte[] body;

		Reply(int code, byte[] body) {
			this.code = code;
			this.body = body;
		}

		String text() {
			return new String(body, StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * GET path on the device, with Basic credentials when password is not null. A failed connect
	 * throws DeviceGoneException; a device that connects but does not answer throws IOException.
	 */
	static Reply httpGet(String device, String path, String account, String password, int readTimeoutMs) throws IOException {
		URL url = new URL("http://" + device + (path.startsWith("/") ? "" : "/") + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(CONNECT_TIMEOUT_MS);
		c.setReadTimeout(readTimeoutMs);
		c.setUseCaches(false);
		c.setInstanceFollowRedirects(false);
		// a fresh connection each time, so a device that went away is not hidden behind a kept one
		c.setRequestProperty("Connection", "close");
		if (password != null) {
			String user = (account == null || account.length() == 0) ? "admin" : account;
			String token = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
			c.setRequestProperty("Authorization", "Basic " + token);
		}
		try {
			c.connect();
		} catch (IOException e) {
			throw new DeviceGoneException(e);
		}
		try {
			int code = c.getResponseCode();
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
				in.close();
			}
			return new Reply(code, out.toByteArray());
		} catch (ConnectException | NoRouteToHostException e) {
			throw new DeviceGoneException(e);
		} finally {
			c.disconnect();
		}
	}

	/** The value of "key=value" in a CGI list reply, or null. */
	static String value(String reply, String key) {
		for (String line : reply.split("\r?\n")) {
			String l = line.trim();
			if (l.startsWith(key + "=")) return l.substring(key.length() + 1).trim();
		}
		return null;
	}

	/** Splits a CGI reply into IOCtrl packets of at most max bytes, the last ending in '\0'. */
	static List<byte[]> packets(byte[] body, int max) {
		byte[] all = new byte[body.length + 1];
		System.arraycopy(body, 0, all, 0, body.length);
		List<byte[]> list = new ArrayList<byte[]>();
		for (int off = 0; off < all.length; off += max) {
			int len = Math.min(max, all.length - off);
			byte[] p = new byte[len];
			System.arraycopy(all, off, p, 0, len);
			list.add(p);
		}
		return list;
	}
}
