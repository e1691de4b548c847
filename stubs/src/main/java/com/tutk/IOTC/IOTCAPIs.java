/*
 * Plain stand-in for the P2P connection library (com.tutk.IOTC), written from its callers
 * (DP2PContext, ELPortalActivity): the session calls. There are no P2P
 * servers; a session reaches the device directly at the address of System property
 * "iotc.device" (default 127.0.0.1), port 80, and reports the connection mode of System property
 * "iotc.mode" (0 P2P, 1 relay, 2 LAN; default 0), both read when the session is opened.
 */
package com.tutk.IOTC;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class IOTCAPIs {

	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_ALREADY_INITIALIZED = -2;

	private static final int IOTC_ER_NOT_INITIALIZED = -1;
	private static final int IOTC_ER_INVALID_SID = -3;
	// the device does not have the UID asked for
	private static final int IOTC_ER_UNKNOWN_DEVICE = -4;
	// the device cannot be reached
	private static final int IOTC_ER_DEVICE_OFFLINE = -5;
	// the device was reached but did not answer
	private static final int IOTC_ER_TIMEOUT = -6;
	private static final int IOTC_ER_REMOTE_TIMEOUT_DISCONNECT = -7;
	private static final int IOTC_ER_NO_FREE_CHANNEL = -8;

	private static final Object lock = new Object();
	private static boolean initialized = false;

	private static int initialize() {
		synchronized (lock) {
			if (initialized) return IOTC_ER_ALREADY_INITIALIZED;
			initialized = true;
			return IOTC_ER_NoERROR;
		}
	}

	/** The P2P server names are not used: the stand-in reaches the device directly. */
	public static int IOTC_Initialize(int udpPort, String p2pHostNamePrimary, String p2pHostNameSecondary, String p2pHostNameThird, String p2pHostNameFourth) {
		return initialize();
	}

	public static int IOTC_Initialize2(int udpPort) {
		return initialize();
	}

	/** Closes every session. */
	public static int IOTC_DeInitialize() {
		synchronized (lock) {
			initialized = false;
		}
		Session.closeAll();
		return IOTC_ER_NoERROR;
	}

	/**
	 * A session (>= 0) when the device answers Root.Properties.System.SerialNumber with this UID;
	 * otherwise a negative error.
	 */
	public static int IOTC_Connect_ByUID(String uid) {
		synchronized (lock) {
			if (!initialized) return IOTC_ER_NOT_INITIALIZED;
		}
		if (uid == null) return IOTC_ER_UNKNOWN_DEVICE;
		String device = Session.deviceAddress();
		int mode = Session.connectionMode();
		Session.Reply reply;
		try {
			reply = Session.httpGet(device, Session.SERIAL_NUMBER_QUERY, null, null, 5000);
		} catch (Session.DeviceGoneException e) {
			return IOTC_ER_DEVICE_OFFLINE;
		} catch (IOException e) {
			return IOTC_ER_TIMEOUT;
		}
		String serial = reply.code == 200 ? Session.value(reply.text(), Session.SERIAL_NUMBER_KEY) : null;
		if (serial == null || !serial.equals(uid.trim())) return IOTC_ER_UNKNOWN_DEVICE;
		return Session.open(device, mode).sid;
	}

	/**
	 * Fills Mode and RemoteIP (the device address, zero-padded) of a session whose device is still
	 * there; a negative error otherwise.
	 */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		Session s = Session.get(sid);
		if (s == null) return IOTC_ER_INVALID_SID;
		if (!s.alive()) return IOTC_ER_REMOTE_TIMEOUT_DISCONNECT;
		if (info != null) {
			info.Mode = (byte) s.mode;
			byte[] ip = s.device.getBytes(StandardCharsets.ISO_8859_1);
			if (info.RemoteIP == null || info.RemoteIP.length <= ip.length) info.RemoteIP = new byte[ip.length + 1];
			Arrays.fill(info.RemoteIP, (byte) 0);
			System.arraycopy(ip, 0, info.RemoteIP, 0, ip.length);
		}
		return IOTC_ER_NoERROR;
	}

	/** The stand-in does not probe the phone's NAT: always 0 (unknown). */
	public static int IOTC_Get_Nat_Type() {
		return 0;
	}

	/** Closes the session and every AV channel on it. */
	public static void IOTC_Session_Close(int sid) {
		Session.closeSession(sid);
	}

	/** A channel id (1..31) not used on the session, kept for the caller until its channel stops. */
	public static int IOTC_Session_Get_Free_Channel(int sid) {
		Session s = Session.get(sid);
		if (s == null) return IOTC_ER_INVALID_SID;
		int id = s.reserveFreeChannel();
		return id < 0 ? IOTC_ER_NO_FREE_CHANNEL : id;
	}
}
