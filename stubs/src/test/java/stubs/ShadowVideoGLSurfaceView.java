// Stand-in for the app's native decoder/renderer library "ffmpeg" behind VideoGLSurfaceView's
// native_* methods, which is not rebuilt here: a Robolectric shadow of those methods keeping the
// state the Java side reads back (the source native_init was given, the image source profile,
// local recording, playback of a recorded file, snapshots). It draws and decodes nothing; what the
// camera would send (volume, temperature, light, audio, snapshot requests) reads as nothing received,
// unless a test sets the temperature, audio data or light state through setTemperature /
// setAudioDataAvailable / setLightOn.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralvarel.apppro2.VideoGLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@Implements(VideoGLSurfaceView.class)
public class ShadowVideoGLSurfaceView extends ShadowGLSurfaceView {
	public static final String SOURCE_NONE = "none";
	public static final String SOURCE_LIVE = "live";
	public static final String SOURCE_PLAYBACK = "playback";
	/** Every snapshot is filled with this one colour. */
	public static final int SNAPSHOT_COLOR = Color.rgb(0x40, 0x80, 0xC0);

	private static final int[] ADPCM_STEPS = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
		337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
		15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
	private static final int[] ADPCM_INDEX_STEPS = { -1, -1, -1, -1, 2, 4, 6, 8 };

	private volatile String initSource = SOURCE_NONE;
	private volatile String serverIp;
	private volatile String playbackFile;
	private volatile int sourceType = -1;
	private volatile String httpAuthorization;
	private volatile int initCount;
	private volatile boolean connected;
	private volatile boolean playing;
	private volatile int profile;
	private volatile int profileFps;
	private File recordingFile;
	private boolean recording;
	private volatile int p2pFrameCount;
	private volatile int temperature;
	private volatile boolean audioDataAvailable;
	private volatile boolean lightOn;
	private int adpcmPredictor;
	private int adpcmIndex;

	@Implementation
	protected void native_start() {
		// the native side's own thread: nothing to run without a decoder
	}

	/** A file path opens that recorded file for playback; no path opens the live source at server_ip. */
	@Implementation
	protected void native_init(String filePathname, String server_ip, int image_source_type, String httpAuthorizationString) {
		sourceType = image_source_type;
		httpAuthorization = httpAuthorizationString;
		initCount++;
		if (filePathname != null) {
			playbackFile = filePathname;
			serverIp = null;
			initSource = SOURCE_PLAYBACK;
			playing = new File(filePathname).isFile();
			connected = playing;
		} else {
			playbackFile = null;
			serverIp = server_ip;
			initSource = SOURCE_LIVE;
			playing = false;
			connected = server_ip != null && server_ip.length() > 0;
		}
	}

	@Implementation
	protected void native_destroy() {
		initSource = SOURCE_NONE;
		connected = false;
		playing = false;
	}

	@Implementation
	protected boolean native_isConnected() {
		return connected;
	}

	@Implementation
	protected boolean native_isPlayingRecordVideoFile() {
		return playing;
	}

	@Implementation
	protected boolean native_setImageSourceProfile(int targetProfile, int targetFPS) {
		profile = targetProfile;
		profileFps = targetFPS;
		return true;
	}

	@Implementation
	protected int native_getImageSourceProfile() {
		return profile;
	}

	@Implementation
	protected int native_getFPS() {
		return connected ? profileFps : 0;
	}

