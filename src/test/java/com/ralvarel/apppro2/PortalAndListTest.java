/*
 * Checks where ELPortalActivity sends the user at launch, what CameraListActivity shows and how it
 * refreshes, back on the list, and no-match lookups in three database helpers. start builds the
 * portal from the launcher intent and returns the first activity it starts. rows reads the visible
 * list rows into strings that other tests compare, PushTest among them. Each test first resets
 * AppTestSupport and turns Wi-Fi on.
 */
package com.ralvarel.apppro2;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (ELPortalActivity) and the camera list. */
@RunWith(RobolectricTestRunner.class)
public class PortalAndListTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		AppTestSupport.setWifiConnected(true);
	}

	/** Launches the app as the launcher does; the screen the portal opens. */
	private Intent start() throws InterruptedException {
		// The launcher intent puts the portal on the same path as a real app start.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ELPortalActivity portal = Robolectric.buildActivity(ELPortalActivity.class, launch).setup().get();
		// The portal may start its next screen only after later work, so the test polls until an
		// activity was started.
		AppTestSupport.waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
		return shadowOf(portal).getNextStartedActivity();
	}

	@Test
	public void startWithApCameraOpensLiveView() throws Exception {
		Intent next = start();
		assertEquals(ELCamActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AppTestSupport.HOST, next.getStringExtra("server_ip"));
		assertEquals(0, next.getIntExtra("source_type", -1));
	}

	@Test
	public void startWithoutApCameraOpensList() throws Exception {
		// Three routes end at the list: no Wi-Fi, a camera on an Infra network, and a stopped
		// camera; in contrast, the camera as set up by default opens the live view in the test
		// above.
		AppTestSupport.setWifiConnected(false);
		assertEquals(CameraListActivity.class.getName(), start().getComponent().getClassName());
		AppTestSupport.setWifiConnected(true);
		AppTestSupport.camera.set("Interface1.NetworkType", "Infra");
		assertEquals(CameraListActivity.class.getName(), start().getComponent().getClassName());
		AppTestSupport.camera.stop();
		assertEquals(CameraListActivity.class.getName(), start().getComponent().getClassName());
	}

	/** Each row the list shows: description, UID and notification icon. */
	static List<String> rows(CameraListActivity list) {
		// 50 ms of clock let pending list updates run first; only children currently laid out are
		// read, so rows off screen are not included.
		AppTestSupport.idleFor(50);
		ListView view = list.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			ImageView icon = row.findViewById(R.id.imageView1);
			rows.add(((TextView) row.findViewById(R.id.textViewDescription)).getText() + ", "
					+ ((TextView) row.findViewById(R.id.textViewUID)).getText() + ", "
					+ (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.on ? "on" : "off"));
		}
		return rows;
	}

	@Test
	public void listShowsStoredCamerasRefreshedOnResume() throws Exception {
		DBforCameraList db = new DBforCameraList(app);
		db.create(AppTestSupport.CAMERA_UID, "pw", "Door");
		// Door is also stored in SQLite and shows the on icon; Garden, added later, is not stored
		// there and shows off.
		new SQLite(app).create(AppTestSupport.CAMERA_UID);
		ActivityController<CameraListActivity> list = Robolectric.buildActivity(CameraListActivity.class).setup();
		List<String> shown = List.of("Description: Door, UID: " + AppTestSupport.CAMERA_UID + ", on");
		AppTestSupport.waitFor(() -> rows(list.get()).equals(shown));
		// imageButton1 starts the settings screen, as PushTest uses it; the camera stored while
		// paused must appear after resume.
		list.get().findViewById(R.id.imageButton1).performClick();
		list.pause();
		db.create("BBBBBBBBBBBBBBBBBBBB", "pw", "Garden");
		list.resume();
		// the first touch after coming back lays out the rows before the refresh thread posts back
		((ListView) list.get().findViewById(R.id.listView1)).onTouchModeChanged(true);
		List<String> refreshed = List.of(shown.get(0), "Description: Garden, UID: BBBBBBBBBBBBBBBBBBBB, off");
		AppTestSupport.waitFor(() -> rows(list.get()).equals(refreshed));
	}

	@Test
	public void backOnListMarksAppToTerminate() {
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back both sets the application's bAppShouldBeTerminated flag and finishes the list.
		assertTrue(((GlobalApplication) list.getApplication()).bAppShouldBeTerminated);
		assertTrue(list.isFinishing());
	}

	/** A lookup that no row answers reports no match in each store: the camera list, push cameras, schedule rules. */
	@Test
	public void lookupsWithoutMatchReportNone() {
		DBforCameraList cameras = new DBforCameraList(app);
		// Each store is checked empty and again with a row that does not match; the camera lookup
		// uses 1, the first row's id.
		assertNull(cameras.getCameraObjWithUniqueID(1));
		cameras.create(AppTestSupport.CAMERA_UID, "pw", "Door");
		assertEquals(AppTestSupport.CAMERA_UID, cameras.getCameraObjWithUniqueID(1).sUID);
		SQLite pushCameras = new SQLite(app);
		assertNull(pushCameras.getRowIDByID(AppTestSupport.CAMERA_UID));
		pushCameras.create(AppTestSupport.CAMERA_UID);
		assertNull(pushCameras.getRowIDByID("BBBBBBBBBBBBBBBBBBBB"));
		assertEquals("1", pushCameras.getRowIDByID(AppTestSupport.CAMERA_UID));
		DBForChannelStroage rules = new DBForChannelStroage(app);
		// findrowIDByIP matches the second create argument, 0,6; 1,2 stays null both before and
		// after the rule exists.
		assertNull(rules.findrowIDByIP("1,2"));
		rules.create("1", "0,6", "08:00-09:00", "1", "Able");
		assertNull(rules.findrowIDByIP("1,2"));
		assertEquals("1", rules.findrowIDByIP("0,6"));
	}
}
