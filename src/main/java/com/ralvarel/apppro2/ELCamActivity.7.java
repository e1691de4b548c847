package com.ralvarel.apppro2;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity 
	implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	static boolean bShowVideo = true;
	
	private String currentSSID;
	private String currentWPAPSK;

	private int i = 0;

	private ArrayList<Integer>		availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer>		imageProfileFPSArray = new ArrayList<Integer>();
	private int currentImageProfile = -1;
	private boolean isAudioRecording = false;
	
	boolean	shouldPlayAudio = false;
	boolean mStopAudioThreads = true;

	private SeekBar volumSeekBar = null;
	private SeekBar speakerVolumSeekBar = null;
	
	Thread mSampleThread;
	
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
			case 0: resultString = "MPEG4 QVGA";break;
			case 1: resultString = "MPEG4 VGA";break;
			case 2: resultString = "H264 QVGA";break;
			case 3: resultString = "H264 VGA";break;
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
		
		Button btnOK = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText editTextSSID = (EditText)alertDialog.findViewById(R.id.editTextSSID);
				final EditText editTextOldPassword = (EditText)alertDialog.findViewById(R.id.editTextOldPassword);
				final EditText editTextNewPassword1 = (EditText)alertDialog.findViewById(R.id.editTextNewPassword1);
				final EditText editTextNewPassword2 = (EditText)alertDialog.findViewById(R.id.editTextNewPassword2);
				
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
		        	if(newPassword.length() == 0) newPassword = null;
		        	
		        	String encodedString = "";
		        	try {
		        		encodedString = URLEncoder.encode(editTextSSID.getText().toString(), "utf-8");
		        	} catch (UnsupportedEncodingException e) {
		        		e.printStackTrace();
		        	}
		        	encodedString = encodedString.replaceAll("\\+", "%20");
		        	updateCurrentWifiConfiguration(encodedString, newPassword, currentWPAPSK);
		        	
		        	
		        	DBforCameraList dbHelper = new DBforCameraList(ELCamActivity.this);
		        	ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
		        	SQLiteDatabase ipcamdb = dbHelper.getWritableDatabase();
		        	for(int i=0;i<channels.size();i++) {
		        		BaseCameraObj targetCamera = channels.get(i);
		        		if(targetCamera.sUID.equals(m_targetUID)) {
		        			dbHelper.update(targetCamera.sUniqueID, targetCamera.sUID, newPassword, targetCamera.sDescription);
		        			dbHelper.setNotification(ipcamdb, targetCamera.sUID, targetCamera.sNotification);
		        		}
		        	}
		        	finish();
				}
			}
			
		});
	}

	void updateCurrentWifiConfiguration(String newSSID, String newPassword, String oldPassword) {
		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		Log.d("BSSID", wifiInfo.getBSSID());
		
		String currentConnectedBSSID = wifiInfo.getBSSID();
		String currentConnectedSSID = "\"" + wifiInfo.getSSID() + "\"";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // getSSID() may already return the name in quotes
			if(currentConnectedSSID.contains("\"\"")) currentConnectedSSID = currentConnectedSSID.replace("\"\"", "\"");
		}
		
		List<WifiConfiguration> allWifiConfigurations = wifiManager.getConfiguredNetworks();
		WifiConfiguration targetConfiguration = null;
		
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
				if(currentConnectedBSSID.equals(tmpItem.BSSID)) {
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
			
			if (isAudioRecording) {
				talkButtonOnClick(null);
			}
			
			shouldPlayAudio = true;
		}
		
		updateAudioButtonImage();
		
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
	
	private void tryToPlayAudioWithDurationTime(double d){
	}
	
	private void playAudioFromCamera(){
		RunAudioThreads();
	}
	
	void RunAudioThreads()
	{
		mStopAudioThreads = false;
		mSampleThread = new Thread(mSamples);
		mSampleThread.start();
	}
	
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

	Runnable mSamples;
	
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
				volumSeekBar = null;
				alertDialog.dismiss();
			}
		});
	}
}
