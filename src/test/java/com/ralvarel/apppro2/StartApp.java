package com.ralvarel.apppro2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): not a test. Launches ELPortalActivity as the launcher does, opens the
 * screen it starts, prints each screen's texts and saves it as target/<screen>.png; then does the same
 * for the camera list and a camera's settings, with one camera stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Asserts nothing; it only prints the screens' texts and saves their pictures.
	 */
	@Test
	public void start() throws Exception {
		AppTestSupport.setUp();
		AppTestSupport.setWifiConnected(true);
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> portal = show(launch);
		AppTestSupport.waitFor(() -> shadowOf(portal.get()).peekNextStartedActivity() != null);
		portal.pause().stop().destroy();
		// The screen the portal started, shown and then closed.
		show(shadowOf(portal.get()).getNextStartedActivity()).pause().stop().destroy();
		// One camera is stored first, so the camera list has a row and settings index 0 exists.
		new DBforCameraList(app).create(AppTestSupport.CAMERA_UID, AppTestSupport.CAMERA_PASSWORD, "Front door");
		show(new Intent(app, CameraListActivity.class)).pause().stop().destroy();
		show(new Intent(app, CameraSettingActivity.class).putExtra("targetCameraIndex", 0));
	}

	/** Opens the screen, prints its texts and saves it as a PNG; returns it still open. */
	private static ActivityController<? extends Activity> show(Intent intent) throws Exception {
		// The intent must name a component; one without it would throw here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// the live view is held to landscape by the manifest
		RuntimeEnvironment.setQualifiers(type == ELCamActivity.class ? "+land" : "+port");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (controller.get() instanceof ELCamActivity)
			AppTestSupport.drawFrame(controller.get());
		AppTestSupport.idleFor(300);
		View root = controller.get().getWindow().getDecorView();
		System.out.println("Screen: " + type.getSimpleName());
		print(root);
		// Sized from the decor view's layout; a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/" + type.getSimpleName() + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return controller;
	}

	private static void print(View view) {
		// Buttons are TextViews too, so their labels are printed; hidden and empty views are
		// skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
