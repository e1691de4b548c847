package com.ralvarel.apppro2;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import stubs.CameraStandIn;
import stubs.RegistrationServerStandIn;

/**
 * Starts the camera and push-registration stand-ins on this machine's loopback address (the
 * "camera.host" property, 127.0.0.1 by default), resets them, and points the app's settings at them.
 * Call setUp() from each test's @Before.
 */
public final class AppTestSupport {
	public static final String HOST = System.getProperty("camera.host", "127.0.0.1");
	public static final int PUSH_PORT = 8089;
	public static final String CAMERA_UID = "ABCDEFGHJKLMNPRS1111";
	public static final String CAMERA_PASSWORD = "12345678";

	public static CameraStandIn camera;
	public static RegistrationServerStandIn push;

	private AppTestSupport() {
	}

	public static void setUp() throws Exception {
		camera = CameraStandIn.start(HOST);
		camera.reset();
		push = RegistrationServerStandIn.start(HOST, PUSH_PORT);
		push.reset();
		System.setProperty("iotc.device", HOST);
		System.clearProperty("iotc.mode");
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Preference_" + context.getPackageName(), 0).edit()
				.putString("ap_camera_ip", HOST)
				.putString("server_url", push.url())
				.commit();
	}

	/** Waits until the condition holds, idling the main looper meanwhile; fails after 10 s. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
