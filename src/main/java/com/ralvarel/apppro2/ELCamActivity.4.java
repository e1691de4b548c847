package com.ralvarel.apppro2;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener , MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{

	private ScheduleAdapter scheduleAdapter;
	private static ArrayList<String> objects;
	private ArrayList<ScheduleObject> scheduleObjects;
	private String recordDirectory;
	private static SparseArray<ArrayList<String>> obj;
	private String targetURL;
	private String recordHour;
	private String recordMinute;
	private String currentSSID;
	private String currentWPAPSK;
	private ProgressDialog dialog;
	private Context context = this;
	public static String FromCamera = "FromCamera";
	public static boolean hasWpsButton = false;

    int currentHz = -1;
    String currentVersion = null;
    String currentBTime = null;
    boolean isFistTimeVolumQuery = false;
    private int i = 0;

    private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
    private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
    private int currentImageProfile = -1;
    public static boolean hasTemperature = false;
    	
    private boolean bQuerySSIDOnly = false;
    
    private int currentVolum = 0;
    private int currentSpeakerVolum = 10;
    private SeekBar volumSeekBar = null;
    private SeekBar speakerVolumSeekBar = null;
    String currentP2PUIDString = null;
    private AlertDialog settingAlertView = null;
	
	// Handles the camera's answers to GET requests and opens the matching dialogs.
	@Override
	public void didFinishWithGetRequest(String url, String result, Header[] header) {
		
	
		if(url == null || result == null)
					return;
		
		
		// The record browser walks four levels (list, directory, hour, minute); each level's URL
		// is rebuilt from the stored fields, so recordDirectory, recordHour and recordMinute must
		// still hold the values used when the request was sent, or the response matches no branch.
		if (url.equals("http://"+m_IPString+ "/record/" + recordDirectory + "/" + recordHour + "/" + recordMinute) ) {
			
			// A body containing "404 NOT" or "Version" is treated as a missing page rather than a
			// listing.
			if ((!result.contains("404 NOT")) && (!result.contains("Version"))) {
				obj = RecordHTMLParser.parseRecordFile(result, url);

				// An empty parse result shows "No record" and returns, which also skips every
				// later handler in this method for this response.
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
						// Whatever row is tapped, only the first entry is used. When its first
						// string names a jpg, the second string is taken as the video URL.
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
						// The progress dialog opens before either path so that the
						// download-finished handling has one to close, whether the file is fetched
						// or already on disk.
						dialog = ProgressDialog.show(context, "Querying...", "Please wait");
						if (!file.exists()) {
							// The download runs off the UI thread; a file that already exists is
							// reused without checking its contents.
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

						// Choosing a minute issues the deepest request, whose response is handled
						// by the first branch above.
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

						// The hour listing reuses the hour parser on the directory page; the
						// chosen entry becomes recordHour for the next request.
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

						// Choosing a directory starts the chain; objects is static and is replaced
						// at each level, so a tap always indexes the list of the dialog shown most
						// recently.
						recordDirectory = objects.get(arg2);
						alertDialog.dismiss();
						startHttpGet("http://"+m_IPString+ "/record/" + recordDirectory, true, "Querying", "Please wait...",null,null);
					}

				});


			} else {
				NotFound404();
			}
		}
		
		if(url.contains("schedule_record.asp")) {
			scheduleObjects = ScheduleHtmlParser.parse(result);
			ListView scheduleView = new ListView(this);
			scheduleAdapter = new ScheduleAdapter(context, R.layout.schedule_cell, scheduleObjects, m_IPString);
			scheduleView.setAdapter(scheduleAdapter);
			new AlertDialog.Builder(context).setView(scheduleView).setNeutralButton("Done",null).show();
			
		}
		
		if(url.contains("ScheduleRecord.Rule")) {
			
		}


		if(url.contains("/ioctl.cgi?action=factory_default")){
			// The factory-default reply is a list of "key=value" lines; the defaults read from it
			// replace the stored Wi-Fi settings before the user is sent to the settings prompt.
			String[] itemsStringArray = result.split("\n");
	    	ArrayList<String> itemsArrayList = new ArrayList<String> ();
	    	for (int i = 0; i < itemsStringArray.length; i++) {
	    		itemsArrayList.add(itemsStringArray[i]);
				
			}
	    	String defaultWifiName = getItemValueWith("Root.Network.Interface1.WiFi.SSID", itemsArrayList);
	    	String defaultWifiPassword = getItemValueWith("Root.Network.Interface1.WiFi.WPAPSK", itemsArrayList);
	    	updateCurrentWifiConfiguration(defaultWifiName, defaultWifiPassword, currentWPAPSK);
	    	popAlert_ToSetting();
	    	// Returns so that no later handler runs on this reply.
	    	return;
		}


		
		if(url.contains("AudioVolume") && url.contains(".Mic")) {
			if (result.length() !=0) {
				String targetString = result.replaceAll("\n", "");
	   			// Expects a single "key=value" reply. For "Mic=7\n" the newline is removed and 7
	   			// is parsed; a reply without "=" or with a non-number value throws.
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
		// This branch, and all the handlers that follow it, run only when the URL is not an
		// AudioVolume query.
		if(url.contains("action=list&group=Root.Network.Interface1.WiFi")) {
			
			String[] itemsStringArray = result.split("\n");
			currentSSID = null;
			currentWPAPSK = null;
			for (String tmpString : itemsStringArray) { 
				if (tmpString.startsWith("Root.Network.Interface1.WiFi.SSID=")) {
					// Only the first SSID and WPAPSK lines count; the loop stops once both are
					// found.
					if (currentSSID == null) {
						currentSSID = tmpString.replace("Root.Network.Interface1.WiFi.SSID=", "");
						
					}
				}
				if (tmpString.startsWith("Root.Network.Interface1.WiFi.WPAPSK=")) {
					if (currentWPAPSK == null) {
						currentWPAPSK = tmpString.replace("Root.Network.Interface1.WiFi.WPAPSK=", "");
						// For m_SourceType 1 the password dialog opens as soon as the key is read,
						// before the loop finishes.
						if (m_SourceType == 1) {
							showPasswordDialog();
						}
					}
				}
				if (currentSSID != null && currentWPAPSK !=null) {
					break;
				}
			}
			
			// With bQuerySSIDOnly set, only the camera name label is updated and no dialog
			// appears.
			if (bQuerySSIDOnly) {
				if (currentSSID != null) {
					TextView wifiName = (TextView) findViewById(R.id.textViewCameraName);
					if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
						
					}
					wifiName.setText(currentSSID);
				}
				return;
			}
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
		if(url.contains("action=list&group=DvrEncChannelParam")) {
			
			availableImageProfileArray.clear();
			imageProfileFPSArray.clear();
			
			boolean hasMPEG4 = false;
			boolean hasH264 = false;
			
			String[] allItemsStringArray = result.split("\n");
			ArrayList<String> currentProfileItemsArray = new ArrayList<String>();
			// Profiles Sub0 to Sub5 are scanned. A profile counts only when it is enabled, encodes
			// H264 or MPEG, and is 640 or 320 wide; other profiles are skipped.
			for (int i = 0; i < 6; i++) {
				currentProfileItemsArray.clear();
				String targetProfilePrefix = new StringBuilder("DvrEncChannelParam.Sub").append(String.valueOf(i)).toString();
				
				for (String tmpString : allItemsStringArray) { 
					if (tmpString.startsWith(targetProfilePrefix)) {
						currentProfileItemsArray.add(tmpString.trim());
					}
				
				}
				if (isItemMatchedWith(new StringBuilder(targetProfilePrefix).append(".Enabled").toString(), "DVR_ENC_EBST_ENABLE", currentProfileItemsArray)) {
					// this profile enabled
					// check if it's h264 or mpeg4
					boolean bIsH264Mode = false;
					boolean bIsVGAMode = false;
					
					if (isItemMatchedWith(new StringBuilder(targetProfilePrefix).append(".EncType").toString(),"ENC_TYPE_H264", currentProfileItemsArray)) {
						bIsH264Mode = true;
						hasH264 = true;
					}
					else if (isItemMatchedWith(new StringBuilder(targetProfilePrefix).append(".EncType").toString(),"ENC_TYPE_MPEG", currentProfileItemsArray)) {
						hasMPEG4 = true;
					}
					else {
						continue;
					}
					
					if (isItemMatchedWith(new StringBuilder(targetProfilePrefix).append(".Dim.Width").toString(), "640", currentProfileItemsArray)) {
						bIsVGAMode = true;
					}
					else if (isItemMatchedWith(new StringBuilder(targetProfilePrefix).append(".Dim.Width").toString(), "320", currentProfileItemsArray)) {
						
					}
					else {
						continue;
					}
					String fpsString = getItemValueWith(new StringBuilder(targetProfilePrefix).append(".Enc.FrameRate").toString(), currentProfileItemsArray);
					if (!bIsH264Mode) {
						// Profile codes are 0 = MPEG 320, 1 = MPEG 640, 2 = H264 320, 3 = H264
						// 640. A missing frame rate is stored as 15 so the two lists keep the same
						// length and their indices match.
						int resultProfileType;
						if (!bIsVGAMode) {
							resultProfileType = 0;
						}
						else {
							resultProfileType = 1;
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
							resultProfileType = 2;
						}
						else {
							resultProfileType = 3;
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
			// and the choice is saved. If no profile is available, -1 is saved.
			String profileSettingsInPreference = getPreferenceString("currentImageProfile");
			if (profileSettingsInPreference != null && profileSettingsInPreference.length() != 0) {
				currentImageProfile = Integer.valueOf(profileSettingsInPreference);
			}
			else {
				if (availableImageProfileArray.size() > 0 ) {
					if (availableImageProfileArray.contains(2)) {
						currentImageProfile = 2;
					}
					else if (availableImageProfileArray.contains(0)) {
						currentImageProfile = 0;
					}
					else if (availableImageProfileArray.contains(3)) {
						currentImageProfile = 3;
					}
					else {
						currentImageProfile = 1;
					}
				}
				setPreferenceString("currentImageProfile", String.valueOf(currentImageProfile));
			}
			Integer targetFPS = 25;
			// When the camera offers only one codec, the selected profile is mapped to the same
			// width in that codec. For example, a saved 0 becomes 2 when only H264 is present.
			if (!hasMPEG4 & hasH264) {
				if (currentImageProfile == 0 ||
						currentImageProfile == 2)
					currentImageProfile = 2;
				else
					currentImageProfile = 3;
			}
			else if (!hasH264 & hasMPEG4) {
				if (currentImageProfile == 0 ||
						currentImageProfile == 2)
					currentImageProfile = 0;
				else
					currentImageProfile = 1;
			}
			
			Integer targetProfileIndex = availableImageProfileArray.indexOf(currentImageProfile);
			// If the chosen code is not among the available profiles, the query is sent again and
			// nothing further is done; a camera that never lists it is queried over and over.
			if (targetProfileIndex == -1) {
				Log.i("nolan", "use imageProfileFPSArray too early...do it again");
				queryImageSourceProfileFromCamera();
				return;
			}
			Log.i("nolan", "pass stage,target targetProfileIndex =  "+ targetProfileIndex);
			
			targetFPS = imageProfileFPSArray.get(targetProfileIndex);
			cameraView.setImageSourceProfile(currentImageProfile, targetFPS);
			
			// Wi-Fi settings are fetched only after the image profile is applied.
			queryWifiSettingsFromCamera(true);
			
		}
		
		if(url.contains("action=do_site_survey")) {
		}
		if(url.contains("action=return_site_survey")) {
			launchSiteSurveyDialog(result);
		}
		
		if(url.contains("action=list&group=Root.Properties.System.SerialNumber")) {
			String[] allItemsStringArray = result.split("\n");
			currentP2PUIDString = getItemValueOfKey("Root.Properties.System.SerialNumber", allItemsStringArray);
			queryHomeAPsFromCamera();
		}
		
		// This check looks at the body, not the URL, so any reply containing the LightBand line
		// opens the frequency dialog. settingAlertView must be non-null by that point.
		if (result.contains("ImageSource.I0.LightBand=")) {
			String targetHzCode = result.replace("ImageSource.I0.LightBand=", "");
			currentHz = Integer.valueOf(targetHzCode.replace("\n", "").trim());
    		openFrequencyDialog();
    		settingAlertView.dismiss();
		}
		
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
		
		
		if(url.contains("/param.cgi?action=list&group=VolumeDetection") ) {
			
            // An empty reply disables the volume-detection slider and greys its thumb. The second
            // VolumeDetection handler below does not run for that reply.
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

			// The second line of the reply holds the value; if it does not parse, 0 is used.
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
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setVolumeNotiNumberUI(finalTargetVolumDetectNum);
                }
            });

		}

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

	    	if (name != null) {
	    		currentSSID = name;
			}

		}

		if(url.contains("/param.cgi?action=list&group=Root.Properties.GUI")) {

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
			if (result.contains("Root.TemperatureDetection.Enabled=1")){
					hasTemperature = true;
			}
			else {
				hasTemperature = false;
			}
		}

		if(url.contains("/param.cgi?action=list&group=Motion.TriggeredDuration")) {

			result = result.replace("\n","");
			String [] targetStrings = result.split("=");
			int motionDuration = 0;
			if(targetStrings.length >= 2) {
				Integer temp = 0;
				try {
					temp = Integer.valueOf(targetStrings[1]);
					motionDuration = temp.intValue();
				}
				catch (Exception e){

				}
			}
			launchMotionTimeInterval(motionDuration);
		}


		// The same VolumeDetection reply is handled here too: line 2 is the threshold and line 3
		// is the duration. If either value fails to parse, the duration is reset to 0 while the
		// threshold keeps whatever was already read.
		if(url.contains("/param.cgi?action=list&group=VolumeDetection")) {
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
			if(m_SourceType != 1) {
				// When m_SourceType is not 1, the first reply only sets the flag, and the dialog
				// opens from the second reply onward.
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


		if(url.contains("/param.cgi?action=list&group=TemperatureDetection")) {
			String [] tempStr = result.split("\n");
			int tempDuration = 0;
			int tempThresholdHi = 40;	//set 40 as default
			int tempThresholdLow = 0;	//set 0 as default
			// Lines 2 to 4 hold the high threshold, the low threshold and the duration. Shorter
			// replies use the defaults of 0, 40 and 0.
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

		// For m_SourceType 1, a motion-area update is followed by a second request, command2.
		if(m_SourceType == 1 &&
			url.contains("action=update&Motion.M0")) {
			startHttpGet(command2,false,null,null,null,null);
		}
		}

	}

}
