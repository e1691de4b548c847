package com.ralvarel.apppro2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity
		implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener{
	String currentVersion = null;
	private Context context = this;
	RealyCounter exitAct;
	private ImageView turboImage;
	private ImageView turboImage_2;
	private int i = 0;
	private Handler handler = new Handler();

	private boolean bQuerySSIDOnly = false;
	public static String RecordVideoFolderName = "RecordVideo";

	private static ArrayList<String> objects;
	private String currentWPAPSK;
	boolean mStopAudioThreads = true;

	ArrayList<String> fullsongpath = new ArrayList<String>();
	ArrayList<String> allSong = new ArrayList<String>();
	ArrayList<String> allArtist = new ArrayList<String>();

	ArrayList<String> allBytes = new ArrayList<String>();

	ArrayList<String> fullVideoPathArray = new ArrayList<String>();

	private AlertDialog settingAlertView = null;

	private int count_sec = 0;

	private boolean settingPass = false;
	private String MOTION_DETECTION_URL;
	private Runnable showTime;

	/**
	 * Handles only the first press of Back or Home; key repeats fall through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int _iKeyCode, KeyEvent _evnt) {
		boolean bResult = false;

		if ((_iKeyCode == KeyEvent.KEYCODE_BACK) && (_evnt.getRepeatCount() == 0)
				|| ((_iKeyCode == KeyEvent.KEYCODE_HOME) && (_evnt
				.getRepeatCount() == 0))) {
			if (cameraView != null) {
				// Recording is stopped before finish(). The 100 ms sleep runs on the UI thread and
				// gives the stop time to take effect before the activity closes.
				if (isRecording()) {
					recordButtonOnClick(null);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			finish();
			bResult = true;
		} else {
			bResult = super.onKeyDown(_iKeyCode, _evnt);
		}

		return bResult;
	}

	/**
	 * Leaving the foreground stops recording, signals the audio threads to stop, and ends the
	 * activity.
	 */
	public void onPause() {
		super.onPause();
		if (isRecording()) {
			recordButtonOnClick(null);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		mStopAudioThreads = true;

		// The stop_mp3 request is sent to the camera only when the source type is not 1. The same
		// test hides the camera settings buttons in the settings dialog.
		if (m_SourceType != 1) {
			ArrayList<String> extraHeaderFields = null;
			ArrayList<String> extraHeaderValues = null;
			if (this.m_httpAuthorizationString != null) {
				extraHeaderFields = new ArrayList<String>();
				extraHeaderValues = new ArrayList<String>();
				extraHeaderFields.add("Authorization");
				extraHeaderValues.add(this.m_httpAuthorizationString);
			}

			startHttpGet(
					"http://" + this.m_IPString
							+ "/ioctl.cgi?action=stop_mp3", false, "", "",
					extraHeaderFields, extraHeaderValues);
		}

		// Cancels the exit counter, if one was created, so it does not fire after the activity has
		// finished.
		if (exitAct != null) {
			exitAct.cancel();
		}

		finish();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Shows both indicators and schedules showTime 500 ms later.
	 */
	public void turboShining() {
		turboImage.setVisibility(ImageView.VISIBLE);
		turboImage_2.setVisibility(ImageView.VISIBLE);
		handler.postDelayed(showTime, 500);
	}

	/**
	 * Removes any pending showTime post, so hiding the indicators is not undone by a delayed run.
	 */
	public void turboStopShining() {
		turboImage.setVisibility(ImageView.INVISIBLE);
		turboImage_2.setVisibility(ImageView.INVISIBLE);
		handler.removeCallbacks(showTime);
	}

	public void OkMethod(View v) {
	}

	/**
	 * The session length is 300 seconds. For example, count_sec = 125 leaves 175 s, shown as 2
	 * minute 55 second.
	 */
	public void BtnRelayTimeClick(View v) {
		int minuteToLeft = (300 - count_sec) / 60;
		int secondToLeft = (300 - count_sec) % 60;
		String message = "This video session would be end after "
				+ minuteToLeft + " minute " + secondToLeft + " second";
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * The first tap only fetches the version. The dialog opens on a later tap, once currentVersion
	 * is set.
	 */
	public void BtnInfoClick(View v) {
		if (currentVersion == null) {
			getCurrentVersion();
		} else {
			openOptionsDialog();
		}
	}

	public void settingButtonOnClick(View v) {

		final Runnable getCurrentWPAPSK = new Runnable() {
			@Override
			public void run() {
				queryWifiSettingsFromCamera(false);
			}
		};

		// For source type 1, the stored WPA key must be queried from the camera first, because the
		// password dialog compares input against currentWPAPSK.
		if (m_SourceType == 1 && currentWPAPSK == null) {
			handler.post(getCurrentWPAPSK);
		} else {
			// Once the password has been accepted, settingPass stays true for the life of this
			// activity, so the prompt is not shown again.
			if (settingPass == false) {
				showPasswordDialog();
			} else {
				showSettingDialogs();
			}
		}


	}

	private void showPasswordDialog() {
		LayoutInflater inflaterPW = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layoutPW = inflaterPW.inflate(R.layout.camera_password_dialog,
				null);
		final EditText et_PW = (EditText) layoutPW
				.findViewById(R.id.et_cameraPW);
		AlertDialog.Builder builderPW = new AlertDialog.Builder(
				ELCamActivity.this);
		builderPW.setView(layoutPW);

		final AlertDialog alertDialogPW = builderPW.create();
		alertDialogPW.setTitle("Camera Password");

		DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialogPW.dismiss();
			}
		};
		alertDialogPW.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				CancelClick);

		DialogInterface.OnClickListener OKClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// When currentWPAPSK is still null, equals never matches, so this branch cannot be
				// reached.
				if (et_PW.getText().toString().equals(currentWPAPSK)) {
					showSettingDialogs();
					settingPass = true;
				} else {
					new AlertDialog.Builder(context)
							.setMessage("Wrong password, try again.")
							.setNeutralButton("OK", null).show();
				}
				alertDialogPW.dismiss();
			}
		};
		alertDialogPW.setButton(DialogInterface.BUTTON_POSITIVE, "OK", OKClick);
		alertDialogPW.show();
	}

	private void showSettingDialogs() {
		Log.i("bird", "vol = " + getVolume());
		// 提示框
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.settings_dialog,
				(ViewGroup) findViewById(R.id.layout_root));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		settingAlertView = alertDialog;

		DialogInterface.OnClickListener CloseClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};

		alertDialog.setButton("Close", CloseClick);

		// 按鈕事件
		Button wifiSettingBtn = (Button) layout
				.findViewById(R.id.buttonWifiSetting);
		Button joinHomeAPBtn = (Button) layout
				.findViewById(R.id.buttonJoinHomeAP);
		Button cameraSettin = (Button) layout
				.findViewById(R.id.buttonCameraSetting);

		Button frequencyBtn = (Button) layout.findViewById(R.id.frequencyBtn);

		Button motionDetection = (Button) layout
				.findViewById(R.id.buttonMotionDetection);

		Button notificationBtn = (Button) layout
				.findViewById(R.id.buttonNotification);

		Button resetBtn = (Button) layout.findViewById(R.id.buttonReset);

		// With source type 1, only the frequency, motion detection and notification buttons remain
		// available.
		if (m_SourceType == 1) {
			wifiSettingBtn.setVisibility(View.GONE);
			joinHomeAPBtn.setVisibility(View.GONE);
			cameraSettin.setVisibility(View.GONE);
			resetBtn.setVisibility(View.GONE);
		} else {
			wifiSettingBtn.setVisibility(View.VISIBLE);
			joinHomeAPBtn.setVisibility(View.VISIBLE);
			cameraSettin.setVisibility(View.VISIBLE);
			resetBtn.setVisibility(View.VISIBLE);
		}

		// OnClick Listener
		View.OnClickListener ClickWifiSetting = new View.OnClickListener() {
			public void onClick(View v) {
				bQuerySSIDOnly = false;
				queryWifiSettingsFromCamera(true);
				alertDialog.dismiss();
			}
		};

		View.OnClickListener ClickJoinHomeAPSetting = new View.OnClickListener() {
			public void onClick(View v) {
				queryUIDFromCamera();
				alertDialog.dismiss();
			}
		};

		View.OnClickListener ClickCameraDetailSetting = new View.OnClickListener() {
			public void onClick(View v) {
				showCameraDetailSettings();
				alertDialog.dismiss();
			}
		};

		View.OnClickListener frequencySetting = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getHzInfo();
			}
		};

		// Motion Detection Listener
		View.OnClickListener ClickMotionDetection = new View.OnClickListener() {
			public void onClick(View v) {
				// The scale is reset to its default before the motion detection request is sent.
				onScaleDefault();
				alertDialog.dismiss();
				startHttpGet(MOTION_DETECTION_URL, false, null, null, null,
						null);

			}
		};

		// Notification Listener
		View.OnClickListener ClickNotification = new View.OnClickListener() {
			public void onClick(View v) {
				launchTimeIntervalDialog();
				alertDialog.dismiss();
			}
		};

		// R.id.buttonReset
		View.OnClickListener ClickReset = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlertResetDialog();
				alertDialog.dismiss();
			}
		};

		wifiSettingBtn.setOnClickListener(ClickWifiSetting);
		joinHomeAPBtn.setOnClickListener(ClickJoinHomeAPSetting);
		cameraSettin.setOnClickListener(ClickCameraDetailSetting);
		frequencyBtn.setOnClickListener(frequencySetting);
		motionDetection.setOnClickListener(ClickMotionDetection);
		notificationBtn.setOnClickListener(ClickNotification);
		resetBtn.setOnClickListener(ClickReset);

		alertDialog.setTitle("");
		alertDialog.show();

	}

	/**
	 * The isAddMotionDetection flag ensures only one crop overlay exists at a time. Later calls
	 * only pass the objects to the base class.
	 */
	public void addRectangleFrame(ArrayList<MotionDetectionObject> objects) {
		super.addRectangleFrame(objects);

		if (isAddMotionDetection == false) {

			isAddMotionDetection = true;

			// The side controls and the seek bar are hidden while the overlay is shown. Both the
			// YES and CANCEL paths make them visible again.
			linearLayoutSideControls.setVisibility(LinearLayout.GONE); /* right */

			seekBarFrameLayout.setVisibility(FrameLayout.GONE); /* up */

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					viewWidth, viewHeight, Gravity.LEFT);

			cropFrameLayout = new FrameLayout(this);
			mImageView = new CropImageView(this);

			cropFrameLayout.setLayoutParams(lp);
			mImageView.setLayoutParams(lp);

			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);

			Button btn_ok = new Button(this);
			btn_ok.setText(" OK ");
			btn_ok.setLayoutParams(lp2);

			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 提示框
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.moton_detection_dialog, (ViewGroup) findViewById(R.id.layout_root));
					AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
					builder.setView(layout);
					final AlertDialog alertDialog = builder.create();
					Button btn_YES = (Button) layout.findViewById(R.id.btn_YES);
					Button btn_NO = (Button) layout.findViewById(R.id.btn_NO);
					Button btn_CANCEL = (Button) layout.findViewById(R.id.btn_CANCEL);

					// YES saves the frame through setRectangleFrame, then removes the overlay and
					// resets its state. CANCEL does the same without saving. Both reopen the
					// settings dialog.
					btn_YES.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setRectangleFrame();
							alertDialog.dismiss();
							frameLayout.removeView(cropFrameLayout);
							cropFrameLayout = null;
							MotionDetectionObjects = null;
							isAddMotionDetection = false;
							seekBarFrameLayout.setVisibility(FrameLayout.VISIBLE); /* up */
							linearLayoutSideControls.setVisibility(LinearLayout.VISIBLE); /* right */
							showSettingDialogs();
						}
					});

					// NO closes only this dialog and leaves the overlay up for further editing.
					btn_NO.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();

						}
					});

					btn_CANCEL.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							alertDialog.dismiss();
							frameLayout.removeView(cropFrameLayout);
							cropFrameLayout = null;
							MotionDetectionObjects = null;
							isAddMotionDetection = false;
							seekBarFrameLayout.setVisibility(FrameLayout.VISIBLE); /* up */
							linearLayoutSideControls.setVisibility(LinearLayout.VISIBLE); /* right */
							showSettingDialogs();
						}
					});

					alertDialog.setTitle("Motion Detection Frame Set");
					alertDialog.show();
				}
			});
			cropFrameLayout.addView(mImageView);
			cropFrameLayout.addView(btn_ok);

			MotionDetectionObjects = objects;
			mImageView.MotionDetectionObjects = MotionDetectionObjects;

			// join() blocks the calling thread until mRunFaceDetection finishes. This ensures the
			// overlay is added only after that work is done.
			Thread t = new Thread(null, mRunFaceDetection, "AddRectangle");
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			frameLayout.addView(cropFrameLayout);
		}
	}

	/**
	 * Builds four parallel lists (allSong, fullsongpath, allBytes, allArtist) where index i refers
	 * to the same track in each. Callers must clear them first, because this method only appends.
	 */
	public void getAllSongs() {
		Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Audio.Media.IS_MUSIC
				+ " != 0";
		Cursor cursor = managedQuery(allsongsuri, null, selection, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String song_name = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					allSong.add(song_name);
					String fullpath = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DATA));

					fullsongpath.add(fullpath);

					File file = new File(fullpath);
					long length = file.length();

					allBytes.add(String.valueOf(length) + " bytes");

					String artist_name = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					allArtist.add(artist_name);

				} while (cursor.moveToNext());

			}
			cursor.close();
		}

		// Drop songs larger than 5 MB
		for (int i = 0; i < allBytes.size(); i++){
			// The size is read back from the "N bytes" label by taking the text before the first
			// space. For example, "6000000 bytes" gives 6000000.
			int targetBytes = Integer.valueOf(allBytes.get(i).split(" ")[0]);
			int maxSize = 1024 * 1024 * 5;
			if (targetBytes > maxSize){
				allBytes.remove(i);
				fullsongpath.remove(i);
				allSong.remove(i);
				allArtist.remove(i);
				i--;
			}
		}

		// The folder listing is used only when the media query found no tracks at all, or every
		// track was over the size limit. These entries fill allSong, fullsongpath and allBytes,
		// but not allArtist.
		if ((allSong.size() == 0) ) {

			File path = new File("/kugou/download");
			File[] list = path.listFiles();
			if (list != null){
				for (int i = 0; i < path.listFiles().length; i++) {

					String SongName = list[i].getName();
					String SongFullPath = list[i].getPath();

					allSong.add(SongName);
					fullsongpath.add(SongFullPath);
					File file = new File(SongFullPath);
					long length = file.length();

					allBytes.add(String.valueOf(length) + " bytes");

				}
			}

		}
	}

	public void uploadMP3ButtonOnClick(View v) {

		// These lists are cleared here because getAllSongs only appends to them. Without this,
		// every opening of the dialog would list the tracks again.
		allSong.clear();
		allBytes.clear();
		fullsongpath.clear();

		// 提示框
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.choosemp3dialog,
				(ViewGroup) findViewById(R.id.mp3ChooseLayout));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();

		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		ListView mp3List = (ListView) layout.findViewById(R.id.mp3List);
		getAllSongs();

		// Row i of the list view comes from allSong and allBytes at index i. The click handler
		// relies on this to pick fullsongpath.get(arg2).
		for (int i = 0; i < allSong.size(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("Track", allSong.get(i));
			item.put("Bytes", allBytes.get(i));

			mList.add(item);
		}

		// 生成适配器的Item和动态数组对应的元素
		// 列表适配器
		SimpleAdapter sAdapter = new SimpleAdapter(this, mList,
				R.layout.mp3cell, new String[]{"Track", "Bytes"},
				new int[]{R.id.songTextView, R.id.mp3ByteCell});

		mp3List.setAdapter(sAdapter);
		sAdapter.notifyDataSetChanged();

		mp3List.setTextFilterEnabled(true);

		// list item click listener
		mp3List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {

				// The Authorization header is added only when an authorization string is set.
				// Otherwise both header lists stay null.
				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if (m_httpAuthorizationString != null) {
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
				}

				startHttpPostFile("http://" + m_IPString
								+ "/audio.upload?format=mp3", false,
						"Uploading MP3", "Uploading", fullsongpath.get(arg2),
						extraHeaderFields, extraHeaderValues);

				alertDialog.dismiss();
			}
		});

		DialogInterface.OnClickListener CLOSEClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};

		DialogInterface.OnClickListener StopClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if (m_httpAuthorizationString != null) {
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
				}

				startHttpGet(
						"http://" + m_IPString
								+ "/ioctl.cgi?action=stop_mp3", false, "", "",
						extraHeaderFields, extraHeaderValues);
				alertDialog.dismiss();
			}
		};

		alertDialog.setButton("Close", CLOSEClick);
		alertDialog.setButton2("Stop Playing MP3", StopClick);
		alertDialog.setTitle("");
		alertDialog.show();
	}


	/**
	 * Rebuilds fullVideoPathArray from scratch on every call. The returned rows are shown in the
	 * same descending name order.
	 */
	public ArrayList<HashMap<String, String>> queryRecordedVideoList() {

		fullVideoPathArray.clear();

		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

		File targetFolderPath = new File(Environment.getExternalStorageDirectory() + "/" + RecordVideoFolderName);
		FileUtil.createFolder(Environment.getExternalStorageDirectory() + "/" + RecordVideoFolderName);

		File[] list = null;
		// With no memory card, an empty array is used, so the loop below produces an empty list
		// instead of failing. A null listFiles result is handled the same way.
		if (!FileUtil.checkSDCard()) {
			list = new File[0];
			Toast.makeText(this, "Can't find memory card!", Toast.LENGTH_LONG)
					.show();
		} else {
			list = targetFolderPath.listFiles();
		}
		if (list == null) {
			list = new File[0];
		}

		// Newest names first
		Arrays.sort(list, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getName().compareToIgnoreCase(f2.getName()) * -1;
			}
		});


		for (int i = 0; i < list.length; i++)
		{
			if (list[i].toString().contains("m4v") || list[i].toString().contains("avi")){
				String fileName = "";
				fileName = list[i].getName();
				String p = list[i].getPath();
				fullVideoPathArray.add(p);

				if (fileName.endsWith(".avi")
						|| fileName.endsWith(".m4v")) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("Name", fileName);
					item.put("Size", String.valueOf(list[i].length()) + " bytes");
					resultList.add(item);
				}
			}
		}
		return resultList;
	}

}
