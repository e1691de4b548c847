/*
 * Drives ELCamActivity's LAN live view under Robolectric against the camera that AppTestSupport
 * serves. It checks the choice of image profile, connecting, snapshot, recording, playback, cover,
 * audio, temperature, the back key and teardown. Each test starts from setUp, which mounts
 * external storage with plenty of free space and launches the live view. The helpers then advance
 * the clock in stages: profileSet waits for the encoder reply, and connect also draws a frame so
 * the renderer initialises and the status poll notices. Tests change free space mid-run through
 * setFreeBlocks to flip the storage checks.
 */
package com.ralvarel.apppro2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.ShadowVideoGLSurfaceView;

/** ELCamActivity's live view on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * Kept as a field because cameraWithOtherLoginAnswersLiveView replaces it with a second
	 * launch, and tearDown must pause whichever controller is current.
	 */
	private ActivityController<ELCamActivity> controller;
	/**
	 * The activity under test; reassigned together with controller.
	 */
	private ELCamActivity a;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		AppTestSupport.setWifiConnected(true);
		// Mounted storage is what the snapshot and record checks read; the free space registered
		// next is measured on the same external directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setFreeBlocks(300000); // 4 KB blocks: about 1.1 GiB free
		// Launches only after Wi-Fi, storage state and free space are set, so the activity sees
		// them from its first lifecycle callbacks.
		controller = AppTestSupport.launchLiveView();
		a = controller.get();
	}

	@After
	public void tearDown() {
		// A test that already destroyed the activity, such as
		// closedLiveViewEndsItsTimerAndVolumePoll, must not pause it again.
		if (!a.isDestroyed())
			controller.pause(); // stops the audio thread
	}

	private static void setFreeBlocks(int blocks) {
		// Registers total, free and available counts all equal to blocks, so StatFs reports the
		// whole volume as free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	/** Waits until the camera's DvrEncChannelParam reply has set the image profile. */
	private ShadowVideoGLSurfaceView profileSet() throws Exception {
		// The first 60 ms of clock let the launch send its DvrEncChannelParam query; waitFor then
		// polls until the reply has set a non-zero frame rate on the view.
		AppTestSupport.idleFor(60);
		ShadowVideoGLSurfaceView view = Shadow.extract(a.cameraView);
		AppTestSupport.waitFor(() -> view.getImageSourceFps() > 0);
		return view;
	}

	/** Then plays the renderer so that native_init runs, and lets the status poll see it. */
	private ShadowVideoGLSurfaceView connect() throws Exception {
		ShadowVideoGLSurfaceView view = profileSet();
		// Drawing a frame runs the renderer so native_init happens, and the 250 ms idle gives the
		// status poll time to read that and switch the flipper.
		AppTestSupport.drawFrame(a);
		AppTestSupport.idleFor(250);
		return view;
	}

	private String alertMessage() {
		// Reads the newest AlertDialog's message, so it fails with NullPointerException if no
		// dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private int image(int id) {
		// Returns the resource id the button's drawable was created from, so tests compare against
		// R.drawable constants rather than Drawable objects.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private File[] files(String folder) {
		// listFiles returns null when the folder does not exist yet, for instance before the first
		// snapshot; an empty array keeps the length checks simple.
		File[] list = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
		return list == null ? new File[0] : list;
	}

	@Test
	public void liveViewSetsProfileNameAndShowsVideoOnceConnected() throws Exception {
		// Before a frame is drawn the flipper shows child 1; after the drawn frame and 250 ms it
		// shows child 0, the video.
		ViewFlipper flipper = a.findViewById(R.id.viewFlipperMain);
		ShadowVideoGLSurfaceView view = profileSet();
		// With no saved preference, the camera's reply picks profile 2 at 15 fps, and the activity
		// stores the choice as a string preference.
		assertEquals("2", a.getPreferenceString("currentImageProfile"));
		assertEquals(2, view.getImageSourceProfile());
		assertEquals(15, view.getImageSourceFps());
		AppTestSupport.idleFor(250);
		assertEquals(1, flipper.getDisplayedChild());
		AppTestSupport.drawFrame(a);
		AppTestSupport.idleFor(250);
		// The renderer must have been initialised for a live source at the camera's host before
		// the flipper moves to child 0.
		assertEquals(ShadowVideoGLSurfaceView.SOURCE_LIVE, view.getInitSource());
		assertEquals(AppTestSupport.HOST, view.getServerIp());
		assertEquals(0, flipper.getDisplayedChild());
		// The camera name comes from a separate query, so it is polled rather than asserted at
		// once.
		AppTestSupport.waitFor(() -> text(R.id.textViewCameraName).equals("IPCAM-1111"));
	}

	@Test
	public void savedImageProfileWinsOverCameraChoice() throws Exception {
		// Set before the reply arrives, so the saved value is already there when the activity
		// chooses the profile.
		a.setPreferenceString("currentImageProfile", "3");
		assertEquals(3, profileSet().getImageSourceProfile());
	}

	@Test
	public void savedProfileTheCameraLacksGivesWayToCameraChoice() throws Exception {
		// Disabling Sub2 makes the saved profile 2 one that the camera lacks.
		AppTestSupport.camera.set("Root.DvrEncChannelParam.Sub2.Enabled", "DVR_ENC_EBST_DISABLE");
		a.setPreferenceString("currentImageProfile", "2");
		ShadowVideoGLSurfaceView view = profileSet();
		AppTestSupport.waitFor(() -> text(R.id.textViewCameraName).equals("IPCAM-1111"));
		// Packs three facts into one comparison so a failure shows all of them: profile 0 chosen,
		// the preference rewritten to 0, and two DvrEncChannelParam requests made.
		assertEquals("0|0|2", view.getImageSourceProfile() + "|" + a.getPreferenceString("currentImageProfile") + "|" + profileQueries());
	}

	@Test
	public void cameraWithoutUsableProfileStillShowsItsName() throws Exception {
		// Disables Sub0 through Sub3, leaving no profile to choose; the name must still appear,
		// and a count of 1 shows no further profile query was sent.
		for (int i = 0; i < 4; i++)
			AppTestSupport.camera.set("Root.DvrEncChannelParam.Sub" + i + ".Enabled", "DVR_ENC_EBST_DISABLE");
		AppTestSupport.idleFor(60);
		AppTestSupport.waitFor(() -> text(R.id.textViewCameraName).equals("IPCAM-1111"));
		assertEquals(1, profileQueries());
	}

	private long profileQueries() {
		// Counts every request to the camera whose text mentions DvrEncChannelParam, across the
		// whole test so far.
		return AppTestSupport.camera.requests().stream().filter(r -> r.contains("DvrEncChannelParam")).count();
	}

	@Test
	public void infoShowsFirmwareVersion() throws Exception {
		connect();
		// The first click starts the firmware query; the dialog checked is the one from the second
		// click, made after currentVersion is filled.
		click(R.id.btn_info);
		String query = "/param.cgi?action=list&group=Root.Properties.Firmware";
		AppTestSupport.waitFor(() -> a.currentVersion != null);
		click(R.id.btn_info);
		String message = alertMessage();
		assertTrue(message, message.contains("Firmware Version: 2.1.7") && message.contains("Release Date: 2013-09-05"));
		// Exactly one firmware request across both clicks shows the second click reused the stored
		// version instead of asking again.
		assertEquals(1, AppTestSupport.camera.requests().stream().filter(query::equals).count());
	}

	@Test
	public void snapshotSavesJpegOnlyWithFreeSpace() throws Exception {
		connect();
		// the phone's player knows the shutter sound's data, the asset's span of the packaged app
		AssetFileDescriptor sound = a.getAssets().openFd("snapshot.mp3");
		// The transform builds the key from the offset alone, so the DataSource registered here
		// matches the one built when the activity opens the same asset; the media info gives a 150
		// ms duration and no preparation delay.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength()),
				new ShadowMediaPlayer.MediaInfo(150, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects each player's shadow as it is created, so the shutter sound's player can be
		// checked after the click.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		click(R.id.ImageButtonSnapshot);
		// Nothing is idled between click and checks, so the click must start the player and save
		// the picture before it returns.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		File[] saved = files("MiCamPro");
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		// A decoded width of 320 shows that a real bitmap was written, not an empty file.
		assertEquals(320, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		assertEquals("Image Saved in Album!", ShadowToast.getTextOfLatestToast());

		// 1000 blocks of 4 KB is about 3.9 MiB, under the 1024 MB limit, so the second click warns
		// and the folder still holds one file.
		setFreeBlocks(1000);
		click(R.id.ImageButtonSnapshot);
		assertTrue(alertMessage().startsWith("Free space of external storage is less than 1024MB"));
		assertEquals(1, files("MiCamPro").length);
	}

	@Test
	public void recordStartsAndStopsWithButtonImageOnlyWithFreeSpace() throws Exception {
		ShadowVideoGLSurfaceView view = connect();
		// Low space first: the click must refuse to record and warn. Then 300000 blocks, about
		// 1172 MiB, lets the next click start recording.
		setFreeBlocks(1000);
		click(R.id.recordButton);
		assertFalse(a.isRecording());
		assertTrue(alertMessage().startsWith("Free space of external storage is less than 1024MB"));
		setFreeBlocks(300000);
		click(R.id.recordButton);
		assertTrue(a.isRecording());
		// While recording, the button shows stop_2 and the recording mark is visible; after
		// stopping it shows record_2, and the file sits in RecordVideo on external storage.
		assertEquals(R.drawable.stop_2, image(R.id.recordButton));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewRecording).getVisibility());
		click(R.id.recordButton);
		assertFalse(a.isRecording());
		assertEquals(R.drawable.record_2, image(R.id.recordButton));
		assertTrue(view.getRecordingFile().isFile());
		assertEquals(view.getRecordingFile().getParentFile(), new File(Environment.getExternalStorageDirectory(), "RecordVideo"));
	}

	@Test
	public void playbackListsPlaysAndDeletesRecordedFile() throws Exception {
		ShadowVideoGLSurfaceView view = connect();
		// Starting and stopping at once leaves one short file to list.
		click(R.id.recordButton);
		click(R.id.recordButton);
		File recorded = view.getRecordingFile();
		click(R.id.playRecordButton);
		// The list lives in the newest dialog; getView builds row 0 directly, so no layout pass is
		// needed.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.videoList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(recorded.getName(), ((TextView) row.findViewById(R.id.textViewFileName)).getText().toString());
		// Clicking the row selects the file, and drawing a frame lets the renderer take it as its
		// playback source.
		list.performItemClick(row, 0, 0);
		AppTestSupport.drawFrame(a);
		assertEquals(recorded.getPath(), view.getPlaybackFile());
		assertTrue(a.isPlayingRecordVideoFile());
		// During playback the side buttons and the record button are hidden and the play button
		// shows stop_2; clicking it again restores them and playback_2.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.sideButtonsLayout1).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.recordButton).getVisibility());
		assertEquals(R.drawable.stop_2, image(R.id.playRecordButton));

		click(R.id.playRecordButton);
		assertFalse(a.isPlayingRecordVideoFile());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sideButtonsLayout1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.recordButton).getVisibility());
		assertEquals(R.drawable.playback_2, image(R.id.playRecordButton));

		click(R.id.playRecordButton);
		list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.videoList);
		// Row 0's delete button asks for confirmation; the positive button confirms, and the short
		// idle lets the deletion run.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageButtonDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idleFor(10);
		assertFalse(recorded.exists());
	}

	@Test
	public void videoButtonCoversAndUncoversPicture() throws Exception {
		connect();
		// Covering the picture also hides the info button and shows video_on; a second click
		// reverses all three.
		click(R.id.videoButton);
		assertEquals(View.VISIBLE, a.cameraCoverView.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_info).getVisibility());
		assertEquals(R.drawable.video_on, image(R.id.videoButton));
		click(R.id.videoButton);
		assertEquals(View.INVISIBLE, a.cameraCoverView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_info).getVisibility());
		assertEquals(R.drawable.video_off, image(R.id.videoButton));
	}

	@Test
	public void audioButtonStopsAndStartsPlayingThread() throws Exception {
		ShadowVideoGLSurfaceView view = connect();
		// A further second of clock lets the audio thread start before it is captured.
		AppTestSupport.idleFor(1000);
		Thread first = a.mSampleThread;
		assertTrue(first.isAlive());
		click(R.id.audioButton);
		// isAlive is checked with no idle in between, so the click must end the thread before it
		// returns.
		assertFalse(first.isAlive());
		assertEquals(R.drawable.audio_on, image(R.id.audioButton));
		// turned on before the stream has sound: playing starts once sound arrives
		click(R.id.audioButton);
		// audio_zz is shown while no sound has arrived; after 300 ms the field still holds the old
		// thread, so no new one was made.
		assertEquals(R.drawable.audio_zz, image(R.id.audioButton));
		AppTestSupport.idleFor(300);
		assertSame(first, a.mSampleThread);
		// Once the view reports audio data, a new live thread replaces the old one within 100 ms
		// of clock.
		view.setAudioDataAvailable(true);
		AppTestSupport.idleFor(100);
		assertTrue(a.mSampleThread != first && a.mSampleThread.isAlive());
	}

	@Test
	public void temperatureShownInFahrenheitOrCelsius() throws Exception {
		ShadowVideoGLSurfaceView view = connect();
		view.setTemperature(25);
		// hasTemperature is static, so it is cleared here; the wait below then sees the poll that
		// follows this test's setTemperature(25), not a leftover value.
		ELCamActivity.hasTemperature = false;
		AppTestSupport.idleFor(2500);
		AppTestSupport.waitFor(() -> ELCamActivity.hasTemperature);
		AppTestSupport.idleFor(200);
		// 25 °C in Fahrenheit is 25 × 9 / 5 + 32 = 77, shown before iscdeg is set.
		assertEquals("\n77°F", text(R.id.textViewVideoFPS));
		// commit writes at once; the next 200 ms let the display pick up the Celsius setting and
		// show 25 unchanged.
		a.getSharedPreferences("TmpFormat", 0).edit().putBoolean("iscdeg", true).commit();
		AppTestSupport.idleFor(200);
		assertEquals("\n25°C", text(R.id.textViewVideoFPS));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tempIcon).getVisibility());
	}

	@Test
	public void noTemperatureWhenCameraHasNone() throws Exception {
		AppTestSupport.camera.set("Root.Properties.GUI.TemperatureEnabled", "0");
		AppTestSupport.camera.set("Root.TemperatureDetection.Enabled", "0");
		// Both temperature switches are off, and hasTemperature starts true so the wait can see
		// the activity clear it.
		ELCamActivity.hasTemperature = true;
		connect();
		AppTestSupport.idleFor(2500);
		AppTestSupport.waitFor(() -> !ELCamActivity.hasTemperature);
		AppTestSupport.idleFor(200);
		// With no temperature, the text is empty and the icon hidden.
		assertEquals("", text(R.id.textViewVideoFPS));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tempIcon).getVisibility());
	}

	@Test
	public void backStopsRecordingAndFinishes() throws Exception {
		connect();
		click(R.id.recordButton);
		assertTrue(a.isRecording());
		// Back while recording must stop the recording and finish in the same dispatch, since
		// nothing is idled before the checks.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isRecording());
		assertTrue(a.isFinishing());
	}

	/** Closing the live view ends its tick timer and its volume-level poll. */
	@Test
	public void closedLiveViewEndsItsTimerAndVolumePoll() throws Exception {
		AppTestSupport.idleFor(2600); // the level poll starts 2.5 s after resume
		// Runs the full teardown, then sets a level and captures the tick counter i, so a later
		// change in either would show the poll or the timer still running.
		controller.pause().stop().destroy();
		ProgressBar level = a.findViewById(R.id.volumeProgress);
		level.setProgress(50);
		int ticks = ReflectionHelpers.getField(a, "i");
		Thread.sleep(1600); // the timer ticks every 1.5 s
		AppTestSupport.idleFor(300);
		// The real sleep covers more than one timer period and the idle runs anything posted
		// meanwhile; both values unchanged shows the timer and poll ended.
		assertEquals(50, level.getProgress());
		assertEquals(ticks, (int) ReflectionHelpers.getField(a, "i"));
	}

	/** A camera whose login is not admin, opened with that login as the camera list does. */
	@Test
	public void cameraWithOtherLoginAnswersLiveView() throws Exception {
		// Lets the first launch send its requests, then pauses it so only the new activity talks
		// to the camera.
		AppTestSupport.idleFor(60);
		controller.pause();
		AppTestSupport.camera.setLogin("viewer");
		// The extras match those the camera list passes: source type 0, port 80, an empty UID and
		// the viewer login.
		controller = AppTestSupport.launchLiveView(new Intent(RuntimeEnvironment.getApplication(), ELCamActivity.class)
				.putExtra("server_ip", AppTestSupport.HOST).putExtra("server_port", 80).putExtra("target_UID", "")
				.putExtra("source_type", 0).putExtra("target_Login", "viewer").putExtra("target_Password", AppTestSupport.CAMERA_PASSWORD));
		a = controller.get();
		// Profile 2 shows the camera answered the encoder query under the viewer login.
		assertEquals(2, profileSet().getImageSourceProfile());
	}

	/** A prepared player on this screen, which has no loading bar. */
	@Test
	public void playerPreparedKeepsLiveView() {
		AppTestSupport.idleFor(60);
		// The MediaPlayer is only passed as an argument; the check is that onPrepared does not
		// finish the activity.
		a.onPrepared(new MediaPlayer());
		assertFalse(a.isFinishing());
	}
}
