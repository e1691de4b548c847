/*
 * Robolectric tests that reach ELCamActivity's settings through its password dialog and click
 * through each one as a user does: Wi-Fi, home AP join and WPS, camera detail, light band, motion
 * windows, notifications and factory reset. Every test calls open, directly or through
 * wifiSettings, which sets the c and a fields that tearDown relies on. Almost every click goes
 * through click(AlertDialog, int), which calls settle afterwards. settle waits until no
 * HttpGetBackground thread runs and the main looper is idle, so assertions on camera.requests(),
 * camera values and the latest dialog see finished exchanges. The stored camera list is read back
 * through DBforCameraList to check what the dialogs saved.
 */
package com.ralvarel.apppro2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubs.CameraStandIn;
import stubs.ShadowVideoGLSurfaceView;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.ralvarel.apppro2.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the live view's settings button leads to, clicked through as a person does. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewSettingsTest {
	/**
	 * Set by open; tearDown uses it, so a test that never calls open would fail there.
	 */
	private ActivityController<ELCamActivity> c;
	private ELCamActivity a;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		// Each test starts with Wi-Fi connected; the tests that need a particular network set it
		// later with phoneOnCameraWifi or the WifiManager shadow.
		setWifiConnected(true);
	}

	/** Leaving the live view stops its audio and P2P threads, which would otherwise outlive the test. */
	@After
	public void tearDown() throws Exception {
		// The full pause-stop-destroy cycle, then settle, so no request from closing the activity
		// is still running when the next test starts.
		c.pause().stop().destroy();
		settle();
	}

	@Test
	public void passwordOpensSettings() throws Exception {
		open(launchLiveView());
		// A wrong password leaves a message dialog; the right one opens the settings dialog, whose
		// Wi-Fi button is shown for this LAN camera.
		password("1234");
		assertEquals("Wrong password, try again.", message());
		password(CAMERA_PASSWORD);
		assertEquals(View.VISIBLE, dlg().findViewById(R.id.buttonWifiSetting).getVisibility());
	}

	/** The Wi-Fi settings of a stored camera, tapped in the camera list and found on the LAN, as CameraListActivity opens it. */
	private AlertDialog wifiSettings() throws Exception {
		DBforCameraList db = new DBforCameraList(RuntimeEnvironment.getApplication());
		// The camera is stored before launch so there is a row whose password a Wi-Fi change can
		// update.
		db.create(CAMERA_UID, CAMERA_PASSWORD, "Cam");
		db.closeDB();
		// source_type 0 is the LAN path, as opposed to 1 in the P2P test.
		open(launchLiveView(new Intent(RuntimeEnvironment.getApplication(), ELCamActivity.class)
				.putExtra("server_ip", HOST).putExtra("server_port", 80).putExtra("target_UID", CAMERA_UID)
				.putExtra("target_Login", "admin").putExtra("target_Password", CAMERA_PASSWORD)
				.putExtra("camera_description", "Cam").putExtra("source_type", 0)));
		// The phone is put on the camera's own network before the settings open.
		phoneOnCameraWifi();
		password(CAMERA_PASSWORD);
		click(R.id.buttonWifiSetting);
		return dlg();
	}

	@Test
	public void wifiSettingsChangeSsidAndKey() throws Exception {
		AlertDialog d = wifiSettings();
		assertEquals("IPCAM-1111", text(d, R.id.editTextSSID));
		// Each row holds SSID, current password, new password, confirmation and the expected
		// refusal. The second row shows the current key is 12345678, and the last has a
		// 7-character new password.
		String[][] refused = { { "", "12345678", "", "", "Please input SSID." },
				{ "Home Cam", "12345679", "", "", "Current Password is incorrect." },
				{ "Home Cam", "12345678", "87654321", "87654320", "New Password is not matched with Confirm Password." },
				{ "Home Cam", "12345678", "7654321", "7654321", "Length of New Password must be 8 characters." } };
		for (String[] form : refused) {
			wifiForm(d, form);
			assertEquals(form[4], message());
		}
		// An accepted form with a new key sets the camera's SSID and key, stores the new key as
		// the saved camera password, and finishes the live view.
		wifiForm(d, new String[] { "Home Cam", "12345678", "87654321", "87654321" });
		assertEquals("Home Cam", camera.get(CameraStandIn.WIFI_SSID));
		assertEquals("87654321", camera.get(CameraStandIn.WIFI_KEY));
		assertEquals("87654321", cameraRows().get(0).sPassword);
		assertTrue(a.isFinishing());
	}

	@Test
	public void wifiNameChangeKeepsStoredPassword() throws Exception {
		// With the new-password fields empty, the key stays 12345678 and the stored camera
		// password is left alone.
		wifiForm(wifiSettings(), new String[] { "Home Cam", "12345678", "", "" });
		assertEquals("Home Cam|12345678", camera.get(CameraStandIn.WIFI_SSID) + "|" + camera.get(CameraStandIn.WIFI_KEY));
		assertEquals(CAMERA_PASSWORD, cameraRows().get(0).sPassword);
		assertTrue(a.isFinishing());
	}

	/** The phone dropped off Wi-Fi, one saved network bound to its access point. */
	@Test
	public void wifiChangeWithPhoneOffWifiSaysConfigurationNotFound() throws Exception {
		AlertDialog d = wifiSettings();
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		// An empty WifiInfo means the phone has no current connection, so the one saved network,
		// tied to another BSSID, cannot be matched.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home\"";
		home.BSSID = "02:22:22:22:22:22";
		wifi.addNetwork(home);
		wifiForm(d, new String[] { "Home Cam", "12345678", "", "" });
		assertEquals("Fail to find current Wifi Configuration.", message());
	}

	/** A survey site without an auth mode is listed and opens the join dialog. */
	@Test
	public void siteWithoutAuthModeOpensJoin() throws Exception {
		open(launchLiveView());
		// Calls the private survey method with raw survey text; Site0 has an empty AuthMode.
		ReflectionHelpers.callInstanceMethod(a, "launchSiteSurveyDialog", ReflectionHelpers.ClassParameter.from(String.class,
				"NbrOfSite=1\nSite0.SSID=Hidden\nSite0.AuthMode=\nSite0.Channel=1\nSite0.Signal=40\n"));
		ListView list = dlg().findViewById(R.id.listViewSiteSurvey);
		// getView builds the row first so the adapter has the site ready for the click.
		list.getAdapter().getView(0, null, list);
		list.performItemClick(null, 0, 0);
		assertEquals("Hidden", text(dlg(), R.id.textViewSSID));
	}

	@Test
	public void joinHomeApAndWps() throws Exception {
		DBforCameraList db = new DBforCameraList(RuntimeEnvironment.getApplication());
		// An older row for the same UID; after the join it must be updated in place, not
		// duplicated.
		db.create(CAMERA_UID, "old", "Old name");
		db.closeDB();
		open(launchLiveView());
		password(CAMERA_PASSWORD);
		click(R.id.buttonJoinHomeAP);
		// Pressing join asks the camera for its serial number first.
		assertTrue(camera.requests().contains("/param.cgi?action=list&group=Root.Properties.System.SerialNumber"));
		ListView list = dlg().findViewById(R.id.listViewSiteSurvey);
		// Four sites are listed. Row 0 is a locked WPA2 site with the weakest signal icon, and row
		// 3 is unlocked with the strongest.
		assertEquals(4, list.getAdapter().getCount());
		View wpa = list.getAdapter().getView(0, null, list), open = list.getAdapter().getView(3, null, list);
		assertEquals("HomeNet-WPA2", ((TextView) wpa.findViewById(R.id.textViewSiteItem)).getText().toString());
		assertEquals(View.VISIBLE, wpa.findViewById(R.id.imageViewSiteLocked).getVisibility());
		assertEquals(R.drawable.signal_1, shadowOf(((android.widget.ImageView) wpa.findViewById(R.id.imageViewSignal)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, open.findViewById(R.id.imageViewSiteLocked).getVisibility());
		assertEquals(R.drawable.signal_4, shadowOf(((android.widget.ImageView) open.findViewById(R.id.imageViewSignal)).getDrawable()).getCreatedFromResId());
		// A 7-character key is refused with a title message, and the camera's WPAPSK stays empty.
		join(list, "1234567");
		assertEquals("Incorrect password length.", title());
		assertEquals("", camera.get("WiFi_Infra.WPAPSK"));
		click(dlg(), BUTTON_NEGATIVE);
		// join presses the key dialog's negative button; the dialog shown after it is confirmed
		// with its neutral button, which sets SSID, key, auth mode and encryption.
		join(dlg().findViewById(R.id.listViewSiteSurvey), "homepass1");
		click(dlg(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("HomeNet-WPA2|homepass1|WPA2PSK|AES", camera.get("WiFi_Infra.SSID") + "|" + camera.get("WiFi_Infra.WPAPSK")
				+ "|" + camera.get("WiFi_Infra.AuthMode") + "|" + camera.get("WiFi_Infra.EncrypType"));
		List<BaseCameraObj> rows = cameraRows();
		assertEquals(1, rows.size());
		// One row remains, with the camera password and the SSID as its description, replacing
		// "old" and "Old name".
		assertEquals(CAMERA_UID + "|12345678|IPCAM-1111", rows.get(0).sUID + "|" + rows.get(0).sPassword + "|" + rows.get(0).sDescription);
		// The home network key must not appear in any log line.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("homepass1")));
		// Reopening settings and pressing WPS sends set_wps as the last request.
		a.findViewById(R.id.imageButton11).performClick();
		click(R.id.buttonJoinHomeAP);
		click(R.id.buttonWPS);
		assertEquals("/ioctl.cgi?action=set_wps", last());
	}

	@Test
	public void cameraDetail() throws Exception {
		open(launchLiveView());
		password(CAMERA_PASSWORD);
		// Timer threads that already exist are taken away from those seen after the dialog opens,
		// which leaves the clock thread the dialog started.
		Set<Thread> timers = timers();
		click(R.id.buttonCameraSetting);
		Set<Thread> clock = timers();
		clock.removeAll(timers);
		AlertDialog d = dlg();
		assertTrue(checked(d, R.id.RadioButtonH264) && checked(d, R.id.RadioButtonQVGA) && checked(d, R.id.RadioButton15fps));
		d.findViewById(R.id.RadioButton25fps).performClick();
		settle();
		List<String> r = camera.requests();
		// A frame-rate change updates all five sub-streams in one request and then restarts the
		// codec.
		assertEquals("/param.cgi?action=update&Sub0.Enc.FrameRate=25&Sub1.Enc.FrameRate=25&Sub2.Enc.FrameRate=25&Sub3.Enc.FrameRate=25&Sub4.Enc.FrameRate=25", r.get(r.size() - 2));
		assertEquals("/ioctl.cgi?action=restart_codec", r.get(r.size() - 1));
		assertEquals("Framerate is changing to 25", ShadowToast.getTextOfLatestToast());
		assertEquals(25, renderer().getImageSourceFps());
		d.findViewById(R.id.buttonSetCameraTime).performClick();
		settle();
		// The set-time request carries the time as 12 digits.
		assertTrue(last().matches("/date\\.cgi\\?action=set&time=\\d{12}"));
		d.findViewById(R.id.RadioButtonVGA).performClick();
		click(d, BUTTON_POSITIVE);
		// Choosing VGA and confirming gives renderer profile 3, and the frame rate stays at 25.
		assertEquals(3, renderer().getImageSourceProfile());
		assertEquals(25, renderer().getImageSourceFps());
		// the dialog's clock ends with it
		assertEquals(1, clock.size());
		// Only one timer was started, and after the dialog closes it must stop running.
		waitFor(() -> !clock.iterator().next().isAlive());
	}

	private static Set<Thread> timers() {
		// java.util.Timer threads are named "Timer-" plus a number by default.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	@Test
	public void lightBand() throws Exception {
		open(launchLiveView());
		password(CAMERA_PASSWORD);
		click(R.id.frequencyBtn);
		AlertDialog d = dlg();
		// radio0 reflects LightBand 0; choosing radio1 and OK stores "1" on the camera.
		assertTrue(checked(d, R.id.radio0));
		d.findViewById(R.id.radio1).performClick();
		click(d, R.id.btnOK);
		assertEquals("1", camera.get("ImageSource.I0.LightBand"));
	}

	@Test
	public void motionFramesDraggedAndSent() throws Exception {
		open(launchLiveView());
		password(CAMERA_PASSWORD);
		click(R.id.buttonMotionDetection);
		CropImageView v = a.mImageView;
		// the camera's four windows, 640 wide on the camera, over the picture in view pixels
		assertEquals(4, v.mHighlightViews.size());
		// the live view is held to landscape, where every window and the overlay's OK show on the screen
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
		idleFor(10);
		// The visible part of the crop view in window pixels; each window's centre is shifted by
		// the view's window position before it is checked against it.
		Rect picture = shown(v);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		for (CropHighlightView frame : v.mHighlightViews)
			assertTrue(picture.contains(at[0] + frame.getCropRect().centerX(), at[1] + frame.getCropRect().centerY()));
		View ok = a.cropFrameLayout.getChildAt(1);
		Rect okShown = shown(ok);
		// The OK button's visible part must have exactly the button's size, so none of it is
		// clipped.
		assertTrue(ok.getWidth() > 0 && okShown.width() == ok.getWidth() && okShown.height() == ok.getHeight());
		// Window 1 is 440,40 to 600,160 on the 640-wide camera, divided by ScaleWidth into view
		// pixels; for example, with ScaleWidth 2 it becomes 220,20 to 300,80.
		Rect r = v.mHighlightViews.get(1).getCropRect();
		assertEquals(new Rect(Math.round(440 / a.ScaleWidth), Math.round(40 / a.ScaleWidth), Math.round(600 / a.ScaleWidth),
				Math.round(160 / a.ScaleWidth)), r);
		// dragged inwards from its middle, then past the right edge: kept inside the picture
		drag(v, r.centerX(), r.centerY(), -50, 30);
		// A drag that stays inside moves the window by exactly the drag, -50 in x and +30 in y.
		assertEquals(new Rect(r.left - 50, r.top + 30, r.right - 50, r.bottom + 30), v.mHighlightViews.get(1).getCropRect());
		drag(v, r.centerX() - 50, r.centerY() + 30, 500, 0);
		Rect moved = v.mHighlightViews.get(1).getCropRect();
		// A further 500 px to the right is clamped, so the right edge stops at viewWidth.
		assertEquals(a.viewWidth, moved.right);
		// OK, then YES, sends window 1's top-left corner back in camera pixels.
		a.cropFrameLayout.getChildAt(1).performClick();
		click(R.id.btn_YES);
		assertEquals(sent(moved.left), camera.get("Motion.M1.X"));
		assertEquals(sent(moved.top), camera.get("Motion.M1.Y"));
		// Opening the motion windows again, then OK and CANCEL, sends nothing after reading
		// Root.Motion and removes the overlay.
		click(R.id.buttonMotionDetection);
		a.cropFrameLayout.getChildAt(1).performClick();
		click(R.id.btn_CANCEL);
		assertEquals("/param.cgi?action=list&group=Root.Motion", last());
		assertNull(a.cropFrameLayout);
	}

	@Test
	public void passwordQueriedAndMotionSentInTwoRequestsInP2P() throws Exception {
		DP2PContext p2p = new DP2PContext(CAMERA_UID);
		// The P2P session is connected and stored on the application before launch, as the camera
		// list does for a P2P camera.
		p2p.Initialize(0, null, null, null, null);
		p2p.Connect();
		p2p.Session_Check();
		p2p.avInitialize(3);
		p2p.avClientStart("admin", CAMERA_PASSWORD, 20);
		((GlobalApplication) RuntimeEnvironment.getApplication()).g_DP2PInstance = p2p;
		// as CameraListActivity opens a camera reached over P2P
		open(launchLiveView(new Intent(RuntimeEnvironment.getApplication(), ELCamActivity.class)
				.putExtra("server_ip", HOST).putExtra("target_UID", CAMERA_UID).putExtra("target_Login", "admin").putExtra("target_Password", CAMERA_PASSWORD)
				.putExtra("server_port", 80).putExtra("camera_description", "Cam").putExtra("source_type", 1)));
		// Waits for the client status to reach connected before the password is entered.
		waitFor(() -> DP2P_Client.currentStatus == DP2P_Client.P2PStatus.STATUS_CONNECTED);
		password(CAMERA_PASSWORD);
		// Over P2P the password check queries the Wi-Fi group, and the Wi-Fi button is hidden.
		assertTrue(camera.requests().contains("/param.cgi?action=list&group=Root.Network.Interface1.WiFi"));
		assertEquals(View.GONE, dlg().findViewById(R.id.buttonWifiSetting).getVisibility());
		click(R.id.buttonMotionDetection);
		CropHighlightView frame = a.mImageView.mHighlightViews.get(3);
		// Window 3 is dragged 40 px left; the save then splits the windows over two update
		// requests, the first starting with M0 and the last with M2.
		drag(a.mImageView, frame.getCropRect().centerX(), frame.getCropRect().centerY(), -40, 0);
		a.cropFrameLayout.getChildAt(1).performClick();
		click(R.id.btn_YES);
		List<String> r = camera.requests();
		// the windows in view pixels, sent back at the camera's 640 wide
		Rect m0 = a.mImageView.mHighlightViews.get(0).getCropRect();
		assertTrue(r.get(r.size() - 2).startsWith("/param.cgi?action=update&Motion.M0.X=" + sent(m0.left) + "&Motion.M0.Y=" + sent(m0.top)));
		assertTrue(r.get(r.size() - 1).startsWith("/param.cgi?action=update&Motion.M2.X="
				+ sent(a.mImageView.mHighlightViews.get(2).getCropRect().left) + "&"));
		assertEquals(sent(frame.getCropRect().left), camera.get("Motion.M3.X"));
	}

	@Test
	public void notificationIntervals() throws Exception {
		open(launchLiveView());
		password(CAMERA_PASSWORD);
		click(R.id.buttonNotification);
		click(R.id.btn_MotionDetection);
		AlertDialog d = dlg();
		// The motion duration starts at 10, and progress 12 is sent as a duration of 15.
		assertEquals("10", text(d, R.id.tv_motionDuration));
		((SeekBar) d.findViewById(R.id.seekBar_motion)).setProgress(12);
		click(d, BUTTON_POSITIVE);
		assertEquals("15", camera.get("Motion.TriggeredDuration"));
		click(R.id.buttonNotification);
		click(R.id.btn_VolumDetection);
		d = dlg();
		assertEquals("20", text(d, R.id.tv_volumeDuration));
		// The threshold bar again shows 91 minus the threshold, so progress 41 sends 50, and
		// duration progress 27 sends 30.
		assertEquals(91 - 60, ((SeekBar) d.findViewById(R.id.seekBar1)).getProgress());
		((SeekBar) d.findViewById(R.id.seekBar1)).setProgress(41);
		((SeekBar) d.findViewById(R.id.seekBar_volume)).setProgress(27);
		click(d, BUTTON_POSITIVE);
		assertEquals("50|30", camera.get("VolumeDetection.Threshold") + "|" + camera.get("VolumeDetection.TriggeredDuration"));
		click(R.id.buttonNotification);
		click(R.id.btn_TemperatureDetection);
		d = dlg();
		// 35 °C and 5 °C shown in °F until °C is chosen
		assertEquals("30|95|41", text(d, R.id.tv_tempDuration) + "|" + text(d, R.id.tv_maxTemp) + "|" + text(d, R.id.tv_minTemp));
		((SeekBar) d.findViewById(R.id.seekBar2)).setProgress(12);
		((SeekBar) d.findViewById(R.id.seekBar1)).setProgress(5);
		((SeekBar) d.findViewById(R.id.seekBar_temp)).setProgress(57);
		// Switching to °C changes the shown limits to 37 and -5 and keeps them for saving;
		// duration progress 57 is sent as 60.
		d.findViewById(R.id.cdeg).performClick();
		assertEquals("37|-5", text(d, R.id.tv_maxTemp) + "|" + text(d, R.id.tv_minTemp));
		click(d, BUTTON_POSITIVE);
		assertEquals("37|-5|60", camera.get("TemperatureDetection.ThresholdHi") + "|" + camera.get("TemperatureDetection.ThresholdLow")
				+ "|" + camera.get("TemperatureDetection.TriggeredDuration"));
		// The °C choice is saved under "iscdeg" in the TmpFormat preferences.
		assertTrue(a.getSharedPreferences("TmpFormat", 0).getBoolean("iscdeg", false));
	}

	@Test
	public void volumeDialogLeftWithBackStopsLevelPolling() throws Exception {
		open(launchLiveView());
		password(CAMERA_PASSWORD);
		click(R.id.buttonNotification);
		click(R.id.btn_VolumDetection);
		ProgressBar level = dlg().findViewById(R.id.progressBar1);
		dlg().onBackPressed();
		// After Back, a value set by hand on the level bar survives a second of idling, so nothing
		// updates the bar any more.
		level.setProgress(40);
		idleFor(1000);
		assertEquals(40, level.getProgress());
	}

	@Test
	public void factoryReset() throws Exception {
		// LightBand is set to 1 first so the reset's return to "0" can be seen.
		camera.set("ImageSource.I0.LightBand", "1");
		open(launchLiveView());
		phoneOnCameraWifi();
		password(CAMERA_PASSWORD);
		click(R.id.buttonReset);
		int sent = camera.requests().size();
		// Cancelling the reset sends no request at all.
		click(dlg(), BUTTON_NEGATIVE);
		assertEquals(sent, camera.requests().size());
		click(R.id.buttonReset);
		click(dlg(), BUTTON_POSITIVE);
		assertTrue(camera.requests().contains("/ioctl.cgi?action=factory_default"));
		assertEquals("0", camera.get("ImageSource.I0.LightBand"));
		// After the reset, the wifi connection message is the latest dialog.
		assertEquals("Cann't connect to Camera,please check your wifi settings.", message());
	}

	/** Starts the live view and lets its start-up queries (profile, Wi-Fi key, GUI flags) finish. */
	private void open(ActivityController<ELCamActivity> controller) throws Exception {
		c = controller;
		a = c.get();
		drawFrame(a);
		// 3 s of idling lets the delayed start-up queries begin, and settle waits for their
		// answers.
		idleFor(3000);
		settle();
	}

	/** Settings button, then the password dialog filled in and confirmed. */
	private void password(String key) throws Exception {
		// imageButton11 opens the password dialog; settle lets its query finish before the dialog
		// is filled in.
		a.findViewById(R.id.imageButton11).performClick();
		settle();
		AlertDialog d = dlg();
		((TextView) d.findViewById(R.id.et_cameraPW)).setText(key);
		click(d, BUTTON_POSITIVE);
	}

	/** The phone joined to the camera's own network, as Android keeps it. */
	private void phoneOnCameraWifi() {
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("IPCAM-1111");
		shadowOf(info).setBSSID("02:11:11:11:11:11");
		shadowOf(wifi).setConnectionInfo(info);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration stores SSIDs in double quotes, as Android does.
		config.SSID = "\"IPCAM-1111\"";
		wifi.addNetwork(config);
	}

	private void wifiForm(AlertDialog d, String[] values) throws Exception {
		// Field order matches values: SSID, current, new and confirmation passwords; values[4] in
		// the refusal rows is not typed in.
		int[] ids = { R.id.editTextSSID, R.id.editTextOldPassword, R.id.editTextNewPassword1, R.id.editTextNewPassword2 };
		for (int i = 0; i < ids.length; i++)
			((TextView) d.findViewById(ids[i])).setText(values[i]);
		click(d, BUTTON_POSITIVE);
	}

	private void join(ListView sites, String key) throws Exception {
		// Clicks the first site with no view, which opens the key dialog.
		sites.performItemClick(null, 0, 0);
		AlertDialog d = dlg();
		((TextView) d.findViewById(R.id.editTextPassword)).setText(key);
		click(d, BUTTON_NEGATIVE);
	}

	/** A view-pixel position as the live view sends it to the camera (640 wide). */
	private String sent(int pixels) {
		// Truncating after adding 0.5 rounds non-negative values half up; for example, 101 px with
		// ScaleWidth 2.5 gives 252.5 + 0.5 = 253.
		return String.valueOf((int) (pixels * a.ScaleWidth + 0.5));
	}

	/** The part of the view that the window shows, in window pixels. */
	private static Rect shown(View v) {
		Rect r = new Rect();
		// Gives an empty rect when no part of the view is visible.
		return v.getGlobalVisibleRect(r) ? r : new Rect();
	}

	private static void drag(View v, float x, float y, float dx, float dy) {
		// Down, a move halfway, then up at the end, 10 ms apart, so the view sees a real drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Clicks a view of the latest dialog. */
	private static void click(int id) throws Exception {
		click(dlg(), id);
	}

	private static void click(AlertDialog d, int idOrButton) throws Exception {
		(idOrButton < 0 ? d.getButton(idOrButton) : d.findViewById(idOrButton)).performClick();
		settle();
	}

	private static AlertDialog dlg() {
		// The most recent alert dialog created, which may already be dismissed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dlg()).getMessage().toString();
	}

	private static String title() {
		return shadowOf(dlg()).getTitle().toString();
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static boolean checked(AlertDialog d, int id) {
		return ((CompoundButton) d.findViewById(id)).isChecked();
	}

	private static String last() {
		List<String> r = camera.requests();
		// Throws if the camera has had no requests yet.
		return r.get(r.size() - 1);
	}

	private ShadowVideoGLSurfaceView renderer() {
		return org.robolectric.shadow.api.Shadow.extract(a.cameraView);
	}

	private static ArrayList<BaseCameraObj> cameraRows() {
		DBforCameraList db = new DBforCameraList(RuntimeEnvironment.getApplication());
		ArrayList<BaseCameraObj> rows = db.getAllCameraObjsFromDB();
		db.closeDB();
		return rows;
	}

	private static boolean busy() {
		// Background camera requests run on threads whose names end in HttpGetBackground.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().endsWith("HttpGetBackground"));
	}

	/** Waits until no request to the camera is under way and its answer has been handled. */
	private static void settle() throws Exception {
		// Loops because handling an answer on the main looper can start another request, so one
		// quiet moment is not enough.
		do {
			waitFor(() -> !busy());
			idleFor(1);
		} while (busy() || !shadowOf(android.os.Looper.getMainLooper()).isIdle());
	}
}
