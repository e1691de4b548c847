package com.ralvarel.apppro2;

import static com.ralvarel.apppro2.AppTestSupport.push;
import static com.ralvarel.apppro2.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {
	/**
	 * Both UIDs are 20 characters and differ only in their last four; refusals uses a 19-character
	 * variant to trigger the length error.
	 */
	static final String UID = AppTestSupport.CAMERA_UID, UID2 = "ABCDEFGHJKLMNPRS2222";
	/**
	 * The labelled format, one "Label : value" line each: scanQRCode expects it split into three
	 * fields, and generateQRCode expects the seeded camera ("12345678", "Door") to encode back to
	 * exactly this text.
	 */
	static final String QR_TEXT = "UID : " + UID + "\nPassword : 12345678\nDescription : Door";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		AppTestSupport.setWifiConnected(true);
	}

	/** The push service's answers set by a test (see GCMRegistrar) end with it. */
	@After
	public void tearDown() {
		System.clearProperty("gcm.delay");
		System.clearProperty("gcm.error");
	}

	@Test
	public void addCamera() throws Exception {
		// open(-1) clicks the add button, so the form is empty and saving it only shows a toast
		// and stores nothing.
		CameraSettingActivity a = open(-1);
		a.findViewById(R.id.Button01).performClick();
		assertEquals("Please input UID.", ShadowToast.getTextOfLatestToast());
		assertTrue(cameras().isEmpty());
		fill(a, UID, "12345678", "Door");
		// the first save registers with the push service, whose id comes back a little later
		System.setProperty("gcm.delay", "300");
		save(a);
		// The list, rebuilt from the database, prefixes the UID with "UID: ".
		assertEquals("Door", cameras().get(0).sDescription);
		ListView list = (ListView) list().findViewById(R.id.listView1);
		assertEquals("UID: " + UID, ((TextView) list.getChildAt(0).findViewById(R.id.textViewUID)).getText().toString());
	}

	@Test
	public void editCamera() throws Exception {
		seed(UID);
		CameraSettingActivity a = open(0);
		assertEquals(UID, text(a, R.id.editTextUID));
		assertEquals("12345678", text(a, R.id.editTextPassword));
		assertEquals("Door", text(a, R.id.editTextDescription));
		// In edit mode the UID cannot be changed, and a seeded camera opens with notifications
		// unchecked.
		assertFalse(a.findViewById(R.id.editTextUID).isFocusable());
		assertFalse(((CheckBox) a.findViewById(R.id.cb_noti)).isChecked());
		fill(a, UID, "87654321", "Garden");
		((CheckBox) a.findViewById(R.id.cb_noti)).setChecked(true);
		save(a);
		BaseCameraObj c = cameras().get(0);
		// Compared as one string, e.g. "ABCDEFGHJKLMNPRS111187654321Garden1", where the final "1"
		// is the notification flag set by the checkbox.
		assertEquals(UID + "87654321Garden1", c.sUID + c.sPassword + c.sDescription + c.sNotification);
		String pair = GCMRegistrar.getRegistrationId(a) + "|" + UID;
		waitFor(() -> push.registrations().contains(pair));
	}

	@Test
	public void deleteCameraWithNotificationsOffAndOn() throws Exception {
		seed(UID);
		seed(UID2);
		CameraSettingActivity a = open(0);
		// With notifications off, deleting finishes the screen at once, so UID2 moves up to row 0.
		confirmDelete(a);
		assertTrue(a.isFinishing());
		assertEquals(UID2, cameras().get(0).sUID);
		a = open(0);
		((CheckBox) a.findViewById(R.id.cb_noti)).setChecked(true);
		save(a);
		waitFor(() -> push.registrations().size() == 1);
		a = open(0);
		confirmDelete(a);
		// With notifications on, the delete finishes only after the server cancel, so both
		// finishing and the empty registration list are awaited.
		waitFor(a::isFinishing);
		assertTrue(cameras().isEmpty());
		waitFor(() -> push.registrations().isEmpty());
	}

	/**
	 * Native graphics so bitmaps hold real pixels, which writing and decoding QR images needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanQRCode() throws Exception {
		CameraSettingActivity a = open(-1);
		// The M1 format carries the UID and, after ";P:", the Base64 of the password; the space in
		// "pass word" checks that decoding keeps it.
		scan(a, "M1:" + UID2 + ";P:" + LibBase64.encodeString("pass word"));
		assertEquals(UID2 + "pass word", text(a, R.id.editTextUID) + text(a, R.id.editTextPassword));
		scan(a, QR_TEXT);
		assertEquals(UID + "12345678Door", text(a, R.id.editTextUID) + text(a, R.id.editTextPassword) + text(a, R.id.editTextDescription));
		// Each lacks a password or any known format; resetting the dialogs ensures dialog() reads
		// this scan's dialog and not an earlier one.
		for (String invalid : new String[] { "M1:" + UID2, "UID : " + UID2, "http://example.com" }) {
			ShadowAlertDialog.reset();
			scan(a, invalid);
			assertEquals("Invalid Format", dialog());
		}
		// An invalid scan leaves the fields from the last valid scan.
		assertEquals(UID, text(a, R.id.editTextUID));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void generateQRCode() throws Exception {
		seed(UID);
		CameraSettingActivity a = open(0);
		a.findViewById(R.id.button3).performClick();
		ImageView iv = (ImageView) a.findViewById(R.id.imageView1);
		assertEquals(View.VISIBLE, iv.getVisibility());
		assertNotNull(iv.getDrawable());
		// The generated code is also written to this file, whose pixels are read back and decoded
		// to check the text.
		Bitmap b = BitmapFactory.decodeFile(new File(a.getFilesDir(), "orgcent.com.png").getPath());
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
		assertEquals(QR_TEXT, new QRCodeReader().decode(image).getText());
	}

	@Test
	public void refusals() throws Exception {
		CameraSettingActivity a = open(-1);
		// A 19-character UID is refused with a dialog, which may appear later, so it is awaited;
		// the screen stays open and nothing is stored.
		fill(a, "ABCDEFGHJKLMNPRS111", "12345678", "Door");
		a.findViewById(R.id.Button01).performClick();
		waitFor(() -> dialog().equals("UID len error!!"));
		assertFalse(a.isFinishing());
		assertTrue(cameras().isEmpty());
		seed(UID);
		a = open(0);
		// With this flag set, deleting needs the network, so with Wi-Fi off it is refused and the
		// camera is kept.
		a.getSharedPreferences("Notifacation", 0).edit().putBoolean("noti", true).commit();
		AppTestSupport.setWifiConnected(false);
		confirmDelete(a);
		assertEquals("Online mode is required for deleting camera.", dialog());
		assertFalse(a.isFinishing());
		assertEquals(1, cameras().size());
	}

	@Test
	public void failedDeleteKeepsNotificationFlag() throws Exception {
		seed(UID);
		CameraSettingActivity a = open(0);
		a.getSharedPreferences("Notifacation", 0).edit().putBoolean("noti", true).commit();
		// no registration id yet, and the push service gives none: the phone has no Google account
		System.setProperty("gcm.error", "ACCOUNT_MISSING");
		confirmDelete(a);
		// The failed delete leaves both the notification flag and the camera in place.
		waitFor(() -> dialog().equals("regId is null !!"));
		assertTrue(a.getSharedPreferences("Notifacation", 0).getBoolean("noti", false));
		assertEquals(1, cameras().size());
	}

	/** The camera list, its rows laid out. */
	private static CameraListActivity list() throws Exception {
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		// Waits until every row has a child view, so getChildAt in open finds the row.
		waitFor(() -> rows.getChildCount() == rows.getCount());
		return list;
	}

	/** Clicks the list's add button (row -1) or a row's settings icon; builds the screen the list started. */
	private static CameraSettingActivity open(int row) throws Exception {
		CameraListActivity list = list();
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		(row < 0 ? list.findViewById(R.id.imageButton1) : rows.getChildAt(row).findViewById(R.id.imageView2)).performClick();
		// The list only records the intent it started; the settings screen is built from it here.
		return Robolectric.buildActivity(CameraSettingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static void seed(String uid) {
		new DBforCameraList(RuntimeEnvironment.getApplication()).create(uid, "12345678", "Door");
	}

	private static List<BaseCameraObj> cameras() {
		return new DBforCameraList(RuntimeEnvironment.getApplication()).getAllCameraObjsFromDB();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(Activity a, String uid, String password, String description) {
		((EditText) a.findViewById(R.id.editTextUID)).setText(uid);
		((EditText) a.findViewById(R.id.editTextPassword)).setText(password);
		((EditText) a.findViewById(R.id.editTextDescription)).setText(description);
	}

	private static void save(Activity a) throws Exception {
		a.findViewById(R.id.Button01).performClick();
		// Saving may finish only after background work, such as the push id delayed by gcm.delay,
		// so finishing is awaited.
		waitFor(a::isFinishing);
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog has been shown, so callers can poll with equals without a null
		// check.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private static void confirmDelete(Activity a) {
		a.findViewById(R.id.button2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Shows the scanner stand-in a PNG of the text's QR code and hands its result back to the screen. */
	private static void scan(Activity a, String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		File f = new File(a.getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// CaptureActivity reads the image path from this property while it is created; it is
		// cleared right after so later scans do not reuse it.
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, f.getPath());
		a.findViewById(R.id.button1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).create().get();
		System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
		// Delivers the scanner's result code and intent to the screen as its activity result.
		shadowOf(a).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}
}
