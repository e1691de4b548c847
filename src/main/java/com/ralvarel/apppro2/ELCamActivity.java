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
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
	public static final String COMMAND_FPS15 = "/param.cgi?action=update&Sub0.Enc.FrameRate=15&Sub1.Enc.FrameRate=15&Sub2.Enc.FrameRate=15&Sub3.Enc.FrameRate=15&Sub4.Enc.FrameRate=15";
	public static final String COMMAND_FPS25 = "/param.cgi?action=update&Sub0.Enc.FrameRate=25&Sub1.Enc.FrameRate=25&Sub2.Enc.FrameRate=25&Sub3.Enc.FrameRate=25&Sub4.Enc.FrameRate=25";
	public static final String COMMAND_COMFIRM = "/ioctl.cgi?action=restart_codec";
	public static final String r_MotionQ = "/param.cgi?action=list&group=Motion.TriggeredDuration";
	public static final String SET_DURATION_OF_MOTION = "/param.cgi?action=update&Motion.TriggeredDuration=";
	
	
	public static final String r_TempQ = "/param.cgi?action=list&group=TemperatureDetection";
	public static final String r_Volum_DetectionGet = "/param.cgi?action=list&group=VolumeDetection";
	public  static boolean hasTemperature;

	
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();
	static boolean bShowVideo = true;
	public static String RecordVideoFolderName = "RecordVideo";
	public static String FromCamera = "FromCamera";


	static final int HZ_50 = 0;
	static final int HZ_60 = 1;

	public static boolean hasWpsButton = false;
	
	private static SparseArray<ArrayList<String>> obj;
	private static ArrayList<String> objects;

	private int BatLevel;
	private String MOTION_DETECTION_URL;
	private String SCHEDULE_URL;
	private String currentSSID;
	private String currentWPAPSK;
	private ProgressDialog dialog;
	boolean isChanged;
	boolean isLedOn;
	SharedPreferences settings;
	private String targetURL;
	TextView tv_max;
	TextView tv_min;

	private ViewFlipper mViewFlipper;
	private Map<Integer,Integer> seekBarValues;
	
	int seekBarValue;

	
	private String[] dayOfWeek = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	
	private String recordDirectory;
	private String recordHour;
	private String recordMinute;
	
	private ProgressBar recordBar;
	private TextView recordText;


	int currentHz = -1;
	String currentVersion=null;
	String currentBTime = null;

	ArrayList<RecordObject> record_record = null;
	RecordAdapter m_adapter = null;

	
	public class RecordAdapter extends ArrayAdapter<RecordObject> {

		public ArrayList<RecordObject> items;
		public Activity activity;
		GlobalApplication theApplication = (GlobalApplication) getApplication();
		
		public RecordAdapter(Activity activity, int textViewResourceId,ArrayList<RecordObject> objects) {
			super(activity, textViewResourceId, objects);
			this.items = objects;
			this.activity = activity;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.record_layout, null);
			}

			RecordObject re = items.get(position);
			
			return v;
		}
	}
	
	
	private Context context = this;
	boolean isFistTimeVolumQuery = false;
	
	

	boolean useAllSchedule = false;
	
	private ScheduleAdapter scheduleAdapter;
	
	private ArrayList<ScheduleObject> scheduleObjects;
	
	private int i=0,j=0;
	
	Timer timer = new Timer(true);
	

	private Handler handler = new Handler();
	private Boolean current_Turbo = false;
	
	
	private final String TmpFormat = "TmpFormat";
	private boolean isFdegSwitch = false;
	private ImageView turboImage, turboImage_2;
	
	private int tempLimitHigh = 0;
	private int tempLimitLow = 0;
	
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
	private int currentImageProfile = -1;
	
	private boolean bQuerySSIDOnly = false;
	
	private boolean isAudioRecording = false;
	private boolean lastLightIsOn = false;
	

	boolean shouldPlayAudio = false;
    boolean mStopAudioThreads = true;
    
		
	boolean containNotiAbility = false;
		
	private int currentVolum = 0;
	private int currentSpeakerVolum = 10;
	
	
	private SeekBar volumSeekBar = null;
	private SeekBar speakerVolumSeekBar = null;
	
	private Boolean isSpeakerSet = false;
	
	ArrayList<String> fullsongpath = new ArrayList<String>();
	ArrayList<String> allSong = new ArrayList<String>();
	ArrayList<String> allArtist = new ArrayList<String>();
	ArrayList<String> allBytes = new ArrayList<String>();

	ArrayList<String> fullVideoPathArray = new ArrayList<String>();
	AlertDialog currentVideoFileListDialog = null;

	String currentP2PUIDString = null;

	AudioTrack mMusicTrack;

  
	Thread mSampleThread;

	Thread mStreamThread;

    
	private AlertDialog settingAlertView = null;


	RealyCounter exitAct ;

	private int count_exit = 300; 	
	private int count_sec = 0;	
	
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
			int samplesPerSecond = 22050;
			// mono, 16-bit PCM
			int bufferSize = AudioTrack.getMinBufferSize(samplesPerSecond, 2, 2);
			if (bufferSize < 4096)
				bufferSize = 4096;
			// music stream, streaming mode
			AudioTrack audioTrack = new AudioTrack(3, samplesPerSecond, 2, 2, bufferSize, 1);
			audioTrack.setStereoVolume(1.0f, 1.0f);
			audioTrack.play();
			while (!mStopAudioThreads) {
				while (isAudioAvailalbe() && !mStopAudioThreads) {
					byte[] location = getAudioData();
					if (location != null) {
						try {
							audioTrack.write(location, 0, 4096);
						} catch (Throwable e) {
							Log.e("AudioPlayThread", e.getLocalizedMessage());
							return;
						}
					}
				}
			}
			audioTrack.flush();
			audioTrack.stop();
		}
	};
	
	public  class RealyCounter extends CountDownTimer
	{
		public RealyCounter(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval); 
		}
		
		@Override 
		public void onFinish() 
		{ 
			Log.i("RealyMode",	"End .....................");

			finish();

		} 
		@Override 
		public void onTick(long millisUntilFinished) 
		{ 
			count_sec++;
			
			CustomToast toast = new CustomToast();
			
			if(count_sec>= 288 && count_sec <295)
			toast.showToastShort(ELCamActivity.this,
					"This video session would be ended now.", 0);		
			if(count_sec== 295)
			toast.showToastLong(ELCamActivity.this,
					"This video session would be ended now.", 1);
			
		 
		} 
	}
	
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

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

		if(m_SourceType==1){	// P2P
			if( m_DP2PInstance.getConnectionMode()==1){
							
				m_CameraDescription = _CameraDescription + " (by P2P Relay)";
				
				findViewById(R.id.btn_clock).setVisibility(View.VISIBLE);
				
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
				
		}else if(m_SourceType==0){	
			
			m_CameraDescription = _CameraDescription + " (by Direct)";
		}
		else {
    		m_CameraDescription = _CameraDescription;
		}
		// build the authorization string
		
		if (m_targetPassword != null)		
			m_httpAuthorizationString = "Basic " + LibBase64.encodeString("admin" + ":" + m_targetPassword);
		else
    		m_httpAuthorizationString = "";
		
		
		timer.schedule(new timerTask(), 1500, 1500);

		
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperMain);
		//For P2P
        if(m_SourceType == 1)
        	mViewFlipper.setDisplayedChild(0);
    	else
    		mViewFlipper.setDisplayedChild(1);
		
        if(m_SourceType == 1)
    	{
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
             
        SharedPreferences useAllSchedulePreferences = getSharedPreferences("Preference", 0);
		useAllSchedule = useAllSchedulePreferences.getBoolean("useAllSchedule", true);
		settings = getSharedPreferences(TmpFormat, 0);		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFistTimeVolumQuery = false;
		
		GlobalApplication theApplication = (GlobalApplication) getApplication();
		
		if(theApplication.isBackFromVideoActivity)
		{
			theApplication.isBackFromVideoActivity = !theApplication.isBackFromVideoActivity;
		}
		else
		{
			final FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.frameLayoutDisplayArea);
			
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
			
			
			VerticalSeekBar volumeSeekBar =  (VerticalSeekBar) findViewById(R.id.seekBar1);
			volumeSeekBar.setProgressDrawable(new ColorDrawable(android.R.color.transparent)); 
    		volumeSeekBar.setOnSeekBarChangeListener(this);
    		
    		if(m_SourceType == 1)
    			volumeSeekBar.setVisibility(View.INVISIBLE);
    	
    		handler.postDelayed(startAudioPlaybackRunnable, 1000);
			
    		
    		if(m_SourceType != 1)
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
                	currentHz = currentSelection;
                }    		
	    		
    			alertDialog.dismiss();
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

}
