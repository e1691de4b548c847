/*
 * Robolectric tests that press the live view's buttons in ELCamActivity and check what reaches the
 * test camera from AppTestSupport. setUp marks Wi-Fi as connected and the card as mounted, then
 * launches the live view with the camera password. Each test clicks a control and then polls with
 * waitFor until the camera's recorded requests, bodies or values show the effect, because the
 * activity talks to the camera on background threads. PhoneMedia gives the MP3 tests a media store
 * to fill and query. tearDown idles briefly, then pauses the activity so its threads stop.
 */
package com.ralvarel.apppro2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.ShadowVideoGLSurfaceView;

import static com.ralvarel.apppro2.AppTestSupport.camera;
import static com.ralvarel.apppro2.AppTestSupport.idleFor;
import static com.ralvarel.apppro2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view's side and bottom controls, a camera on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class ELCamControlsTest {
	/**
	 * A new controller is made in setUp for each test, and tearDown pauses it.
	 */
	private ActivityController<ELCamActivity> controller;
	private ELCamActivity activity;

	/** The phone's media store: the audio table Android keeps, queried as the platform's provider does. */
	public static class PhoneMedia extends ContentProvider {
		/**
		 * Passing null to SQLiteDatabase.create gives an in-memory database, so the table lasts
		 * only as long as this provider and starts empty in each test that registers it.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// addMedia fills these five columns; is_music 0 marks a file that is not music, and
			// the MP3 dialog's listing has to filter it out.
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, artist TEXT, is_music INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri is ignored, and the caller's selection, arguments and order are run as SQL
			// on the one table.
			return db.query("audio", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id from db.insert is appended to the caller's URI, which gives a content
			// URI for the row.
			return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes and updates leave the table unchanged and report zero rows affected.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Shared support state is reset first, and Wi-Fi and storage are set before launch so the
		// activity sees both from its start.
		AppTestSupport.setUp();
		AppTestSupport.setWifiConnected(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = AppTestSupport.launchLiveView(AppTestSupport.CAMERA_PASSWORD);
		activity = controller.get();
	}

	/** Leaving the screen (its view made 50 ms after onResume) stops its audio threads. */
	@After
	public void tearDown() {
		// 60 ms is longer than the 50 ms the view takes to appear, so pause runs after the view
		// exists.
		idleFor(60);
		controller.pause();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private static void waitForValue(String key, String value) throws InterruptedException {
		// Uses value.equals, so a key the camera has not set, which returns null, just keeps the
		// wait going.
		waitFor(() -> value.equals(camera.get(key)));
	}

	/** The shown dialog holding the view, once it is up (the live view's own queries show theirs meanwhile). */
	private static Dialog dialogWith(int viewId) throws InterruptedException {
		// A one-element array lets the lambda store its find, since captured locals must be
		// effectively final.
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// If several showing dialogs hold the view, the last one in the shown list is
				// kept.
				if (dialog.isShowing() && dialog.findViewById(viewId) != null)
					found[0] = dialog;
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void talkStreamsMicrophoneToCameraUntilSecondPress() throws Exception {
		AtomicInteger reads = new AtomicInteger();
		// Every AudioRecord made after this reads from this source. Each read sleeps 10 ms, fills
		// the buffer and counts itself, so the test can see the microphone loop moving.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10); // a microphone hands over sound as it comes
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				for (int i = 0; i < size; i++)
					data[offset + i] = (byte) "VOICE".charAt(i % 5);
				reads.incrementAndGet();
				return size;
			}
		});
		click(R.id.talkButton);
		// a second read means the first one's sound went out
		waitFor(() -> reads.get() >= 2 && camera.requests().contains("/audio.upload?format=g711"));
		waitForValue("Root.AudioVolume.Spk", "5");
		// While talk is on, the camera has not recorded a finished g711 body yet.
		assertNull(camera.lastBody("/audio.upload?format=g711"));
		click(R.id.talkButton);
		waitFor(() -> camera.lastBody("/audio.upload?format=g711") != null);
		// ISO-8859-1 maps each byte to exactly one char, so binary audio bytes survive the string
		// checks.
		String body = new String(camera.lastBody("/audio.upload?format=g711"), StandardCharsets.ISO_8859_1);
		// The body is checked to begin with the multipart boundary line and to end with the
		// closing boundary.
		assertTrue(body.startsWith("-----------------------------7db1c523809b2\r\n"));
		assertTrue(body.contains("VOICEVOICE"));
		assertTrue(body.endsWith("\r\n-----------------------------7db1c523809b2--\r\n"));
	}

	@Test
	public void lightRequestFollowsLightState() throws Exception {
		// With the view's light flag at its start value, the button shows the OFF toast and sends
		// output 5 with a URL-encoded backslash.
		click(R.id.lightButton);
		assertEquals("Turning light OFF.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> camera.requests().contains("/output.cgi?action=5:%5C"));
		AppTestSupport.drawFrame(activity);
		((ShadowVideoGLSurfaceView) Shadow.extract(ReflectionHelpers.getField(activity, "cameraView"))).setLightOn(true);
		idleFor(500);
		click(R.id.lightButton);
		assertEquals("Turning light ON.", ShadowToast.getTextOfLatestToast());
		waitForValue("Root.Output.O5.Active", "1");
	}

	@Test
	public void micAndSpeakerVolumeDialogsShowAndSetCameraValue() throws Exception {
		// The dialogs start from the camera's current values, 7 for the microphone and 8 for the
		// speaker.
		setVolume(R.id.imageButton6, 7, "Root.AudioVolume.Mic");
		setVolume(R.id.volumBtn, 8, "Root.AudioVolume.Spk");
	}

	private void setVolume(int button, int cameraValue, String key) throws InterruptedException {
		click(button);
		Dialog dialog = dialogWith(R.id.volumSeekBar);
		SeekBar bar = dialog.findViewById(R.id.volumSeekBar);
		assertEquals(cameraValue, bar.getProgress());
		bar.setProgress(3);
		// setProgress only fires onProgressChanged, so the stop-tracking callback is called by
		// hand; the volume is sent on that callback.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitForValue(key, "3");
		dialog.findViewById(R.id.volumOkBtn).performClick();
	}

	@Test
	public void volumeDetectionSliderShowsAndSendsThreshold() throws Exception {
		VerticalSeekBar bar = activity.findViewById(R.id.seekBar1);
		// The slider gets its value from the camera after a delay. It shows 91 minus the
		// threshold, so a threshold of 60 appears as 31.
		idleFor(2100);
		waitFor(() -> bar.getProgress() == 91 - 60);
		float middle = bar.getHeight() / 2f;
		// A tap in the middle of the vertical bar sets progress 46, which is sent as 91 - 46 = 45.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, middle, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, middle, 0));
		assertEquals(46, bar.getProgress());
		waitForValue("Root.VolumeDetection.Threshold", "45");
	}

	/** Puts an audio file on the phone and in its media store. */
	private File addMedia(String name, long size, int isMusic) throws Exception {
		// The file goes under Music on external storage, and its path becomes the _data column.
		File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.write("ID3 tune".getBytes(StandardCharsets.US_ASCII));
			// A few header bytes are written, then setLength pads the file to the requested size,
			// which is what the dialog's size limit is checked against.
			out.setLength(size);
		}
		ContentValues values = new ContentValues();
		values.put("_display_name", name);
		values.put("_data", file.getPath());
		values.put("artist", "Band");
		values.put("is_music", isMusic);
		// The insert only reaches PhoneMedia once the test has registered it under
		// MediaStore.AUTHORITY.
		activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	/** Opens the MP3 dialog; checks it lists only the music of at most 5 MB. */
	private AlertDialog openMp3Dialog() throws Exception {
		click(R.id.uploadMP3Button);
		AlertDialog dialog = (AlertDialog) dialogWith(R.id.mp3List);
		ListView list = dialog.findViewById(R.id.mp3List);
		// Of the three files the tests add, only song.mp3 should be listed: ring.mp3 has is_music
		// 0, and long.mp3 is 6 × 1024 × 1024 = 6,291,456 bytes, over the limit.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("song.mp3", ((Map<?, ?>) list.getAdapter().getItem(0)).get("Track"));
		return dialog;
	}

	private void pickSong(AlertDialog dialog) {
		ListView list = dialog.findViewById(R.id.mp3List);
		// getView builds row 0 so the item click has a real view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	@Test
	public void uploadMp3AndStopPlaying() throws Exception {
		// Registered before addMedia so the inserts and the dialog's query hit the same in-memory
		// table.
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		File song = addMedia("song.mp3", 2000, 1);
		addMedia("ring.mp3", 2000, 0);
		addMedia("long.mp3", 6 * 1024 * 1024, 1);
		pickSong(openMp3Dialog());
		waitFor(() -> camera.lastBody("/audio.upload?format=mp3") != null);
		String body = new String(camera.lastBody("/audio.upload?format=mp3"), StandardCharsets.ISO_8859_1);
		// The whole song file, read back byte for byte, must appear inside the uploaded body.
		assertTrue(body.contains(new String(Files.readAllBytes(song.toPath()), StandardCharsets.ISO_8859_1)));
		// The upload carries HTTP Basic auth: "Basic " plus the Base64 of "admin:" and the camera
		// password.
		assertEquals("Basic " + Base64.getEncoder().encodeToString(("admin:" + AppTestSupport.CAMERA_PASSWORD).getBytes(StandardCharsets.UTF_8)),
				camera.lastAuthorization("/audio.upload?format=mp3"));
		// Reopening the dialog and pressing its negative button sends stop_mp3.
		openMp3Dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> camera.requests().contains("/ioctl.cgi?action=stop_mp3"));
	}

	@Test
	public void mp3UploadRefusedShowsAlert() throws Exception {
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		addMedia("song.mp3", 2000, 1);
		AlertDialog dialog = openMp3Dialog();
		// The camera is stopped after the list has loaded, so only the upload fails, and that
		// shows the alert.
		camera.stop();
		pickSong(dialog);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown.isShowing() && shown instanceof AlertDialog
				&& "Music transmiting failed!".equals(shadowOf((AlertDialog) shown).getMessage())));
	}

	@Test
	public void photosOpensGalleryAndClosesLiveView() {
		// With the card removed, the photos button only shows a toast and the live view stays
		// open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.ImageButton01);
		assertEquals("Can't find memory card!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComponentName gallery = new ComponentName("com.android.camera", "com.android.camera.ImageGallery");
		// The gallery activity is registered so the started intent resolves, and the live view
		// finishes once it starts.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gallery);
		click(R.id.ImageButton01);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(gallery, started.getComponent());
		assertTrue(started.resolveActivityInfo(activity.getPackageManager(), 0) != null);
		assertTrue(activity.isFinishing());
	}

	private static long shown(String message) {
		// Counts every alert ever shown with this message, including dismissed ones, so a repeated
		// report would be counted twice.
		return ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog
				&& message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))).count();
	}

	@Test
	public void failedGetAndPostAreEachReportedOnce() throws Exception {
		// Port 1 on the test host, so both the GET and the POST fail to connect.
		String url = "http://" + AppTestSupport.HOST + ":1/param.cgi?action=list&group=Root.Properties";
		String wifi = "Cann't connect to Camera,please check your wifi settings.";
		activity.startHttpGet(url, false, null, null, null, null);
		activity.startHttpPost(url, false, null, null, "Root", null, null);
		waitFor(() -> shown(wifi) > 0 && shown("Music transmiting failed!") > 0);
		// The sleep and the extra idle give any second report of the same failure time to appear
		// before the counts are checked.
		Thread.sleep(200);
		idleFor(10);
		assertEquals(1, shown(wifi));
		assertEquals(1, shown("Music transmiting failed!"));
	}

	@Test
	public void streamUploadSendsTheFileAndReturns() throws Exception {
		File pcm = new File(activity.getCacheDir(), "talk.pcm");
		Files.write(pcm.toPath(), "VOICEVOICE".getBytes(StandardCharsets.ISO_8859_1));
		// Runs on its own thread so a hang shows up as a timeout: the join waits at most 10 s, and
		// the thread must have ended.
		Thread upload = new Thread(() -> activity.performHttpPostStream(AppTestSupport.HOST, pcm.getPath(), null, 4));
		upload.start();
		upload.join(10000);
		assertFalse(upload.isAlive());
		String body = new String(camera.lastBody("/audio.upload?format=g711"), StandardCharsets.ISO_8859_1);
		// The stream body ends with a blank line, the file's bytes and a "*****" closing boundary,
		// which differs from the talk button's boundary.
		assertTrue(body, body.endsWith("\r\n\r\nVOICEVOICE\r\n--*****--\r\n"));
	}
}
