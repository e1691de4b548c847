/*
 * Covers opening a stored camera from CameraListActivity in each connection mode set through the
 * iotc.mode system property, the P2P live view, talk, and the DP2PContext and DP2P_Client layer
 * beneath. tap stores a camera, clicks its row and returns the started intent, or null when a
 * toast appears instead. launch and live open ELCamActivity from that intent and wait for video.
 * Lower-level tests build a session directly and run a single video or audio thread to its end.
 * tearDown destroys any launched activity and joins threads named P2P Thread so sessions do not
 * carry into the next test.
 */
package com.ralvarel.apppro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import android.opengl.GLSurfaceView;

import com.tutk.IOTC.AVAPIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CameraStandIn;

/** Tapping a stored camera in the list (LAN, P2P, relay, not available), the P2P live view and talk. */
@RunWith(RobolectricTestRunner.class)
public class P2PConnectTest {
	private static final String UID = AppTestSupport.CAMERA_UID;
	private static final String PWD = AppTestSupport.CAMERA_PASSWORD;
	private static final String NOT_AVAILABLE = "Camera is not available right now.";

	/**
	 * Set only by launch; tearDown uses it to know whether an activity has to be destroyed.
	 */
	private ActivityController<ELCamActivity> cam;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		AppTestSupport.setWifiConnected(true);
	}

	@After
	public void tearDown() throws Exception {
		// The microphone source is set through a static method, so it is cleared after every test,
		// not only the talk test.
		ShadowAudioRecord.clearSource();
		if (cam != null)
			cam.pause().stop().destroy();
		// the P2P client closes the session when its threads end
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("P2P Thread"))
				t.join(5000);
	}

	/** Stores the camera, taps its row in connection mode `mode`; the activity started, or null when a toast was shown instead. */
	private Intent tap(String mode, String uid, String password) throws Exception {
		// The mode is set before the click so the connection attempt started by the row reads it.
		System.setProperty("iotc.mode", mode);
		DBforCameraList db = new DBforCameraList(RuntimeEnvironment.getApplication());
		// The new camera is appended, so the last index of m_SeverData is its row.
		db.create(uid, password, "Cam");
		db.closeDB();
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
		// Counting toasts before the click lets the wait tell a new toast from earlier ones, since
		// tap can run several times in one test.
		int toasts = ShadowToast.shownToastCount();
		shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(list.m_SeverData.size() - 1);
		waitShown(() -> shadowOf(list).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		// getNextStartedActivity returns null when only a toast was shown.
		return shadowOf(list).getNextStartedActivity();
	}

	private ELCamActivity launch(Intent intent) {
		cam = AppTestSupport.launchLiveView(intent);
		// 150 ms of clock let the activity begin connecting before it is returned.
		AppTestSupport.idleFor(150);
		return cam.get();
	}

	/** The live view of a camera reached by P2P, once it shows the video. */
	private ELCamActivity live() throws Exception {
		ELCamActivity activity = launch(tap("0", UID, PWD));
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipperMain);
		// Child 1 is shown until a frame is drawn; waitShown then idles in 200 ms steps until
		// child 0 appears.
		assertEquals(1, flipper.getDisplayedChild());
		AppTestSupport.drawFrame(activity);
		waitShown(() -> flipper.getDisplayedChild() == 0);
		return activity;
	}

	/** Waits, the clock running, until the condition holds. */
	private static void waitShown(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Each poll advances the clock 200 ms before checking, for conditions that depend on
		// scheduled work as well as on other threads.
		AppTestSupport.waitFor(() -> {
			AppTestSupport.idleFor(200);
			return condition.getAsBoolean();
		});
	}

	private static boolean dialogShows(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Title and message are joined with null shown as text, so one search covers both.
		return dialog != null && (shadowOf(dialog).getTitle() + "" + shadowOf(dialog).getMessage()).contains(text);
	}

	@Test
	public void lanCameraOpensLiveViewDirectly() throws Exception {
		// With the Infra network type, both modes 2 and 0 must open the live view directly, with
		// source type 0 and the camera's host.
		AppTestSupport.camera.set("Interface1.NetworkType", "Infra");
		for (String mode : new String[] { "2", "0" }) {
			Intent intent = tap(mode, UID, PWD);
			assertEquals(ELCamActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(0, intent.getIntExtra("source_type", -1));
			assertEquals(AppTestSupport.HOST, intent.getStringExtra("server_ip"));
		}
	}

	@Test
	public void apCameraOpensLiveViewByP2P() throws Exception {
		Intent intent = tap("0", UID, PWD);
		// Without Infra the camera is reached by P2P: source type 1, and the description gains the
		// by P2P suffix.
		assertEquals(1, intent.getIntExtra("source_type", -1));
		assertEquals("Cam (by P2P)", launch(intent).m_CameraDescription);
	}

	@Test
	public void relaySessionCountsDown() throws Exception {
		// Mode 1 yields a relay session, whose live view shows the clock button; 2 s of clock
		// later, the button's toast reports the time left.
		ELCamActivity activity = launch(tap("1", UID, PWD));
		assertEquals("Cam (by P2P Relay)", activity.m_CameraDescription);
		View clock = activity.findViewById(R.id.btn_clock);
		assertEquals(View.VISIBLE, clock.getVisibility());
		AppTestSupport.idleFor(2000);
		clock.performClick();
		assertEquals("This video session would be end after 4 minute 57 second", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unavailableCameraOrNoNetworkIsToldInAToast() throws Exception {
		// Three failures all return null: an unknown UID and a wrong password share one message,
		// and no Wi-Fi gives another.
		assertNull(tap("0", "ABCDEFGHJKLMNPRS9999", PWD));
		assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
		assertNull(tap("0", UID, "87654321"));
		assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
		AppTestSupport.setWifiConnected(false);
		assertNull(tap("0", UID, PWD));
		assertEquals("There is no internet connection now,please check your network settings.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsQueryOverP2PGivesTheDevicesValues() throws Exception {
		live().findViewById(R.id.btn_info).performClick();
		waitShown(() -> dialogShows("Firmware Version: 2.1.7"));
	}

	@Test
	public void deviceGoingAwayShowsCameraDisconnected() throws Exception {
		live();
		// Stopping the camera after the video started must bring up the disconnected dialog.
		AppTestSupport.camera.stop();
		waitShown(() -> dialogShows("Camera disconnected."));
	}

	@Test
	public void p2pTalkSendsTheMicrophonesAudio() throws Exception {
		// a microphone delivering its buffer in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// 20 ms per read paces the data like a live microphone; interruption returns
					// -1 to end reading.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return -1;
				}
				return size;
			}
		});
		View talk = live().findViewById(R.id.talkButton);
		// Bytes are compared with the count before the click, so only bytes sent after it count.
		long received = AVAPIs.talkBytesReceived();
		talk.performClick();
		// Talk is on once one channel is open and bytes arrive; the second click must close it
		// before returning.
		waitShown(() -> AVAPIs.talkChannelsOpen() == 1 && AVAPIs.talkBytesReceived() > received);
		talk.performClick();
		assertEquals(0, AVAPIs.talkChannelsOpen());
	}

	@Test
	public void surfaceMadeAgainKeepsTheOneP2PClient() throws Exception {
		// the GL thread makes the surface again after the view is paused and resumed
		GLSurfaceView view = ReflectionHelpers.getField(live(), "cameraView");
		((GLSurfaceView.Renderer) ReflectionHelpers.getField(view, "mRenderer")).onSurfaceCreated(null, null);
		// Calling onSurfaceCreated again must not start a second P2P Thread.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("P2P Thread")).count());
	}

	/** A P2P session with the camera and its AV client, as the camera list opens them. */
	private static DP2PContext session() {
		// Follows the camera list's order, Initialize, Connect, avInitialize and then
		// avClientStart as admin; each step is asserted before the next.
		DP2PContext p2p = new DP2PContext(UID);
		assertTrue(p2p.Initialize(0, null, null, null, null));
		assertTrue(p2p.Connect() >= 0);
		p2p.avInitialize(3);
		assertTrue(p2p.avClientStart("admin", PWD, 20) >= 0);
		return p2p;
	}

	/** Runs one of the client's stream threads: it ends by itself, leaving the error in lastError. */
	private static void endsWith(DP2P_Client client, Runnable stream, int error) throws InterruptedException {
		// bShouldStop and lastError are static, so both are reset before each run. The thread gets
		// 3 s to end by itself, and stop is called only afterwards, so stop cannot be what ended
		// it.
		ReflectionHelpers.setStaticField(DP2P_Client.class, "bShouldStop", false);
		DP2P_Client.lastError = 0;
		Thread thread = new Thread(stream);
		thread.start();
		thread.join(3000);
		client.stop();
		assertFalse(thread.isAlive());
		assertEquals(error, DP2P_Client.lastError);
	}

	@Test
	public void cameraGoneBeforeTheFirstFrameEndsTheVideoThread() throws Exception {
		DP2P_Client client = new DP2P_Client(session());
		// The status is set to connecting beforehand, and the timeout must leave it there.
		DP2P_Client.currentStatus = DP2P_Client.P2PStatus.STATUS_CONNECTING;
		AppTestSupport.camera.stop();
		endsWith(client, new DP2P_Client.VideoThread(), -20016); // AV_ER_REMOTE_TIMEOUT_DISCONNECT
		assertEquals(DP2P_Client.P2PStatus.STATUS_CONNECTING, DP2P_Client.currentStatus);
	}

	@Test
	public void streamErrorEndsTheVideoAndAudioThreads() throws Exception {
		DP2PContext p2p = session();
		DP2P_Client client = new DP2P_Client(p2p);
		assertTrue(p2p.startStreaming());
		// From here stream reads fail with -20017, so both threads must end with that code.
		AVAPIs.failStreams(-20017); // the device's AV server stopped
		endsWith(client, new DP2P_Client.VideoThread(), -20017);
		endsWith(client, new DP2P_Client.AudioThread(), -20017);
	}

	@Test
	public void deviceIpQueryOverP2PThenCgiCommand() throws Exception {
		DP2PContext p2p = session();
		String ip = AppTestSupport.camera.get(CameraStandIn.IP_ADDRESS);
		// The IP over P2P must equal the camera's IP_ADDRESS value; the CGI command then returns 0
		// on send and on wait, and its result holds the firmware version.
		assertEquals(ip, p2p.getDeviceIP_via_P2P());
		assertEquals(0, p2p.sendCGICommand("/param.cgi?action=list&group=Root.Properties.Firmware"));
		assertEquals(0, p2p.waitCGICommandResult());
		assertTrue(p2p.getLastCGICommandResult().contains("2.1.7"));
		// a longer IOCtrl of another type (an event the device reports) comes before the IP
		AVAPIs.deviceSends(0x1FFF, "event".repeat(60).getBytes());
		// The IP query must skip the other IOCtrl and still return the same address.
		assertEquals(ip, p2p.getDeviceIP_via_P2P());
	}
}
