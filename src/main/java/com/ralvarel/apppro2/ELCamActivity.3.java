package com.ralvarel.apppro2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements 
	SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
	MediaPlayer.OnErrorListener {
	
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();
	private ViewFlipper mViewFlipper;
	
	
	private int i = 0;
	private int j = 0;
	
	private Handler handler = new Handler();
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
	private int currentImageProfile = -1;
	private boolean lastLightIsOn = false;
	
	
	
	/**
	 * TimerTask runs on the timer's own thread, so the text update is posted to the button's UI
	 * thread; views may only be changed there.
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
            // Shows hours and minutes only, so the label changes once a minute even though the
            // task runs every second.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String currentDateandTime = sdf.format(new Date());
           subject.setText(currentDateandTime);
          }
        });
      }
    }
	
	
	ArrayList<String> fullVideoPathArray = new ArrayList<String>();
	AlertDialog currentVideoFileListDialog = null;
	
	
	
	/**
	 * Toggles playback: a second press while a file is playing stops it instead of opening the
	 * file chooser.
	 */
	public void playRecordedButtonOnClick(View v) {
		
		final ImageButton playRecordButton = ((ImageButton)findViewById(R.id.playRecordButton));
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
		
			// With no SD card and no files, neither the toast nor the dialog appears, and the
			// press does nothing.
			if ( mList.size() <=0 && FileUtil.checkSDCard()) {
				Toast.makeText(ELCamActivity.this, "No recorded file existed!", Toast.LENGTH_SHORT).show();
			}
			else if ( mList.size() > 0 ) {		
			
				VideoFileListAdapter sAdapter = new VideoFileListAdapter(this,
							R.layout.videofilecell, mList);
			
				lv.setAdapter(sAdapter);
				sAdapter.notifyDataSetChanged();
			
				lv.setTextFilterEnabled(true);
			
				// The clicked row position indexes fullVideoPathArray, so that list must stay in
				// the same order and length as the adapter's rows.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							
							// Recording is stopped before playback starts, so the two never run at
							// the same time.
							if (isRecording() == true ) {
								recordButtonOnClick(null);
								
								Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to start playing record file.", Toast.LENGTH_LONG).show();
							}
							
							startPlayingRecordedFile(fullVideoPathArray.get(arg2));
							
							playRecordButton.setImageResource(R.drawable.stop_2);
							enableOtherButton(false);
													
							alertDialog.dismiss();
							
							 // During playback, the side controls, record button and camera frame
							 // are hidden, leaving only the playback view and its file name.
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
				        	 
				        	 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				        	 lp.gravity=Gravity.BOTTOM;
				        	 
				        	 // The margins are given in dp and converted to pixels. At density
				        	 // 2.0, 10dp becomes 20px. The bottom margin uses scaledDensity, so it
				        	 // also follows the user's font scale.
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
								// Only the Close button clears this reference; picking a file
								// dismisses the dialog without clearing it.
								currentVideoFileListDialog = null;
							}
				};
				
			
				alertDialog.setButton("Close",  CLOSEClick);
			
				alertDialog.setTitle("");	
				alertDialog.show();
				
				// The dialog is kept so other code can reach it while it is open.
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
		mViewFlipper.setDisplayedChild(1);
		
		
	}
	
	@Override
	public void onConnectedDevice(int NewDisplayMode) {
		super.onConnectedDevice(NewDisplayMode);
		
		
		Log.i("ELCamActivity", "onConnectedDevice.");
		// Child 0 is the live view; child 1 is shown while connecting or disconnected.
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
		
		// Temperature support and GUI properties are queried only for source type 1. Both requests
		// go out without an Authorization header.
		if ( m_SourceType == 1 ) {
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
	
		
		
		// Display modes 0, 1 and 3 map to the flipper child with the same index. Any other mode
		// leaves the current child shown.
		if ( NewDisplayMode == 1 ) {
			mViewFlipper.setDisplayedChild(1);	
		}
		else if (NewDisplayMode == 0) {
			mViewFlipper.setDisplayedChild(0);	
		}
		else if (NewDisplayMode == 3) {
			mViewFlipper.setDisplayedChild(3);
		}
		
		
	}
	@Override
	public void onUpdateLightStatus(boolean lightIsOn) {
		// Light status is ignored for source type 1. The icon is redrawn only when the state
		// actually changes.
		if (m_SourceType != 1) {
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
		// The Authorization header is sent only when credentials exist; otherwise both header
		// lists stay null.
		if (m_httpAuthorizationString != null) {
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization");
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		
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
		
		// In p2p mode the survey is started, and its results are fetched 10 seconds later. The
		// second request has no progress dialog and no auth headers.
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
			try {
					Log.v("ELCamActivity","m_IPString : "+m_IPString);
		            
		            // Earlier results are read first so they can serve as a fallback if the fresh
		            // survey returns nothing.
		            String cgi_data0 = test_run.getCmd(m_IPString,"/ioctl.cgi?action=return_site_survey");
		            
		            
				    test_run.getCmd(m_IPString,"/ioctl.cgi?action=do_site_survey");
					Log.v("ELCamActivity","after do_site_survey");
					// Blocks the calling thread for 3.5 seconds so the camera can finish scanning
					// before the results are read.
					Thread.sleep(3500);
					
					String cgi_data1 = test_run.getCmd(m_IPString,"/ioctl.cgi?action=return_site_survey");
			        // Prefers fresh results, then the earlier ones. Failing both, "NbrOfSite=0" is
			        // passed so the dialog still opens, with an empty list.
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
		
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.Properties.System.SerialNumber",
				true, "Querying...", "Please wait...", extraHeaderFields, extraHeaderValues);
	}
	private void queryImageSourceProfileFromCamera() {
		// Profiles are queried only for source type 0.
		if (m_SourceType == 0) {
			ArrayList<String> extraHeaderFields = null;
			ArrayList<String> extraHeaderValues =null;
			if (m_httpAuthorizationString != null) {
				extraHeaderFields = new ArrayList<String>();
				extraHeaderValues = new ArrayList<String>();
				extraHeaderFields.add("Authorization");
				extraHeaderValues.add(m_httpAuthorizationString);
			}
			startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=DvrEncChannelParam", 
					true, "Connecting...", "Please wait...", extraHeaderFields, extraHeaderValues);
		}
	}
	
	private void showCameraDetailSettings() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.camera_detailsetting_dialog,(ViewGroup) findViewById(R.id.hzLayout));
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(layout);
    	
    	// currentFrameRatePair is static and shared across instances, so it is reset each time the
    	// dialog opens.
    	if (currentFrameRatePair.size() != 0) {
    		currentFrameRatePair.clear();
    	}
    	
    	RadioGroup rg = (RadioGroup)layout.findViewById(R.id.RadioGroup1);
    	// Only the entries matching the current profile set the radio button. Rates other than 15
    	// or 25 leave the frame-rate group unchecked.
    	for (int i=0; i<availableImageProfileArray.size(); i++) {
    		if (availableImageProfileArray.get(i) == currentImageProfile)
    		{
    			currentFrameRatePair.add(availableImageProfileArray.get(i));
    			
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
    	
    	rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
					// The pair holds the current profile entry or entries followed by the chosen
					// rate, for example [2, 15].
					currentFrameRatePair.add(15);
					
					// The same rate is written to all five sub-streams, Sub0 to Sub4. This request
					// has no auth headers.
					startHttpGet("http://" + m_IPString + "/param.cgi?action=update"+"&Sub0.Enc.FrameRate="+15+"&Sub1.Enc.FrameRate="+15+"&Sub2.Enc.FrameRate="+15
							+"&Sub3.Enc.FrameRate="+15+"&Sub4.Enc.FrameRate="+15,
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
					
					startHttpGet("http://" + m_IPString + "/param.cgi?action=update"+"&Sub0.Enc.FrameRate="+25+"&Sub1.Enc.FrameRate="+25+"&Sub2.Enc.FrameRate="+25
							+"&Sub3.Enc.FrameRate="+25+"&Sub4.Enc.FrameRate="+25,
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
    	final RadioButton ra_VGA = (RadioButton)layout.findViewById(R.id.RadioButtonVGA);
    	final RadioGroup rg_m = (RadioGroup)layout.findViewById(R.id.RadioGroupM);
    	final RadioGroup rg_v = (RadioGroup)layout.findViewById(R.id.RadioGroupV);
    	
    	boolean hasMPEG4 = false;
    	boolean hasH264 = false;
    	for (int i=0; i<availableImageProfileArray.size(); i++) {
    		int tmpType = availableImageProfileArray.get(i);
    		// Profile numbers encode codec and size: 0 and 1 are MPEG4, 2 and 3 are H264. Even
    		// numbers are QVGA and odd numbers are VGA.
    		if (tmpType == 0 || tmpType ==1) {
    			hasMPEG4 = true;
    		}
    		else if (tmpType == 2 || tmpType == 3) {
    			hasH264 = true;
    		}
    	}
    	// A codec button is hidden only when the other codec alone is available. If the list is
    	// empty, both buttons stay visible.
    	if (hasMPEG4 & !hasH264) {
    		ra_H264.setVisibility(View.GONE);
    	}
    	else if(!hasMPEG4 & hasH264) {
    		ra_MPEG4.setVisibility(View.GONE);
    	}
    	// If the current profile's codec is not offered, the other codec is preselected instead.
    	if (currentImageProfile == 0 || currentImageProfile == 1) {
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
    	
    	if (currentImageProfile == 0 || currentImageProfile ==2) {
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
    	
    	Button btn = setCameraTimeBtn;
    	
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String currentDateandTime = sdf.format(new Date());
		setCameraTimeBtn.setText(currentDateandTime);
    	
    	// Refreshes the time label on the button every second while the dialog is shown.
    	Timer timing = new Timer();
		// first run after 1000ms, then every 1000ms
		timing.schedule(new Updater(btn), 1000, 1000);
		
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int newImageProfile;
				if (ra_MPEG4.isChecked() == true) {
					// Rebuilds the profile number from the buttons: MPEG4 QVGA gives 0, MPEG4 VGA
					// 1, H264 QVGA 2, H264 VGA 3.
					newImageProfile = (ra_QVGA.isChecked() == true) ? 0:1;
				}
				else {
					newImageProfile = (ra_QVGA.isChecked() == true) ? 2:3;
				}
				// Nothing is changed, recorded or stored unless the profile differs from the
				// current one.
				if (newImageProfile != currentImageProfile) {
					// An active recording is stopped before the stream format changes.
					if (isRecording()) {
						recordButtonOnClick(null);
						
						Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to Video Profile is changed.", Toast.LENGTH_LONG).show();
					}
					
					currentImageProfile = newImageProfile;
					setPreferenceString("currentImageProfile", String.valueOf(currentImageProfile));
					// The profile number indexes the FPS list directly. If the list is too short,
					// 15 fps is used.
					if (imageProfileFPSArray.size() > currentImageProfile) {
						cameraView.setImageSourceProfile(currentImageProfile, imageProfileFPSArray.get(currentImageProfile));
					}
					else {
						cameraView.setImageSourceProfile(currentImageProfile, 15);
					}
				}
				// Runs whether or not the profile changed.
				showSettingDialogs();
			}
		}).show();
	}
}
