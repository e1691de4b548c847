package com.ralvarel.apppro2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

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
	/**
	 * Fixed port, so push.url() is the same in every test.
	 */
	public static final int PUSH_PORT = 8089;
	public static final String CAMERA_UID = "ABCDEFGHJKLMNPRS1111";
	public static final String CAMERA_PASSWORD = "12345678";

	public static CameraStandIn camera;
	public static RegistrationServerStandIn push;

	private AppTestSupport() {
	}

	public static void setUp() throws Exception {
		camera = CameraStandIn.start(HOST);
		// setUp runs before every test, so the reset keeps one test's requests and state out of
		// the next.
		camera.reset();
		push = RegistrationServerStandIn.start(HOST, PUSH_PORT);
		push.reset();
		// animations end at once: the live view starts a volume animation every 100 ms, whose frames
		// would otherwise keep advancing the clock, and idling past 2.5 s would never end
		ReflectionHelpers.callStaticMethod(android.animation.ValueAnimator.class, "setDurationScale",
				ReflectionHelpers.ClassParameter.from(float.class, 0f));
		// Code that reads iotc.device connects to HOST. iotc.mode is cleared so a mode set by one
		// test does not carry over.
		System.setProperty("iotc.device", HOST);
		System.clearProperty("iotc.mode");
		Context context = RuntimeEnvironment.getApplication();
		// commit() rather than apply(), so the settings are written before any activity starts and
		// reads them.
		context.getSharedPreferences("Preference_" + context.getPackageName(), 0).edit()
				.putString("ap_camera_ip", HOST)
				.putString("server_url", push.url())
				.commit();
	}

	/** Waits until the condition holds, idling the main looper meanwhile; fails after 10 s. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Counted, not clocked: in this instrumented package System.currentTimeMillis is Robolectric's
		// clock, which idle() does not advance.
		for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
			// Counts sleep time only. The condition and idle() add to it, so the real wait can be
			// longer than 10 s.
			if (waited > 10000)
				throw new AssertionError("condition not met in time");
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The phone's active network: Wi-Fi (connected), or none. */
	public static void setWifiConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** ELCamActivity opened the way the start opens it for a camera on the LAN (source_type 0). */
	public static ActivityController<ELCamActivity> launchLiveView() {
		return launchLiveView((String) null);
	}

	/** The same with the camera's password, as the camera list opens a camera on the LAN. */
	public static ActivityController<ELCamActivity> launchLiveView(String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ELCamActivity.class)
				.putExtra("server_ip", HOST).putExtra("server_port", 80)
				.putExtra("target_UID", "").putExtra("source_type", 0)
				.putExtra("target_Login", "admin").putExtra("target_Password", password);
		return launchLiveView(intent);
	}

	/** ELCamActivity opened for the intent in landscape, as the manifest holds it. */
	public static ActivityController<ELCamActivity> launchLiveView(Intent intent) {
		// "+land" adds landscape to the current qualifiers, and it stays in effect for the rest of
		// the test.
		RuntimeEnvironment.setQualifiers("+land");
		return Robolectric.buildActivity(ELCamActivity.class, intent).setup();
	}

	/** Runs the main looper's tasks that are due within the given time, advancing the clock. */
	public static void idleFor(long millis) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/**
	 * Plays the GL thread's part: calls the live view's renderer as a created surface would. The
	 * view is made 50 ms after onResume, so this first runs the main looper that far.
	 */
	public static void drawFrame(Activity activity) {
		// 60 ms passes the 50 ms delay after onResume, so the field read below is already set.
		idleFor(60);
		// Read by field name; a rename of cameraView, or of GLSurfaceView's mRenderer, breaks
		// this.
		GLSurfaceView view = ReflectionHelpers.getField(activity, "cameraView");
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		// Any size is accepted here; 640 x 480 is only the size the renderer is told.
		renderer.onSurfaceChanged(null, 640, 480);
		renderer.onDrawFrame(null);
	}
}
