/*
 * Plain stand-in for the P2P connection library (com.tutk.IOTC), written from its caller
 * (DP2PContext): the AV channel calls, whose device side is the
 * camera's HTTP CGI API at the session's device address. A client channel authenticates with the
 * device's Basic auth; IOCtrl 0x2000 carries a CGI request that is performed on the device, its
 * reply coming back as 0x2001 packets; after IOTYPE_USER_IPCAM_START the device sends placeholder
 * video frames at its Sub0 frame rate, after IOTYPE_USER_IPCAM_AUDIOSTART silent audio; talk
 * audio sent to the device is counted (talkBytesReceived). A device that stops answering
 * disconnects the session: every call on it then returns AV_ER_REMOTE_TIMEOUT_DISCONNECT. A test
 * can make the device's stream fail (failStreams) or have it send an IOCtrl unasked (deviceSends).
 */
package com.tutk.IOTC;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class AVAPIs {

	public static final int AV_ER_TIMEOUT = -20011;

	// the values DP2P_Client tests, with the meanings it gives them
	private static final int AV_ER_INVALID_SID = -20010;
	private static final int AV_ER_DATA_NOREADY = -20012;
	private static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;

	private static final int AV_ER_INVALID_ARG = -20000;
	private static final int AV_ER_NOT_INITIALIZED = -20001;
	private static final int AV_ER_WRONG_VIEWACCorPWD = -20002;

	// IOCtrl types, as DP2PContext sends them
	private static final int IOTYPE_CGI_REQUEST = 0x2000;
	private static final int IOTYPE_CGI_RESPONSE = 0x2001;
	private static final int IOTYPE_USER_IPCAM_START = 0x1FF;
	private static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x300;
	private static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x350;
	private static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x351;

	private static final int MAX_IOCTRL_PACKET = 1024;
	private static final int CGI_READ_TIMEOUT_MS = 15000;
	private static final String FRAME_RATE_QUERY = "/param.cgi?action=list&group=DvrEncChannelParam";
	private static final int DEFAULT_FRAME_RATE = 15;

	// audio: 1024 bytes of silence (512 samples of 16-bit mono PCM at 22050 Hz, as ELCamActivity
	// plays it) every 23 ms; the device keeps at most MAX_AUDIO_FRAMES unread
	private static final int AUDIO_FRAME_BYTES = 1024;
	private static final int AUDIO_FRAME_MS = 23;
	private static final int MAX_AUDIO_FRAMES = 16;

	private static final Object lock = new Object();
	private static boolean initialized = false;
	private static long talkBytes = 0;

	public static int avInitialize(int maxNumAllowed) {
		synchronized (lock) {
			initialized = true;
		}
		return maxNumAllowed;
	}

	/**
	 * Test hook: the number of talk audio bytes the device has received through avSendAudioData
	 * since the JVM started.
	 */
	public static long talkBytesReceived() {
		synchronized (lock) {
			return talkBytes;
		}
	}

	/** Test hook: the number of talk channels (avServStart) open now. */
	public static int talkChannelsOpen() {
		int n = 0;
		for (Session.Channel ch : Session.channels.values()) {
			if (ch.server) n++;
		}
		return n;
	}

	/**
	 * Test hook: the device's stream fails on every open session, each frame or audio receive then
	 * answering this error code.
	 */
	public static void failStreams(int error) {
		for (Session s : Session.sessions.values()) {
			synchronized (s) {
				s.streamError = error;
			}
		}
	}

	/** Test hook: the device sends an IOCtrl of this type, unasked, on every open client channel. */
	public static void deviceSends(int ioType, byte[] data) {
		for (Session.Channel ch : Session.channels.values()) {
			synchronized (ch.session) {
				ch.ioctrls.add(new Session.Packet(ioType, data));
				ch.session.notifyAll();
			}
		}
	}

	/**
	 * Opens channel chID of the session as a client: the device checks account and password
	 * (Basic auth); a refused password gives a negative error. Returns the AV index.
	 */
	public static int avClientStart(int sid, String account, String password, long timeoutSec, long[] pServType, int chID) {
		synchronized (lock) {
			if (!initialized) return AV_ER_NOT_INITIALIZED;
		}
		Session s = Session.get(sid);
		if (s == null) return AV_ER_INVALID_SID;
		if (s.isGone()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		int readTimeout = (int) Math.max(1000, Math.min(timeoutSec * 1000, 10000));
		String pwd = password == null ? "" : password;
		Session.Reply reply;
		try {
			reply = Session.httpGet(s.device, Session.SERIAL_NUMBER_QUERY, account, pwd, readTimeout);
		} catch (Session.DeviceGoneException e) {
			s.markGone();
			return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		} catch (IOException e) {
			return AV_ER_TIMEOUT;
		}
		s.markSeen();
		if (reply.code == 401 || reply.code == 403) return AV_ER_WRONG_VIEWACCorPWD;
		if (s.isClosed()) return AV_ER_INVALID_SID;
		if (pServType != null && pServType.length > 0) pServType[0] = 0;
		return Session.Channel.open(s, chID, account, pwd, false).avIndex;
	}

	public static void avClientStop(int avIndex) {
		Session.Channel ch = Session.channels.remove(avIndex);
		if (ch != null) {
			synchronized (ch.session) {
				ch.session.notifyAll();
			}
		}
	}

	/**
	 * Opens channel chID of the session as the talk server, once the device has been told to join
	 * it (IOTYPE_USER_IPCAM_SPEAKERSTART); waits up to timeoutSec for that.
	 */
	public static int avServStart(int sid, String account, String password, long timeoutSec, long servType, int chID) {
		Session s = Session.get(sid);
		if (s == null) return AV_ER_INVALID_SID;
		if (!s.alive()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		if (!s.waitSpeaker(chID, timeoutSec * 1000)) {
			if (s.isGone()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
			return s.isClosed() ? AV_ER_INVALID_SID : AV_ER_TIMEOUT;
		}
		return Session.Channel.open(s, chID, account, password, true).avIndex;
	}

	public static void avServStop(int avIndex) {
		Session.Channel ch = Session.channels.remove(avIndex);
		if (ch != null) ch.session.releaseChannel(ch.chID);
	}

	/** Talk audio to the device: it keeps the count of bytes received. */
	public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int frameInfoSize) {
		Session.Channel ch = Session.channels.get(avIndex);
		if (ch == null) return AV_ER_INVALID_SID;
		if (!ch.session.alive()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		if (data == null || size < 0 || size > data.length) return AV_ER_INVALID_ARG;
		synchronized (lock) {
			talkBytes += size;
		}
		return 0;
	}

	/**
	 * Sends an IOCtrl to the device; 0 when it is delivered. A CGI request (0x2000: length
	 * little-endian at bytes 4..7, text from byte 8) is performed on the device, its reply queued
	 * for avRecvIOCtrl.
	 */
	public static int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int size) {
		Session.Channel ch = Session.channels.get(avIndex);
		if (ch == null) return AV_ER_INVALID_SID;
		Session s = ch.session;
		if (s.isGone()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		if (buf == null || size < 0 || size > buf.length) return AV_ER_INVALID_ARG;

		if (ioType == IOTYPE_CGI_REQUEST) {
			return performCGI(ch, buf, size);
		}
		if (ioType == IOTYPE_USER_IPCAM_START) {
			return startVideo(ch);
		}
		if (!s.alive()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		synchronized (s) {
			if (ioType == IOTYPE_USER_IPCAM_AUDIOSTART) {
				ch.audioStarted = true;
				ch.audioStart = System.currentTimeMillis();
				ch.audioTaken = 0;
			} else if (ioType == IOTYPE_USER_IPCAM_SPEAKERSTART && size >= 4) {
				s.speakerStart(littleEndianInt(buf, 0));
			} else if (ioType == IOTYPE_USER_IPCAM_SPEAKERSTOP && size >= 4) {
				s.speakerStop(littleEndianInt(buf, 0));
			}
		}
		return 0;
	}

	private static int performCGI(Session.Channel ch, byte[] buf, int size) {
		if (size < 8) return AV_ER_INVALID_ARG;
		int length = littleEndianInt(buf, 4);
		if (length < 0 || length > size - 8) return AV_ER_INVALID_ARG;
		int end = 8;
		while (end < 8 + length && buf[end] != 0) end++;
		String command = new String(buf, 8, end - 8, StandardCharsets.ISO_8859_1);
		Session s = ch.session;
		Session.Reply reply;
		try {
			reply = Session.httpGet(s.device, command, ch.account, ch.password, CGI_READ_TIMEOUT_MS);
		} catch (Session.DeviceGoneException e) {
			s.markGone();
			return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		} catch (IOException e) {
			// the device took the request and never answered: no reply comes
			return 0;
		}
		s.markSeen();
		List<byte[]> packets = Session.packets(reply.body, MAX_IOCTRL_PACKET);
		synchronized (s) {
			if (Session.channels.get(ch.avIndex) != ch) return AV_ER_INVALID_SID;
			for (byte[] p : packets) ch.ioctrls.add(new Session.Packet(IOTYPE_CGI_RESPONSE, p));
			s.notifyAll();
		}
		return 0;
	}

	/** The device reads its Sub0 frame rate once and starts sending video frames. */
	private static int startVideo(Session.Channel ch) {
		Session s = ch.session;
		int fps = DEFAULT_FRAME_RATE;
		try {
			Session.Reply reply = Session.httpGet(s.device, FRAME_RATE_QUERY, ch.account, ch.password, CGI_READ_TIMEOUT_MS);
			s.markSeen();
			String text = reply.text();
			String value = Session.value(text, "DvrEncChannelParam.Sub0.Enc.FrameRate");
			if (value == null) value = Session.value(text, "Sub0.Enc.FrameRate");
			if (value != null) {
				int v = Integer.parseInt(value);
				if (v > 0 && v <= 60) fps = v;
			}
		} catch (Session.DeviceGoneException e) {
			s.markGone();
			return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		} catch (IOException | NumberFormatException e) {
			// keep the default rate
		}
		synchronized (s) {
			ch.frameRate = fps;
			ch.videoStart = System.currentTimeMillis();
			ch.nextFrame = 0;
			ch.videoStarted = true;
		}
		return 0;
	}

	/**
	 * Waits up to timeoutMs for an IOCtrl from the device; its type goes to ioType[0], its bytes
	 * to buf, and its length is returned. AV_ER_TIMEOUT when none came.
	 */
	public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
		Session.Channel ch = Session.channels.get(avIndex);
		if (ch == null) return AV_ER_INVALID_SID;
		if (buf == null) return AV_ER_INVALID_ARG;
		Session s = ch.session;
		long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
		synchronized (s) {
			while (ch.ioctrls.isEmpty()) {
				if (Session.channels.get(avIndex) != ch || s.isClosed()) return AV_ER_INVALID_SID;
				if (s.isGone()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
				long left = end - System.currentTimeMillis();
				if (left <= 0) return AV_ER_TIMEOUT;
				try {
					s.wait(left);
				} catch (InterruptedException e) {
					return AV_ER_TIMEOUT;
				}
			}
			Session.Packet p = ch.ioctrls.removeFirst();
			int n = Math.min(p.data.length, Math.min(maxSize, buf.length));
			System.arraycopy(p.data, 0, buf, 0, n);
			if (ioType != null && ioType.length > 0) ioType[0] = p.type;
			return n;
		}
	}

	/**
	 * The next video frame once it is due at the stream's frame rate: frameInfo[2] is 1 on
	 * I-frames (one a second), frameInfo[5] the sequence number mod 256, bytes 12..15 the
	 * timestamp in ms (little-endian). AV_ER_DATA_NOREADY when no frame is due.
	 */
	public static int avRecvFrameData(int avIndex, byte[] buf, int bufMaxSize, byte[] frameInfo, int frameInfoMaxSize, int[] frameNo) {
		Session.Channel ch = Session.channels.get(avIndex);
		if (ch == null) return AV_ER_INVALID_SID;
		Session s = ch.session;
		if (!s.alive()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		if (buf == null) return AV_ER_INVALID_ARG;
		long n;
		int fps;
		synchronized (s) {
			if (s.streamError != 0) return s.streamError;
			if (!ch.videoStarted) return AV_ER_DATA_NOREADY;
			n = ch.nextFrame;
			fps = ch.frameRate;
			if (System.currentTimeMillis() < ch.videoStart + n * 1000 / fps) return AV_ER_DATA_NOREADY;
			ch.nextFrame = n + 1;
		}
		boolean iFrame = n % fps == 0;
		int timestamp = (int) (n * 1000 / fps);

		// placeholder frame: a start code, the NAL type of an I or P slice, the sequence number
		byte[] frame = new byte[iFrame ? 64 : 16];
		frame[3] = 1;
		frame[4] = (byte) (iFrame ? 0x65 : 0x41);
		frame[5] = (byte) n;
		int len = Math.min(frame.length, Math.min(bufMaxSize, buf.length));
		System.arraycopy(frame, 0, buf, 0, len);

		byte[] info = new byte[16];
		info[2] = (byte) (iFrame ? 1 : 0);
		info[4] = 1;
		info[5] = (byte) (n & 0xFF);
		putLittleEndianInt(info, 8, len);
		putLittleEndianInt(info, 12, timestamp);
		copyInfo(info, frameInfo, frameInfoMaxSize);
		if (frameNo != null && frameNo.length > 0) frameNo[0] = (int) n;
		return len;
	}

	/** Audio frames ready on the channel: 0 before IOTYPE_USER_IPCAM_AUDIOSTART. */
	public static int avCheckAudioBuf(int avIndex) {
		Session.Channel ch = Session.channels.get(avIndex);
		if (ch == null) return AV_ER_INVALID_SID;
		if (!ch.session.alive()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		synchronized (ch.session) {
			return audioReady(ch);
		}
	}

	/** One frame of silence, or AV_ER_DATA_NOREADY when none is ready. */
	public static int avRecvAudioData(int avIndex, byte[] buf, int bufMaxSize, byte[] frameInfo, int frameInfoMaxSize, int[] frameNo) {
		Session.Channel ch = Session.channels.get(avIndex);
		if (ch == null) return AV_ER_INVALID_SID;
		if (!ch.session.alive()) return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
		if (buf == null) return AV_ER_INVALID_ARG;
		long n;
		synchronized (ch.session) {
			if (ch.session.streamError != 0) return ch.session.streamError;
			if (audioReady(ch) == 0) return AV_ER_DATA_NOREADY;
			n = ch.audioTaken++;
		}
		int len = Math.min(AUDIO_FRAME_BYTES, Math.min(bufMaxSize, buf.length));
		for (int i = 0; i < len; i++) buf[i] = 0;

		byte[] info = new byte[16];
		putLittleEndianInt(info, 8, len);
		putLittleEndianInt(info, 12, (int) (n * AUDIO_FRAME_MS));
		copyInfo(info, frameInfo, frameInfoMaxSize);
		if (frameNo != null && frameNo.length > 0) frameNo[0] = (int) n;
		return len;
	}

	// guarded by ch.session
	private static int audioReady(Session.Channel ch) {
		if (!ch.audioStarted) return 0;
		long made = (System.currentTimeMillis() - ch.audioStart) / AUDIO_FRAME_MS;
		long ready = made - ch.audioTaken;
		if (ready > MAX_AUDIO_FRAMES) {
			// the device drops what was not read in time
			ch.audioTaken = made - MAX_AUDIO_FRAMES;
			ready = MAX_AUDIO_FRAMES;
		}
		return (int) Math.max(0, ready);
	}

	private static void copyInfo(byte[] info, byte[] frameInfo, int frameInfoMaxSize) {
		if (frameInfo == null) return;
		int n = Math.min(info.length, Math.min(frameInfoMaxSize, frameInfo.length));
		if (n > 0) System.arraycopy(info, 0, frameInfo, 0, n);
	}

	private static int littleEndianInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void putLittleEndianInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
