/*
 * Base screen for a live camera feed. It builds a VideoGLSurfaceView from the connection fields
 * (m_IPString, m_SourceType and the rest), which must be set before prepareVideoGLSurfaceView
 * runs. It lays the view out with a black cover view and overlay widgets, then starts a loop on
 * the view's queue every 200 ms. Each tick compares connection, playback and P2P status with the
 * previous tick and calls the overridable hooks (onConnectedDevice, onDisConnectedDevice,
 * onStopPlayingRecordedFile) only when a value changes. Motion rectangles are converted between
 * view pixels and a 640-pixel-wide camera frame through ScaleWidth, and onDestroy relies on the
 * cameraView created there.
 */
package com.ralvarel.apppro2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.estagreen.GestureBaseView.GestureImageViewListener;
import com.ralvarel.apppro2.VideoGLSurfaceView.SourceType;

import java.io.File;
import java.util.ArrayList;

public class BaseActivity extends CommBaseActivity implements
		GestureImageViewListener {
	/**
	 * Negative so they cannot be confused with a picture count; calculatePicturesRemaining returns
	 * CANNOT_STAT_ERROR when the storage cannot be read.
	 */
	public static final int NO_STORAGE_ERROR = -1, CANNOT_STAT_ERROR = -2;
	FrameLayout frameLayout;

	/**
	 * Private preferences file "TmpFormat"; the poll loop reads its "iscdeg" flag, and a missing
	 * flag means Fahrenheit.
	 */
	SharedPreferences settings;

	protected LinearLayout linearLayoutSideControls;

	protected ImageView recordingImageView;
	protected VideoGLSurfaceView cameraView;
	protected View cameraCoverView;
	protected TextView recordVideoFileTextView;// textViewRecordVideoFileName
	protected TextView fpsTextView;
	protected ImageView tempIcon;

	protected String m_IPString;
	protected int m_ServPort;
	protected int m_SourceType;
	protected String m_CameraDescription;
	protected String m_httpAuthorizationString;

	protected String m_targetUID;
	protected String m_targetLogin;
	protected String m_targetPassword;

	protected CropImageView mImageView;
	protected CropHighlightView mCrop;
	protected FrameLayout cropFrameLayout;
	/**
	 * Factor from view pixels to camera pixels, 640 / viewWidth; setRectangleFrame multiplies by
	 * it and mAddMotionRectangles divides by it.
	 */
	protected float ScaleWidth;
	protected FrameLayout seekBarFrameLayout;
	protected ArrayList<MotionDetectionObject> MotionDetectionObjects;
	/**
	 * Set in prepareVideoGLSurfaceView, where the width is the height times 1.3333, a 4:3 frame.
	 */
	int viewWidth, viewHeight;
	boolean mSaving, mWaitingToPick;

	protected DP2PContext m_DP2PInstance = null;

	public boolean isAddMotionDetection;
	/**
	 * The previous* fields hold last tick's values so the poll loop can react only to changes
	 * rather than on every tick.
	 */
	private boolean previousIsConnected = false;
	private boolean previousIsPlayingRecordVideoFile = false;
	private int previousDisplayMode = DisplayMode.DISPLAYMODE_UNKNOWN;

	protected int currentDisplayMode = DisplayMode.DISPLAYMODE_UNKNOWN;
	private EPayloadInfo updatePayloadInfo = new EPayloadInfo();

	protected DP2P_Client theP2PClient = null;
	/**
	 * Starts as STATUS_UNKNOWN, so the first real status the client reports counts as a change.
	 */
	protected int previousP2PClientStatus = DP2P_Client.P2PStatus.STATUS_UNKNOWN;
	protected boolean p2pProgressDialogAppeared = false;
	/**
	 * Bound to the thread that constructs the activity; mAddMotionRectangles posts its view
	 * changes through it.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Second half of the P2P motion command (boxes 2 and 3), filled by setRectangleFrame; it stays
	 * empty for other source types.
	 */
	public String command2 = "";

	public class Constants {
		/**
		 * 2^30 bytes, 1 GiB, which still fits in the int product before widening to double.
		 */
		public static final double MinimumFreeSpace = 1 * 1024 * 1024 * 1024;
		/**
		 * Poll period in milliseconds; the first tick waits 200 >> 2 = 50 ms and the recording
		 * watchdog waits 25 × 200 = 5000 ms.
		 */
		public static final int CommunicationInterval = 200;
	}

	public class DisplayMode {
		public static final int DISPLAYMODE_CAMERA = 0;
		public static final int DISPLAYMODE_LOADING = 1;
		public static final int DISPLAYMODE_RECORD_SETTING_ = 2;
		public static final int DISPLAYMODE_GMAP = 3;
		public static final int DISPLAYMODE_UNKNOWN = -1;
	}

	private final String TmpFormat = "TmpFormat";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences(TmpFormat, MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("BaseActivity", "onDestroy");
		// Assumes prepareVideoGLSurfaceView has already created cameraView.
		cameraView.destroyView();
	}

	protected void prepareVideoGLSurfaceView() {
		frameLayout = (FrameLayout) getWindow().getDecorView()
				.findViewById(R.id.frameLayoutDisplayArea);
		recordVideoFileTextView = (TextView) frameLayout
				.findViewById(R.id.textViewRecordVideoFileName);
		FrameLayout cameraFrameLayout = (FrameLayout) getWindow().getDecorView()
				.findViewById(R.id.cameraFrameLayout);
		fpsTextView = (TextView) cameraFrameLayout
				.findViewById(R.id.textViewVideoFPS);

		recordingImageView = (ImageView) frameLayout
				.findViewById(R.id.imageViewRecording);
		tempIcon = (ImageView) findViewById(R.id.tempIcon);

		// The view receives every connection parameter at once; the P2P instance is only used when
		// m_SourceType selects P2P.
		cameraView = new VideoGLSurfaceView(this, m_SourceType, m_IPString,
				m_ServPort, m_targetUID, m_targetLogin, m_targetPassword,
				m_httpAuthorizationString, m_DP2PInstance);

		// Only the P2P source enables P2P mode, uses the status dialogs in the
		// poll loop, and splits the motion command in two.
		if (m_SourceType == SourceType.SOURCE_TYPE_P2P) {
			setP2PMode(true, m_DP2PInstance);
			cameraView.setImageSourceProfile(ImageSourceProfile.SOURCE_PROFILE_H264_QVGA, 15);
		}

		Rect rectgle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// The top of the visible display frame equals the status bar height, which is subtracted
		// from the usable height below.
		int StatusBarHeight = rectgle.top;

		Display display = getWindowManager().getDefaultDisplay();
		int bottomLayoutHeight = 120;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.densityDpi != DisplayMetrics.DENSITY_HIGH)// 240
		{
			if (dm.densityDpi == DisplayMetrics.DENSITY_DEFAULT)// 160
			{
				bottomLayoutHeight = (int) (bottomLayoutHeight * 0.66);
			} else if (dm.densityDpi == DisplayMetrics.DENSITY_LOW)// 120
			{
				bottomLayoutHeight = (int) (bottomLayoutHeight * 0.5);
			}
		}
		// the bottom controls no longer take display space
		bottomLayoutHeight = 0;

		// Example: a 800-pixel display with a 40-pixel status bar gives viewHeight 760, viewWidth
		// (int)(760 × 1.3333) = 1013, and ScaleWidth 640 / 1013 ≈ 0.632.
		viewHeight = display.getHeight() - bottomLayoutHeight - StatusBarHeight;
		viewWidth = (int) (viewHeight * 1.3333);
		cameraView.setLayoutParams(new Gallery.LayoutParams(viewWidth,
				viewHeight));
		cameraView.setSupportGesture(true);
		
		cameraView.setMaxScale(3);
		cameraView.setMinScale(1);
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
		// A blank bitmap of the view's size serves as the initial image until frames arrive.
		Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, conf); // this
																		// creates
																		// a
																		// MUTABLE
																		// bitmap
		cameraView.setImageBitmap(bmp);
		frameLayout.addView(cameraView);

		ScaleWidth = (float) (640.0 / viewWidth);

		seekBarFrameLayout = (FrameLayout) findViewById(R.id.seekBarFrameLayout);
		linearLayoutSideControls = (LinearLayout) findViewById(R.id.LinearLayoutSideControls);

		// Same size as the camera view and added after it, so when made visible it hides the feed
		// with black.
		cameraCoverView = new View(this);
		cameraCoverView.setBackgroundColor(Color.BLACK);
		cameraCoverView.setLayoutParams(new Gallery.LayoutParams(viewWidth,
				viewHeight));
		cameraCoverView.setVisibility(View.INVISIBLE);
		frameLayout.addView(cameraCoverView);

		recordVideoFileTextView.setText("");
		// Each bringChildToFront moves that child above all others, so the views brought later
		// here end up on top.
		frameLayout.bringChildToFront(recordVideoFileTextView);

		recordingImageView.setVisibility(View.INVISIBLE);
		frameLayout.bringChildToFront(recordingImageView);
		frameLayout.bringChildToFront(fpsTextView);
		frameLayout.bringChildToFront(tempIcon);

        Button btnSetRecord = (Button)findViewById(R.id.button3);
        LinearLayout layout1 =(LinearLayout) findViewById(R.id.m_layout);
        frameLayout.bringChildToFront(layout1);
        // Declared final so the click listener below can capture it.
        final ViewFlipper mViewFlipper = (ViewFlipper)findViewById(R.id.viewFlipperMain);

        btnSetRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the flipper to its third child, index 2.
                mViewFlipper.setDisplayedChild(2);
            }
        });
		// Camera mode is set first; the first poll tick then moves the mode to loading.
		onWillSwitchDisplayMode(DisplayMode.DISPLAYMODE_CAMERA);
		Runnable r = new Runnable() {
			Boolean bFirstRunDone = false;

			@Override
			public void run() {
				boolean currentIsConnected = cameraView.isConnected();
				// On the first tick only, this switches to the loading mode, one step after the
				// camera mode set above.
				if (previousDisplayMode == DisplayMode.DISPLAYMODE_UNKNOWN) {
					onWillSwitchDisplayMode(DisplayMode.DISPLAYMODE_LOADING);
					previousDisplayMode = DisplayMode.DISPLAYMODE_LOADING;

				}
				// Disconnect and connect hooks fire only on the edge, for example connected →
				// disconnected, not on every tick the state holds.
				if (!currentIsConnected) {
					if (previousIsConnected) {
						onDisConnectedDevice();
					}
				} else {
					if (!previousIsConnected) {
						onConnectedDevice(DisplayMode.DISPLAYMODE_CAMERA);
					}

					{
						// Unlike the connect hooks, the light status is pushed on every tick while
						// connected, changed or not.
						onUpdateLightStatus(cameraView.isLightOn());
					}

					if (cameraView.shouldDoSnapshot()) {
						onShouldDoSnapshotFromRemote();
					}
				}

				previousIsConnected = currentIsConnected;

				boolean currentIsPlayingRecordVideoFile = isPlayingRecordVideoFile();
				// Fires once when playback goes from playing to not playing, whatever ended it.
				if (!currentIsPlayingRecordVideoFile
						&& previousIsPlayingRecordVideoFile) {
					onStopPlayingRecordedFile();
				}
				previousIsPlayingRecordVideoFile = currentIsPlayingRecordVideoFile;

				// The start time is 0 once stopRecord runs, which stops the timer text; for
				// example 3725 elapsed seconds shows as "01:02:05".
				if (isRecording() && (startTimeOfRecordingOrPlayback != 0)) {
					long currentTime = System.currentTimeMillis();
					long secondsPlayed = ((currentTime - startTimeOfRecordingOrPlayback) / 1000);
					String playedTimeString = String.format("%02d:%02d:%02d",
							secondsPlayed / 3600, secondsPlayed % 3600 / 60,
							secondsPlayed % 60);

					recordVideoFileTextView.setText(playedTimeString);
				}

				// fpsTextView here carries only the temperature, placed on a second line by the
				// leading newline; a reading of 25 shows as 25 × 9 / 5 + 32 = 77 °F.
				String fpsString = "";
				if (ELCamActivity.hasTemperature) {
					if (!settings.getBoolean("iscdeg", false)) {
						fpsString = "\n"
								+ String.valueOf(cameraView.getTemperature()
										* 9 / 5 + 32) + "°F";

					} else {
						fpsString = "\n"
								+ String.valueOf(cameraView.getTemperature())
								+ "°C";
					}
					// The icon is only made visible when video is also shown; otherwise its
					// visibility is left unchanged.
					if (ELCamActivity.bShowVideo)
						tempIcon.setVisibility(View.VISIBLE);
				} else {
					tempIcon.setVisibility(View.INVISIBLE);
				}
				fpsTextView.setText(fpsString);

				if (m_SourceType == SourceType.SOURCE_TYPE_P2P) {
					int newP2PClientStatus = cameraView.getP2PStatus();
					// Acts only when the P2P status changes. Connecting marks the progress dialog as
					// showing. Connected just clears it. Disconnected and failed show an alert whose OK
					// button finishes the activity.
					if (newP2PClientStatus != previousP2PClientStatus) {
						if (newP2PClientStatus == DP2P_Client.P2PStatus.STATUS_CONNECTING) {
							if (!p2pProgressDialogAppeared) {
								Log.i("BaseActivity",
										"Launch Progress Dialog..."
												+ toString());
								p2pProgressDialogAppeared = true;
							}
						} else {
							// Any status other than connecting, including connected, clears the
							// progress state before the specific handling.
							dismissCommonProgressDialog();
							p2pProgressDialogAppeared = false;
							if (newP2PClientStatus == DP2P_Client.P2PStatus.STATUS_CONNECTED) {
								// connection established, nothing to show
							} else if (newP2PClientStatus == DP2P_Client.P2PStatus.STATUS_DISCONNECTED) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										BaseActivity.this);
								builder.setTitle("Camera disconnected.");
								DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Acknowledging the alert closes the whole activity, since
										// the stream cannot continue.
										finish();
									}
								};
								builder.setNeutralButton("OK", okClick);
								AlertDialog alert = builder.create();
								alert.show();
							} else if (newP2PClientStatus == DP2P_Client.P2PStatus.STATUS_FAIL_TO_CONNECTED) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										BaseActivity.this);
								builder.setTitle("Connect to Camera Fail.");
								DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								};
								builder.setNeutralButton("OK", okClick);
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					}
					// Stored on every P2P tick so the next tick only reacts to a further change.
					previousP2PClientStatus = newP2PClientStatus;
				}

				bFirstRunDone = true;
				// Reposts itself every 200 ms on cameraView's queue, so the UI updates above run
				// on that view's thread; nothing in this class removes the callback.
				cameraView.postDelayed(this,
						Constants.CommunicationInterval);
			}
		};
		// The first tick runs after 50 ms, sooner than the regular interval.
		cameraView.postDelayed(r, Constants.CommunicationInterval >> 2);
	}

	protected boolean isAudioAvailalbe() {
		return cameraView.isAudioDataAvailable();
	}

	protected byte[] getAudioData() {
		return cameraView.getAudioData();
	}

	private void parsePayloadAsEBikeInfo(byte[] payload,
			EPayloadInfo theEBikeInfo) {
	}

	private static short twoBytesToShort(byte b1, byte b2) {
		// Big-endian: b1 gives the high byte and b2 is masked so its sign is not extended. For
		// example, 0x01, 0xFF gives 0x01FF = 511.
		return (short) ((b1 << 8) | (b2 & 0xFF));
	}

	private static long fourBytesToLong(byte b1, byte b2, byte b3, byte b4) {
		int temp0 = b1 & 0xFF, temp1 = b2 & 0xFF, temp2 = b3 & 0xFF, temp3 = b4 & 0xFF;
		// Unsigned big-endian value; temp0 is widened to long before shifting, so 0xFF, 0, 0, 1
		// gives 4278190081 rather than a negative number.
		return ((long) temp0 << 24) + (temp1 << 16) + (temp2 << 8) + temp3;
	}

	public void onConnectingDevice() {

	}

	/**
	 * Empty hooks for subclasses; the poll loop calls onConnectedDevice and onDisConnectedDevice
	 * only on a change in connection state.
	 */
	public void onConnectedDevice(int NewDisplayMode) {

	}

	public void onDisConnectedDevice() {

	}

	public void onWillSwitchDisplayMode(final int NewDisplayMode) {
		// Overrides must call super so currentDisplayMode keeps tracking the mode.
		currentDisplayMode = NewDisplayMode;
	}

	public void onUpdateEBikeInfo(EPayloadInfo UpdatedInfo) {
	};

	public void onUpdateLightStatus(final boolean lightIsOn) {
	}

	public void onShouldDoSnapshotFromRemote() {

	}

	public double getVolume() {
		// Returns 0 before prepareVideoGLSurfaceView has created the view.
		return cameraView == null ? 0 : cameraView.getVolume();
	}

	public double getTemperature() {
		return cameraView == null ? 0 : cameraView.getTemperature();
	}

	protected boolean isRecording() {
		return cameraView.isRecording();
	}

	private long startTimeOfRecordingOrPlayback;

	protected void startRecord() {
		// Ignored while already recording. Otherwise it starts a watchdog that checks every 5000
		// ms and stops recording if free space falls below 1 GiB or more than 300 seconds have
		// passed, so a clip can run up to about 305 s.
		if (!cameraView.isRecording()) {
			cameraView.startRecord();
			recordingImageView.setVisibility(View.VISIBLE);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (cameraView.isRecording()) {
						long currentTime = System.currentTimeMillis();
						long secondsPlayed = ((currentTime - startTimeOfRecordingOrPlayback) / 1000);
						if (getExternalStorageFreeSpace() < Constants.MinimumFreeSpace) {
							stopRecord();
							// 2^30 / 1024 / 1024 = 1024, so the message reports 1024MB.
							long minimumSpaceInMB = (long) (Constants.MinimumFreeSpace / 1024 / 1024);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BaseActivity.this);
							builder.setMessage("Recording is stopped due to free space of external storage is less than "
									+ String.valueOf(minimumSpaceInMB)
									+ "MB,please clean for more space before video record.");
							// With a null listener the OK button just dismisses the alert.
							DialogInterface.OnClickListener okClick = null;
							builder.setNeutralButton("OK", okClick);
							AlertDialog alert = builder.create();
							alert.show();
						} else if (secondsPlayed > 60 * 5)// Max video length :
															// 5minutes
						{
							stopRecord();
						} else {
							// The watchdog only reschedules while recording continues, so it ends
							// by itself after stopRecord.
							cameraView.postDelayed(this,
									Constants.CommunicationInterval * 25);
						}
					}
				}
			};

			cameraView.postDelayed(r, Constants.CommunicationInterval * 25);
			startTimeOfRecordingOrPlayback = System.currentTimeMillis();
		}
	}

	protected void stopRecord() {
		if (cameraView.isRecording()) {
			cameraView.stopRecord();
			recordingImageView.setVisibility(View.INVISIBLE);
			ImageButton recordButton = (ImageButton) findViewById(R.id.recordButton);
			// Restores the record button image, clears the timer text and zeroes the start time
			// that the poll loop checks.
			recordButton.setImageResource(R.drawable.record_2);

			recordVideoFileTextView.setText("");
			startTimeOfRecordingOrPlayback = 0;
		}
	}

	protected boolean isPlayingRecordVideoFile() {
		return cameraView.isPlayingRecordVideoFile();
	}

	protected void startPlayingRecordedFile(String targetFilePathName) {
		// Only the last path segment is shown, for example "/sdcard/video/a.avi" shows "a.avi".
		if (!cameraView.isPlayingRecordVideoFile()) {
			cameraView.startPlayingRecordedFile(targetFilePathName);

			String[] stringCompomentArray = targetFilePathName.split("/");
			recordVideoFileTextView
					.setText(stringCompomentArray[stringCompomentArray.length - 1]);
		}
	}

	protected void stopPlayingRecordedFile() {
		if (cameraView.isPlayingRecordVideoFile()) {
			cameraView.stopPlayingRecordedFile();
		}
	}

	public void onStopPlayingRecordedFile() {
		recordVideoFileTextView.setText("");
	}

	protected double getExternalStorageFreeSpace() {
		File path = Environment.getExternalStorageDirectory();
		return getFreeSpaceWithPath(path.getPath());
	}

	protected double getFreeSpaceWithPath(String targetPath) {
		File filePath = new File(targetPath);
		StatFs stat = new StatFs(targetPath);
		// The block count is multiplied as a double so large volumes do not overflow int; for
		// example 262144 blocks of 4096 bytes give 1 GiB.
		double free_memory = stat.getAvailableBlocks()
				* (double) stat.getBlockSize();

		Log.i("ELCamActivity",
				"Free Space of "
						+ targetPath
						+ " is :"
						+ String.valueOf(free_memory / 1024 / 1024)
						+ "MB"
						+ ((filePath.canWrite() == true) ? " Writtable"
								: " x"));

		return free_memory;
	}

	public void addRectangleFrame(ArrayList<MotionDetectionObject> objects) {
		return;
	}

	/**
	 * Builds the motion detection update command from the highlight
	 * rectangles and sends the first part to the camera.
	 */
	protected void setRectangleFrame() {
		String command = "http://" + m_IPString + "/param.cgi?action=update";
		if (m_SourceType != SourceType.SOURCE_TYPE_P2P) {
			// Each highlight view i becomes parameters Motion.Mi; adding 0.5 before the int cast
			// rounds non-negative values to the nearest pixel. For example, a left edge of 100 at
			// ScaleWidth 0.632 becomes (int)(63.2 + 0.5) = 63. Index i must match the same entry
			// in MotionDetectionObjects.
			for (int i = 0; i < mImageView.mHighlightViews.size(); i++) {

				Rect temp = mImageView.mHighlightViews.get(i).getCropRect();

				command += ("&Motion.M" + i + ".X="
						+ (int) ((temp.left * ScaleWidth) + 0.5)
						+ "&Motion.M" + i + ".Y="
						+ (int) ((temp.top * ScaleWidth) + 0.5)
						+ "&Motion.M" + i + ".Width="
						+ (int) ((temp.right - temp.left) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Height="
						+ (int) ((temp.bottom - temp.top) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".SensitivityThreshold=50"
						+ "&Motion.M" + i + ".Enabled="
						+ mImageView.MotionDetectionObjects.get(i).getStatus());
			}
		}

		else {
			// The P2P source needs exactly four highlight views. Boxes 0 and 1 go in this command.
			// Boxes 2 and 3 go in command2, which is only stored here and not sent.
			for (int i = 0; i < 2; i++) {

				Rect temp = mImageView.mHighlightViews.get(i).getCropRect();

				command += ("&Motion.M" + i + ".X="
						+ (int) ((temp.left * ScaleWidth) + 0.5)
						+ "&Motion.M" + i + ".Y="
						+ (int) ((temp.top * ScaleWidth) + 0.5)
						+ "&Motion.M" + i + ".Width="
						+ (int) ((temp.right - temp.left) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Height="
						+ (int) ((temp.bottom - temp.top) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".SensitivityThreshold=50"
						+ "&Motion.M" + i + ".Enabled="
						+ mImageView.MotionDetectionObjects.get(i).getStatus());
			}
			command2 = "http://" + m_IPString + "/param.cgi?action=update";

			for (int i = 2; i < 4; i++) {

				Rect temp = mImageView.mHighlightViews.get(i).getCropRect();

				command2 += ("&Motion.M" + i + ".X="
						+ (int) ((temp.left * ScaleWidth) + 0.5)
						+ "&Motion.M" + i + ".Y="
						+ (int) ((temp.top * ScaleWidth) + 0.5)
						+ "&Motion.M" + i + ".Width="
						+ (int) ((temp.right - temp.left) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Height="
						+ (int) ((temp.bottom - temp.top) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".SensitivityThreshold=50"
						+ "&Motion.M" + i + ".Enabled="
						+ mImageView.MotionDetectionObjects.get(i).getStatus());
			}

		}

		Log.i("leo", command);
		Log.i("leo", command2);
		// Only the first command is sent here.
		startHttpGet(command, false, null, null, null, null);
	}

	/**
	 * Estimates how many pictures fit in the free external storage.
	 * 
	 * @return the estimated count, or CANNOT_STAT_ERROR if the storage
	 *         cannot be read
	 */
	public static int calculatePicturesRemaining() {

		try {

			String storageDirectory = Environment.getExternalStorageDirectory()
					.toString();
			StatFs stat = new StatFs(storageDirectory);

			// Assumes about 400000 bytes per picture; 1 GiB free gives (int)(1073741824 / 400000)
			// = 2684.
			float remaining = ((float) stat.getAvailableBlocks() * (float) stat
					.getBlockSize()) / (400000);

			return (int) remaining;
		}

		catch (Exception e) {
			return CANNOT_STAT_ERROR;
		}

	}

	/**
	 * Gesture callbacks from the listener interface are accepted and ignored.
	 */
	@Override
	public void onTouch(float x, float y) {

	}

	@Override
	public void onScale(float scale) {

	}

	@Override
	public void onPosition(float x, float y) {

	}

	@Override
	public void m_onLongClick() {

	}

	/**
	 * Rebuilds one highlight view per MotionDetectionObject, turning camera coordinates back into
	 * view pixels by dividing by ScaleWidth, the inverse of setRectangleFrame.
	 */
	Runnable mAddMotionRectangles = new Runnable() {

		Matrix mImageMatrix = new Matrix();

		private void makeDefault(int index) {
			CropHighlightView hv = new CropHighlightView(mImageView);
			Rect imageRect = new Rect(0, 0, viewWidth, viewHeight);
			// index is 1-based, as the loop in run counts from 1, so the object sits at index - 1.
			MotionDetectionObject temp = MotionDetectionObjects.get(index - 1);

			// Example: X 64 and Width 128 at ScaleWidth 0.632 give left ≈ 101.3 and right ≈ 303.8.
			RectF cropRect = new RectF(temp.getX() / ScaleWidth,
					temp.getY() / ScaleWidth, temp.getX() / ScaleWidth
							+ temp.getWidth() / ScaleWidth, temp.getY()
							/ ScaleWidth + temp.getHeight() / ScaleWidth);

			hv.setup(mImageMatrix, imageRect, cropRect, false, false);
			hv.setIsEnable(temp.getStatus());
			mImageView.add(hv);
		}

		public void run() {
			// The identity matrix makes the crop rectangle's image coordinates equal to view
			// coordinates.
			mImageMatrix
					.setValues(new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 });

			// The views are added through mHandler so they are changed on that handler's thread,
			// and the single invalidate redraws them all together.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (int i = 1; i < MotionDetectionObjects.size() + 1; i++) {
						makeDefault(i);
					}

					mImageView.invalidate();
				}
			});
		}
	};

	void onScaleDefault() {
		// Resets the zoom to 1, the minimum scale set in prepareVideoGLSurfaceView.
		cameraView.setScale(1.0f);
	}

}
