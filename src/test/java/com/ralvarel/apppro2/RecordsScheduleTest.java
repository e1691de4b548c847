/*
 * Drives the live-view activity under Robolectric against AppTestSupport.camera, whose requests,
 * settings and data folder the tests read back, to check the record page's two flows: browsing
 * SD-card recordings by day, hour and minute down to download and playback, and listing and
 * editing recording-schedule rules. Each test starts from setUp's live view once its profile query
 * has finished. Helpers open the record page, wait for the next dialog the app shows and pick list
 * items by text. The dialog field holds the last dialog seen, so next() must be called once per
 * dialog, in the order the app shows them.
 */
package com.ralvarel.apppro2;

import static com.ralvarel.apppro2.AppTestSupport.camera;
import static com.ralvarel.apppro2.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadow.api.Shadow;

import stubs.ShadowVideoGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class RecordsScheduleTest {
	/**
	 * Kept so a test can close the live view before opening the player.
	 */
	private ActivityController<ELCamActivity> liveView;
	private ELCamActivity activity;
	/**
	 * Baseline for next(): the last dialog returned, which a new dialog must differ from.
	 */
	private AlertDialog dialog;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
		liveView = AppTestSupport.launchLiveView();
		activity = liveView.get();
		AppTestSupport.idleFor(60);
		// the live view's profile query shows a progress dialog until the camera answers
		waitFor(() -> camera.requests().stream().anyMatch(r -> r.contains("DvrEncChannelParam"))
				&& !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Taking the profile query's dialog as the baseline keeps the first next() from returning
		// it.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the record page with button3 and presses its button of that text. */
	private void recordPage(String text) {
		activity.findViewById(R.id.button3).performClick();
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipperMain);
		// button3 must flip the main flipper to child 2, the record page; otherwise the test fails
		// here.
		assertEquals(2, flipper.getDisplayedChild());
		ViewGroup page = (ViewGroup) flipper.getChildAt(2);
		for (int i = 0; i < page.getChildCount(); i++) {
			// Every child of the page is cast to Button, and every child whose text matches is
			// clicked, not just the first.
			if (((Button) page.getChildAt(i)).getText().toString().equals(text))
				page.getChildAt(i).performClick();
		}
		// The pressed button must put up a progress dialog, which next() then skips.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	/** The next dialog the app shows after a request (not its progress dialog). */
	private AlertDialog next() throws InterruptedException {
		// Copied to a local because the lambda needs an effectively final value while the field is
		// reassigned below.
		AlertDialog before = dialog;
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Compared by identity: only a different dialog object that is showing and not a
			// progress dialog counts.
			return d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		AppTestSupport.idleFor(10);
		// Storing it makes this dialog the baseline for the following call.
		return dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	private ListView list() throws InterruptedException {
		// The dialog's custom view is taken to be its list.
		return (ListView) Shadow.<ShadowAlertDialog>extract(next()).getView();
	}

	private static void pick(ListView list, String item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched with equals against the string, so an adapter item must equal the
			// text exactly; with no match nothing is clicked.
			if (list.getAdapter().getItem(i).equals(item))
				list.performItemClick(null, i, i);
		}
	}

	private String message() throws InterruptedException {
		return Shadow.<ShadowAlertDialog>extract(next()).getMessage().toString();
	}

	/** The list's row at the position, scrolled into view as a person scrolls to it. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		AppTestSupport.idleFor(10);
		// Children are only the visible rows, so the index is relative: position 2 with row 1
		// first visible is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Walks day, hour and minute to the recording's row and taps it; returns the intent of the player. */
	private Intent play(String day, String hour, String minute, String name) throws Exception {
		recordPage("SD card records");
		pick(list(), day);
		pick(list(), hour);
		pick(list(), minute);
		// After day, hour and minute, the fourth list holds that minute's recordings.
		ListView records = list();
		View row = records.getChildAt(0);
		assertEquals(name, text(row, R.id.textView1));
		// the thumbnail: the camera's 32x24 JPEG in place of the row's 48x48 placeholder
		waitFor(() -> ((ImageView) row.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth() == 32);
		// Tapping the row downloads the recording and then starts the player.
		records.performItemClick(row, 0, 0);
		// peek waits without using up the intent, which getNextStartedActivity then takes.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static File fromCamera(String name) {
		// Downloads are saved in FromCamera under external storage.
		return new File(new File(Environment.getExternalStorageDirectory(), "FromCamera"), name);
	}

	@Test
	public void recordsDownloadTheChosenRecordingAndPlayIt() throws Exception {
		Intent intent = play("20240115", "09", "30", "20240115_093000_0.mp4");

		// The thumbnail is fetched from the recording's folder under the same name with .jpg.
		assertTrue(camera.requests().contains("/record/20240115/09/30/20240115_093000_0.jpg"));
		File video = fromCamera("20240115_093000_0.mp4");
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(video.toString(), intent.getStringExtra("VIDEO"));
		// The saved file must match the camera's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(camera.dataDir(), "record/20240115/09/30/20240115_093000_0.mp4").toPath()),
				Files.readAllBytes(video.toPath()));

		// the live view closes as the player opens; the player plays the file until Done
		liveView.pause().stop().destroy();
		// The player is built from the intent the live view sent.
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		VideoActivity player = controller.get();
		ShadowVideoView shadow = Shadow.extract(player.findViewById(R.id.fullScreenVideo1));
		assertEquals(video.toString(), shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// Reporting the video as prepared must hide the controls layout.
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.linearLayout).getVisibility());
		((ViewGroup) player.findViewById(R.id.fullScreenVideo1).getParent()).getChildAt(2).performClick();
		assertTrue(player.isFinishing());
		controller.pause().stop().destroy();

		// the camera's live view, opened again, connects
		ELCamActivity again = AppTestSupport.launchLiveView().get();
		AppTestSupport.idleFor(60);
		// The new live view counts as connected once its image source reports a frame rate.
		waitFor(() -> Shadow.<ShadowVideoGLSurfaceView>extract(again.cameraView).getImageSourceFps() > 0);
		AppTestSupport.drawFrame(again);
		AppTestSupport.idleFor(250);
		// Child 0 of the flipper is the live view itself.
		assertEquals(0, ((ViewFlipper) again.findViewById(R.id.viewFlipperMain)).getDisplayedChild());
	}

	@Test
	public void recordsReuseAFileShowEmptyLevelsAndMissingPaths() throws Exception {
		File video = fromCamera("20240116_080000_0.mp4");
		video.getParentFile().mkdirs();
		// A file already at the download path is reused: the app plays it without requesting the
		// mp4 and leaves its three bytes unchanged.
		Files.write(video.toPath(), new byte[] {1, 2, 3});
		assertEquals(video.toString(), play("20240116", "08", "00", "20240116_080000_0.mp4").getStringExtra("VIDEO"));
		assertFalse(camera.requests().contains("/record/20240116/08/00/20240116_080000_0.mp4"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(video.toPath()));

		recordPage("SD card records");
		pick(list(), "20240116");
		// Hour 23 has no folders on the camera, so the app answers No record.
		pick(list(), "23");
		assertEquals("No record", message());

		// a minute folder that holds no recording
		File minute = new File(camera.dataDir(), "record/20240116/08/15");
		// Made in the camera's data folder and deleted in finally so other tests see the card as
		// before.
		minute.mkdir();
		try {
			recordPage("SD card records");
			pick(list(), "20240116");
			pick(list(), "08");
			pick(list(), "15");
			assertEquals("No record", message());
		}
		finally {
			minute.delete();
		}

		// a day the card no longer holds when it is chosen
		File day = new File(camera.dataDir(), "record/20240117");
		// The day exists while the day list is fetched but is deleted before it is picked, so the
		// later request fails and the app asks to check the SD card.
		day.mkdir();
		ListView days;
		try {
			recordPage("SD card records");
			days = list();
		}
		finally {
			day.delete();
		}
		pick(days, "20240117");
		assertEquals("Please check SD card", message());
	}

	@Test
	public void scheduleListsRulesAndSendsTheirChanges() throws Exception {
		recordPage("Recording schedule");
		ListView rules = list();
		View rule1 = rules.getChildAt(0);
		// A rule row shows its days, time and command in three text views.
		assertEquals("Mon, Tue, Wed, Thu, Fri 08:00 Start Record", text(rule1, R.id.textView4) + " "
				+ text(rule1, R.id.textView2) + " " + text(rule1, R.id.textView5));
		assertEquals("Stop Record", text(rules.getChildAt(1), R.id.textView5));
		// Row 2 may be off screen, so row() scrolls to it first.
		assertFalse(((CheckBox) row(rules, 2).findViewById(R.id.checkBox1)).isChecked());

		((CheckBox) rule1.findViewById(R.id.checkBox1)).performClick();
		// Unchecking rule 1 must send Enabled as 0 to the camera.
		waitFor(() -> "0".equals(camera.get("ScheduleRecord.Rule1.Enabled")));

		row(rules, 2).findViewById(R.id.tb).performClick();
		AlertDialog editor = next();
		editor.findViewById(R.id.tableRow1).performClick();
		AlertDialog days = next();
		// Item 3 of the days list toggles one day; the week then sent, 0,3,6, shown as Sun, Wed,
		// Sat, makes index 3 Wednesday and 0 Sunday.
		days.getListView().performItemClick(null, 3, 3);
		days.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TimePicker time = editor.findViewById(R.id.timePicker1);
		time.setHour(21);
		time.setMinute(5);
		// The toggle switches the rule's command, here to stop.
		editor.findViewById(R.id.toggleButton1).performClick();
		editor.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> "21:05".equals(camera.get("ScheduleRecord.Rule3.Time")));
		assertEquals("0,3,6 stop", camera.get("ScheduleRecord.Rule3.Week") + " " + camera.get("ScheduleRecord.Rule3.Command"));
		// Lets the list redraw with the camera's new values before rule 3's row is read.
		AppTestSupport.idleFor(10);
		View rule3 = row(rules, 2);
		assertEquals("Sun, Wed, Sat 21:05 Stop Record", text(rule3, R.id.textView4) + " "
				+ text(rule3, R.id.textView2) + " " + text(rule3, R.id.textView5));

		// the record page's Back returns to the live view's child of the same screen
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipperMain);
		((ViewGroup) flipper.getChildAt(2)).getChildAt(0).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		// The same flipper instance shows the activity's views were not recreated.
		assertTrue(flipper == activity.findViewById(R.id.viewFlipperMain));
	}

	@Test
	public void scheduleRuleSetFromTheLiveViewFillsItsRow() throws Exception {
		// Sets rule 2 to days 1 and 3 at 07:00 with command start.
		activity.setSechdule(new ArrayList<String>(Arrays.asList("1", "3")), "07:00", "start", 2);
		waitFor(() -> "07:00".equals(camera.get("ScheduleRecord.Rule2.Time")));
		AppTestSupport.idleFor(200);
		// record_record is zero-based, so rule 2 sits at index 1.
		RecordObject rule2 = activity.record_record.get(1);
		assertEquals("2 07:00 start [1, 3]", rule2.index + " " + rule2.time + " " + rule2.command + " " + rule2.days);
	}
}
