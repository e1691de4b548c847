package com.ralvarel.apppro2;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, 
	MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private int i=0;
    private Handler handler=new Handler();
	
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
		// Both bars have range 0..5. The dialog reads nothing from them before OK only dismisses
		// it.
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
		// The temperature option is offered only when the static hasTemperature flag is set.
		if(hasTemperature)
			btn_TemperatureDetection.setVisibility(View.VISIBLE);
		else
			btn_TemperatureDetection.setVisibility(View.GONE);
			
		
		btn_MotionDetection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeIntervalDialog.dismiss();
				// The dialog only sends a "list" query for the chosen group. The reply handling
				// that opens the matching editor lives in startHttpGet's callers.
				startHttpGet("http://" + m_IPString +"/param.cgi?action=list&group=Motion.TriggeredDuration", true, null, "Querying...", null, null);
			}
		});	
		
		btn_TemperatureDetection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeIntervalDialog.dismiss();
				startHttpGet("http://" + m_IPString +"/param.cgi?action=list&group=TemperatureDetection", true, null, "Querying...", null, null);
			}
		});	
		
		btn_VolumDetection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeIntervalDialog.dismiss();
				startHttpGet("http://" + m_IPString +"/param.cgi?action=list&group=VolumeDetection", true, null, "Querying...", null, null);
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

		// The layout is inflated with a null parent, so a minimum size taken from the visible
		// frame is applied. For example, a 1080x1920 frame gives at least 972x1536.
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
						// The value sent is the label text, which the seek-bar listener keeps at
						// progress+3. The initial value is sent unchanged if the bar is never
						// moved.
						startHttpGet("http://" + m_IPString +"/param.cgi?action=update&Motion.TriggeredDuration="+tv.getText().toString(), true,"Please Wait...", "Setting...", null, null);
						showSettingDialogs();
					}
				});
		
		motionTimeIntervalDialog.show();
	}
	
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer> ();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer> ();
	private int currentImageProfile = -1;
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();
	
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
		// reposts itself until removeCallbacks is called in the OK or Cancel handlers.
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
		
		skBarThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					// This keeps the bar within 1..90, so the threshold sent on OK stays within
					// 1..90 as well (91-90=1 and 91-1=90).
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
						// Without this, the runnable keeps posting to the shared handler after the
						// dialog closes. The same removal is done in OK.
						handler.removeCallbacks(gettingVolumeRunnableInDialog);
						showSettingDialogs();
					}
				});
		
		volumeTimeIntervalDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.removeCallbacks(gettingVolumeRunnableInDialog);
						// This undoes the inversion used when the bar was set, so bar progress p
						// is sent as threshold 91-p. For example, a threshold of 60 starts the bar
						// at 31, and moving it to 41 sends 50.
						int thresholdValue=(int)(91-skBarThreshold.getProgress()); 
						
						String comandSring="/param.cgi?action=update&VolumeDetection.Threshold="
												+thresholdValue+"&"
												+ "VolumeDetection.TriggeredDuration="+tv.getText().toString();
						startHttpGet("http://" + m_IPString 
								+comandSring, 
								true,"Please Wait...", "Setting...", null, null);
						// The UI is updated from the local value right away, without waiting for
						// the HTTP result.
						setVolumeNotiNumberUI(thresholdValue);
						showSettingDialogs();
						
					}
				});
		
		volumeTimeIntervalDialog.show();
	}
	
	public static boolean hasTemperature = false;
	
	private int tempLimitHigh;
	private int tempLimitLow;
	
	SharedPreferences settings;
	private boolean isFdegSwitch;
	TextView tv_max;
	TextView tv_min;
	/**
	 * Maps a limit to the text shown for the active unit; with isFdegSwitch set it converts
	 * Celsius to Fahrenheit, otherwise it returns the value unchanged.
	 */
	private String changeTemperature(int tmp){
		double Fdeg;
		double Cdeg;
		if(isFdegSwitch){
			// The arithmetic is integer, so the result is truncated before becoming a double: 25
			// gives 25*9=225, 225/5=45, 45+32=77; -10 gives -90/5+32=14. An odd value such as 1
			// gives 9/5=1, so the result is 33 instead of 33.8.
			Fdeg = tmp*9/5+32;
			return String.valueOf((int)Fdeg);
		}else{
			Cdeg = (double)tmp;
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
		final AlertDialog  volumeTimeIntervalDialog=builder.create();	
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
			
			if(checkedId == R.id.fdeg){
				temperatureH.setText("104°F");
				temperatureL.setText("14°F");
				temperatureM.setText("77°F");
				cTmpL.setText("°F");
				cTmpH.setText("°F");
				isFdegSwitch = true;
				tv_max.setText(String.valueOf(changeTemperature(tempLimitHigh)));
				tv_min.setText(String.valueOf(changeTemperature(tempLimitLow)));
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
		// These views are assigned after the radio-group listener is registered but before any
		// setChecked call below. The listener reads them when the check changes, so this
		// assignment must stay above the prefIsCdeg block.
		tv_max=(TextView)layout.findViewById(R.id.tv_maxTemp);
		tv_min=(TextView)layout.findViewById(R.id.tv_minTemp);
				
		tempLimitHigh=tempThresholdHi;
		tempLimitLow=tempThresholdLow;
		
		// A missing preference reads as false, so a first run shows Fahrenheit. The label texts
		// must match the text set in the radio listener, because either path can set them.
		boolean prefIsCdeg = settings.getBoolean("iscdeg", false);
		if(!prefIsCdeg){
			temperatureH.setText("104°F");
			temperatureL.setText("14°F");
			temperatureM.setText("77°F");
			cTmpL.setText("°F");
			cTmpH.setText("°F");
			// setChecked fires the radio listener, which writes the same labels. The explicit
			// assignments around it keep both paths consistent.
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
		// This reverses the +25 offset in the listener. A device threshold of 30 puts the bar at
		// 5, and a threshold below 25 would give a negative progress.
		skBarThresholdHi.setProgress(tempThresholdHi-25);
		skBarThresholdHi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// tempLimitHigh holds Celsius whatever unit is shown, since it is sent as-is in
				// ThresholdHi. Progress 0 means 25, and progress 15 means 40.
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
		// This reverses the -10 offset in the listener. A device low limit of -10 puts the bar at
		// 0, and 5 puts it at 15.
		skBarThresholdLow.setProgress(tempThresholdLow+10);
		skBarThresholdLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// tempLimitLow is stored in Celsius. Progress 0 means -10 and progress 20 means
				// 10, so the bar offset is the inverse of the +10 applied when it is set.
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

		volumeTimeIntervalDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
					volumeTimeIntervalDialog.dismiss();
					showSettingDialogs();
				}
			});
		
		volumeTimeIntervalDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						String comandSring="/param.cgi?action=update&TemperatureDetection.ThresholdHi="
												+tempLimitHigh+"&"
												+ "TemperatureDetection.ThresholdLow="+tempLimitLow+"&"
												+ "TemperatureDetection.TriggeredDuration="+tv.getText().toString();
						startHttpGet("http://" + m_IPString 
								+comandSring, 
								true,"Please Wait...", "Setting...", null, null);
						showSettingDialogs();
						
						// The unit choice is saved only on OK; Cancel leaves "iscdeg" as it was,
						// even though the on-screen unit may have been switched.
						if(Fdeg.isChecked()){
							settings.edit().putBoolean("iscdeg", false).commit();
						}else if(Cdeg.isChecked()){
							settings.edit().putBoolean("iscdeg", true).commit();
						}
					}
					});
			volumeTimeIntervalDialog.show();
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
		
		

		// currentFrameRatePair is static, so it is cleared here to drop entries left by an earlier
		// dialog. After the loop it holds the matching profile IDs, and OK appends the chosen
		// rate.
		if(currentFrameRatePair.size() !=0)
			currentFrameRatePair.clear();
		// The two lists are read in parallel by index, so imageProfileFPSArray must be at least as
		// long as availableImageProfileArray. The Integer == comparisons compare references, so
		// they are reliable only for small cached values.
		for(int index = 0 ; index < availableImageProfileArray.size() ; index ++){
			if(availableImageProfileArray.get(index) == currentImageProfile){
				currentFrameRatePair.add(availableImageProfileArray.get(index));
				// Only 15 and 25 move the selection; any other rate leaves the spinner at its
				// default first item.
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
						// The same rate is written to all five Sub encoder streams in a single
						// request.
						startHttpGet("http://" + m_IPString + "/param.cgi?action=update&Sub0.Enc.FrameRate=" + 15 + "&Sub1.Enc.FrameRate=" + 15 + "&Sub2.Enc.FrameRate=" + 15 + "&Sub3.Enc.FrameRate=" + 15 + "&Sub4.Enc.FrameRate=" + 15, true, "Please Wait...", "Setting..." , null, null);
					}
					else if(spinner_fps_options.getSelectedItemPosition() == 1){
						currentFrameRatePair.add(25);
						startHttpGet("http://" + m_IPString + "/param.cgi?action=update&Sub0.Enc.FrameRate=" + 25 + "&Sub1.Enc.FrameRate=" + 25 + "&Sub2.Enc.FrameRate=" + 25 + "&Sub3.Enc.FrameRate=" + 25 + "&Sub4.Enc.FrameRate=" + 25, true, "Please Wait...", "Setting..." , null, null);
					} 

				 }
				})
			.setNegativeButton("Cancel", null)
			.show();
	}

}