	/** Starts a recording file named by the time (yyyyMMddHHmmss.avi) in folder, holding an AVI header. */
	@Implementation
	protected synchronized void native_startRecord(String folder) {
		if (recording)
			return;
		String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		File file = new File(folder, name + ".avi");
		for (int i = 1; file.exists(); i++)
			file = new File(folder, name + "_" + i + ".avi");
		byte[] header = { 'R', 'I', 'F', 'F', 4, 0, 0, 0, 'A', 'V', 'I', ' ' };
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(header);
		} catch (IOException e) {
			return;
		}
		recordingFile = file;
		recording = true;
	}

	@Implementation
	protected synchronized void native_stopRecord() {
		recording = false;
	}

	@Implementation
	protected synchronized boolean native_isRecording() {
		return recording;
	}

	@Implementation
	protected void native_getSnapshot(Bitmap snapshot) {
		if (snapshot != null && !snapshot.isRecycled())
			snapshot.eraseColor(SNAPSHOT_COLOR);
	}

	@Implementation
	protected boolean native_shouldDoSnapshot() {
		return false;
	}

	@Implementation
	protected double native_getVolume() {
		return 0;
	}

	@Implementation
	protected double native_getVolumeTriggered() {
		return 0;
	}

	@Implementation
	protected boolean native_isLightOn() {
		return lightOn;
	}

	@Implementation
	protected int native_getTemperature() {
		return temperature;
	}

	@Implementation
	protected boolean native_isAudioDataAvailable() {
		return audioDataAvailable;
	}

	@Implementation
	protected void native_getAudioData(byte[] buffer) {
		Arrays.fill(buffer, (byte) 0);
	}

	@Implementation
	protected void native_getCurrentPayLoad(byte[] buffer) {
		Arrays.fill(buffer, (byte) 0);
	}

	@Implementation
	protected void native_gl_render() {
	}

	@Implementation
	protected void native_gl_resize(int width, int height) {
	}

	@Implementation
	protected boolean native_setZoomParamters(float scale, float x, float y) {
		return true;
	}

	@Implementation
	protected void native_setP2PFrameData(int dataLength, byte[] data) {
		if (dataLength > 0 && data != null)
			p2pFrameCount++;
	}

	/**
	 * IMA ADPCM: 16-bit little-endian PCM in, 4 bits a sample out (low nibble first), the
	 * predictor carried from call to call as one stream.
	 */
	@Implementation
	protected synchronized void native_pcmToAdpcmConvert(byte[] input_buff, int input_buff_size, byte[] output_buff) {
		int samples = Math.min(input_buff_size / 2, output_buff.length * 2);
		for (int n = 0; n < samples; n++) {
			int sample = (short) ((input_buff[2 * n] & 0xFF) | (input_buff[2 * n + 1] << 8));
			int step = ADPCM_STEPS[adpcmIndex];
			int diff = sample - adpcmPredictor;
			int code = 0;
			if (diff < 0) {
				code = 8;
				diff = -diff;
			}
			int delta = step >> 3;
			if (diff >= step) {
				code |= 4;
				diff -= step;
				delta += step;
			}
			step >>= 1;
			if (diff >= step) {
				code |= 2;
				diff -= step;
				delta += step;
			}
			step >>= 1;
			if (diff >= step) {
				code |= 1;
				delta += step;
			}
			adpcmPredictor += (code & 8) != 0 ? -delta : delta;
			adpcmPredictor = Math.max(-32768, Math.min(32767, adpcmPredictor));
			adpcmIndex = Math.max(0, Math.min(ADPCM_STEPS.length - 1, adpcmIndex + ADPCM_INDEX_STEPS[code & 7]));
			if ((n & 1) == 0)
				output_buff[n / 2] = (byte) code;
			else
				output_buff[n / 2] |= (byte) (code << 4);
		}
	}

	// ---- test hooks ----

	/** SOURCE_NONE (never initialised, or destroyed), SOURCE_LIVE or SOURCE_PLAYBACK. */
	public String getInitSource() {
		return initSource;
	}

	/** The server_ip of the last live init. */
	public String getServerIp() {
		return serverIp;
	}

	/** The file of the last playback init. */
	public String getPlaybackFile() {
		return playbackFile;
	}

	/** The image_source_type native_init was last given. */
	public int getSourceType() {
		return sourceType;
	}

	public String getHttpAuthorization() {
		return httpAuthorization;
	}

	/** How many times native_init ran. */
	public int getInitCount() {
		return initCount;
	}

	public int getImageSourceProfile() {
		return profile;
	}

	public int getImageSourceFps() {
		return profileFps;
	}

	/** The file of the current or last recording, or null. */
	public synchronized File getRecordingFile() {
		return recordingFile;
	}

	/** The temperature the camera reports (degrees Celsius; 0 until set). */
	public void setTemperature(int celsius) {
		temperature = celsius;
	}

	/** Whether the camera's audio stream has data waiting (none until set). */
	public void setAudioDataAvailable(boolean available) {
		audioDataAvailable = available;
	}

	/** Plays the camera's stream reporting its light state (off until set). */
	public void setLightOn(boolean on) {
		lightOn = on;
	}

	/** How many P2P frames were handed over for drawing. */
	public int getP2PFrameCount() {
		return p2pFrameCount;
	}
}
