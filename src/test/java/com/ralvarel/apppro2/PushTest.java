/*
 * Exercises turning notifications on and off from a camera's settings screen, the registrations
 * this makes at AppTestSupport's push server, and messages handled by GCMIntentService. setUp
 * stores one camera, Door, builds the camera list and creates the service. save opens that
 * camera's settings from its row, sets the notification box, saves and resumes the list, and
 * waitForRow then checks the row's icon. Registrations are compared as a set of strings made of
 * the registration id and camera UID joined by a bar.
 */
package com.ralvarel.apppro2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.ralvarel.apppro2.AppTestSupport.CAMERA_UID;
import static com.ralvarel.apppro2.AppTestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Notifications on/off through the registration server, GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Prefix of the single row the list shows; the icon word, on or off, is appended.
	 */
	private static final String ROW = "Description: Door, UID: " + CAMERA_UID + ", ";
	private static final String ADDED = "ABCDEFGHJKLMNPRS2222";
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<CameraListActivity> list;
	private GCMIntentService service;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		AppTestSupport.setWifiConnected(true);
		new DBforCameraList(app).create(CAMERA_UID, AppTestSupport.CAMERA_PASSWORD, "Door");
		list = Robolectric.buildActivity(CameraListActivity.class).setup();
		service = Robolectric.buildService(GCMIntentService.class).create().get();
	}

	/** Opens the camera's settings from its row, sets the checkbox, saves and returns to the list. */
	private void save(boolean notify) throws Exception {
		AppTestSupport.idleFor(50);
		// Row 0 is Door, stored in setUp; its imageView2 opens that camera's settings.
		save(settings(((ListView) list.get().findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.imageView2)), notify);
	}

	/** Clicks the list's button; the settings screen it starts. */
	private CameraSettingActivity settings(View button) {
		button.performClick();
		// The list is paused as the settings screen covers it, and save resumes it.
		list.pause();
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		return Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
	}

	private void save(CameraSettingActivity setting, boolean notify) throws Exception {
		((CheckBox) setting.findViewById(R.id.cb_noti)).setChecked(notify);
		setting.findViewById(R.id.Button01).performClick();
		// The wait for finishing covers a save that completes after the click returns.
		AppTestSupport.waitFor(setting::isFinishing);
		list.resume();
	}

	private void waitForRow(String icon) throws InterruptedException {
		AppTestSupport.waitFor(() -> PortalAndListTest.rows(list.get()).equals(List.of(ROW + icon)));
	}

	@Test
	public void notificationsOnAndOffAtTheServer() throws Exception {
		save(true);
		waitForRow("on");
		// Ticking the box registers this device's id with the camera's UID, and clearing it must
		// leave no registration.
		assertEquals(Set.of(GCMRegistrar.getRegistrationId(app) + "|" + CAMERA_UID), push.registrations());
		save(false);
		waitForRow("off");
		assertEquals(Set.of(), push.registrations());
	}

	private Set<String> notifications() {
		Set<String> texts = new HashSet<String>();
		// Each notification becomes title and text in one string, so order does not matter and
		// duplicates collapse.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
		return texts;
	}

	private void message(String text) {
		// The message body travels in the price extra.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", text));
	}

	@Test
	public void pushMessages() throws Exception {
		String unknown = "ZZZZZZZZZZZZZZZZZZZZ";
		GCMRegistrar.register(app, "sender");
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("regId", GCMRegistrar.getRegistrationId(app));
		pairs.put("name", "Android");
		// The email field carries a UID, here one that no stored camera has.
		pairs.put("email", unknown);
		PostC2DM.startPostC2DM(pairs, app);
		AppTestSupport.waitFor(() -> push.registrations().size() == 1);
		message(CAMERA_UID + ":Motion:detected");
		// A message for Door, whose notifications were never turned on, shows nothing.
		assertEquals(Set.of(), notifications());
		// a camera added through its settings screen with notifications ticked
		CameraSettingActivity setting = settings(list.get().findViewById(R.id.imageButton1));
		((EditText) setting.findViewById(R.id.editTextUID)).setText(ADDED);
		((EditText) setting.findViewById(R.id.editTextPassword)).setText(AppTestSupport.CAMERA_PASSWORD);
		((EditText) setting.findViewById(R.id.editTextDescription)).setText("Porch");
		// Saving the new camera with the box ticked adds a second registration.
		save(setting, true);
		AppTestSupport.waitFor(() -> push.registrations().size() == 2);
		message(ADDED + ":Motion:detected");
		message("Hello:world");
		message(unknown + ":Motion:detected");
		// Motion:detected becomes Motiondetected and Hello:world Helloworld; the unknown camera's
		// message shows nothing, and the server ends with only the added camera registered.
		assertEquals(Set.of("AppPro2: Motiondetected", "AppPro2: Helloworld"), notifications());
		AppTestSupport.waitFor(() -> push.registrations().equals(Set.of(GCMRegistrar.getRegistrationId(app) + "|" + ADDED)));
	}

	@Test
	public void registrationAndErrorFromPushService() throws Exception {
		save(true);
		AppTestSupport.waitFor(() -> push.registrations().size() == 1);
		push.reset();
		// After the server's records are cleared, handing the service the intent that saving
		// started must register the camera again.
		service.onHandleIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		AppTestSupport.waitFor(() -> push.registrations().equals(Set.of(GCMRegistrar.getRegistrationId(app) + "|" + CAMERA_UID)));
		// A REGISTRATION intent carrying AUTHENTICATION_FAILED is reported in a toast after a
		// short idle.
		service.onHandleIntent(new Intent(REGISTRATION).putExtra("error", "AUTHENTICATION_FAILED"));
		AppTestSupport.idleFor(50);
		assertEquals("Bad Google Account password !", ShadowToast.getTextOfLatestToast());
	}
}
