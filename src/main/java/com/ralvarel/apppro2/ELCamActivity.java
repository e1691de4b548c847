/*
 * Runs the live-view screen for one camera whose address, port, source type, UID and login arrive
 * as intent extras. Most camera control is an HTTP CGI request sent through the inherited
 * startHttpGet. Replies come back to didFinishWithGetRequest or didFailWithGetRequest, which pick
 * a branch by URL or reply text and open the next dialog, so most features are chains of request,
 * reply and dialog. Fields such as currentSSID, currentWPAPSK and the profile lists carry state
 * between those steps. P2P and local LAN sources differ in which requests and controls apply.
 * Audio playback and talk run on their own threads and are stopped through shared flags.
 */
package com.ralvarel.apppro2;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.ralvarel.apppro2.VideoGLSurfaceView.SourceType;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.Header;

/**
 * The seek-bar listener methods serve the vertical volume-threshold bar on the main layout. The
 * MediaPlayer callbacks only hide the loading views and log.
 */
@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
	/**
	 * Each frame-rate command sets the same rate on Sub0 to Sub4 in one request. After a change,
	 * every stored profile rate therefore takes the new value, which didFailWithGetRequest
	 * applies.
	 */
	public static final String COMMAND_FPS15 = "/param.cgi?action=update&Sub0.Enc.FrameRate=15&Sub1.Enc.FrameRate=15&Sub2.Enc.FrameRate=15&Sub3.Enc.FrameRate=15&Sub4.Enc.FrameRate=15";
	public static final String COMMAND_FPS25 = "/param.cgi?action=update&Sub0.Enc.FrameRate=25&Sub1.Enc.FrameRate=25&Sub2.Enc.FrameRate=25&Sub3.Enc.FrameRate=25&Sub4.Enc.FrameRate=25";
	/**
	 * Sent after a frame-rate update. When its own request ends in didFailWithGetRequest, the pair
	 * held in currentFrameRatePair is applied to the video view.
	 */
	public static final String COMMAND_COMFIRM = "/ioctl.cgi?action=restart_codec";
	/**
	 * The reply is one key=value line. didFinishWithGetRequest reads the number after '=' and
	 * opens the motion duration dialog with it.
	 */
	public static final String r_MotionQ = "/param.cgi?action=list&group=Motion.TriggeredDuration";
	/**
	 * The seconds value from the motion dialog is appended as text, for example
	 * ...TriggeredDuration=10.
	 */
	public static final String SET_DURATION_OF_MOTION = "/param.cgi?action=update&Motion.TriggeredDuration=";
	
	
	/**
	 * The second, third and fourth lines of the reply are read as high threshold, low threshold
	 * and duration, in that order.
	 */
	public static final String r_TempQ = "/param.cgi?action=list&group=TemperatureDetection";
	/**
	 * Queried at startup to place the main threshold bar, and again from the time-interval menu.
	 * Two separate branches in didFinishWithGetRequest handle the same reply.
	 */
	public static final String r_Volum_DetectionGet = "/param.cgi?action=list&group=VolumeDetection";

	
	/**
	 * Holds [profile, fps] for a pending frame-rate change: the current profile first, then the
	 * rate appended when 15 or 25 fps is picked. It is static, so every instance of this screen
	 * shares it.
	 */
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();
	/**
	 * Static, so the video on or off choice outlives this screen and carries into the next
	 * instance.
	 */
	static boolean bShowVideo = true;
	public static String RecordVideoFolderName = "RecordVideo";
	public static String FromCamera = "FromCamera";


	/**
	 * Values of ImageSource.I0.LightBand as sent and as read back from the camera.
	 */
	static final int HZ_50 = 0;
	static final int HZ_60 = 1;

	/**
	 * Reset to false by each GUI properties reply and set when that reply reports WPSEnabled=1. It
	 * shows the WPS button in the site list and picks the message shown after joining a network.
	 */
	public static boolean hasWpsButton = false;
	
	/**
	 * Parsed file groups of the last minute folder browsed on the camera's card. The item click
	 * reads the file path from here.
	 */
	private static SparseArray<ArrayList<String>> obj;
	/**
	 * Entries of the last directory, hour or minute list shown. A click stores the clicked entry
	 * as the next path part before requesting it.
	 */
	private static ArrayList<String> objects;

	private int BatLevel;
	/**
	 * Built in onCreate from the camera address. The motion-detection button requests it, and its
	 * reply becomes the editable rectangles.
	 */
	private String MOTION_DETECTION_URL;
	/**
	 * Requested by scheduleOnClick. Its reply fills the schedule list dialog.
	 */
	private String SCHEDULE_URL;
	/**
	 * Camera Wi-Fi name and WPA key as last read from the camera. currentWPAPSK is also the
	 * password checked before settings open, and both are written into the camera list database
	 * after a join or WPS.
	 */
	private String currentSSID;
	private String currentWPAPSK;
	/**
	 * Progress dialog shown while a recorded file downloads. It is dismissed by downliadSucceed or
	 * downloadFailed.
	 */
	private ProgressDialog dialog;
	boolean isChanged;
	boolean isLedOn;
	/**
	 * Preferences named TmpFormat. They hold iscdeg, the chosen temperature unit.
	 */
	SharedPreferences settings;
	private String targetURL;
	/**
	 * Value labels of the temperature dialog. They are fields rather than locals because the unit
	 * radio listener also rewrites them.
	 */
	TextView tv_max;
	TextView tv_min;

	private ViewFlipper mViewFlipper;
	private Map<Integer,Integer> seekBarValues;
	
	int seekBarValue;

	
	private String[] dayOfWeek = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	
	/**
	 * Path parts of the card folder being browsed. The reply branches compare the reply URL
	 * against these, so each must be set before its request goes out.
	 */
	private String recordDirectory;
	private String recordHour;
	private String recordMinute;
	
	private ProgressBar recordBar;
	private TextView recordText;


	/**
	 * -1 means the camera's mains frequency is not yet known, so the frequency dialog opens with
	 * no radio checked.
	 */
	int currentHz = -1;
	/**
	 * Filled from the firmware reply. While currentVersion is null, the info button queries the
	 * camera instead of opening the about dialog.
	 */
	String currentVersion=null;
	String currentBTime = null;

	/**
	 * Schedule rules placed at their 1-based rule index minus one. Gaps left by missing indexes
	 * hold null.
	 */
	ArrayList<RecordObject> record_record = new ArrayList<RecordObject>();
	RecordAdapter m_adapter = null;
	
	
	private Context context = this;
	/**
	 * Reset to false on each resume, so the first volume-detection reply, which comes from the
	 * startup query, only sets it true instead of opening the dialog. Later replies for non-P2P
	 * sources open the dialog.
	 */
	boolean isFistTimeVolumQuery = false;
	
	

	/**
	 * Read from preferences in onCreate, defaulting to true.
	 */
	boolean useAllSchedule = false;
	
	private ScheduleAdapter scheduleAdapter;
	
	private ArrayList<ScheduleObject> scheduleObjects;
	
	/**
	 * i counts ticks of timerTask. j counts changeBatImage calls made while charging.
	 */
	private int i=0,j=0;
	
	/**
	 * A daemon timer, so its thread does not keep the process alive. It is cancelled in onDestroy.
	 */
	Timer timer = new Timer(true);
	

	/**
	 * Bound to the thread that creates the activity, the main thread, so runnables posted here run
	 * there and may touch views.
	 */
	private Handler handler = new Handler();
	private Boolean current_Turbo = false;
	
	
	/**
	 * Name of the preferences file that stores the temperature unit.
	 */
	private final String TmpFormat = "TmpFormat";
	private boolean isFdegSwitch = false;
	private ImageView turboImage, turboImage_2;
	
	/**
	 * Temperature limits in °C as set in the dialog. They are sent in °C whatever unit is
	 * displayed.
	 */
	private int tempLimitHigh = 0;
	private int tempLimitLow = 0;
	
	/**
	 * Parallel lists: entry n of imageProfileFPSArray is the frame rate of the profile at entry n
	 * of availableImageProfileArray. Both are rebuilt from each DvrEncChannelParam reply.
	 */
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
	/**
	 * Starts as the unknown profile. It is set from the saved preference or from the camera's list
	 * once the profile reply arrives.
	 */
	private int currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_MPEG4_UNKNOWN;
	
	/**
	 * While true, a Wi-Fi settings reply only updates the camera-name label. The settings-button
	 * path sets it false so that the reply opens the Wi-Fi dialog.
	 */
	private boolean bQuerySSIDOnly = false;
	
	/**
	 * True while a talk thread sends microphone audio. Clearing it ends the capture loop in
	 * talkProcess or p2pTalkProcess.
	 */
	private boolean isAudioRecording = false;
	/**
	 * Last light state from onUpdateLightStatus. lightButtonOnClick picks which output command to
	 * send from it.
	 */
	private boolean lastLightIsOn = false;
	

	/**
	 * shouldPlayAudio is the user's audio choice. mStopAudioThreads is read by the playback loop
	 * in mSamples, which keeps running while it is false.
	 */
	boolean shouldPlayAudio = false;
    boolean mStopAudioThreads = true;
    
		
	/**
	 * True when this camera's UID is among those stored in the SQLite notification list.
	 */
	boolean containNotiAbility = false;
		
	/**
	 * Microphone and speaker volume as last read from the camera, on the 0 to 10 scale of the
	 * dialog seek bars.
	 */
	private int currentVolum = 0;
	private int currentSpeakerVolum = 10;
	
	
	/**
	 * Seek bar of the open volume dialog, or null once its OK button is pressed. The reply handler
	 * moves it only when it is set.
	 */
	private SeekBar volumSeekBar = null;
	private SeekBar speakerVolumSeekBar = null;
	
	private Boolean isSpeakerSet = false;
	
	/**
	 * Lists filled by getAllSongs. The name, full path and size text at one index belong to the
	 * same song; artists are added only for media-store songs.
	 */
	ArrayList<String> fullsongpath = new ArrayList<String>();
	ArrayList<String> allSong = new ArrayList<String>();
	ArrayList<String> allArtist = new ArrayList<String>();
	ArrayList<String> allBytes = new ArrayList<String>();

	/**
	 * Paths of the listed recorded files, in the order of the list shown, so a list position
	 * indexes this list.
	 */
	ArrayList<String> fullVideoPathArray = new ArrayList<String>();
	/**
	 * The open recorded-file list dialog. It is kept so that a delete can close it.
	 */
	AlertDialog currentVideoFileListDialog = null;

	/**
	 * Camera serial number from the SerialNumber reply. It is used as the UID when the camera list
	 * database is updated after a join or WPS.
	 */
	String currentP2PUIDString = null;

	AudioTrack mMusicTrack;

  
	/**
	 * Thread running mSamples. StopAudioThreads waits on it.
	 */
	Thread mSampleThread;

	Thread mStreamThread;

    
	/**
	 * The last settings dialog shown. The LightBand reply handler dismisses it after opening the
	 * frequency dialog.
	 */
	private AlertDialog settingAlertView = null;


	/**
	 * Relay-session countdown. It is started in onCreate only for relayed P2P connections and
	 * cancelled in onPause.
	 */
	RealyCounter exitAct ;

	/**
	 * Relay session length in seconds, next to the ticks counted by RealyCounter.
	 */
	private int count_exit = 300; 	
	private int count_sec = 0;	
	
    /**
     * Set once the camera password is entered correctly, so the settings button skips the password
     * dialog for the rest of this screen.
     */
    private boolean settingPass = false;

	// blinks the turbo indicators every half second
	private Runnable showTime = new Runnable() {
		public void run() {
			if (turboImage.getVisibility() == View.INVISIBLE) {
				turboImage.setVisibility(View.VISIBLE);
				turboImage_2.setVisibility(View.VISIBLE);
			} else if (turboImage.getVisibility() == View.VISIBLE) {
				turboImage.setVisibility(View.INVISIBLE);
				turboImage_2.setVisibility(View.INVISIBLE);
			}
			// Reposts itself, so the blinking goes on until turboStopShining removes it.
			handler.postDelayed(showTime, 500);
		}
	};

	private Runnable doQueryHomeAPs = new Runnable() {
		public void run() {
			queryHomeAPsFromCamera();
		}
	};

	// plays the received audio data until the audio threads are stopped
	Runnable mSamples = new Runnable() {
		public void run() {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// At 22050 Hz mono 16-bit, 4096 bytes hold 2048 samples, about 93 ms of sound.
			int samplesPerSecond = 22050;
			// mono, 16-bit PCM
			int bufferSize = AudioTrack.getMinBufferSize(samplesPerSecond, 2, 2);
			// The track buffer is kept at least as large as the 4096-byte writes below.
			if (bufferSize < 4096)
				bufferSize = 4096;
			// music stream, streaming mode
			AudioTrack audioTrack = new AudioTrack(3, samplesPerSecond, 2, 2, bufferSize, 1);
			audioTrack.setStereoVolume(1.0f, 1.0f);
			audioTrack.play();
			// The outer loop keeps polling while nothing is queued. The inner loop drains queued
			// chunks until the stop flag is set.
			while (!mStopAudioThreads) {
				while (isAudioAvailalbe() && !mStopAudioThreads) {
					// getAudioData and isAudioAvailalbe come from the base class. A null chunk is
					// skipped.
					byte[] audioData = getAudioData();
					if (audioData != null) {
						try {
							audioTrack.write(audioData, 0, 4096);
						} catch (Throwable e) {
							Log.e("AudioPlayThread", e.getLocalizedMessage());
							return;
						}
					}
				}
			}
			// Reached once mStopAudioThreads turns true. The track is flushed, stopped and
			// released, so a later RunAudioThreads opens a new one.
			audioTrack.flush();
			audioTrack.stop();
			audioTrack.release();
		}
	};
	
	// periodic tick counter
	public  class timerTask extends TimerTask{
		public void run() {
			
					i++;
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
	
			}
	
	}

	/**
	 * Reads the connection extras, builds the page URLs and the Authorization value, marks
	 * notification support, labels the session type, and starts the relay countdown when the P2P
	 * connection is relayed. The bundle must carry target_UID, since equals is called on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// a new live view is not one coming back from the video player
		((GlobalApplication) getApplication()).isBackFromVideoActivity = false;

		Intent it = getIntent();
		Bundle bundle = it.getExtras();

		
		m_IPString = bundle.getString("server_ip");
		m_ServPort = bundle.getInt("server_port");
		m_SourceType = bundle.getInt("source_type");
		m_targetUID = bundle.getString("target_UID");
		m_targetLogin = bundle.getString("target_Login");
		m_targetPassword = bundle.getString("target_Password");
		String _CameraDescription = bundle.getString("camera_description");
		
		SCHEDULE_URL = "http://" + m_IPString + "/schedule_record.asp";
		MOTION_DETECTION_URL = "http://" + m_IPString + "/param.cgi?action=list&group=Root.Motion";		
		m_adapter = new RecordAdapter(this, R.layout.record_layout, record_record);


		// The SQLite table lists UIDs with notifications, and a match sets containNotiAbility. The
		// database is closed right after the scan.
		SQLite sql = new SQLite(this);
		ArrayList<String> set = sql.getAll();

		for (String temp : set) {
			if (m_targetUID.equals(temp)) {
				containNotiAbility = true;
				break;
			}
		}
		sql.closeDB();
		
		GlobalApplication theApplication = (GlobalApplication) getApplication();
		
		m_DP2PInstance = theApplication.g_DP2PInstance;
		
		if(_CameraDescription == null) 
			_CameraDescription = "";
		
		
		findViewById(R.id.btn_clock).setVisibility(View.INVISIBLE);

		if(m_SourceType==SourceType.SOURCE_TYPE_P2P){	// P2P
			// Connection mode 1 is labelled relay and 0 direct P2P. Any other value is labelled
			// unknown.
			if( m_DP2PInstance.getConnectionMode()==1){
							
				m_CameraDescription = _CameraDescription + " (by P2P Relay)";
				
				findViewById(R.id.btn_clock).setVisibility(View.VISIBLE);
				
				// A 300 s countdown ticking every second. RealyCounter counts the ticks and
				// finishes the screen at the end.
				exitAct = new RealyCounter(count_exit*1000, 1000);
				
				count_sec =0;
				
				exitAct.start();

				Log.i("RealyMode",	"Start .....................");
				Toast toast = Toast.makeText(this,
						"This video session would be ended in 5 minutes.", Toast.LENGTH_LONG);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}else if(m_DP2PInstance.getConnectionMode() ==0){
				m_CameraDescription = _CameraDescription + " (by P2P)";
				
			}else{
				m_CameraDescription = _CameraDescription + " (unkonwn)";
			}
				
		}else if(m_SourceType==SourceType.SOURCE_TYPE_LOCALLAN){	
			
			m_CameraDescription = _CameraDescription + " (by Direct)";
		}
		else {
    		m_CameraDescription = _CameraDescription;
		}
		// build the authorization string
		
		if (m_targetPassword != null)		
			m_httpAuthorizationString = "Basic " + LibBase64.encodeString(m_targetLogin + ":" + m_targetPassword);
		else
    		m_httpAuthorizationString = "";
		
		
		// The first tick comes after 1.5 s and then every 1.5 s.
		timer.schedule(new timerTask(), 1500, 1500);

		
		// Child 0 holds the camera view and child 1 the loading view, going by
		// onWillSwitchDisplayMode. P2P sessions start on the camera view.
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperMain);
		//For P2P
        if(m_SourceType == SourceType.SOURCE_TYPE_P2P)
        	mViewFlipper.setDisplayedChild(0);
    	else
    		mViewFlipper.setDisplayedChild(1);
		
        if(m_SourceType == SourceType.SOURCE_TYPE_P2P)
    	{
    		// For P2P, MP3 upload is hidden and the light icon starts as ir_on. Both branches want
    		// audio playback, which onResume starts after 1 s.
    		ImageButton uploadMP3Button = (ImageButton)findViewById(R.id.uploadMP3Button);
    		uploadMP3Button.setVisibility(View.GONE);
    		
    		shouldPlayAudio = true;
    		
    		ImageButton lightButton = (ImageButton)findViewById(R.id.lightButton);
    		lightButton.setImageResource(R.drawable.ir_on);
    	}
        else
        {
        	
        	shouldPlayAudio = true;
        }
             
        // The Preference file holds useAllSchedule; the TmpFormat file holds the temperature unit.
        SharedPreferences useAllSchedulePreferences = getSharedPreferences("Preference", 0);
		useAllSchedule = useAllSchedulePreferences.getBoolean("useAllSchedule", true);
		settings = getSharedPreferences(TmpFormat, 0);		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFistTimeVolumQuery = false;
		
		GlobalApplication theApplication = (GlobalApplication) getApplication();
		
		// A return from the video player skips setup, because the stream is already set up.
		if(theApplication.isBackFromVideoActivity)
		{
			// The flag is cleared here, so the next resume does the full setup again.
			theApplication.isBackFromVideoActivity = !theApplication.isBackFromVideoActivity;
		}
		else
		{
			final FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.frameLayoutDisplayArea);
			
			// Runs 50 ms later on the display frame. It prepares the video view, then queries
			// profiles with bQuerySSIDOnly set, so the Wi-Fi reply that follows the profile reply
			// only fills the camera-name label.
			Runnable r = new Runnable() {
				public void run() {
					prepareVideoGLSurfaceView();
				
					{
						bQuerySSIDOnly = true;
						queryImageSourceProfileFromCamera();
					}
				}
			};
			
			frameLayout.postDelayed(r, 50);
			
			
			Runnable startAudioPlaybackRunnable = new Runnable() {
				public void run() {

					RunAudioThreads();
					
				}
			};
			
			Runnable getCamSSID = new Runnable() {
				public void run() {

					startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Interface1.WiFi.SSID",
							false, null, null,	null, null);
				}
			};
			

			Runnable getGuiEnable = new Runnable() {
				public void run() {

					startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.Properties.GUI",
							false, null, null,	null, null);
				}
			};
	
			Runnable getSuportTemperature = new Runnable() {
				public void run() {

					startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.TemperatureDetection.Enabled",
							false, null, null,	null, null);
				}
			};
			
			
			// Polls getVolume every 100 ms and shows the level on the volume bar. On API 11 and
			// later, where ObjectAnimator exists, the change is animated over 100 ms. It reposts
			// itself until onDestroy clears the handler.
			Runnable gettingVolumeRunnable = new Runnable()
			{
				@SuppressLint("NewApi")
				public void run() {

					ProgressBar volumeProgress = (ProgressBar) findViewById(R.id.volumeProgress);
					int vol = (int)getVolume();
					
					if(Build.VERSION.SDK_INT >=11)
					{
						ObjectAnimator animation = ObjectAnimator.ofInt(volumeProgress, "progress", vol);
						animation.setDuration(100);
						animation.setInterpolator(new DecelerateInterpolator());
						animation.start();
					}
					else
					{
						volumeProgress.setProgress(vol);
					}
					
					handler.postDelayed(this, 100);
				}
			};	
			
			Runnable getCurrentVolumeNotiNumberRunnable = new Runnable() {
				public void run() {

					getCurrentVolumeNotiNumber();
				}
			};
			
			
			// This vertical bar sets the volume-detection threshold, with this activity as its
			// listener. It is hidden for P2P sources.
			VerticalSeekBar volumeSeekBar =  (VerticalSeekBar) findViewById(R.id.seekBar1);
			volumeSeekBar.setProgressDrawable(new ColorDrawable(android.R.color.transparent)); 
    		volumeSeekBar.setOnSeekBarChangeListener(this);
    		
    		if(m_SourceType == SourceType.SOURCE_TYPE_P2P)
    			volumeSeekBar.setVisibility(View.INVISIBLE);
    	
    		// Start times after resume: audio at 1 s. For non-P2P only, temperature support and
    		// SSID at 1.5 s and the threshold at 2 s. GUI properties and the volume poll at 2.5 s
    		// for every source.
    		handler.postDelayed(startAudioPlaybackRunnable, 1000);
			
    		
    		if(m_SourceType != SourceType.SOURCE_TYPE_P2P)
    		{
    			handler.postDelayed(getCurrentVolumeNotiNumberRunnable, 2000);
    			handler.postDelayed(getSuportTemperature, 1500);
    			handler.postDelayed(getCamSSID, 1500);
    		}
    		
    		handler.postDelayed(getGuiEnable, 2500);
    		handler.postDelayed(gettingVolumeRunnable, 2500);

		}
		
	}
	
		
	int currentModeIndexID;
	int currentShiftIndexID;
	int currentEnergyIndexID;
	int currentBatteryIndexID;
	int currentBikeIndexID;
	
	/**
	 * Shows the app name and version with the camera's firmware version and build date. Dashes
	 * appear until both values have been read.
	 */
	private void openOptionsDialog(){
        
		String Ver = getString(R.string.app_name);
		if(ELPortalActivity.APPVER != null)
			Ver += " ( v" + ELPortalActivity.APPVER + " )";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Ver);
		
		if((currentBTime != null) && (currentVersion != null))
			builder.setMessage("\nFirmware Version: "+currentVersion + "\nRelease Date: "+currentBTime);
		else
			builder.setMessage("\nFirmware Version: ---" + "\nRelease Date: ---");
			
		builder.setNeutralButton("OK", null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void openFrequencyDialog(){
		
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.hz_choose,
                                       (ViewGroup)findViewById(R.id.hzLayout));

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	builder.setView(layout);
    	final AlertDialog alertDialog = builder.create();

    	alertDialog.setTitle("Frequency Setting");
    	
    	
    	RadioGroup rg = (RadioGroup)layout.findViewById(R.id.radioGroup1);
    	
    	// currentHz is filled by the LightBand reply that opens this dialog. With -1, no radio is
    	// checked.
    	if(currentHz == HZ_50)
    		rg.check(R.id.radio0);
    	else if (currentHz == HZ_60)
    		rg.check(R.id.radio1);
    	
    	final RadioButton radio50Hz = (RadioButton)layout.findViewById(R.id.radio0);
    	final RadioButton radio60Hz = (RadioButton)layout.findViewById(R.id.radio1);
    	
    	Button OKBtn = (Button)layout.findViewById(R.id.btnOK);
    	Button cancelBtn = (Button)layout.findViewById(R.id.btnCancel);

    	cancelBtn.setOnClickListener(new Button.OnClickListener(){

        	@Override
        	public void onClick(View v) {
        		alertDialog.dismiss();
        		
        		showSettingDialogs();
        	}
        });
    	
        OKBtn.setOnClickListener(new Button.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			
    			// Stays -1 if neither radio is checked. A request goes out only when the choice
    			// differs from currentHz; for example, switching from 50 Hz to 60 Hz sends
    			// LightBand=1.
    			int currentSelection = -1;
    			
                if(radio50Hz.isChecked())
                	currentSelection = HZ_50;
            
                if(radio60Hz.isChecked())
                	currentSelection = HZ_60;
                
                if(currentSelection != currentHz)
                {
                	
                	ArrayList<String> extraHeaderFields = new ArrayList<String>();
                	ArrayList<String> extraHeaderValues = new ArrayList<String>();
                    extraHeaderFields.add("Authorization");
                    extraHeaderValues.add(m_httpAuthorizationString);
                	
                	
                	startHttpGet("http://" + m_IPString + "/param.cgi?action=update&ImageSource.I0.LightBand="+String.valueOf(currentSelection), true,
                			null, "Setting camera Hertz...",	extraHeaderFields, extraHeaderValues);
                	// currentHz is updated as soon as the request is sent, before the camera
                	// answers.
                	currentHz = currentSelection;
                }    		
	    		
    			alertDialog.dismiss();
        		// Both buttons return to the settings dialog.
        		showSettingDialogs();
    		}
    	});

    	
    	alertDialog.show();

	}

	private void openAlertResetDialog(){
        
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		
		alertDialogBuilder.setTitle("Warning");
		alertDialogBuilder.setMessage("Will reset to factory default,continue?");

		alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			
		    public void onClick(DialogInterface dialog, int id) {

		    	ArrayList<String> extraHeaderFields = null;
		    	ArrayList<String> extraHeaderValues = null;

		    	if(m_httpAuthorizationString != null)
		    	{
		    		extraHeaderFields = new ArrayList<String>();
		    		extraHeaderValues = new ArrayList<String>();
			        extraHeaderFields.add("Authorization");
			        extraHeaderValues.add(m_httpAuthorizationString);
		    	}

		    	// The factory_default reply is handled in didFinishWithGetRequest. That branch
		    	// reads the default SSID and key and updates the phone's saved network.
		    	startHttpGet("http://" + m_IPString + "/ioctl.cgi?action=factory_default", false,
		                    null, null,	extraHeaderFields,extraHeaderValues);
				
				dialog.cancel();
        		showSettingDialogs();
		    }
		  });
		
		alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog,int id) {
				// close the dialog and go back to the settings
				dialog.cancel();
        		showSettingDialogs();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int _iKeyCode, KeyEvent _evnt) {
		boolean bResult = false;

		// Back or Home without key repeat: a running recording is stopped first, with a 100 ms
		// pause before the screen finishes.
		if ((_iKeyCode == KeyEvent.KEYCODE_BACK) && (_evnt.getRepeatCount() == 0)
				|| ((_iKeyCode == KeyEvent.KEYCODE_HOME) && (_evnt
				.getRepeatCount() == 0))) {
			if (cameraView != null) {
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

	public void onPause() {
		super.onPause();
		// Stops a running recording the same way onKeyDown does.
		if (isRecording()) {
			recordButtonOnClick(null);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		// Ends the playback loop in mSamples.
		mStopAudioThreads = true;

		// The stop_mp3 request is sent to the camera only when the source is not P2P. The same
		// test hides the camera settings buttons in the settings dialog.
		if (m_SourceType != SourceType.SOURCE_TYPE_P2P) {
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

		if (exitAct != null) {
			exitAct.cancel();
		}

		// The screen finishes on every pause, so leaving it ends the session and coming back needs
		// a new instance.
		finish();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// the tick timer and the volume poll, which reposts itself, end with the screen
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Shows both indicators and starts the showTime blink loop. turboStopShining removes the loop
	 * and hides them.
	 */
	public void turboShining() {
		turboImage.setVisibility(ImageView.VISIBLE);
		turboImage_2.setVisibility(ImageView.VISIBLE);
		handler.postDelayed(showTime, 500);
	}

	public void turboStopShining() {
		turboImage.setVisibility(ImageView.INVISIBLE);
		turboImage_2.setVisibility(ImageView.INVISIBLE);
		handler.removeCallbacks(showTime);
	}

	public void OkMethod(View v) {
	}

	public void BtnRelayTimeClick(View v) {
		// Remaining time is 300 s minus the ticks counted. For example, count_sec 130 leaves 170
		// s, shown as 2 minute 50 second.
		int minuteToLeft = (300 - count_sec) / 60;
		int secondToLeft = (300 - count_sec) % 60;
		String message = "This video session would be end after "
				+ minuteToLeft + " minute " + secondToLeft + " second";
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void BtnInfoClick(View v) {
		// Before the firmware reply has arrived, this queries it. The reply stores the values and
		// opens the dialog itself.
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

		// For the P2P source, the stored WPA key must be queried from the camera first, because the
		// password dialog compares input against currentWPAPSK.
		if (m_SourceType == SourceType.SOURCE_TYPE_P2P && currentWPAPSK == null) {
			handler.post(getCurrentWPAPSK);
		} else {
			// After one correct password entry, settingPass skips the password dialog.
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

				// Compares the typed text with the camera's WPA key read earlier. If no key has
				// been read, equals(null) is false and every entry is rejected.
				if (et_PW.getText().toString().equals(currentWPAPSK)) {
					showSettingDialogs();
					// Set after the settings dialog opens, so later presses of the settings button
					// go straight to it.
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
		// Kept so the LightBand reply can dismiss it once the frequency dialog opens.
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

		// With the P2P source, only the frequency, motion detection and notification buttons remain
		// available.
		if (m_SourceType == SourceType.SOURCE_TYPE_P2P) {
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
				// Lets the Wi-Fi reply open the Wi-Fi settings dialog instead of only updating the
				// label.
				bQuerySSIDOnly = false;
				queryWifiSettingsFromCamera(true);
				alertDialog.dismiss();
			}
		};

		View.OnClickListener ClickJoinHomeAPSetting = new View.OnClickListener() {
			public void onClick(View v) {
				// Join Home AP starts with the serial number. Its reply stores the UID and then
				// starts the site survey.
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

				// The settings dialog stays open here. The LightBand reply handler dismisses it
				// through settingAlertView.
				getHzInfo();
			}
		};

		// Motion Detection Listener
		View.OnClickListener ClickMotionDetection = new View.OnClickListener() {
			public void onClick(View v) {
				// onScaleDefault comes from the base class and runs before the motion areas are
				// requested. Their reply is turned into rectangles by addRectangleFrame.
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

	public void addRectangleFrame(ArrayList<MotionDetectionObject> objects) {
		super.addRectangleFrame(objects);

		// isAddMotionDetection stops a second reply from stacking another overlay. Yes or Cancel
		// clears it when the overlay is removed.
		if (isAddMotionDetection == false) {

			isAddMotionDetection = true;

			// Side controls and the top seek bar stay hidden while the areas are edited. Yes or
			// Cancel shows them again.
			linearLayoutSideControls.setVisibility(LinearLayout.GONE); /* right */

			seekBarFrameLayout.setVisibility(FrameLayout.GONE); /* up */

			// The overlay and crop view take the video view size, viewWidth by viewHeight.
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

					btn_YES.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Yes saves the edited areas through setRectangleFrame, removes the
							// overlay and returns to settings.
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

					btn_NO.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// No only closes the question, so editing can go on.
							alertDialog.dismiss();

						}
					});

					// Cancel drops the edits: the overlay is removed without calling
					// setRectangleFrame.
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

			// The crop view is handed the same list object that MotionDetectionObjects holds.
			MotionDetectionObjects = objects;
			mImageView.MotionDetectionObjects = MotionDetectionObjects;

			// join() blocks the calling thread until mAddMotionRectangles finishes. This ensures the
			// overlay is added only after that work is done.
			Thread t = new Thread(null, mAddMotionRectangles, "AddRectangle");
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			frameLayout.addView(cropFrameLayout);
		}
	}

	public void getAllSongs() {
		Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Audio.Media.IS_MUSIC
				+ " != 0";
		// Queries media-store rows flagged as music. Each row adds its name, path, size text and
		// artist to the lists.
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
					// The size is read from the file itself, and a missing file gives 0.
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
			// Sizes are parsed back from the "N bytes" text, and the limit is 5,242,880 bytes.
			// After a removal, i steps back because the next song has shifted into slot i.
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

		// When no song qualifies, every file in a fixed download folder is listed, with no size
		// limit and no artist.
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

		// getAllSongs appends to the lists, so they are cleared first.
		allSong.clear();
		allBytes.clear();
		fullsongpath.clear();
		allArtist.clear();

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

		// Row n of mList and entry n of fullsongpath are the same song, so the clicked position
		// picks the file to upload.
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

				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if (m_httpAuthorizationString != null) {
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
				}

				// Posts the chosen file to the camera as MP3. A failure is reported by
				// didFailWithPostRequest.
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

				// Stop asks the camera to stop MP3 playback, the same request onPause sends for
				// non-P2P sources.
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


	public ArrayList<HashMap<String, String>> queryRecordedVideoList() {

		fullVideoPathArray.clear();

		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

		File targetFolderPath = new File(Environment.getExternalStorageDirectory() + "/" + RecordVideoFolderName);
		// Creates the recording folder when it is missing.
		FileUtil.createFolder(Environment.getExternalStorageDirectory() + "/" + RecordVideoFolderName);

		File[] list = null;
		// Without mounted storage the list is empty and a toast says why. A null from listFiles
		// also becomes an empty list.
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
			// Only names ending in .avi or .m4v are listed. Each adds a path to fullVideoPathArray
			// and a row with name and byte size, in the same order.
			if (list[i].toString().contains("m4v") || list[i].toString().contains("avi")){
				String fileName = "";
				fileName = list[i].getName();
				String p = list[i].getPath();

				if (fileName.endsWith(".avi")
						|| fileName.endsWith(".m4v")) {
					fullVideoPathArray.add(p);
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("Name", fileName);
					item.put("Size", String.valueOf(list[i].length()) + " bytes");
					resultList.add(item);
				}
			}
		}
		return resultList;
	}
	
	
	
	/**
	 * A TimerTask runs on the timer's thread, so it posts the change to the button so that the
	 * text is set on the UI thread. It shows the current time as HH:mm.
	 */
	static class Updater extends TimerTask {
      
		final Button subject;

      public Updater(Button subject) {
        this.subject = subject;
      }

      public void run() {
        subject.post(new Runnable() {
          @SuppressLint("SimpleDateFormat")
		  public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String currentDateandTime = sdf.format(new Date());
           subject.setText(currentDateandTime);
          }
        });
      }
    }
	
	
	
	public void playRecordedButtonOnClick(View v) {
		
		final ImageButton playRecordButton = ((ImageButton)findViewById(R.id.playRecordButton));
		// Acts as a toggle: while a file is playing, a press stops playback.
		if ( isPlayingRecordVideoFile()) {
			onStopPlayingRecordedFile();
		}
		else {
	
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.playrecordeddialog,(ViewGroup) findViewById(R.id.videoChooseLayout));
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			
			final AlertDialog alertDialog = builder.create();
		
		
			ArrayList<HashMap<String, String>> mList = queryRecordedVideoList();
			ListView lv = (ListView)layout.findViewById(R.id.videoList);
		
			// With no files, a toast shows only when storage is mounted, because
			// queryRecordedVideoList already showed one otherwise. No dialog opens in either case.
			if ( mList.size() <=0 && FileUtil.checkSDCard()) {
				Toast.makeText(ELCamActivity.this, "No recorded file existed!", Toast.LENGTH_SHORT).show();
			}
			else if ( mList.size() > 0 ) {		
			
				VideoFileListAdapter sAdapter = new VideoFileListAdapter(this,
							R.layout.videofilecell, mList);
			
				lv.setAdapter(sAdapter);
				sAdapter.notifyDataSetChanged();
			
				lv.setTextFilterEnabled(true);
			
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							
							// Playing a file first stops a running recording.
							if (isRecording() == true ) {
								recordButtonOnClick(null);
								
								Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to start playing record file.", Toast.LENGTH_LONG).show();
							}
							
							startPlayingRecordedFile(fullVideoPathArray.get(arg2));
							
							playRecordButton.setImageResource(R.drawable.stop_2);
							// Other controls are disabled while playing; onStopPlayingRecordedFile
							// enables them again.
							enableOtherButton(false);
													
							alertDialog.dismiss();
							
							 LinearLayout sideButtonsLayout1 = ((LinearLayout) findViewById(R.id.sideButtonsLayout1));
				        	 LinearLayout sideButtonsLayout2 = ((LinearLayout) findViewById(R.id.sideButtonsLayout2));
				        	 LinearLayout sideButtonsLayout3 = ((LinearLayout) findViewById(R.id.sideButtonsLayout3));
				        	 LinearLayout sideButtonsLayout4 = ((LinearLayout) findViewById(R.id.sideButtonsLayout4));
				        	 LinearLayout sideButtonsLayout6 = ((LinearLayout) findViewById(R.id.sideButtonsLayout6));
				        	 ImageButton recordButton = ((ImageButton)findViewById(R.id.recordButton)); 
				        	 FrameLayout sliderfamelayout = ((FrameLayout) findViewById(R.id.cameraFrameLayout));
				        	 
				        	 sideButtonsLayout1.setVisibility(View.INVISIBLE);
				        	 sideButtonsLayout2.setVisibility(View.INVISIBLE);
				        	 sideButtonsLayout3.setVisibility(View.INVISIBLE);
				        	 sideButtonsLayout4.setVisibility(View.INVISIBLE);
				        	 sideButtonsLayout6.setVisibility(View.INVISIBLE);
				        	 recordButton.setVisibility(View.INVISIBLE);	        	 				        	 
				        	 sliderfamelayout.setVisibility(View.INVISIBLE);
				        	 
				        	 // Moves the file-name label to the bottom left. dp are converted to
				        	 // pixels, so 10 dp at density 2.0 gives 20 px.
				        	 // onStopPlayingRecordedFile restores a 50 dp left margin.
				        	 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				        	 lp.gravity=Gravity.BOTTOM;
				        	 
				        	 DisplayMetrics dm = new DisplayMetrics();
				             getWindowManager().getDefaultDisplay().getMetrics(dm);
				             float logicalDensity = dm.density;
				             float Density = dm.scaledDensity ;
				             float leftMarginDp = 10.0f;
				             float bottomMarginDp = 10.f;
				            
				            lp.leftMargin = (int)(leftMarginDp * logicalDensity);		            
				            lp.bottomMargin = (int)(bottomMarginDp * Density);
				    
				            recordVideoFileTextView.setLayoutParams(lp);
				            
				            Toast.makeText(ELCamActivity.this, "Video Playback starts.", Toast.LENGTH_LONG).show();
							
						}			
					});
			
			
				DialogInterface.OnClickListener CLOSEClick = new DialogInterface.OnClickListener() {
									            
							@Override
							public void onClick(DialogInterface dialog, int which) {
								currentVideoFileListDialog = null;
							}
				};
				
			
				alertDialog.setButton("Close",  CLOSEClick);
			
				alertDialog.setTitle("");	
				alertDialog.show();
				
				// Kept so that a file deletion can close this list.
				currentVideoFileListDialog = alertDialog;
			}
		}
	}
	
	public void backButtonOnClick(View v) {
		finish();
	}
	@Override
	public void onConnectingDevice() {
		super.onConnectingDevice();
		// Shows the loading view, child 1, while connecting. onConnectedDevice switches to the
		// camera view, child 0.
		mViewFlipper.setDisplayedChild(1);
		
		
	}
	
	@Override
	public void onConnectedDevice(int NewDisplayMode) {
		super.onConnectedDevice(NewDisplayMode);
		
		
		Log.i("ELCamActivity", "onConnectedDevice.");
		mViewFlipper.setDisplayedChild(0);
		
		
		final Runnable getSuportTemperature = new Runnable() {
			   public void run() {
				   
				   startHttpGet("http://"+m_IPString+"/param.cgi?action=list&group=Root.TemperatureDetection.Enabled", false, null, null, null, null);
			   }
		};
		final Runnable getGuiEnable = new Runnable() {
			   public void run() {
				   
				   startHttpGet("http://"+m_IPString+"/param.cgi?action=list&group=Root.Properties.GUI", false, null, null, null, null);
			   }
		};
		
		// Temperature support and GUI properties are queried only for the P2P source. Both requests
		// go out without an Authorization header.
		if ( m_SourceType == SourceType.SOURCE_TYPE_P2P ) {
			handler.post(getSuportTemperature);
			handler.post(getGuiEnable);
		}
	}
	
	@Override
	public void onDisConnectedDevice() {
		super.onDisConnectedDevice();
		mViewFlipper.setDisplayedChild(1);
		
		
		
	}

	@Override
	public void onWillSwitchDisplayMode(int NewDisplayMode) {
		super.onWillSwitchDisplayMode(NewDisplayMode);
	
		
		
		// Loading, camera and map modes map to children 1, 0 and 3. Other modes leave the shown
		// child as it is.
		if ( NewDisplayMode == DisplayMode.DISPLAYMODE_LOADING ) {
			mViewFlipper.setDisplayedChild(1);	
		}
		else if (NewDisplayMode == DisplayMode.DISPLAYMODE_CAMERA) {
			mViewFlipper.setDisplayedChild(0);	
		}
		else if (NewDisplayMode == DisplayMode.DISPLAYMODE_GMAP) {
			mViewFlipper.setDisplayedChild(3);
		}
		
		
	}
	@Override
	public void onUpdateLightStatus(boolean lightIsOn) {
		// Light status is ignored for the P2P source. The icon is redrawn only when the state
		// actually changes.
		if (m_SourceType != SourceType.SOURCE_TYPE_P2P) {
			if ( lastLightIsOn != lightIsOn) {
				lastLightIsOn = lightIsOn;

                ImageButton lightButton = (ImageButton)findViewById(R.id.lightButton);
                if ( lastLightIsOn )
                    lightButton.setImageResource(R.drawable.ir_on);
                else
                    lightButton.setImageResource(R.drawable.ir_off);
			}
		}
	}
	
	@Override
	public void onShouldDoSnapshotFromRemote() {
		// Goes through the button handler with no view, so no button is disabled during the save.
		snapshotButtonOnClick(null);
	}
	
	
	@Override
	public void onUpdateEBikeInfo(EPayloadInfo UpdatedInfo) {
		super.onUpdateEBikeInfo(UpdatedInfo);
	}
	
	
	void changeBatImage(int BatType, Boolean isChargeing)
	{
		if (isChargeing)
		{
			j++;
			if (j % 2 == 1) {
				if (BatType != 0) {
					int i = BatType - 1;
				}
				else {
					int i = BatType + 1;
				}
			}
		}
	}
	 
	
	// query wifi settings
	private void queryWifiSettingsFromCamera(boolean showProgressDialog) {
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues =null;
		if (m_httpAuthorizationString != null) {
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization");
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		
		// The reply fills currentSSID and currentWPAPSK. What follows depends on bQuerySSIDOnly
		// and on the source type.
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.Network.Interface1.WiFi",
				showProgressDialog, "Connecting...", "Please wait...", extraHeaderFields, extraHeaderValues);
	}
	private void queryHomeAPsFromCamera() {
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues =null;
		if (m_httpAuthorizationString != null) {
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization");
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		
		// En_p2pMode comes from the base class. In that mode the survey is started and its result
		// is fetched 10 s later; the result reply opens the site list.
		if(En_p2pMode()){
					
					startHttpGet("http://"+m_IPString+"/ioctl.cgi?action=do_site_survey", true, "Querying...", "Please wait...", extraHeaderFields, extraHeaderValues);
					// delay for 10s
					handler.postDelayed(new Runnable() {
					
						public void run() {
							startHttpGet("http://"+m_IPString+"/ioctl.cgi?action=return_site_survey", false, null, null, null, null);
						}
					}, 10000);
		}
		else {
			// Otherwise the survey runs through test_run on the calling thread: a first result
			// read, the survey, a 3.5 s sleep, then a second read. The calling thread is blocked
			// for that whole time.
			try {
					Log.v("ELCamActivity","m_IPString : "+m_IPString);
		            
		            String cgi_data0 = test_run.getCmd(m_IPString,"/ioctl.cgi?action=return_site_survey");
		            
		            
				    test_run.getCmd(m_IPString,"/ioctl.cgi?action=do_site_survey");
					Log.v("ELCamActivity","after do_site_survey");
					Thread.sleep(3500);
					
					String cgi_data1 = test_run.getCmd(m_IPString,"/ioctl.cgi?action=return_site_survey");
			        // Prefers the result read after the survey, then the earlier one. With
			        // neither, NbrOfSite=0 produces an empty site list.
			        if ( cgi_data1 != null )
			        	launchSiteSurveyDialog(cgi_data1) ;
			        else if ( cgi_data0 != null)
			        	launchSiteSurveyDialog(cgi_data0);
			        else
			        	launchSiteSurveyDialog("NbrOfSite=0");			    
			        
		    }
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void queryUIDFromCamera() {
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues =null;
		if (m_httpAuthorizationString != null) {
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization");
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		
		// The reply sets currentP2PUIDString and then calls queryHomeAPsFromCamera.
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.Properties.System.SerialNumber",
				true, "Querying...", "Please wait...", extraHeaderFields, extraHeaderValues);
	}
	private void queryImageSourceProfileFromCamera() {
		// Profiles are queried only for the local LAN source.
		if (m_SourceType == SourceType.SOURCE_TYPE_LOCALLAN) {
			ArrayList<String> extraHeaderFields = null;
			ArrayList<String> extraHeaderValues =null;
			if (m_httpAuthorizationString != null) {
				extraHeaderFields = new ArrayList<String>();
				extraHeaderValues = new ArrayList<String>();
				extraHeaderFields.add("Authorization");
				extraHeaderValues.add(m_httpAuthorizationString);
			}
			// The reply is handled in the DvrEncChannelParam branch, which picks the profile and
			// then queries Wi-Fi settings.
			startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=DvrEncChannelParam", 
					true, "Connecting...", "Please wait...", extraHeaderFields, extraHeaderValues);
		}
	}
	
	private void showCameraDetailSettings() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.camera_detailsetting_dialog,(ViewGroup) findViewById(R.id.hzLayout));
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(layout);
    	
    	// Cleared so the pair is rebuilt for this dialog. The loop below puts the current profile
    	// first.
    	if (currentFrameRatePair.size() != 0) {
    		currentFrameRatePair.clear();
    	}
    	
    	RadioGroup rg = (RadioGroup)layout.findViewById(R.id.RadioGroup1);
    	for (int i=0; i<availableImageProfileArray.size(); i++) {
    		if (availableImageProfileArray.get(i) == currentImageProfile)
    		{
    			currentFrameRatePair.add(availableImageProfileArray.get(i));
    			
    			// Checks the radio for the current profile's rate when it is 15 or 25. Any other
    			// rate leaves both radios unchecked.
    			if ( imageProfileFPSArray.get(i) == 15 )
    			{
    				rg.check(R.id.RadioButton15fps);
    			}
    			if ( imageProfileFPSArray.get(i) == 25 )
    			{
    				rg.check(R.id.RadioButton25fps);
    			}
    		}
    	}
    	
    	// Registered after the initial check above, so showing the current rate sends no request.
    	rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking a rate sends it at once, before OK. The pair becomes [current profile,
				// rate], which didFailWithGetRequest applies after restart_codec.
				switch (checkedId) {
				case R.id.RadioButton15fps:
				{
					if (currentFrameRatePair.size()!=0) {
						currentFrameRatePair.clear();
					}
					for (int i=0; i<availableImageProfileArray.size(); i++) {
			    		if (availableImageProfileArray.get(i) == currentImageProfile ) {
			    			currentFrameRatePair.add(availableImageProfileArray.get(i));
			    		}
			    	}
					currentFrameRatePair.add(15);
					
					startHttpGet("http://" + m_IPString + COMMAND_FPS15,
							true, "Please Wait...", "Setting...", null, null);
				}
				break;
				case R.id.RadioButton25fps:
				{
					if (currentFrameRatePair.size()!=0) {
						currentFrameRatePair.clear();
					}
					for (int i=0; i<availableImageProfileArray.size(); i++) {
			    		if (availableImageProfileArray.get(i) == currentImageProfile ) {
			    			currentFrameRatePair.add(availableImageProfileArray.get(i));
			    		}
			    	}
					currentFrameRatePair.add(25);
					
					startHttpGet("http://" + m_IPString + COMMAND_FPS25,
							true, "Please Wait...", "Setting...", null, null);
				}
				break;

				default:
					break;
				}
			}	
		});
    	
    
    	final RadioButton ra_MPEG4 = (RadioButton)layout.findViewById(R.id.RadioButtonMPEG4);
    	final RadioButton ra_H264 = (RadioButton)layout.findViewById(R.id.RadioButtonH264);
    	final RadioButton ra_QVGA = (RadioButton)layout.findViewById(R.id.RadioButtonQVGA);
    	final RadioGroup rg_m = (RadioGroup)layout.findViewById(R.id.RadioGroupM);
    	final RadioGroup rg_v = (RadioGroup)layout.findViewById(R.id.RadioGroupV);
    	
    	boolean hasMPEG4 = false;
    	boolean hasH264 = false;
    	for (int i=0; i<availableImageProfileArray.size(); i++) {
    		int tmpType = availableImageProfileArray.get(i);
    		if (tmpType == ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA || tmpType == ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA) {
    			hasMPEG4 = true;
    		}
    		else if (tmpType == ImageSourceProfile.SOURCE_PROFILE_H264_QVGA || tmpType == ImageSourceProfile.SOURCE_PROFILE_H264_VGA) {
    			hasH264 = true;
    		}
    	}
    	// A codec family the camera does not list is hidden. When both or neither are listed, both
    	// radios stay.
    	if (hasMPEG4 & !hasH264) {
    		ra_H264.setVisibility(View.GONE);
    	}
    	else if(!hasMPEG4 & hasH264) {
    		ra_MPEG4.setVisibility(View.GONE);
    	}
    	// Checks the current profile's family, or the other family if the camera lacks the current
    	// one.
    	if (currentImageProfile == ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA || currentImageProfile == ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA) {
    		if(!hasMPEG4) {
        		rg_m.check(R.id.RadioButtonH264);
        	}
        	else {
        		rg_m.check(R.id.RadioButtonMPEG4);
        	}
    	}
    	else {
    		if (!hasH264) {
        		rg_m.check(R.id.RadioButtonMPEG4);
        	}
        	else {
        		rg_m.check(R.id.RadioButtonH264);
        	}
    	}
    	
    	// QVGA is checked for either QVGA profile, and VGA otherwise.
    	if (currentImageProfile == ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA || currentImageProfile == ImageSourceProfile.SOURCE_PROFILE_H264_QVGA) {
    		rg_v.check(R.id.RadioButtonQVGA);
    	}
    	else {
    		rg_v.check(R.id.RadioButtonVGA);
    	}
    	
    	
    	
    	Button setCameraTimeBtn = (Button)layout.findViewById(R.id.buttonSetCameraTime);
    	setCameraTimeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCurrentTime();
			}
		});
    	
    	
    	
    	// The button first shows the time now; the Updater refreshes it afterwards.
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String currentDateandTime = sdf.format(new Date());
		setCameraTimeBtn.setText(currentDateandTime);
    	
    	final Timer timing = new Timer();
		// first run after 1000ms, then every 1000ms
		timing.schedule(new Updater(setCameraTimeBtn), 1000, 1000);
		// the timer ends with the dialog, however it is closed
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				timing.cancel();
			}
		});
		
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The codec radio and the QVGA radio together pick one of four profiles, for
				// example MPEG4 with QVGA gives MPEG4_QVGA.
				int newImageProfile;
				if (ra_MPEG4.isChecked() == true) {
					newImageProfile = (ra_QVGA.isChecked() == true) ? ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA : ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA;
				}
				else {
					newImageProfile = (ra_QVGA.isChecked() == true) ? ImageSourceProfile.SOURCE_PROFILE_H264_QVGA : ImageSourceProfile.SOURCE_PROFILE_H264_VGA;
				}
				if (newImageProfile != currentImageProfile) {
					// A running recording is stopped before the profile switches.
					if (isRecording()) {
						recordButtonOnClick(null);
						
						Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to Video Profile is changed.", Toast.LENGTH_LONG).show();
					}
					
					currentImageProfile = newImageProfile;
					// Saved so the next profile reply keeps this choice.
					setPreferenceString("currentImageProfile", String.valueOf(currentImageProfile));
					// The FPS list runs parallel to the available profiles. If the camera does not
					// offer the profile, 15 fps is used.
					if (availableImageProfileArray.contains(currentImageProfile)) {
						cameraView.setImageSourceProfile(currentImageProfile, imageProfileFPSArray.get(availableImageProfileArray.indexOf(currentImageProfile)));
					}
					else {
						cameraView.setImageSourceProfile(currentImageProfile, 15);
					}
				}
				// Returns to settings whether or not the profile changed.
				showSettingDialogs();
			}
		}).show();
	}
    /**
     * Static. The GUI and TemperatureDetection replies set it, and it shows the temperature button
     * in the time-interval menu.
     */
    public static boolean hasTemperature = false;
	
	// Handles the camera's answers to GET requests and opens the matching dialogs.
	@Override
	public void didFinishWithGetRequest(String url, String result, Header[] header) {
		
	
		// A null URL or reply is ignored, so the branches below can use both freely.
		if(url == null || result == null)
					return;
		
		
		// Deepest level of the card browser, the minute folder's file list. Replies containing
		// "404 NOT" or "Version" count as errors and show NotFound404.
		if (url.equals("http://"+m_IPString+ "/record/" + recordDirectory + "/" + recordHour + "/" + recordMinute) ) {
			
			if ((!result.contains("404 NOT")) && (!result.contains("Version"))) {
				obj = RecordHTMLParser.parseRecordFile(result, url);

				// An empty parse shows "No record" and stops all handling of this reply.
				if(obj.size() == 0) {
					new AlertDialog.Builder(context).setMessage("No record").setNeutralButton("OK", null).show();
					return;
				}


				final ListView list = new ListView(this);
				list.setAdapter(new RecordListAdapter(this, this, obj));
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(list);
				final AlertDialog alertDialog = builder.create();

				DialogInterface.OnClickListener CloseClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

				alertDialog.setButton("Close", CloseClick);

				alertDialog.show();

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						String[] temp;
						// The first entry of the first group gives the file: its second path if
						// the first is a jpg, otherwise its first.
						if(obj.get(0).get(0).contains("jpg")) {
							temp = obj.get(0).get(1).split("/");
							targetURL = obj.get(0).get(1);
						}
						else {
							temp = obj.get(0).get(0).split("/");
							targetURL = obj.get(0).get(0);
						}



						File dir = new File(Environment.getExternalStorageDirectory(), FromCamera);
						if (!dir.exists())
							dir.mkdir();

						final File file = new File(dir, temp[7]);
						dialog = ProgressDialog.show(context, "Querying...", "Please wait");
						// An existing download is reused. Otherwise downloadMP4 runs on a new
						// thread, and downliadSucceed or downloadFailed closes the progress
						// dialog.
						if (!file.exists()) {
							new Thread() {
								public void run() {
									downloadMP4(targetURL, file);
								}
							}.start();
						} else
							downliadSucceed(file.toString());

						alertDialog.dismiss();

					}
				});

			} else {
				NotFound404();
			}
		}





		// Hour level, which lists minute folders. A click stores recordMinute before requesting
		// it, so the reply URL matches the branch above.
		if(url.equals("http://"+m_IPString+ "/record/" + recordDirectory + "/" + recordHour)) {


			if ((!result.contains("404 NOT")) && (!result.contains("Version"))) {
				objects = RecordHTMLParser.parseRecordListHour(result);

				if (objects.isEmpty()) {
					new AlertDialog.Builder(context).setMessage("No record").setNeutralButton("OK", null).show();
					return;
				}



				final ListView recordList = new ListView(this);
				ArrayAdapter<String> recordAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, objects);
				recordList.setAdapter(recordAdapter);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(recordList);
				final AlertDialog alertDialog = builder.create();

				DialogInterface.OnClickListener CloseClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

				alertDialog.setButton("Close", CloseClick);

				alertDialog.show();

				recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						recordMinute = objects.get(arg2);
						alertDialog.dismiss();
						startHttpGet("http://"+m_IPString+ "/record/" + recordDirectory + "/" + recordHour
								+ "/" + recordMinute, true, "Querying", "Please wait...",null,null);
					}
				});


			} else {
				NotFound404();
			}

		}


		// Directory level. A click stores recordHour and requests that hour.
		if(url.equals("http://"+m_IPString+ "/record/" + recordDirectory)) {

			if ((!result.contains("404 NOT")) && (!result.contains("Version"))) {
				objects = RecordHTMLParser.parseRecordListHour(result);

				if (objects.isEmpty()) {
					new AlertDialog.Builder(context).setMessage("No record").setNeutralButton("OK", null).show();
					return;
				}

				final ListView recordList = new ListView(this);
				ArrayAdapter<String> recordAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, objects);
				recordList.setAdapter(recordAdapter);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(recordList);
				final AlertDialog alertDialog = builder.create();

				DialogInterface.OnClickListener CloseClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

				alertDialog.setButton("Close", CloseClick);

				alertDialog.show();

				recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						recordHour = objects.get(arg2);
						alertDialog.dismiss();
						startHttpGet("http://"+m_IPString+ "/record/" + recordDirectory
								+ "/" + recordHour, true, "Querying", "Please wait...",null,null);
					}
				});

			}
			else {
				NotFound404();
			}

		}



		// Top level, reached from sdCardRecordsOnClick. A click stores recordDirectory.
		if(url.equals("http://"+m_IPString+ "/record") )	{
			
		if ((!result.contains("404 NOT")) && (!result.contains("Version"))) {
				objects = RecordHTMLParser.parseRecordList(result);

				if (objects.isEmpty()) {
					new AlertDialog.Builder(context).setMessage("No record").setNeutralButton("OK", null).show();
					return;
				}

				final ListView recordList = new ListView(this);
				ArrayAdapter<String> recordAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, objects);
				recordList.setAdapter(recordAdapter);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(recordList);
				final AlertDialog alertDialog = builder.create();

				DialogInterface.OnClickListener CloseClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

				alertDialog.setButton("Close", CloseClick);

				alertDialog.show();

				recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						recordDirectory = objects.get(arg2);
						alertDialog.dismiss();
						startHttpGet("http://"+m_IPString+ "/record/" + recordDirectory, true, "Querying", "Please wait...",null,null);
					}

				});


			} else {
				NotFound404();
			}
		}
		
		// Schedule page. The parsed rules fill a list whose adapter also receives the camera
		// address.
		if(url.contains("schedule_record.asp")) {
			scheduleObjects = ScheduleHtmlParser.parse(result);
			ListView scheduleView = new ListView(this);
			scheduleAdapter = new ScheduleAdapter(context, R.layout.schedule_cell, scheduleObjects, m_IPString);
			scheduleView.setAdapter(scheduleAdapter);
			new AlertDialog.Builder(context).setView(scheduleView).setNeutralButton("Done",null).show();
			
		}
		
		if(url.contains("ScheduleRecord.Rule")) {
			
		}


		// The factory-default reply carries the default SSID and key. The phone's saved network is
		// updated with them, a message asks the user to check Wi-Fi, and handling ends here.
		if(url.contains("/ioctl.cgi?action=factory_default")){
			String[] itemsStringArray = result.split("\n");
	    	ArrayList<String> itemsArrayList = new ArrayList<String> ();
	    	for (int i = 0; i < itemsStringArray.length; i++) {
	    		itemsArrayList.add(itemsStringArray[i]);
				
			}
	    	String defaultWifiName = getItemValueWith("Root.Network.Interface1.WiFi.SSID", itemsArrayList);
	    	String defaultWifiPassword = getItemValueWith("Root.Network.Interface1.WiFi.WPAPSK", itemsArrayList);
	    	updateCurrentWifiConfiguration(defaultWifiName, defaultWifiPassword, currentWPAPSK);
	    	popAlert_ToSetting();
	    	return;
		}


		
		// Mic and speaker replies are key=value, so Root.AudioVolume.Mic=7 gives 7. The dialog
		// opens first and stores its seek bar in the field, which is then moved. These two
		// branches end handling of the reply.
		if(url.contains("AudioVolume") && url.contains(".Mic")) {
			if (result.length() !=0) {
				String targetString = result.replaceAll("\n", "");
	   			currentVolum = Integer.valueOf(targetString.split("=")[1]);
				launchMicroPhoneVolumeDialog();
				if(volumSeekBar != null) {
					volumSeekBar.setProgress(currentVolum);	
				}
			}
		}
		else if(url.contains("AudioVolume") && url.contains(".Spk")) {
			if (result.length() !=0) {
				String targetString = result.replaceAll("\n", "");
	   			currentSpeakerVolum = Integer.valueOf(targetString.split("=")[1]);
				launchSpeakerVolumeDialog();
				if(speakerVolumSeekBar != null) {
					speakerVolumSeekBar.setProgress(currentSpeakerVolum);	
				}
			}
		}
		else {
		// Wi-Fi reply: the first SSID and WPAPSK lines are kept, and the scan stops once both are
		// found.
		if(url.contains("action=list&group=Root.Network.Interface1.WiFi")) {
			
			String[] itemsStringArray = result.split("\n");
			currentSSID = null;
			currentWPAPSK = null;
			for (String tmpString : itemsStringArray) { 
				if (tmpString.startsWith("Root.Network.Interface1.WiFi.SSID=")) {
					if (currentSSID == null) {
						currentSSID = tmpString.replace("Root.Network.Interface1.WiFi.SSID=", "");
						
					}
				}
				if (tmpString.startsWith("Root.Network.Interface1.WiFi.WPAPSK=")) {
					if (currentWPAPSK == null) {
						currentWPAPSK = tmpString.replace("Root.Network.Interface1.WiFi.WPAPSK=", "");
						// For the P2P source the password dialog opens as soon as the key is read,
						// before the loop finishes.
						if (m_SourceType == SourceType.SOURCE_TYPE_P2P) {
							showPasswordDialog();
						}
					}
				}
				if (currentSSID != null && currentWPAPSK !=null) {
					break;
				}
			}
			
			// In SSID-only mode the name goes to the camera-name label and no dialog opens.
			if (bQuerySSIDOnly) {
				if (currentSSID != null) {
					TextView wifiName = (TextView) findViewById(R.id.textViewCameraName);
					if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
						
					}
					wifiName.setText(currentSSID);
				}
				return;
			}
			// From the settings path, the Wi-Fi dialog opens only when both values were read.
			if (currentSSID == null || currentWPAPSK == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Can't query settings from Camera.");
				builder.setNeutralButton("OK", null);
				builder.show();
			}
			else {
				launchWifiSettingDialog();
			}
			
		}
		// Profile reply: up to six profiles, Sub0 to Sub5, are gathered by line prefix.
		if(url.contains("action=list&group=DvrEncChannelParam")) {
			
			availableImageProfileArray.clear();
			imageProfileFPSArray.clear();
			
			boolean hasMPEG4 = false;
			boolean hasH264 = false;
			
			String[] allItemsStringArray = result.split("\n");
			ArrayList<String> currentProfileItemsArray = new ArrayList<String>();
			for (int i = 0; i < 6; i++) {
				currentProfileItemsArray.clear();
				String targetProfilePrefix = "DvrEncChannelParam.Sub" + i;
				
				for (String tmpString : allItemsStringArray) { 
					if (tmpString.startsWith(targetProfilePrefix)) {
						currentProfileItemsArray.add(tmpString.trim());
					}
				
				}
				// A profile counts only when it is enabled, encoded as H264 or MPEG, and 640 (VGA)
				// or 320 (QVGA) wide. For example, Enabled=DVR_ENC_EBST_ENABLE,
				// EncType=ENC_TYPE_H264, Dim.Width=320 and Enc.FrameRate=25 add H264_QVGA at 25
				// fps.
				if (isItemMatchedWith(targetProfilePrefix + ".Enabled", "DVR_ENC_EBST_ENABLE", currentProfileItemsArray)) {
					// this profile enabled
					// check if it's h264 or mpeg4
					boolean bIsH264Mode = false;
					boolean bIsVGAMode = false;
					
					if (isItemMatchedWith(targetProfilePrefix + ".EncType","ENC_TYPE_H264", currentProfileItemsArray)) {
						bIsH264Mode = true;
						hasH264 = true;
					}
					else if (isItemMatchedWith(targetProfilePrefix + ".EncType","ENC_TYPE_MPEG", currentProfileItemsArray)) {
						hasMPEG4 = true;
					}
					else {
						continue;
					}
					
					if (isItemMatchedWith(targetProfilePrefix + ".Dim.Width", "640", currentProfileItemsArray)) {
						bIsVGAMode = true;
					}
					else if (isItemMatchedWith(targetProfilePrefix + ".Dim.Width", "320", currentProfileItemsArray)) {
						
					}
					else {
						continue;
					}
					// A missing frame rate defaults to 15 fps, which keeps the two lists the same
					// length.
					String fpsString = getItemValueWith(targetProfilePrefix + ".Enc.FrameRate", currentProfileItemsArray);
					if (!bIsH264Mode) {
						int resultProfileType;
						if (!bIsVGAMode) {
							resultProfileType = ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA;
						}
						else {
							resultProfileType = ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA;
						}
						availableImageProfileArray.add(resultProfileType);
						if (fpsString != null) {
							imageProfileFPSArray.add(Integer.valueOf(fpsString));
						}
						else {
							imageProfileFPSArray.add(15);
						}
					}
					else {
						int resultProfileType;
						if (!bIsVGAMode) {
							resultProfileType = ImageSourceProfile.SOURCE_PROFILE_H264_QVGA;
						}
						else {
							resultProfileType = ImageSourceProfile.SOURCE_PROFILE_H264_VGA;
						}
						availableImageProfileArray.add(resultProfileType);
						if (fpsString != null) {
							imageProfileFPSArray.add(Integer.valueOf(fpsString));
						}
						else {
							imageProfileFPSArray.add(15);
						}
					}
				}
			}
			
			
			
			// A saved preference takes priority. Without one, the order tried is 2, 0, 3, then 1,
			// and the choice is saved. If no profile is available, -1 is saved, and dropped below.
			String profileSettingsInPreference = getPreferenceString("currentImageProfile");
			if (profileSettingsInPreference != null && profileSettingsInPreference.length() != 0) {
				currentImageProfile = Integer.valueOf(profileSettingsInPreference);
			}
			else {
				if (availableImageProfileArray.size() > 0 ) {
					if (availableImageProfileArray.contains(ImageSourceProfile.SOURCE_PROFILE_H264_QVGA)) {
						currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_H264_QVGA;
					}
					else if (availableImageProfileArray.contains(ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA)) {
						currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA;
					}
					else if (availableImageProfileArray.contains(ImageSourceProfile.SOURCE_PROFILE_H264_VGA)) {
						currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_H264_VGA;
					}
					else {
						currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA;
					}
				}
				setPreferenceString("currentImageProfile", String.valueOf(currentImageProfile));
			}
			Integer targetFPS = 25;
			// When the camera offers one family only, a choice from the other maps to the same
			// size in the offered family, so a saved MPEG4_VGA on an H264-only camera becomes
			// H264_VGA. The mapped value is not saved.
			if (!hasMPEG4 & hasH264) {
				if (currentImageProfile == ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA ||
						currentImageProfile == ImageSourceProfile.SOURCE_PROFILE_H264_QVGA)
					currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_H264_QVGA;
				else
					currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_H264_VGA;
			}
			else if (!hasH264 & hasMPEG4) {
				if (currentImageProfile == ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA ||
						currentImageProfile == ImageSourceProfile.SOURCE_PROFILE_H264_QVGA)
					currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA;
				else
					currentImageProfile = ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA;
			}
			
			Integer targetProfileIndex = availableImageProfileArray.indexOf(currentImageProfile);
			// If the chosen code is not among the available profiles, the saved choice is dropped
			// and the query is sent again, so the camera's own choice is made from its reply. A
			// camera that lists no usable profile gets none, and its Wi-Fi settings are queried.
			if (targetProfileIndex == -1) {
				Log.i("nolan", "use imageProfileFPSArray too early...do it again");
				setPreferenceString("currentImageProfile", "");
				if (availableImageProfileArray.size() > 0)
					queryImageSourceProfileFromCamera();
				else
					queryWifiSettingsFromCamera(true);
				return;
			}
			Log.i("nolan", "pass stage,target targetProfileIndex =  "+ targetProfileIndex);
			
			// The matched index gives the profile's rate from the parallel list. After the view is
			// set, Wi-Fi settings are queried with a progress dialog.
			targetFPS = imageProfileFPSArray.get(targetProfileIndex);
			cameraView.setImageSourceProfile(currentImageProfile, targetFPS);
			
			queryWifiSettingsFromCamera(true);
			
		}
		
		if(url.contains("action=do_site_survey")) {
		}
		// The survey result opens the site list dialog.
		if(url.contains("action=return_site_survey")) {
			launchSiteSurveyDialog(result);
		}
		
		// The serial number becomes currentP2PUIDString before the survey starts, because the join
		// and WPS handlers store it in the camera list.
		if(url.contains("action=list&group=Root.Properties.System.SerialNumber")) {
			String[] allItemsStringArray = result.split("\n");
			currentP2PUIDString = getItemValueOfKey("Root.Properties.System.SerialNumber", allItemsStringArray);
			queryHomeAPsFromCamera();
		}
		
		// Matched on the reply text, not the URL. ImageSource.I0.LightBand=1 gives currentHz 1,
		// which is HZ_60; the frequency dialog opens and the settings dialog closes.
		if (result.contains("ImageSource.I0.LightBand=")) {
			String targetHzCode = result.replace("ImageSource.I0.LightBand=", "");
			currentHz = Integer.valueOf(targetHzCode.replace("\n", "").trim());
    		openFrequencyDialog();
    		settingAlertView.dismiss();
		}
		
		// Firmware reply: values found replace the stored ones, then the about dialog opens.
		if(url.contains("/param.cgi?action=list&group=Root.Properties.Firmware")) {

			String[] itemsStringArray = result.split("\n");
	    	ArrayList<String> itemsArrayList = new ArrayList<String>();
	    	for (int i = 0; i < itemsStringArray.length; i++) {
	    		itemsArrayList.add(itemsStringArray[i]);
			}
	    	
	    	String BuildDateString = getItemValueWith("Root.Properties.Firmware.BuildDate", itemsArrayList);
	    	String versionString = getItemValueWith("Root.Properties.Firmware.Version", itemsArrayList);
	    	if (BuildDateString != null) {
	    		currentBTime = BuildDateString;
	    	}
	    	
	    	if (versionString != null) {
	    		currentVersion = versionString;
	    	}
	    	openOptionsDialog();
		}
		
		
		if(url.contains(r_Volum_DetectionGet) ) {
			
            // An empty threshold reply disables the main bar and greys its thumb. An Error reply,
            // or fewer than two lines, changes nothing.
            if (result == null || result.length() == 0) {
                VerticalSeekBar volumeSeekBar = (VerticalSeekBar)findViewById(R.id.seekBar1);
                volumeSeekBar.setEnabled(false);
                volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.thumb_gray));
                return;
            }
			if(result.contains("Error"))
				return;

			String[] targetStrings = result.split("\n");
			if(targetStrings.length < 2) {
				return;
			}

			// The second reply line is read as Threshold=N. A value of 61 places the bar at 91 -
			// 61 = 30, and an unparsable value leaves 0.
			String tempTarget = result.split("\n")[1];
			String [] tempArray = tempTarget.split("=");
			if(tempArray.length < 2)
				return;
            int targetVolumeNotinumber = 0;
			try{
                targetVolumeNotinumber = Integer.valueOf(tempArray[1]);
            }
            catch (Exception e) {
                Log.i("nolan", "decice dont support volume detct set now");

            }


            final int finalTargetVolumDetectNum = targetVolumeNotinumber;
            // Posted to the UI thread because the seek bar is a view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setVolumeNotiNumberUI(finalTargetVolumDetectNum);
                }
            });

		}

		// The motion-area reply becomes rectangles on the editing overlay.
		if(url.contains("param.cgi?action=list&group=Root.Motion")) {
			ArrayList<MotionDetectionObject> objects = MotionDetectionHtmlParser.parse(result);
			addRectangleFrame(objects);
		}

		if(url.contains("/param.cgi?action=list&group=Interface1.WiFi.SSID")) {
			
			String[] itemsStringArray = result.split("\n");
	    	ArrayList<String> itemsArrayList = new ArrayList<String>();
	    	for (int i = 0; i < itemsStringArray.length; i++) {
	    		itemsArrayList.add(itemsStringArray[i]);
			}
	    	String name = getItemValueWith("Interface1.WiFi.SSID", itemsArrayList);

	    	// The startup SSID reply replaces currentSSID only when a value is found.
	    	if (name != null) {
	    		currentSSID = name;
			}

		}

		if(url.contains("/param.cgi?action=list&group=Root.Properties.GUI")) {

			// The WPS flag is reset and then set from the reply. Temperature support changes only
			// when the GUI reply names it.
			hasWpsButton = false;

			if (result.contains("Root.Properties.GUI.WPSEnabled=1")) {
				hasWpsButton = true;
			}
			if (result.contains("Root.Properties.GUI.TemperatureEnabled=1")) {
				hasTemperature= true;
			}
			if (result.contains("Root.Properties.GUI.TemperatureEnabled=0")) {
				hasTemperature = false;
			}
		}

		if(url.contains("/param.cgi?action=list&group=Root.TemperatureDetection.Enabled")) {
			// Support follows Enabled=1, and anything else clears it.
			if (result.contains("Root.TemperatureDetection.Enabled=1")){
					hasTemperature = true;
			}
			else {
				hasTemperature = false;
			}
		}

		if(url.contains(r_MotionQ)) {

			// Motion.TriggeredDuration=10 gives 10. With no number, 0 is passed to the dialog.
			result = result.replace("\n","");
			String [] targetStrings = result.split("=");
			int motionDuration = 0;
			if(targetStrings.length >= 2) {
				try {
					motionDuration = Integer.valueOf(targetStrings[1]).intValue();
				}
				catch (Exception e){

				}
			}
			launchMotionTimeInterval(motionDuration);
		}


		// Second handler for the threshold reply: the second and third lines are threshold and
		// duration. For non-P2P the first reply after resume is only counted, and later ones, from
		// the time-interval menu, open the dialog. P2P sources open it every time.
		if(url.contains(r_Volum_DetectionGet)) {
			String [] tempStr = result.split("\n");
			int volumeDuration = 0;
			int volumeThreshold = 0;

			if(tempStr.length >= 3) {
				String [] threshold = tempStr[1].split("=");
				String [] duration = tempStr[2].split("=");
				try {
					volumeDuration = Integer.valueOf(duration[1]).intValue();
					volumeThreshold = Integer.valueOf(threshold[1]).intValue();
				}
				catch (Exception e){
					volumeDuration = 0;
				}
			}
			if(m_SourceType != SourceType.SOURCE_TYPE_P2P) {
				if(isFistTimeVolumQuery) {
					launchVolumeTimeInterval(volumeDuration, volumeThreshold);
				}
				else {
					isFistTimeVolumQuery = true;
				}
			}
			else {
				launchVolumeTimeInterval(volumeDuration, volumeThreshold);
			}
		}


		if(url.contains(r_TempQ)) {
			String [] tempStr = result.split("\n");
			int tempDuration = 0;
			int tempThresholdHi = 40;	//set 40 as default
			int tempThresholdLow = 0;	//set 0 as default
			// Needs four reply lines. Otherwise, or on a parse error, high 40 and duration 0 are
			// used.
			if(tempStr.length >= 4) {
				String [] thresholdHi = tempStr[1].split("=");
				String [] thresholdLow = tempStr[2].split("=");
				String [] duration = tempStr[3].split("=");
				try {
					tempDuration = Integer.valueOf(duration[1]).intValue();
					tempThresholdHi = Integer.valueOf(thresholdHi[1]).intValue();
					tempThresholdLow = Integer.valueOf(thresholdLow[1]).intValue();
				}
				catch (Exception e){
					tempDuration = 0;
					tempThresholdHi = 40;
				}
			}

			launchTemperatureTimeInterval(tempDuration, tempThresholdHi, tempThresholdLow);
		}

		// For the P2P source, a motion-area update is followed by a second request, command2.
		if(m_SourceType == SourceType.SOURCE_TYPE_P2P &&
			url.contains("action=update&Motion.M0")) {
			startHttpGet(command2,false,null,null,null,null);
		}
		}

	}
	
	/**
	 * True when some line equals prefix=value with case ignored, so
	 * DvrEncChannelParam.Sub0.EncType=enc_type_h264 matches ENC_TYPE_H264. The whole line must
	 * match, not just its start.
	 */
	private Boolean isItemMatchedWith(String targetItemPrefix,String targetValue,ArrayList<String> sourceProfileItemsArray)
	{
		String targetString = targetItemPrefix + "=" + targetValue;
		
		String tmpString;
		
		for (Iterator<String> iterator = sourceProfileItemsArray.iterator(); iterator.hasNext();)
		{
			tmpString = iterator.next();
			
			if (tmpString.equalsIgnoreCase(targetString))
			{
				return true;
			}
			
		}
		
		return false;

	}

	/**
	 * Returns the value of the first line starting with prefix=, with case ignored. It returns
	 * null when no line matches or when that line does not split into exactly two parts, such as
	 * an empty value or one containing '='; later lines are not tried.
	 */
	private String getItemValueWith(String targetItemPrefix,ArrayList<String> sourceProfileItemsArray)
	{
		String matchedValue = null;
		
		String targetString = targetItemPrefix + "=";
		
		String tmpString;
		String tmpUpperString;
		
		for(Iterator<String> iterator = sourceProfileItemsArray.iterator();iterator.hasNext();)
		{
			tmpString = iterator.next();
			tmpUpperString = tmpString.toUpperCase();
			
			if (tmpUpperString.startsWith(targetString.toUpperCase()))
			{
				
				String[] seperateStrings = tmpString.split("=");
				if (2 == seperateStrings.length)
				{
					matchedValue = seperateStrings[1];
				}
				
				break;
			}
		}
		
		return matchedValue;
		
	}
	
	private void launchSiteSurveyDialog(String resultString)
	{
		String[] allItemsStringArray = resultString.split("\n");
		
		// NbrOfSite sets how many SiteN entries are read. When it is absent, none are read.
		final String NumberOfSiteString = getItemValueOfKey("NbrOfSite", allItemsStringArray);
		int TotalSites = 0;
		if (NumberOfSiteString != null)
		{
			TotalSites = Integer.valueOf(NumberOfSiteString);
		}
		Log.i("SiteSurvey","Total Sites:" + String.valueOf(TotalSites));
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.sitesurveydialog,(ViewGroup)findViewById(R.id.siteSurveyLayout));
		ListView osdItemList = (ListView)layout.findViewById(R.id.listViewSiteSurvey);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final ArrayList<WifiSiteInfo> sitesInfoArray = new ArrayList<WifiSiteInfo>();
		
		for(int siteIndex = 0;siteIndex < TotalSites;siteIndex++)
		{
			String SSIDString = getItemValueOfKey("Site" + String.valueOf(siteIndex) + ".SSID", allItemsStringArray);
			String AuthModeString = getItemValueOfKey("Site" + String.valueOf(siteIndex) + ".AuthMode", allItemsStringArray);
			String EncrypTypeString = getItemValueOfKey("Site" + String.valueOf(siteIndex) + ".EncrypType", allItemsStringArray);
			String ChannelString = getItemValueOfKey("Site" + String.valueOf(siteIndex) + ".Channel", allItemsStringArray);
			String SignalString = getItemValueOfKey("Site" + String.valueOf(siteIndex) + ".Signal", allItemsStringArray);
			if (SignalString == null)
			{
				// The alternate key spelling is read when .Signal is missing.
				SignalString = getItemValueOfKey("Site" + String.valueOf(siteIndex) + ".Siganl", allItemsStringArray);
			}
			// Sites without an SSID are skipped, so list positions can differ from site numbers.
			// The click handler indexes sitesInfoArray, which matches the list.
			if (SSIDString != null)
			{
				WifiSiteInfo tmpInfo = new WifiSiteInfo();
				tmpInfo.sSSID = SSIDString;
				// a missing or empty value is kept as "", so the join dialog can compare it
				tmpInfo.sAuthMode = AuthModeString == null ? "" : AuthModeString;
				tmpInfo.sEncrypType = EncrypTypeString == null ? "" : EncrypTypeString;
				tmpInfo.sChannel = ChannelString;
				tmpInfo.sSignal = SignalString;
				
				sitesInfoArray.add(tmpInfo);
			}
			
		}
		
		WifiSiteListAdapter m_adapter = new WifiSiteListAdapter(this, R.layout.sitesurveylistcell,sitesInfoArray);
		osdItemList.setAdapter(m_adapter);
				
		builder.setView(layout);
		
		
		final AlertDialog alertDialog = builder.create();
		
		DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				
				showSettingDialogs();
				return;
			}
		};
		
		DialogInterface.OnClickListener refreshClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Refresh closes this dialog and runs the survey again.
				alertDialog.dismiss();
				
				queryHomeAPsFromCamera();
				
			}
		};
		
		
		Button bntWps = (Button) layout.findViewById(R.id.buttonWPS);
		bntWps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// WPS: removes camera-list rows with this camera's UID and adds one with the
				// current key and SSID, or "Camera" when the SSID is unknown. It then asks the
				// camera to start WPS.
				DBforCameraList dbHelper = new DBforCameraList(ELCamActivity.this);	
				ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
				for(int i=0;i<channels.size();i++)
				{
					BaseCameraObj camera_obj = channels.get(i);
					if(camera_obj.sUID.equals(currentP2PUIDString)){
						dbHelper.delete(camera_obj.sUniqueID);
					}
				}
				
				if(currentSSID != null){
					dbHelper.create(currentP2PUIDString,currentWPAPSK,currentSSID);
				}
							
				else{
					dbHelper.create(currentP2PUIDString,currentWPAPSK,"Camera");
				}
				dbHelper.closeDB();
				alertDialog.dismiss();
				showSettingDialogs();
				
				String wps_cnd = "http://" + m_IPString + "/ioctl.cgi?action=set_wps";
				startHttpGet(wps_cnd, true, "Wps transfer request...", "Please wait...",null, null);
				
        		DialogInterface.OnClickListener OkMsgClick = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
		        };
		         
		        AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this); 
		        builder.setTitle("Please press WPS button within 120 seconds.Once you press the WPS button," +
		        		"Please wait for the camera reboot(within 1 minute)");
		        builder.setNeutralButton("OK", OkMsgClick);
		        AlertDialog alert = builder.create();  
		        alert.show();		     	
		        
			}
		});
		// The WPS button is visible only when the GUI reply reported WPS support.
		if(hasWpsButton == true){
			bntWps.setVisibility(View.VISIBLE);
		}else{
			bntWps.setVisibility(View.INVISIBLE);
		}
		
		alertDialog.setButton("Cancel", okClick);
		alertDialog.setButton2("Refresh", refreshClick);
		
		alertDialog.show();
		
		osdItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WifiSiteInfo targetSite = sitesInfoArray.get(position);
				
				alertDialog.dismiss();
				
				confirmJoinWithWifiSiteInfo(targetSite);
				
			}
		});

	}
	
	private void confirmJoinWithWifiSiteInfo(WifiSiteInfo theTargetSite)
	{
		final WifiSiteInfo targetSite = theTargetSite;
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.joinsitedialog, (ViewGroup) findViewById(R.id.joinSiteLayout));
		
		TextView textViewSSID = (TextView)layout.findViewById(R.id.textViewSSID);
		TextView textViewSignal = (TextView)layout.findViewById(R.id.textViewSignal);
		TextView textViewSecurity = (TextView)layout.findViewById(R.id.textViewSecurity);
		 final EditText editTextPassword = (EditText)layout.findViewById(R.id.editTextPassword);
		final RadioButton radioButtonOpen = (RadioButton)layout.findViewById(R.id.radioOpen);
		final CheckBox checkBoxShowPassword = (CheckBox)layout.findViewById(R.id.checkBoxShowPassword);
		final LinearLayout layoutPassword = (LinearLayout)layout.findViewById(R.id.layoutPassword);
		final LinearLayout layoutShowPassword = (LinearLayout)layout.findViewById(R.id.layoutShowPassword);
		
		textViewSSID.setText(targetSite.sSSID);
		textViewSignal.setText(targetSite.sSignal + "%");
		textViewSecurity.setText(targetSite.sEncrypType);
		
		checkBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
					
				}
				else{
					editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
				}
			}
		});
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		
		final AlertDialog alertDialog = builder.create();
		
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				
				showSettingDialogs();
				
			}
		};
		
		DialogInterface.OnClickListener submitClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inputedPassword = editTextPassword.getText().toString();
				
				// A secured network with an empty password is refused. OK on the message runs the
				// survey again.
				if (!targetSite.sAuthMode.equalsIgnoreCase("OPEN") &&
					(!targetSite.sAuthMode.equalsIgnoreCase("NONE")) &&
					(inputedPassword.length() == 0) )
				{
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
					builder.setTitle("Please input Password."); 
					builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							queryHomeAPsFromCamera();
						}
					});
					AlertDialog alert = builder.create();  
					alert.show();
					
					return ;
					
				}
				
				// Open networks send NONE as the password.
				if (targetSite.sAuthMode.equalsIgnoreCase("NONE") ||
					targetSite.sAuthMode.equalsIgnoreCase("OPEN")
					)
				{
					inputedPassword = "NONE";
				}
				
				String encryptTypeString;
				
				// Tested in order, so a mixed type such as TKIPAES becomes AES.
				if (targetSite.sEncrypType.contains("AES"))
				{
					encryptTypeString = "AES";
				}else if (targetSite.sEncrypType.contains("TKIP"))
				{
					encryptTypeString = "TKIP";
				}else if (targetSite.sEncrypType.contains("WEP"))
				{
					encryptTypeString = "WEP";
				}else if (targetSite.sEncrypType.contains("NONE"))
				{
					encryptTypeString = "NONE";
				}else {
					
					encryptTypeString = targetSite.sEncrypType;
					
				}
				String keyTypeString = null;
				
				String authModeString;
				
				// Order matters for contains: longer names are tested before the shorter ones they
				// contain, such as WEPAUTO before WEP and WPA1PSK before WPAPSK.
				if (targetSite.sAuthMode.contains("WPAPSKWPA2PSK")){
					authModeString = "WPA2PSK";
				}else if (targetSite.sAuthMode.contains("WPA2PSK")){
					authModeString = "WPA2PSK";
				}else if (targetSite.sAuthMode.contains("WPA1PSK")){
					authModeString = "WPA1PSK";
				}else if (targetSite.sAuthMode.contains("WPAPSK")){
					authModeString = "WPAPSK";
				}else if (targetSite.sAuthMode.contains("WPANONE")){
					authModeString = "WPANONE";
				}else if (targetSite.sAuthMode.contains("WEPAUTO")){
					authModeString = "WEPAUTO";
				}else if (targetSite.sAuthMode.contains("WEP")){
					authModeString = "WEP";
				}else if (targetSite.sAuthMode.contains("SHARED")){
					authModeString = "SHARED";
				}else if (targetSite.sAuthMode.contains("OPEN")){
					authModeString = "OPEN";
				}else if (targetSite.sAuthMode.contains("NONE")){
					authModeString = "NONE";
				}else if (targetSite.sAuthMode.contains("WPA1PSKWPA2PSK")){
					authModeString = "WPA2PSK";
				}
				else {
					
					authModeString = targetSite.sAuthMode;
					
				}
				
				// For WEP, the auth mode follows the Open radio. Key type 1 is used for 5 or 13
				// characters and 0 for 10 or 26, the ASCII and hex lengths of 64- and 128-bit WEP
				// keys; any other length is refused.
				if (targetSite.sAuthMode.contains("WEPAUTO") || targetSite.sAuthMode.contains("WEP") )
				{
					if (radioButtonOpen.isChecked())
					{
						authModeString = "OPEN";
					}else {
						authModeString = "SHARED";
					}
					
					if (inputedPassword.length() != 5 && inputedPassword.length() != 13) {
						if (inputedPassword.length() != 10 && inputedPassword.length() != 26) {
							// Password length is not correct
							AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
							builder.setTitle("Incorrect password length."); 
							builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									queryHomeAPsFromCamera();
								}
							});
							AlertDialog alert = builder.create();  
							alert.show();
							return;
						}else
							keyTypeString = "&WiFi_Infra.Key1Type=0";
					}else {
						keyTypeString = "&WiFi_Infra.Key1Type=1";
					}
					encryptTypeString = "WEP";
				}
				if (targetSite.sAuthMode.contains("WPAPSKWPA2PSK") ||
					targetSite.sAuthMode.contains("WPA2PSK") ||
					targetSite.sAuthMode.contains("WPA1PSK") ||
					targetSite.sAuthMode.contains("WPAPSK") ||
					targetSite.sAuthMode.contains("WPANONE"))
				{
					// WPA passphrases must be 8 to 63 characters.
					if ( !(inputedPassword.length() >= 8 && inputedPassword.length() <= 63) )
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
						builder.setTitle("Incorrect password length."); 
						builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								queryHomeAPsFromCamera();
							}
						});
						AlertDialog alert = builder.create();  
						alert.show();
						return;
					}
				}
				
				String sSSID = targetSite.sSSID;
				String encodedPassword = inputedPassword;
				
				try {
					 // SSID and password are URL-encoded as UTF-8, which turns a space into '+'.
					 sSSID = URLEncoder.encode(targetSite.sSSID, "utf-8");
					 encodedPassword = URLEncoder.encode(inputedPassword, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The password fills both WPAPSK and Key1Str. A network named My Net using WPA2
				// with AES sends SSID=My+Net, AuthMode=WPA2PSK and EncrypType=AES.
				String commandString = "http://" + m_IPString + "/param.cgi?action=update&WiFi_Infra.SSID=" + sSSID + 
				"&WiFi_Infra.WPAPSK=" + encodedPassword + "&WiFi_Infra.Key1Str=" + encodedPassword + "&WiFi_Infra.AuthMode=" + authModeString + 
				"&WiFi_Infra.EncrypType=" + encryptTypeString;
				
				if (keyTypeString != null)
				{
					commandString += keyTypeString;
				}
				
				// the command holds the network's password, so only the network is logged
				Log.i("ELCamActivity", "Join Home AP:" + sSSID);
				
				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if (m_httpAuthorizationString != null)
				{
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
				
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
					
				}
				startHttpGet(commandString, true, "Setting to Camera...", "Please wait...",extraHeaderFields,extraHeaderValues);
				
				alertDialog.dismiss();
				
				// Settings reopen behind the confirmation. Its OK rewrites this camera's row in
				// the camera list, as the WPS path does.
				showSettingDialogs();
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DBforCameraList dbHelper = new DBforCameraList(ELCamActivity.this);	
						ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
						for(int i=0;i<channels.size();i++)
						{
							BaseCameraObj camera_obj = channels.get(i);
							if(camera_obj.sUID.equals(currentP2PUIDString)){
								dbHelper.delete(camera_obj.sUniqueID);
							}
						}
						
						if(currentSSID != null)
							dbHelper.create(currentP2PUIDString,currentWPAPSK,currentSSID);
						else
							dbHelper.create(currentP2PUIDString,currentWPAPSK,"Camera");
						
						dbHelper.closeDB();
					}
				};
		         
				AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
				if (hasWpsButton == true){
				    builder.setTitle("Your camera is registered to WIFI AP. Please wait for the camera reboot (within 1 minute)");
			    }
				else{
				    builder.setTitle("Your camera is registered to WIFI AP, Please switch camera to LINK position.");
			    }
				builder.setNeutralButton("OK", okClick);
				AlertDialog alert = builder.create();  
				alert.show();			     	
		         
			}
		};
		
		alertDialog.setTitle("Join the WiFi");
		
		// Open networks hide the password fields.
		if (targetSite.sAuthMode.equalsIgnoreCase("NONE") ||
			targetSite.sAuthMode.equalsIgnoreCase("OPEN"))
		{
			alertDialog.setTitle("Join the WiFi");
			layoutPassword.setVisibility(View.GONE);
			layoutShowPassword.setVisibility(View.GONE);
		}
		else if (targetSite.sAuthMode.equalsIgnoreCase("WEPAUTO"))
		{
			
		}
		else if (targetSite.sAuthMode.equalsIgnoreCase("WEP"))
		{
			
		}
		
		alertDialog.setButton("Cancel", cancelClick);
		alertDialog.setButton2("Join", submitClick);
		
		alertDialog.show();
		
	}
	
	
	/**
	 * Case-sensitive form of getItemValueWith over an array: returns the value of the first line
	 * starting with key=, or null when there is none or that line does not split into two parts.
	 */
	private String getItemValueOfKey(String keyString,String[] sourceItemsArray)
	{
		String matchedValue = null;
		
		for(String tmpString:sourceItemsArray)
		{
			if (tmpString.startsWith(keyString + "="))
			{
				String[] keyAndValueArray = tmpString.split("=");
				if (keyAndValueArray.length == 2)
				{
					matchedValue = keyAndValueArray[1];
				}
				
				break;
			}
			
		}
		
		return matchedValue;
	}

	@Override
	public void didFailWithGetRequest(String requestString) {
		if (requestString.contains("action=update") || requestString.contains("action=restart")) {
			
			// A frame-rate update that arrives here is followed by restart_codec, shown with a
			// progress dialog.
			if (requestString.contains("action=update&Sub0.Enc.FrameRate=")) {
				
				String commandString = "http://" + m_IPString + COMMAND_COMFIRM;
				startHttpGet(commandString, true, "Please wait...", "Changing Framerate...", null, null);
			}
			
			// When restart_codec arrives here, the view switches to [profile, fps] from
			// currentFrameRatePair. Each stored rate is replaced because the command set Sub0 to
			// Sub4 together.
			if (requestString.contains("action=restart_codec")) {
				ELCamActivity.this.cameraView.setImageSourceProfile(currentFrameRatePair.get(0), currentFrameRatePair.get(1));
				Toast.makeText(this, "Framerate is changing to " + currentFrameRatePair.get(1), Toast.LENGTH_LONG).show();
				for (int i = 0; i < availableImageProfileArray.size(); i++)
				{
					imageProfileFPSArray.remove(i);
					imageProfileFPSArray.add(i, currentFrameRatePair.get(1));
				}
				
			}
		}

		// With the P2P source, a Motion.M0 update is followed by a second request, command2.
		if (m_SourceType == SourceType.SOURCE_TYPE_P2P) {
			if (requestString.contains("action=update&Motion.M0")) {
				
				startHttpGet(command2, false, null, null, null, null);
			}
		}
		// Failed list queries on non-P2P sources ask the user to check Wi-Fi.
		if (requestString != null  && requestString.contains("action=list") && m_SourceType!=SourceType.SOURCE_TYPE_P2P) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
			builder.setMessage("Cann't connect to Camera,please check your wifi settings.");
			builder.setNeutralButton("OK", null);
			builder.show();
		}	
		
	}
	
	private void launchtemperatureIntervalDialog(){
		LayoutInflater  inflater
		=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View   layout
		   =inflater.inflate(R.layout.temperature_setting_dialog,(ViewGroup)findViewById(R.id.layout_root));

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog  temperatureIntervalDialog=builder.create();
		
		
		SeekBar seekBarMax = (SeekBar)layout.findViewById(R.id.SeekBarMax);
		SeekBar seekBarMin = (SeekBar)layout.findViewById(R.id.SeekBarMin);
		seekBarMax.setMax(5);
		seekBarMin.setMax(5);
		
		
		Button tempertureOkBtn=(Button)layout.findViewById(R.id.btn_tempertureOK);
		
		tempertureOkBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				temperatureIntervalDialog.dismiss();
			}
		});		
			
		temperatureIntervalDialog.show();
	}
	
	public void launchTimeIntervalDialog(){
		LayoutInflater  inflater
		=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View   layout
		   =inflater.inflate(R.layout.time_interval_dialog,(ViewGroup)findViewById(R.id.layout_root));

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog  timeIntervalDialog=builder.create();
	
		Button btn_MotionDetection=(Button)layout.findViewById(R.id.btn_MotionDetection);
		Button btn_TemperatureDetection=(Button)layout.findViewById(R.id.btn_TemperatureDetection);
		Button btn_VolumDetection=(Button)layout.findViewById(R.id.btn_VolumDetection);
		// The temperature button appears only when hasTemperature is set.
		if(hasTemperature)
			btn_TemperatureDetection.setVisibility(View.VISIBLE);
		else
			btn_TemperatureDetection.setVisibility(View.GONE);
			
		
		// Each button closes the menu and queries the current values. The matching reply branch
		// then opens the setting dialog.
		btn_MotionDetection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeIntervalDialog.dismiss();
				startHttpGet("http://" + m_IPString + r_MotionQ, true, null, "Querying...", null, null);
			}
		});	
		
		btn_TemperatureDetection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeIntervalDialog.dismiss();
				startHttpGet("http://" + m_IPString + r_TempQ, true, null, "Querying...", null, null);
			}
		});	
		
		btn_VolumDetection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeIntervalDialog.dismiss();
				startHttpGet("http://" + m_IPString + r_Volum_DetectionGet, true, null, "Querying...", null, null);
			}
		});	
		
			
		timeIntervalDialog.setTitle("Time Interval");
		
		timeIntervalDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						timeIntervalDialog.dismiss();
						showSettingDialogs();
					}
				});
		
		timeIntervalDialog.show();
	}
	
	private void launchMotionTimeInterval(int motion_trigdur){
	    Rect displayRectangle = new Rect();
	    Window window = this.getWindow();
	    
	    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater  inflater
		=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View   layout
		   =inflater
		   	.inflate(R.layout.time_interval_motion_dialog,null);

		// The dialog is at least 90% of the visible window's width and 80% of its height.
		layout.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
		layout.setMinimumHeight((int)(displayRectangle.height() * 0.8f));
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog  motionTimeIntervalDialog=builder.create();

	
		
		final TextView tv=(TextView)layout.findViewById(R.id.tv_motionDuration);
		tv.setText(""+motion_trigdur);
		
		SeekBar skBar=(SeekBar)layout.findViewById(R.id.seekBar_motion);
		// seek bar starts at a duration of 3 seconds
		skBar.setProgress(motion_trigdur-3);
		skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The shown value is progress plus 3, and that text is what OK sends.
				tv.setText(Integer.toString(progress+3));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		
		motionTimeIntervalDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						motionTimeIntervalDialog.dismiss();
						showSettingDialogs();
					}
				});
		
		motionTimeIntervalDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text in tv is the duration sent.
						startHttpGet("http://" + m_IPString + SET_DURATION_OF_MOTION + tv.getText().toString(), true,"Please Wait...", "Setting...", null, null);
						showSettingDialogs();
					}
				});
		
		motionTimeIntervalDialog.show();
	}
	
	private void launchVolumeTimeInterval(int volume_trigdur, int volume_threshold){
	    Rect displayRectangle = new Rect();
	    Window window = this.getWindow();
	    
	    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater  inflater
		=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View   layout
		   =inflater
		   	.inflate(R.layout.time_interval_volume_dialog,null);

		layout.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
		layout.setMinimumHeight((int)(displayRectangle.height() * 0.9f));
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog  volumeTimeIntervalDialog=builder.create();
		
		final TextView tv=(TextView)layout.findViewById(R.id.tv_volumeDuration);
		tv.setText(""+volume_trigdur);
		
		SeekBar skBar=(SeekBar)layout.findViewById(R.id.seekBar_volume);
		skBar.setProgress(volume_trigdur-3);
		skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv.setText(Integer.toString(progress+3));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		
		// threshold is shown inverted on the seek bar (91 - threshold)
		final SeekBar skBarThreshold=(SeekBar)layout.findViewById(R.id.seekBar1);
		skBarThreshold.setProgress(91-volume_threshold);
		
		final ProgressBar volumeProgressInDialog=(ProgressBar)layout.findViewById(R.id.progressBar1);
		// Polls getVolume every 300 ms, after a first 500 ms delay, to animate the level bar. It
		// reposts itself until removeCallbacks is called in the OK or Cancel handlers, or when
		// the dialog is cancelled with the back key or a touch outside it.
		final Runnable gettingVolumeRunnableInDialog = new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{
	    		int vol = (int) getVolume();
	    		volumeProgressInDialog.setProgress(vol);
	            handler.postDelayed(this, 300);
	    	}
	    };	
	    handler.postDelayed(gettingVolumeRunnableInDialog, 500);
		volumeTimeIntervalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.removeCallbacks(gettingVolumeRunnableInDialog);
			}
		});
		
		skBarThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					// Keeps progress in 1 to 90, so the threshold sent as 91 minus progress also
					// stays within 1 to 90. For example, progress 30 sends 61.
					if(progress==0)
						skBarThreshold.setProgress(1);
					else if (progress==91)
						skBarThreshold.setProgress(90);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		
		volumeTimeIntervalDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						volumeTimeIntervalDialog.dismiss();
						handler.removeCallbacks(gettingVolumeRunnableInDialog);
						showSettingDialogs();
					}
				});
		
		volumeTimeIntervalDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.removeCallbacks(gettingVolumeRunnableInDialog);
						int thresholdValue=91-skBarThreshold.getProgress(); 
						
						String comandSring="/param.cgi?action=update&VolumeDetection.Threshold="
												+thresholdValue+"&"
												+ "VolumeDetection.TriggeredDuration="+tv.getText().toString();
						startHttpGet("http://" + m_IPString 
								+comandSring, 
								true,"Please Wait...", "Setting...", null, null);
						// The main threshold bar is set to mirror the value just sent.
						setVolumeNotiNumberUI(thresholdValue);
						showSettingDialogs();
						
					}
				});
		
		volumeTimeIntervalDialog.show();
	}
	/**
	 * Integer arithmetic: 40 °C gives 360 / 5 + 32 = 104 and -10 gives -18 + 32 = 14; fractions
	 * are dropped, so 1 °C gives 33. In Celsius mode the value is returned unchanged.
	 */
	private String changeTemperature(int tmp){
		double Fdeg;
		double Cdeg;
		if(isFdegSwitch){
			Fdeg = tmp*9/5+32;
			return String.valueOf((int)Fdeg);
		}else{
			Cdeg = tmp;
			return String.valueOf((int)Cdeg);
		}
	}
	
	private void launchTemperatureTimeInterval(int tempDuration, int tempThresholdHi, int tempThresholdLow){

	    Rect displayRectangle = new Rect();
	    Window window = this.getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater  inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View   layout=inflater.inflate(R.layout.time_interval_temperature_dialog,null);
		layout.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
		layout.setMinimumHeight((int)(displayRectangle.height() * 0.9f));
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog  temperatureTimeIntervalDialog=builder.create();	
		final TextView tv=(TextView)layout.findViewById(R.id.tv_tempDuration);
		tv.setText(""+tempDuration);
		
		SeekBar skBar=(SeekBar)layout.findViewById(R.id.seekBar_temp);
				
		final TextView temperatureH = (TextView)layout.findViewById(R.id.temperature_limit_H);
		final TextView temperatureL = (TextView)layout.findViewById(R.id.temperature_limit_L);
		final TextView temperatureM = (TextView)layout.findViewById(R.id.temperature_limit_M);
		final TextView cTmpL = (TextView)layout.findViewById(R.id.textView10);
		final TextView cTmpH = (TextView)layout.findViewById(R.id.TextView12);
		final RadioGroup temperatureGroup = (RadioGroup)layout.findViewById(R.id.tmp_format_group);
		final RadioButton Fdeg = (RadioButton)layout.findViewById(R.id.fdeg);
		final RadioButton Cdeg = (RadioButton)layout.findViewById(R.id.cdeg);
		
		
		temperatureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Switching unit relabels the scale and redraws both limits from the °C fields.
			if(checkedId == R.id.fdeg){
				temperatureH.setText("104°F");
				temperatureL.setText("14°F");
				temperatureM.setText("77°F");
				cTmpL.setText("°F");
				cTmpH.setText("°F");
				isFdegSwitch = true;
				tv_max.setText(changeTemperature(tempLimitHigh));
				tv_min.setText(changeTemperature(tempLimitLow));
				}else if(checkedId == R.id.cdeg){
					temperatureH.setText("40°C");
					temperatureL.setText("-10°C");
					temperatureM.setText("25°C");
					cTmpL.setText("°C");
					cTmpH.setText("°C");
					isFdegSwitch = false;
					tv_max.setText(String.valueOf(tempLimitHigh));
					tv_min.setText(String.valueOf(tempLimitLow));
				}

			}
		});
		// Assigned before the unit radio is checked below, because checking it runs the listener
		// that writes these labels.
		tv_max=(TextView)layout.findViewById(R.id.tv_maxTemp);
		tv_min=(TextView)layout.findViewById(R.id.tv_minTemp);
				
		tempLimitHigh=tempThresholdHi;
		tempLimitLow=tempThresholdLow;
		
		// Fahrenheit is used unless the saved preference says Celsius.
		boolean prefIsCdeg = settings.getBoolean("iscdeg", false);
		if(!prefIsCdeg){
			temperatureH.setText("104°F");
			temperatureL.setText("14°F");
			temperatureM.setText("77°F");
			cTmpL.setText("°F");
			cTmpH.setText("°F");
			Fdeg.setChecked(true);
			isFdegSwitch = true;
			tv_max.setText(""+changeTemperature(tempLimitHigh));
			tv_min.setText(""+changeTemperature(tempLimitLow));
		}else{
			temperatureH.setText("40°C");
			temperatureL.setText("-10°C");
			temperatureM.setText("25°C");
			cTmpL.setText("°C");
			cTmpH.setText("°C");
			Cdeg.setChecked(true);
			isFdegSwitch = false;
			tv_max.setText(""+tempLimitHigh);
			tv_min.setText(""+tempLimitLow);
		}

		// The duration bar starts at 3 s, so progress equals duration minus 3.
		skBar.setProgress(tempDuration-3);
		skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv.setText(Integer.toString(progress+3));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		
		// high limit seek bar starts at 25°C, low limit seek bar at -10°C
		final SeekBar skBarThresholdHi = (SeekBar)layout.findViewById(R.id.seekBar2);
		skBarThresholdHi.setProgress(tempThresholdHi-25);
		skBarThresholdHi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Limits stay in °C; only the label is converted.
				tempLimitHigh = progress+25;
				tv_max.setText(changeTemperature(progress+25));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}	
		});
		
		final SeekBar skBarThresholdLow = (SeekBar)layout.findViewById(R.id.seekBar1);
		skBarThresholdLow.setProgress(tempThresholdLow+10);
		skBarThresholdLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tempLimitLow = progress-10;
				tv_min.setText(changeTemperature(progress-10));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}	
		});

		temperatureTimeIntervalDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
					temperatureTimeIntervalDialog.dismiss();
					showSettingDialogs();
				}
			});
		
		temperatureTimeIntervalDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Limits go out in °C together with the duration. The unit choice is saved
						// only when OK is pressed.
						String comandSring="/param.cgi?action=update&TemperatureDetection.ThresholdHi="
												+tempLimitHigh+"&"
												+ "TemperatureDetection.ThresholdLow="+tempLimitLow+"&"
												+ "TemperatureDetection.TriggeredDuration="+tv.getText().toString();
						startHttpGet("http://" + m_IPString 
								+comandSring, 
								true,"Please Wait...", "Setting...", null, null);
						showSettingDialogs();
						
						if(Fdeg.isChecked()){
							settings.edit().putBoolean("iscdeg", false).commit();
						}else if(Cdeg.isChecked()){
							settings.edit().putBoolean("iscdeg", true).commit();
						}
					}
					});
			temperatureTimeIntervalDialog.show();
		}
	
	private void frameRateOptionDialog(){
		LayoutInflater  inflater
		=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View   layout
		   =inflater.inflate(R.layout.video_setting_dialog,(ViewGroup)findViewById(R.id.layout_root));

		final Spinner spinner_fps_options = (Spinner) layout.findViewById(R.id.spinnerImageSourceProfile);
		((TextView)layout.findViewById(R.id.textView1)).setText("Current Framerate");
		Log.i("currentMode", String.valueOf(currentImageProfile));

		String[] spinnerFpsDropdownOption = {"15 fps", "25 fps"};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,			//add the options into spinner
				android.R.layout.simple_spinner_item, spinnerFpsDropdownOption);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_fps_options.setAdapter(adapter);
		
		

		if(currentFrameRatePair.size() !=0)
			currentFrameRatePair.clear();
		for(int index = 0 ; index < availableImageProfileArray.size() ; index ++){
			if(availableImageProfileArray.get(index) == currentImageProfile){
				currentFrameRatePair.add(availableImageProfileArray.get(index));
				if(imageProfileFPSArray.get(index) == 15){
					spinner_fps_options.setSelection(0);
				}
				if(imageProfileFPSArray.get(index) == 25){
					spinner_fps_options.setSelection(1);
				}
			}
		}

		
		new AlertDialog.Builder(this)
			.setView(layout)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(spinner_fps_options.getSelectedItemPosition() == 0){
						currentFrameRatePair.add(15);
						startHttpGet("http://" + m_IPString + COMMAND_FPS15, true, "Please Wait...", "Setting..." , null, null);
					}
					else if(spinner_fps_options.getSelectedItemPosition() == 1){
						currentFrameRatePair.add(25);
						startHttpGet("http://" + m_IPString + COMMAND_FPS25, true, "Please Wait...", "Setting..." , null, null);
					} 

				 }
				})
			.setNegativeButton("Cancel", null)
			.show();
	}
	
	private void launchVideoSettingDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.video_setting_dialog, (ViewGroup)findViewById(R.id.layout_root));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();

		ArrayList<String> profilesArray = new ArrayList<String>();
		int nSelectedIndex = 0;
		for(int i=0;i<availableImageProfileArray.size();i++) {
			String resultString = "Unknown";
			int tmpType = availableImageProfileArray.get(i);
			// Profile ids reported by the camera
			switch(tmpType) {
			case ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA: resultString = "MPEG4 QVGA";break;
			case ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA: resultString = "MPEG4 VGA";break;
			case ImageSourceProfile.SOURCE_PROFILE_H264_QVGA: resultString = "H264 QVGA";break;
			case ImageSourceProfile.SOURCE_PROFILE_H264_VGA: resultString = "H264 VGA";break;
			}
			if(tmpType == currentImageProfile) nSelectedIndex = i;
			profilesArray.add(resultString);
		}
		
		final Spinner videoProfileSpinner = (Spinner)layout.findViewById(R.id.spinnerImageSourceProfile);
		ArrayAdapter<String> videoProfileAdapter = new ArrayAdapter<String>(this, 
			android.R.layout.simple_spinner_item, profilesArray);

		videoProfileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoProfileSpinner.setAdapter(videoProfileAdapter);
		videoProfileSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		videoProfileSpinner.setSelection(nSelectedIndex);
		
		
		DialogInterface.OnClickListener OKClick = new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// before the camera reports its profiles the list is empty and nothing is selected
				if (videoProfileSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
					return;
				int newImageProfile = availableImageProfileArray.get(videoProfileSpinner.getSelectedItemPosition());
				if(newImageProfile != currentImageProfile) {
					if(isRecording()) {
						recordButtonOnClick(null);
						Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to Video Profile is changed.", Toast.LENGTH_LONG).show();						
					}
					currentImageProfile = newImageProfile;
					setPreferenceString("currentImageProfile", String.valueOf(currentImageProfile));
					cameraView.setImageSourceProfile(currentImageProfile, 
							imageProfileFPSArray.get(videoProfileSpinner.getSelectedItemPosition()));
				}
				alertDialog.dismiss();
			}
		};

		DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		
		alertDialog.setButton("OK", OKClick);
		alertDialog.setButton2("Cancel", CancelClick);
		alertDialog.setTitle("");
		alertDialog.show();
	}

	private void launchWifiSettingDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.wifi_setting_dialog, (ViewGroup)findViewById(R.id.layout_root));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		
		// Show current SSID
		EditText editTextSSID = (EditText)layout.findViewById(R.id.editTextSSID);
		// Prefilled with the SSID read from the camera.
		editTextSSID.setText(currentSSID);
		
		DialogInterface.OnClickListener OKClick = new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSettingDialogs();
			}
		};
		
		alertDialog.setButton("OK", OKClick);
		alertDialog.setButton2("Cancel", CancelClick);
		alertDialog.setTitle("");
		alertDialog.show();
		
		// The OK handler is replaced after show, since getButton returns the button only once the
		// dialog is shown. Replacing it keeps the dialog open when a check fails.
		Button btnOK = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText editTextSSID = (EditText)alertDialog.findViewById(R.id.editTextSSID);
				final EditText editTextOldPassword = (EditText)alertDialog.findViewById(R.id.editTextOldPassword);
				final EditText editTextNewPassword1 = (EditText)alertDialog.findViewById(R.id.editTextNewPassword1);
				final EditText editTextNewPassword2 = (EditText)alertDialog.findViewById(R.id.editTextNewPassword2);
				
				// Checks run in order: SSID given; current password given and equal to the camera
				// key; new fields both filled or both empty; then equal and exactly 8 characters
				// long.
				if(editTextSSID.getText().toString().length() == 0) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		        	builder.setMessage("Please input SSID.");
		        	builder.setNeutralButton("OK", null);
		        	builder.show();
				} else if(editTextOldPassword.getText().toString().length() == 0) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		        	builder.setMessage("Please input current Password.");
		        	builder.setNeutralButton("OK", null);
		        	builder.show();
				} else if(!editTextOldPassword.getText().toString().equals(currentWPAPSK)) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		        	builder.setMessage("Current Password is incorrect.");
		        	builder.setNeutralButton("OK", null);
		        	builder.show();
				} else if((editTextNewPassword1.getText().toString().length() == 0) && (editTextNewPassword2.getText().toString().length() > 0)) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		        	builder.setMessage("Please input New Password.");
		        	builder.setNeutralButton("OK", null);
		        	builder.show();
				} else if((editTextNewPassword2.getText().toString().length() == 0) && (editTextNewPassword1.getText().toString().length() > 0)) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		        	builder.setMessage("Please input Confirm Password.");
		        	builder.setNeutralButton("OK", null);
		        	builder.show();
		        	
				} else {
					if((editTextNewPassword2.getText().toString().length() > 0) && (editTextNewPassword1.getText().toString().length() > 0)) {
						if(!editTextNewPassword1.getText().toString().equals(editTextNewPassword2.getText().toString())) {
				        	AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
				        	builder.setMessage("New Password is not matched with Confirm Password.");
				        	builder.setNeutralButton("OK", null);
				        	builder.show();
				        	return;
						}
						if(editTextNewPassword1.getText().toString().length() != 8) {
				        	AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
				        	builder.setMessage("Length of New Password must be 8 characters.");
				        	builder.setNeutralButton("OK", null);
				        	builder.show();
				        	return;
						}
					}
		        	alertDialog.dismiss();
		        	showSettingDialogs();
		        	
		        	String newPassword = editTextNewPassword1.getText().toString();
		        	// An empty new password keeps the old one. null leaves WPAPSK out of the
		        	// update.
		        	if(newPassword.length() == 0) newPassword = null;
		        	
		        	String encodedString = "";
		        	try {
		        		encodedString = URLEncoder.encode(editTextSSID.getText().toString(), "utf-8");
		        	} catch (UnsupportedEncodingException e) {
		        		e.printStackTrace();
		        	}
		        	// URLEncoder writes spaces as '+', which is changed to %20, so "My Cam"
		        	// becomes My%20Cam.
		        	encodedString = encodedString.replaceAll("\\+", "%20");
		        	updateCurrentWifiConfiguration(encodedString, newPassword, currentWPAPSK);
		        	
		        	
		        	DBforCameraList dbHelper = new DBforCameraList(ELCamActivity.this);
		        	ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
		        	SQLiteDatabase ipcamdb = dbHelper.getWritableDatabase();
		        	// The camera-list row for this UID gets the new password, if one was set, and
		        	// its notification flag is written again. The screen then finishes.
		        	for(int i=0;i<channels.size();i++) {
		        		BaseCameraObj targetCamera = channels.get(i);
		        		if(targetCamera.sUID.equals(m_targetUID)) {
		        			dbHelper.update(targetCamera.sUniqueID, targetCamera.sUID, newPassword != null ? newPassword : targetCamera.sPassword, targetCamera.sDescription);
		        			dbHelper.setNotification(ipcamdb, targetCamera.sUID, targetCamera.sNotification);
		        		}
		        	}
		        	dbHelper.closeDB();
		        	finish();
				}
			}
			
		});
	}

	/**
	 * Sends the camera update only when the phone has a saved network that matches the connected
	 * SSID or BSSID. Otherwise a message is shown.
	 */
	void updateCurrentWifiConfiguration(String newSSID, String newPassword, String oldPassword) {
		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		Log.d("BSSID", String.valueOf(wifiInfo.getBSSID()));
		
		String currentConnectedBSSID = wifiInfo.getBSSID();
		// Quoted to match WifiConfiguration.SSID, so Cam becomes "Cam". A name that already
		// carried quotes ends up with doubled quotes, which the step below collapses.
		String currentConnectedSSID = "\"" + wifiInfo.getSSID() + "\"";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // getSSID() may already return the name in quotes
			if(currentConnectedSSID.contains("\"\"")) currentConnectedSSID = currentConnectedSSID.replace("\"\"", "\"");
		}
		
		List<WifiConfiguration> allWifiConfigurations = wifiManager.getConfiguredNetworks();
		WifiConfiguration targetConfiguration = null;
		
		// For each entry SSID is tried before BSSID, and the first hit wins.
		for(WifiConfiguration tmpItem:allWifiConfigurations) {
			if(tmpItem.SSID != null) {
				Log.d("SSID", "<" + tmpItem.SSID.toString() + ">,<" + currentConnectedSSID + ">");
				if(tmpItem.SSID.equals(currentConnectedSSID)) {
					targetConfiguration = tmpItem;
					break;
				}
			}
			if(tmpItem.BSSID != null) {
				Log.d("BSSID", tmpItem.BSSID);
				if(tmpItem.BSSID.equals(currentConnectedBSSID)) {
					targetConfiguration = tmpItem;
					break;
				}
			}
		}
		if(targetConfiguration == null) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("Fail to find current Wifi Configuration.");
        	builder.setNeutralButton("OK", null);
        	builder.show();			
		} else {
			// newSSID goes into the URL as given. The password, when present, is encoded with
			// spaces as %20.
			String httpGetString = "http://" + m_IPString + "/param.cgi?action=update&WiFi.SSID=" + newSSID;
			if(newPassword != null) {
				String encodedPassword = "";
				try {
					encodedPassword = URLEncoder.encode(newPassword, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				encodedPassword = encodedPassword.replaceAll("\\+", "%20");
				httpGetString += "&WiFi.WPAPSK=" + encodedPassword;		
			}
			ArrayList<String> extraHeaderFields = null;
			ArrayList<String> extraHeaderValues = null;
			if(m_httpAuthorizationString != null) {
				extraHeaderFields = new ArrayList<String>();
				extraHeaderValues = new ArrayList<String>();
				extraHeaderFields.add("Authorization");
				extraHeaderValues.add(m_httpAuthorizationString);
			}
			startHttpGet(httpGetString, true, "Updating...", "Please wait...", extraHeaderFields, extraHeaderValues);
		}
	}
	
	void addWepConfig(){
		WifiManager wifi= (WifiManager)getSystemService(WIFI_SERVICE);
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID="\"SSID_NAME\"" ;
		wc.hiddenSSID = true;
		wc.status = WifiConfiguration.Status.DISABLED;
		wc.priority = 40;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wc.wepKeys[0] = "\"" + "aaabbb1234" + "\""; //This is the WEP Password
		wc.wepTxKeyIndex = 0;
		WifiManager wifiManag = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiManag.setWifiEnabled(true);
		int res = wifi.addNetwork(wc);
		Log.d("WifiPreference", "add Network returned " + res );
		boolean es = wifi.saveConfiguration();
		Log.d("WifiPreference", "saveConfiguration returned " + es );
		boolean b = wifi.enableNetwork(res, true);
		Log.d("WifiPreference", "enableNetwork returned " + b );
	}
	
	/**
	 * Flips bShowVideo, then either shows the stream, fps label and info button, or covers the
	 * stream and hides them.
	 */
	public void videoButtonOnClick(View v)
	{		
		setShowVedioButtonImageAndValue();
		if (bShowVideo) {
			cameraCoverView.setVisibility(View.INVISIBLE);
			fpsTextView.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_info).setVisibility(View.VISIBLE);
		} else {
			cameraCoverView.setVisibility(View.VISIBLE);
			fpsTextView.setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_info).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Toggles the static flag and sets the icon, video_off while video shows.
	 */
	private void setShowVedioButtonImageAndValue(){
		ImageButton videoButton;
		videoButton = (ImageButton) findViewById(R.id.videoButton);
		if(bShowVideo == true){
			bShowVideo = false;
		}else{
			bShowVideo = true;
		}
		
		if (bShowVideo) {
			videoButton.setImageResource(R.drawable.video_off);
		} else {
			videoButton.setImageResource(R.drawable.video_on);
		}
	}
	
	public void audioButtonOnClick(View v){
		if(shouldPlayAudio){
			shouldPlayAudio = false;
		}else{
			
			// Playback and talk exclude each other, so turning playback on ends a running talk.
			if (isAudioRecording) {
				talkButtonOnClick(null);
			}
			
			shouldPlayAudio = true;
		}
		
		updateAudioButtonImage();
		
		// If no audio is queued yet, it retries every 0.1 s until data arrives or playback is
		// turned off.
		if(shouldPlayAudio){
			if(canplayAudio()){
				playAudioFromCamera();
			}else{
				tryToPlayAudioWithDurationTime(0.1);
			}
		}else{
			StopAudioThreads();
		}
	}
	
	/**
	 * Re-posts itself after d seconds while shouldPlayAudio stays true and no audio is available.
	 */
	private void tryToPlayAudioWithDurationTime(final double d){
		handler.postDelayed(new Runnable() {
			public void run() {
				if(shouldPlayAudio){
					if(canplayAudio()){
						playAudioFromCamera();
					}else{
						tryToPlayAudioWithDurationTime(d);
					}
				}
			}
		}, (long)(d * 1000));
	}
	
	private void playAudioFromCamera(){
		RunAudioThreads();
	}
	
	/**
	 * Clears the stop flag before starting, since mSamples runs only while the flag is false. Each
	 * call starts a new thread.
	 */
	void RunAudioThreads()
	{
		mStopAudioThreads = false;
		mSampleThread = new Thread(mSamples);
		mSampleThread.start();
	}
	
	/**
	 * Sets the flag, then waits for the thread to finish releasing its track.
	 */
	void StopAudioThreads()
	{
		mStopAudioThreads = true;
		try
		{
			mSampleThread.join();		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void updateAudioButtonImage() {
		ImageButton audioButton;
		audioButton = (ImageButton) findViewById(R.id.audioButton);
		if (shouldPlayAudio) {
			audioButton.setImageResource(R.drawable.audio_zz);
		} else {
			audioButton.setImageResource(R.drawable.audio_on);
		}
	}
	
	private boolean canplayAudio(){
		return isAudioAvailalbe();
	}
	
	@Override
	public void onLowMemory() {
		Log.i("onLowMemory", "onLowMemory");
	}
	public void onMicrophoneClick(View view) {
		queryMicVolumeValue();		
	}
	
	private void launchMicroPhoneVolumeDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.volumdialog, (ViewGroup)findViewById(R.id.volumLayout));
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		
		ImageView Head_Img = (ImageView)layout.findViewById(R.id.Volum_head_Image);
		Head_Img.setImageResource(R.drawable.microphone);
		alertDialog.show();
		
		SeekBar d_volumSeekBar = (SeekBar)layout.findViewById(R.id.volumSeekBar);
		// Stored so the reply handler can move it after the dialog opens.
		volumSeekBar = d_volumSeekBar;
		final Button volumOkBtn = (Button)layout.findViewById(R.id.volumOkBtn);
		d_volumSeekBar.setMax(10);
		
		d_volumSeekBar.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				// Sent when the thumb is released, for example Root.AudioVolume.Mic=6. The dialog
				// stays open.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					ArrayList<String> extraHeaderFields = null;
					ArrayList<String> extraHeaderValues = null;
					if(m_httpAuthorizationString != null) {
						extraHeaderFields = new ArrayList<String>();
						extraHeaderValues = new ArrayList<String>();
						extraHeaderFields.add("Authorization");
						extraHeaderValues.add(m_httpAuthorizationString);
					}

					startHttpGet("http://" + m_IPString + "/param.cgi?action=update&Root.AudioVolume.Mic=" + String.valueOf(seekBar.getProgress()),
							false, null, null, extraHeaderFields, extraHeaderValues);
				}
			}
		);
		
		volumOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared so later replies do not move a closed dialog's bar.
				volumSeekBar = null;
				alertDialog.dismiss();
			}
		});
	}
	
	public void volumBtnOnClick(View view){
		querySpkVolumeValue();
	}
	
	private void launchSpeakerVolumeDialog(){		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.volumdialog, (ViewGroup)findViewById(R.id.volumLayout));
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		
		ImageView Head_Img = (ImageView)layout.findViewById(R.id.Volum_head_Image);
		Head_Img.setImageResource(R.drawable.volumbtn);
		alertDialog.show();
		
		final SeekBar d_volumSeekBar = (SeekBar)layout.findViewById(R.id.volumSeekBar);
		speakerVolumSeekBar = d_volumSeekBar;
		final Button volumOkBtn = (Button)layout.findViewById(R.id.volumOkBtn);
		d_volumSeekBar.setMax(10);
		d_volumSeekBar.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					ArrayList<String> extraHeaderFields = null;
					ArrayList<String> extraHeaderValues = null;
					if(m_httpAuthorizationString != null) {
						extraHeaderFields = new ArrayList<String>();
						extraHeaderValues = new ArrayList<String>();
						extraHeaderFields.add("Authorization");
						extraHeaderValues.add(m_httpAuthorizationString);
					}

					startHttpGet("http://" + m_IPString + "/param.cgi?action=update&Root.AudioVolume.Spk=" + String.valueOf(d_volumSeekBar.getProgress()),
							false, null, null, extraHeaderFields, extraHeaderValues);
				}
			}
		);
		
		volumOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speakerVolumSeekBar = null;
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Connects when constructed, scans the one file once connected, and disconnects when the scan
	 * completes. The caller needs no reference afterwards.
	 */
	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{
        private MediaScannerConnection mMs;
        private File mFile;
        public SingleMediaScanner(Context context, File f){
                mFile = f;
                mMs = new MediaScannerConnection(context, this);
                mMs.connect(); 
        }
        @Override
        public void onMediaScannerConnected(){
                mMs.scanFile(mFile.getAbsolutePath(), null);
        }
        @Override
        public void onScanCompleted(String path, Uri uri){
                mMs.disconnect();
        }
	}
	
	public void talkButtonOnClick(View v) {
		final ImageButton talkButton = (ImageButton) findViewById(R.id.talkButton);
		// For non-P2P sources, a speaker volume above 5 is lowered to 5 on the camera before
		// talking. The stored currentSpeakerVolum is left as it is.
		if (currentSpeakerVolum > 5 && m_SourceType != SourceType.SOURCE_TYPE_P2P) {
			startHttpGet("http://" + m_IPString + "/param.cgi?action=update&Root.AudioVolume.Spk=" + String.valueOf(5), false, null, null, null, null);
		}
		if (!isAudioRecording) {
			// Playback is switched off first, which stops its thread.
			if (shouldPlayAudio) {
				audioButtonOnClick(null);
			}
			// The flag is set here, before the thread starts, so a second press stops this talk
			// and the loop's first check sees the press's state.
			isAudioRecording = true;
			Runnable theRunnable = new Runnable() {
				public void run() {
					try {
						// P2P talk opens a talk session before streaming captured audio. Other
						// sources stream over a socket.
						if (m_SourceType == SourceType.SOURCE_TYPE_P2P) {
							m_DP2PInstance.avTalkStart(30L);
							p2pTalkProcess();
						}
						else {
							talkProcess();
						}
					}
					catch (Throwable t) {
						Log.e("Voice Rcording",t.getMessage());
					}
				}
			};
			Thread thread = new Thread(null, theRunnable,"MagentoBackground");
			thread.start();
			talkButton.setImageResource(R.drawable.talk_off);
		}
		else {
			// Clearing the flag ends the capture loop. P2P also closes the talk session.
			isAudioRecording = false;
			if(m_SourceType == SourceType.SOURCE_TYPE_P2P)
				m_DP2PInstance.avTalkStop();
			talkButton.setImageResource(R.drawable.talk_on);
		}
	}
	
	public void p2pTalkProcess () throws UnknownHostException, IOException {
		// Captures 22050 Hz mono 16-bit PCM with a buffer four times the minimum. The loop ends
		// when read returns -1 or when isAudioRecording is cleared.
		int sampleRate = 22050;
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
		bufferSize = bufferSize*4;
		byte[] buffer = new byte[bufferSize];
		
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfiguration, audioEncoding, bufferSize);
		audioRecord.startRecording();
		
		for (int len = 0; (len = audioRecord.read(buffer, 0, bufferSize)) != -1 && (isAudioRecording);) {
			// Split the captured PCM into chunks of at most 256 bytes, each encoded to ADPCM
			int i = 0;
			int length = 256;
			byte[] pcmBuffer = new byte[256];
			while (i < len && (isAudioRecording)) {
				if (i + length > len) {
					length = len - i;
				}
				// ADPCM holds a quarter of the bytes: 256 PCM bytes, which are 128 samples, give
				// 64. A read of 1000 bytes goes out as 256, 256, 256 and 232, the last giving 58.
				byte[] adpcmBuffer = new byte[length / 4];
				System.arraycopy(buffer, i, pcmBuffer, 0, length);
				cameraView.pcmToAdpcmConvert(pcmBuffer, length, adpcmBuffer);
				m_DP2PInstance.sendAudioToTalkSession(adpcmBuffer);
				i += length;
			}
		}
		audioRecord.stop();
		audioRecord.release();
		isAudioRecording = false;
	}
	
	/**
	 * Streams microphone audio as one HTTP POST over a raw socket: a hand-built header and part
	 * header first, then raw PCM until talk stops, then the closing boundary. No Content-Length
	 * header is written.
	 */
	public void talkProcess () throws UnknownHostException, IOException {
		final String BOUNDARY = "---------------------------7db1c523809b2";
		String tailStr = "\r\n--" + BOUNDARY + "--\r\n"; 
		byte[] tailBytes = tailStr.getBytes("UTF-8");
		Socket socket = new Socket(m_IPString, m_ServPort);
		OutputStream out = socket.getOutputStream();
        int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);
        int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        // The native rate read above is replaced by 44100 Hz, stereo, 16-bit.
        sampleRate = 44100;
        channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
        bufferSize = bufferSize*4;
		byte[] buffer = new byte[bufferSize];
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfiguration, audioEncoding, bufferSize);
		audioRecord.startRecording();
		String host = "Host: " + m_IPString + ":" + m_ServPort + "\r\n";
		String referer = "Referer: http://" + m_IPString + "/upload.html\r\n";
		String contentType = "Content-Type: multipart/form-data; boundary=" + BOUNDARY +"\r\n";
		String boundary = "--" + BOUNDARY + "\r\n";
		String type = "Content-Disposition: form-data; name=\"file\"; filename=\"test.pcm\"\r\n";
		String contentType1 = "Content-Type: application/octet-stream\r\n\r\n";
		// The request header ends with a blank line, and so does the part header, before the PCM
		// bytes follow.
		String uploadStr = "POST /audio.upload?format=g711 HTTP/1.1\r\n" + host + "Keep-Alive: 115\r\n" + "Connection: keep-alive\r\n" + referer + contentType + "\r\n" + boundary + type + contentType1;
		// The recorder and the socket are let go even when a write fails.
		try {
			out.write(uploadStr.getBytes("UTF-8"));
			for (int len = 0; (len = audioRecord.read(buffer, 0, bufferSize)) != -1 && (isAudioRecording);){
				out.write(buffer, 0, len);
			}
			out.write(tailBytes);
		} finally {
			audioRecord.stop();
			audioRecord.release();
			out.close();
			socket.close();
		}
		isAudioRecording = false;
	}
	
	public void snapshotButtonOnClick(View v) {
		if (getExternalStorageFreeSpace() < Constants.MinimumFreeSpace) {
			// 1024 only appears in the message; the check itself uses Constants.MinimumFreeSpace.
			long minimumSpaceInMB = 1024;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Free space of external storage is less than " + String.valueOf(minimumSpaceInMB) + "MB,please clean for more space before take snapshot.");
			builder.setNeutralButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			if (v != null) {
				// The button is disabled while saving and enabled again on each way out below.
				v.setClickable(false);
			}
			Toast.makeText(ELCamActivity.this, "Saving Image...", Toast.LENGTH_LONG).show();
			AssetFileDescriptor afd = null;
			try {
				// Plays the shutter sound from assets when present. The player releases itself on
				// completion.
				afd = getAssets().openFd("snapshot.mp3");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(afd != null)
			{
				MediaPlayer player = new MediaPlayer();
				// the player lets itself go once the sound has played
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				try {
					player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
					afd.close();
					player.prepare();
					player.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Bitmap tmpBitmap = cameraView.getSnapshot();
			if (tmpBitmap != null) {
				if (FileUtil.checkSDCard() == false) {
					Toast.makeText(ELCamActivity.this, "Can't find memory card!", Toast.LENGTH_LONG).show();
					if (v != null) {
						v.setClickable(true);
					}
					return;
				}
				else {
					String _folderPath = Environment.getExternalStorageDirectory() + "/MiCamPro/";
					// The file is named by FileUtil.getTimeName plus .jpg. The media scanner then
					// makes the image visible to gallery apps.
					String _fileName = FileUtil.getTimeName() + ".jpg";
					FileUtil.createFolder(_folderPath);
					if (tmpBitmap == null)
					{			  	
					}
					else {
						try {
							FileUtil.saveBitmap(_folderPath,tmpBitmap,_fileName);
							File file = new File(_folderPath+_fileName);
							SingleMediaScanner mediaScanner = new SingleMediaScanner(this, file);
							Toast.makeText(ELCamActivity.this, "Image Saved in Album!", Toast.LENGTH_LONG).show();
						}
						catch (IOException e){
							e.printStackTrace();
							Toast.makeText(ELCamActivity.this, "" + e,Toast.LENGTH_LONG).show();
						} 
					}
				}
			}
			if (v != null) {
				v.setClickable(true);
			}
		}
	}
	
	public void browsePhotoButtonOnClick(View v) {
		if (FileUtil.checkSDCard() == false) {
			Toast.makeText(ELCamActivity.this, "Can't find memory card!", Toast.LENGTH_LONG).show();
			v.setClickable(true);
			return;
		}
		else {
			// Opens the platform gallery by class name, then finishes this screen.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.android.camera", "com.android.camera.ImageGallery");
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * With P2P sources only the local state and icon flip and no request is sent. Other
	 * sources send output 5 with "/" or "%5C" (a URL-encoded backslash), chosen by lastLightIsOn.
	 * That flag is not changed here.
	 */
	public void lightButtonOnClick(View v) {
		if (m_SourceType == SourceType.SOURCE_TYPE_P2P) {
			final ImageButton lightButton = (ImageButton) findViewById(R.id.lightButton);
			if (isLedOn) {
				isLedOn = false;
				lightButton.setImageResource(R.drawable.ir_on);
				Toast.makeText(ELCamActivity.this, "Turning light OFF.", Toast.LENGTH_LONG).show();
			}
			else {
				isLedOn = true;
				lightButton.setImageResource(R.drawable.ir_off);
				Toast.makeText(ELCamActivity.this, "Turning light ON.", Toast.LENGTH_LONG).show();
			}
		}
		else {
			if (lastLightIsOn) {
				Toast.makeText(ELCamActivity.this, "Turning light ON.", Toast.LENGTH_LONG).show();
				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if (m_httpAuthorizationString != null) {
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
				}
				startHttpGet("http://" + m_IPString + "/output.cgi?action=5:/", false, null, null, extraHeaderFields, extraHeaderValues);
			}
			else {
				Toast.makeText(ELCamActivity.this, "Turning light OFF.", Toast.LENGTH_LONG).show();
				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if (m_httpAuthorizationString != null) {
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
				}
				startHttpGet("http://" + m_IPString + "/output.cgi?action=5:%5C", false, null, null, extraHeaderFields, extraHeaderValues);
			}
		}
	}
	
	public void queryMicVolumeValue() {
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues = null;
		if (m_httpAuthorizationString != null) {
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization");
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.AudioVolume.Mic", true, "Querying current settings...", "Please wait...", extraHeaderFields, extraHeaderValues);
	}
	
	public void querySpkVolumeValue() {
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues = null;
		if (m_httpAuthorizationString != null) {
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization");
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.AudioVolume.Spk", true, "Querying current settings...", "Please wait...", extraHeaderFields, extraHeaderValues);
	}
	
	public void irBtnOnClick(View v) {
		

	}
	
	private void popAlert_ToSetting(){
      	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	builder.setMessage("Cann't connect to Camera,please check your wifi settings.");
    	builder.setNeutralButton ("OK", null);		
    	builder.show(); 		
    }

	
	public void recordButtonOnClick(View v) {
		
		
		// Stops any playback first, then toggles recording. Starting needs more free space than
		// Constants.MinimumFreeSpace.
		if (isPlayingRecordVideoFile()) {
			playRecordedButtonOnClick(null);
			Toast.makeText(ELCamActivity.this, "Video Playback stop due to the recording starts.", Toast.LENGTH_LONG).show();
		}

		final ImageButton recordButton = (ImageButton) findViewById(R.id.recordButton);
		if (isRecording() == false) {
			if (getExternalStorageFreeSpace() > Constants.MinimumFreeSpace) {
				startRecord();
				recordButton.setImageResource(R.drawable.stop_2);
				Toast.makeText(ELCamActivity.this, "Video Recording starts.", Toast.LENGTH_LONG).show();
			}
			else {
				long minimumSpaceInMB = 1024;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Free space of external storage is less than " + String.valueOf(minimumSpaceInMB) + "MB,please clean for more space before video record.");
				builder.setNeutralButton("OK", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		else {
			stopRecord();
			recordButton.setImageResource(R.drawable.record_2);
			Toast.makeText(ELCamActivity.this, "Video Recording stops.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Enables or disables the main controls as a group while a recorded file plays.
	 */
	public void enableOtherButton(boolean enable) {
		ImageButton settingBtn = (ImageButton) findViewById(R.id.imageButton11);
		ImageButton uploadMP3Button = (ImageButton) findViewById(R.id.uploadMP3Button);
		ImageButton videoButton = (ImageButton) findViewById(R.id.videoButton);
		ImageButton audioButton = (ImageButton) findViewById(R.id.audioButton);
		ImageButton talkButton = (ImageButton) findViewById(R.id.talkButton);
		ImageButton lightButton = (ImageButton) findViewById(R.id.lightButton);
		ImageButton ImageButtonSnapshot = (ImageButton) findViewById(R.id.ImageButtonSnapshot);
		ImageButton recordButton = (ImageButton) findViewById(R.id.recordButton);
		ImageView volumBtn = (ImageView) findViewById(R.id.volumBtn);
		ImageButton micBtn = (ImageButton) findViewById(R.id.imageButton6);
 		
		settingBtn.setEnabled(enable);
		uploadMP3Button.setEnabled(enable);
		videoButton.setEnabled(enable);
		audioButton.setEnabled(enable);
		talkButton.setEnabled(enable);
		lightButton.setEnabled(enable);
		ImageButtonSnapshot.setEnabled(enable);
		recordButton.setEnabled(enable);
		volumBtn.setEnabled(enable);
		micBtn.setEnabled(enable);
	
	}
	
	@Override
	public void onStopPlayingRecordedFile() {
		// Restores the controls hidden for playback, moves the file label back, restarts the live
		// video for this source type and re-enables the buttons.
		super.onStopPlayingRecordedFile();
		LinearLayout sideButtonsLayout1 = (LinearLayout) findViewById(R.id.sideButtonsLayout1);
		LinearLayout sideButtonsLayout2 = (LinearLayout) findViewById(R.id.sideButtonsLayout2);
		LinearLayout sideButtonsLayout3 = (LinearLayout) findViewById(R.id.sideButtonsLayout3);
		LinearLayout sideButtonsLayout4 = (LinearLayout) findViewById(R.id.sideButtonsLayout4);
		LinearLayout sideButtonsLayout6 = (LinearLayout) findViewById(R.id.sideButtonsLayout6);
		ImageButton recordButton = (ImageButton) findViewById(R.id.recordButton);
		FrameLayout sliderfamelayout = (FrameLayout) findViewById(R.id.cameraFrameLayout);
		sideButtonsLayout1.setVisibility(View.VISIBLE);
		sideButtonsLayout2.setVisibility(View.VISIBLE);
		sideButtonsLayout3.setVisibility(View.VISIBLE);
		sideButtonsLayout4.setVisibility(View.VISIBLE);
		sideButtonsLayout6.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.VISIBLE);
		sliderfamelayout.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.leftMargin = (int)(50 * dm.density);	
		lp.bottomMargin = (int)(10 * dm.scaledDensity);
		recordVideoFileTextView.setLayoutParams(lp);
		ImageButton playRecordButton = (ImageButton) findViewById(R.id.playRecordButton);
		playRecordButton.setImageResource(R.drawable.playback_2);
		cameraView.restartCameraVideo(m_SourceType);
		enableOtherButton(true);
		Toast.makeText(ELCamActivity.this, "Video Playback stops.", Toast.LENGTH_LONG).show();
	}
	
	protected void getHzInfo() {
		ArrayList<String> extraHeaderFields = new ArrayList<String>();
		ArrayList<String> extraHeaderValues = new ArrayList<String>();
		extraHeaderFields.add("Authorization");
		extraHeaderValues.add(m_httpAuthorizationString);
		// The reply opens the frequency dialog through the LightBand branch.
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=ImageSource.I0.LightBand",false, null, null, extraHeaderFields, extraHeaderValues);
	}
	
	private void getCurrentVersion(){
		ArrayList<String> extraHeaderFields = new ArrayList<String>();
		ArrayList<String> extraHeaderValues = new ArrayList<String>();
		extraHeaderFields.add("Authorization");
		extraHeaderValues.add(m_httpAuthorizationString);
		// Handled in the firmware branch, which opens the about dialog.
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.Properties.Firmware",false, null, null, extraHeaderFields, extraHeaderValues);
		
	}
	
	public void setSechdule(ArrayList<String> days,String time,String command,int index){
		String daysString = "";
		
		// Days are joined with commas, so Mon and Tue give Mon,Tue.
		for (int i=0;i < days.size();i++){
			if (i == 0) {
				daysString = days.get(i);
			}
			else {
				daysString = daysString + "," + days.get(i);
			}
		}	
		
		String targetIndex = String.valueOf(index);
		
		// Sends the rule already enabled. The local table then replaces any row with the same
		// index, and the list is rebuilt 100 ms later.
		startHttpGet("http://" + m_IPString + "/param.cgi?action=update&ScheduleRecord.Rule" + targetIndex + ".Week=" + daysString + "&ScheduleRecord.Rule"+ targetIndex +".Time=" + time + "&ScheduleRecord.Rule" + targetIndex + ".Command=" + command + "&ScheduleRecord.Rule" + targetIndex + ".Enabled=" + 1, true, "setting...", null, null,null);

 		DBForChannelStroage db = new DBForChannelStroage(ELCamActivity.this);
 		Cursor cursor = db.getAll();
		// Remove any stored rule with the same index before saving the new one
		for(int n=0; n<cursor.getCount(); n++) {
			cursor.moveToPosition(n);
			String IndexString=cursor.getString(DBForChannelStroage.DBFIELD.ruleIndex);
			if (IndexString.equals(targetIndex)) {
				int targetID = cursor.getInt(DBForChannelStroage.DBFIELD.ROW_ID);
				db.delete(targetID);
			}
		}
		db.create(targetIndex,daysString,time,command, "Able");
		db.close();
		cursor.close();
		
		Runnable rr = new Runnable() {
		    @Override
			public void run() {   
		    	updateScheduleTable();			
		    }
		};
		handler.postDelayed(rr, 100 );
	}
	
	/**
	 * Rebuilds the list from the database.
	 */
	public void updateScheduleTable(){
		DBForChannelStroage db = new DBForChannelStroage(ELCamActivity.this);
 		Cursor cursor = db.getAll();
		for(int i=0; i<cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String IndexString = cursor.getString(DBForChannelStroage.DBFIELD.ruleIndex);
			String timeString = cursor.getString(DBForChannelStroage.DBFIELD.time);
			String commandString = cursor.getString(DBForChannelStroage.DBFIELD.command);
			String enable = cursor.getString(DBForChannelStroage.DBFIELD.enable);
			String dayss = cursor.getString(DBForChannelStroage.DBFIELD.days);
			ArrayList<String> dayssString = new ArrayList<String>();
			// Days are split back from the comma list stored by setSechdule.
			String[] daysBasic = dayss.split(",");
			
			for (int j = 0; j < daysBasic.length; j++){
				dayssString.add(daysBasic[j]);
			}
			
			RecordObject targetRecordObject = new RecordObject(IndexString,timeString,commandString,enable);
			targetRecordObject.days = dayssString;
	     	// The rule index is 1-based, so rule "1" fills position 0. The list grows to reach a
	     	// stored index, since set does not grow it.
	     	while (record_record.size() < Integer.valueOf(targetRecordObject.index).intValue())
	     		record_record.add(null);
	     	record_record.set(Integer.valueOf(targetRecordObject.index).intValue() - 1, targetRecordObject);				
		}
		db.close();
		cursor.close();
		 m_adapter.notifyDataSetChanged();
	}
	
	public void backToCameraLayout(View v){
		mViewFlipper.setDisplayedChild(0);
	}
	
	public void sdCardRecordsOnClick(View v){
		ArrayList<String> extraHeaderFields = new ArrayList<String>();
		ArrayList<String> extraHeaderValues = new ArrayList<String>();
		extraHeaderFields.add("Authorization");
		extraHeaderValues.add(m_httpAuthorizationString);
		// Starts the card browser at /record. Each reply level opens the next list.
		startHttpGet("http://" + m_IPString + "/record", true, "Querying", "Please wait...", extraHeaderFields, extraHeaderValues);
	}
	
	public void scheduleOnClick(View v){
		ArrayList<String> extraHeaderFields = new ArrayList<String>();
		ArrayList<String> extraHeaderValues = new ArrayList<String>();
		extraHeaderFields.add("Authorization");
		extraHeaderValues.add(m_httpAuthorizationString);
		// The reply fills the schedule list dialog.
		startHttpGet(SCHEDULE_URL, true, "Querying", "Please wait...", extraHeaderFields, extraHeaderValues);
	}
	
	private void setCurrentTime(){

		// Sets the camera clock from the phone's local time in yyyyMMddHHmm form: twelve digits
		// with no seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
  	    String currentDateandTime = sdf.format(new Date());
  	    String stringUrl = "http://"+m_IPString+"/date.cgi?action=set&time="+ currentDateandTime;
  	    Log.i("bird", stringUrl);
  	    this.startHttpGet(stringUrl, false, null, null, null, null);
  	    
  	    
    }
	
	/**
	 * Each part becomes lower-case hex padded to two digits, so (255, 8, 0) gives #ff0800. Values
	 * above 255 give more digits.
	 */
	public static String colorDecToHex(int p_red,int p_green,int p_blue){
	    String red = Integer.toHexString(p_red);
	    String green = Integer.toHexString(p_green);
	    String blue = Integer.toHexString(p_blue);
	    
	    if (red.length() == 1) {
	    	red = "0" + red;
	    }
	    
	    if (green.length() == 1) {
	    	green = "0" + green;
	    }
	    
	    if (blue.length() == 1) {
	    	blue = "0" + blue;
	    }
	    
	    String colorHex = '#' + red + green + blue;
	    return colorHex;
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Main threshold bar: progress is set back on the bar itself. The value is sent only when
		// the thumb is released.
		seekBar.setProgress(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		setVolumeNotiNumber(seekBar.getProgress());

	}

	private void setVolumeNotiNumber(int targetVolume) {

		// Converts bar position to threshold as 91 minus progress, with progress capped at 90. For
		// example, 30 sends 61 and 95 sends 1.
		int realTargetVolume = 91 - (targetVolume >= 91 ? 90 : targetVolume);

		String targetUrl = "http://" + m_IPString
                + "/param.cgi?action=update&VolumeDetection.Threshold="
                + realTargetVolume;

		startHttpGet(targetUrl, true, null, null, null, null);
	}
	
	private void getCurrentVolumeNotiNumber() {
		
		// The reply reaches both threshold branches in didFinishWithGetRequest.
		String targetUrl = "http://" + m_IPString + r_Volum_DetectionGet;
		startHttpGet(targetUrl, false, null, null, null, null);
	}
	
	private void setVolumeNotiNumberUI(int targetValue) {
		VerticalSeekBar volumeSeekBar = (VerticalSeekBar)this.findViewById(R.id.seekBar1);
		// Inverse of setVolumeNotiNumber: a threshold of 61 places the bar at 30.
		volumeSeekBar.setProgressAndThumb(91 - targetValue);
	}

	private void NotFound404() {

		// Shown when a card listing reply contains an error marker.
		new AlertDialog.Builder(context).setTitle("An error has occurred")
				.setMessage("Please check SD card").setNeutralButton("OK", null)
				.show();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i("record", "error occured");
		
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The loading bar and text, where this screen has them, stay visible until the player
		// reports it is prepared.
		if (recordBar != null)
			recordBar.setVisibility(View.GONE);
		if (recordText != null)
			recordText.setVisibility(View.GONE);
		Log.i("record", "preparing video");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("record", "preparing complete");
	}

	public void downliadSucceed(String savePath) {
		// Closes the download dialog. The file opens in VideoActivity only when neither recording
		// nor playback is running.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		if (isRecording() == true) {
			Toast.makeText(this, "Action stop due to camera is recording", Toast.LENGTH_LONG).show();
		}
		else if (isPlayingRecordVideoFile() == true || isRecording() == true) {
			Toast.makeText(this, "Action stop due to camera is playing record file", Toast.LENGTH_LONG).show();

		} 
		else {	
			Intent intentvideoplayer = new Intent(this, VideoActivity.class);

			intentvideoplayer.putExtra("VIDEO", savePath);

			startActivity(intentvideoplayer);
			
			if (shouldPlayAudio == true) {
				// Playback is marked off, and the icon shows audio_on, as updateAudioButtonImage
				// does for that state.
				shouldPlayAudio = (shouldPlayAudio == true ? false : true);
			}
			ImageButton btn = (ImageButton)findViewById(R.id.audioButton);
			btn.setImageResource(R.drawable.audio_on);
		}

	}
	
	public void downloadFailed(final String savePath) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void didFinishWithPostRequest(String strRequestURL, String strData,
			Header[] responseHeaders) {
		Log.i("data2", "post successed");
	}

	@Override
	public void didFailWithPostRequest(String strRequestURL) {
		// The MP3 upload is the POST sent from this screen, so a failure shows a transfer warning.
		Log.i("data2", "post failed");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Warning");
		dialog.setMessage("Music transmiting failed!");
		dialog.show();
	}
	
	/**
	 * Reuses one toast per instance and cancels it after 600 ms (short) or 3000 ms (long). A
	 * pending cancel is removed first so it cannot cut off a newer message; showTime only counts
	 * when the toast is first made.
	 */
	public class CustomToast{
        private Handler handler=new Handler();
        private Toast toast;
        private Runnable runnable=new Runnable(){
               public void run(){
                     toast.cancel();
               }
        };
        public void showToastShort(Context context,String str,int showTime){
                 handler.removeCallbacks(runnable);
                 if(toast!=null){
                     toast.setText(str);
                 }else{       
                	 toast=Toast.makeText(context,str,showTime);
                 }     
                 handler.postDelayed(runnable,600);
                 toast.show();
        }
        
        public void showToastLong(Context context,String str,int showTime){
            handler.removeCallbacks(runnable);
            if(toast!=null){
                toast.setText(str);
            }else{       
           	 toast=Toast.makeText(context,str,showTime);
            }     
            handler.postDelayed(runnable,3000);
            toast.show();
        }
	}

	@SuppressLint("SimpleDateFormat")
	public static class FileUtil {

		/**
		 * Checks whether external storage is mounted.
		 */
		public static boolean checkSDCard() {
			String flag = Environment.getExternalStorageState();
			if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {
				return true;
			}else{
			return false;
			}
		}
		/**
		 * Returns true when the folder was missing and mkdirs was called, whatever mkdirs returns.
		 */
		public static boolean createFolder(String folderPath) {
			boolean flag = false;
			File _file = new File(folderPath);
			if(!_file.exists()){
				_file.mkdirs();
				flag = true;
			}
			
			return flag;
		}
		

		/**
		 * Saves a bitmap as a JPEG file.
		 * 
		 * @param pFolderPath target folder
		 * @param pBitmap bitmap to save
		 * @param pFileName file name inside the folder
		 * @throws IOException if the file cannot be written
		 */
		public static void saveBitmap(String pFolderPath,
				Bitmap pBitmap, String pFileName) throws IOException {
			// A missing trailing slash is added so the file name joins the path.
			if (!pFolderPath.endsWith("/")) {
				pFolderPath += "/";
			}

			File _file = new File(pFolderPath + pFileName);
			OutputStream _outStream = new FileOutputStream(_file);
	
			// JPEG at quality 90 is written; the stream is closed even if compress or flush
			// throws.
			try {
				pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, _outStream);
				_outStream.flush();
			} finally {
				_outStream.close();
			}
		}


		/**
		 * Builds a file name from the current time plus a random number.
		 * @return yyyy_MM_dd_HH_mm_ss followed by a random number
		 */
		public static String getTimeName() {
			Date date  = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String noStr = sdf.format(date);

            Random rand = new Random();

            // Appends 0 to 998 with no padding, so names made in the same second differ only by
            // this number.
            return noStr+rand.nextInt(999);
		}
	}
	
	public class RealyCounter extends CountDownTimer {
		public RealyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish(){
			Log.i("RealyMode", "End .....................");
		    // Ends the screen when the relay time runs out.
		    finish();
		}
			
		@Override
		public void onTick(long millisUntilFinished) {
			// count_sec counts ticks, about one per second. Short warnings show on ticks 288 to
			// 294 and a long one on tick 295, with roughly 5 to 12 s of the 300 left.
			count_sec++;
			CustomToast customToast=new CustomToast();
			if (count_sec >= 288 && count_sec < 295)
			{
				customToast.showToastShort(ELCamActivity.this,"This video session would be ended now.",Toast.LENGTH_SHORT);	
			}
			if (count_sec == 295) {
				customToast.showToastLong(ELCamActivity.this,"This video session would be ended now.",Toast.LENGTH_LONG);
			}
		}
		
    };
	
	class VideoFileListAdapter extends ArrayAdapter<HashMap<String, String>>{ 

		public ArrayList<HashMap<String, String>> items;
		public Activity activity;

		public VideoFileListAdapter(Activity a, int textViewResourceId, ArrayList<HashMap<String, String>> objects) {
			super(a, textViewResourceId, objects);
			this.items = objects;
			this.activity = a;
		}
	 	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			        
			View v = convertView;
	
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.videofilecell, null);
			}
	
			HashMap<String, String> targetItem = items.get(position);
			if (targetItem != null) {
				TextView fileNameTextView = (TextView) v.findViewById(R.id.textViewFileName);
				TextView sizeTextView = (TextView) v.findViewById(R.id.textViewFileSize);
				
				fileNameTextView.setText(targetItem.get("Name"));
				sizeTextView.setText(targetItem.get("Size"));

				ImageButton deleteBtn = (ImageButton) v.findViewById(R.id.imageButtonDelete);
				deleteBtn.setFocusable(false);
				deleteBtn.setVisibility(View.VISIBLE);

				// The tag holds the row position, which indexes fullVideoPathArray.
				deleteBtn.setTag(position);
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						
						final AlertDialog.Builder inputAlert = new AlertDialog.Builder(ELCamActivity.this);
		                inputAlert.setTitle("Warning");
		                inputAlert.setMessage("Do you really want to delete this file?");
		                inputAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int whichButton) {
		                    	   Integer nTargetIndex = (Integer)v.getTag();
		                    	   File file = new File(fullVideoPathArray.get(nTargetIndex));
		                    	   file.delete();
		                    	   dialog.cancel();
		                    	   
		                    	   // The list closes after a delete, so reopening it shows the
		                    	   // current files.
		                    	   if (currentVideoFileListDialog != null) {
		                    		   currentVideoFileListDialog.cancel();
		                    		   currentVideoFileListDialog = null;
		                    	   }
		                      }
		                });
		                
		                inputAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	dialog.cancel();
		                    }
		                 });
		                inputAlert.show();
						
					}
				});

			}
			
			return v;
		}
	}

	/*
	 * Class: RecordAdapter
	 * Description: Display file under the record mode
	 */
	public class RecordAdapter extends ArrayAdapter<RecordObject> {
		public ArrayList<RecordObject> items;
		public Activity activity;

		GlobalApplication theApplication = ((GlobalApplication)getApplication());
		
		public RecordAdapter(Activity a, int textViewResourceId, ArrayList<RecordObject> objects) {
			super(a, textViewResourceId, objects);
			this.items = objects;
			this.activity = a;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			        
			View v = convertView;
	
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.record_layout, null);
			}
	
			RecordObject item = items.get(position);
			
			return v;
		}
	}
	
	class WifiSiteListAdapter extends ArrayAdapter<WifiSiteInfo>{ 

		public ArrayList<WifiSiteInfo> items;
		public Activity activity;

		public WifiSiteListAdapter(Activity a, int textViewResourceId, ArrayList<WifiSiteInfo> objects) {
			super(a, textViewResourceId, objects);
			this.items = objects;
			this.activity = a;
		}
	 	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			        
			View v = convertView;
			
			GlobalApplication theApplication = ((GlobalApplication)getApplication());
	
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.sitesurveylistcell, null);
			}
	
			WifiSiteInfo siteInfo = items.get(position);
			if (siteInfo != null) {
				TextView itemTextView = (TextView) v.findViewById(R.id.textViewSiteItem);
				ImageView itemLocked = (ImageView) v.findViewById(R.id.imageViewSiteLocked);
				ImageView itemSignal = (ImageView) v.findViewById(R.id.imageViewSignal);
				
				if (itemTextView != null) {
					itemTextView.setText(siteInfo.sSSID);
				}

				if (itemLocked != null) {
					// Open and unauthenticated networks hide the lock icon, with case ignored; a
					// site the survey gave no auth mode shows it.
					if (siteInfo.sAuthMode.equalsIgnoreCase("NONE") || siteInfo.sAuthMode.equalsIgnoreCase("OPEN")){
						itemLocked.setVisibility(View.INVISIBLE);
					}
					else {
						itemLocked.setVisibility(View.VISIBLE);
					}
				}
				
				if (itemSignal != null) {
					// Signal percent picks an icon: 75 and up signal_1, 50 and up signal_2, 25 and
					// up signal_3, 0 and up signal_4. A negative value keeps the current image.
					int nSignal = Integer.valueOf(siteInfo.sSignal);
					if (nSignal >= 75)
						itemSignal.setImageResource(R.drawable.signal_1);
					else if (nSignal >= 50)
						itemSignal.setImageResource(R.drawable.signal_2);
					else if (nSignal >= 25)
						itemSignal.setImageResource(R.drawable.signal_3);
					else if (nSignal >= 0)
						itemSignal.setImageResource(R.drawable.signal_4);
				}
			}
			
			return v;
		}
	}

}
