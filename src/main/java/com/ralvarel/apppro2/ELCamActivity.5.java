package com.ralvarel.apppro2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener ,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener{
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();
	public static boolean hasWpsButton = false;
	private String currentSSID ;
	private String currentWPAPSK ;
	private ProgressDialog dialog;
	RecordAdapter m_adapter = null;
	private int i = 0;
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
	String currentP2PUIDString = null;
	
	/**
	 * Returns true only when some item equals "prefix=value" exactly, ignoring case. "Mode=on"
	 * matches "MODE=ON" but not "Mode=on2".
	 */
	private Boolean isItemMatchedWith(String targetItemPrefix,String targetValue,ArrayList<String> sourceProfileItemsArray)
	{
		String targetString = targetItemPrefix + "=" + targetValue;
		
		Boolean matched;
		
		String tmpString;
		
		for (Iterator<String> iterator = sourceProfileItemsArray.iterator(); iterator.hasNext();)
		{
			tmpString = iterator.next();
			
			if (tmpString.equalsIgnoreCase(targetString))
			{
				matched = true;
				return matched;
			}
			
		}
		
		matched = false;
		return matched;

	}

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
				
				// The prefix test ignores case, but the value comes from the line as written. A
				// value containing '=' gives more than two parts and returns null.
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
		// The survey reply is "key=value" lines. NbrOfSite gives the count, and each site uses
		// keys "SiteN.SSID", "SiteN.AuthMode" and so on, with N running from 0.
		String[] allItemsStringArray = resultString.split("\n");
		
		final String NumberOfSiteString = getItemValueOfKey("NbrOfSite", allItemsStringArray);
		int TotalSites = 0;
		if (NumberOfSiteString != null)
		{
			// A count that is not numeric throws NumberFormatException; a missing count leaves
			// zero sites and an empty list.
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
				// The misspelled key "Siganl" is tried when "Signal" is absent, so either spelling
				// in the reply fills the signal value.
				SignalString = getItemValueOfKey("Site" + String.valueOf(siteIndex) + ".Siganl", allItemsStringArray);
			}
			// Sites without an SSID are skipped, so list positions need not equal site indices;
			// item clicks index sitesInfoArray, not the survey numbering.
			if (SSIDString != null)
			{
				WifiSiteInfo tmpInfo = new WifiSiteInfo();
				tmpInfo.sSSID = SSIDString;
				tmpInfo.sAuthMode = AuthModeString;
				tmpInfo.sEncrypType = EncrypTypeString;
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
				alertDialog.dismiss();
				
				queryHomeAPsFromCamera();
				
			}
		};
		
		
		TextView view = (TextView) layout.findViewById(R.id.textViewSiteTitle);
		Button bntWps = (Button) layout.findViewById(R.id.buttonWPS);
		bntWps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same database rewrite as after a successful join: rows for this UID are removed
				// before the new one is created, so exactly one row with this UID remains.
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
		// hasWpsButton is static, so its value is shared by every instance of this activity.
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
		// The signal is shown as a percentage; if it is missing, the text reads "null%".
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
				
				// An empty password is rejected for every auth mode except OPEN and NONE, compared
				// without regard to case; the dialog's OK re-queries the access point list instead
				// of reopening this dialog.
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
				
				if (targetSite.sAuthMode.equalsIgnoreCase("NONE") ||
					targetSite.sAuthMode.equalsIgnoreCase("OPEN")
					)
				{
					// Open networks send the literal "NONE" as the password, so the WPAPSK and
					// Key1Str parameters are never empty.
					inputedPassword = "NONE";
				}
				
				String encryptTypeString;
				
				// Substring tests reduce mixed types to one value; "TKIPAES" becomes "AES" because
				// AES is tested first.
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
				
				// Order matters because contains() matches substrings: "WPAPSKWPA2PSK" must be
				// tested before "WPA2PSK" and "WPAPSK", and "WEPAUTO" before "WEP", or the shorter
				// name would win. The later "WPA1PSKWPA2PSK" branch is reached only if no earlier
				// test matched, but that string already contains "WPA2PSK", so the earlier branch
				// catches it first.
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
				
				// For WEP sites the auth mode from the survey is replaced by the radio choice,
				// OPEN or SHARED, and the encryption type is forced to "WEP" whatever the survey
				// reported.
				if (targetSite.sAuthMode.contains("WEPAUTO") || targetSite.sAuthMode.contains("WEP") )
				{
					if (radioButtonOpen.isChecked())
					{
						authModeString = "OPEN";
					}else {
						authModeString = "SHARED";
					}
					
					// WEP keys are accepted in four lengths: 5 or 13 characters set Key1Type=1, 10
					// or 26 characters set Key1Type=0; any other length shows an error and returns
					// before a command is sent.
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
					// WPA-family passphrases must be 8 to 63 characters inclusive; 7 or 64
					// characters shows the error dialog and sends nothing.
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
				
				// Both SSID and password are URL-encoded so characters such as '&', '=' or spaces
				// cannot break the query string. If encoding fails, the raw values stay in place.
				try {
					 sSSID = URLEncoder.encode(targetSite.sSSID, "utf-8");
					 encodedPassword = URLEncoder.encode(inputedPassword, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The same encoded password goes into both WPAPSK and Key1Str, so one command
				// serves WPA and WEP networks alike; the camera picks the field that fits
				// AuthMode.
				String commandString = "http://" + m_IPString + "/param.cgi?action=update&WiFi_Infra.SSID=" + sSSID + 
				"&WiFi_Infra.WPAPSK=" + encodedPassword + "&WiFi_Infra.Key1Str=" + encodedPassword + "&WiFi_Infra.AuthMode=" + authModeString + 
				"&WiFi_Infra.EncrypType=" + encryptTypeString;
				
				if (keyTypeString != null)
				{
					commandString += keyTypeString;
				}
				
				Log.i("ELCamActivity", "Join Home AP Command:" + commandString);
				
				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				// The Authorization header is added only when a credential string exists;
				// otherwise both header lists stay null.
				if (m_httpAuthorizationString != null)
				{
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
				
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
					
				}
				startHttpGet(commandString, true, "Setting to Camera...", "Please wait...",extraHeaderFields,extraHeaderValues);
				
				alertDialog.dismiss();
				
				showSettingDialogs();
				// The camera record is rewritten only when the user acknowledges the message:
				// every row whose sUID equals currentP2PUIDString is deleted, then one row is
				// created, named by currentSSID or "Camera" when that is null.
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
	
	
	private String getItemValueOfKey(String keyString,String[] sourceItemsArray)
	{
		String matchedValue = null;
		
		for(String tmpString:sourceItemsArray)
		{
			// Keys match case-sensitively and must be followed directly by '='. A line whose value
			// itself contains '=' splits into more than two parts and yields null, and so does an
			// empty value such as "Key=". The search stops at the first key that matches.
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
		// These request types are handled here as well as on failure: after the camera takes a
		// FrameRate update the codec is restarted, and when the restart ends the new rate is
		// applied locally.
		if (requestString.contains("action=update") || requestString.contains("action=restart")) {
			
			if (requestString.contains("action=update&Sub0.Enc.FrameRate=")) {
				
				String commandString = "http://" + m_IPString + "/ioctl.cgi?action=restart_codec";
				startHttpGet(commandString, true, "Please wait...", "Changing Framerate...", null, null);
			}
			
			if (requestString.contains("action=restart_codec")) {
				// Index 0 holds the profile and index 1 holds the frame rate; both must be stored
				// before a restart_codec request finishes, or get() throws.
				ELCamActivity.this.cameraView.setImageSourceProfile(currentFrameRatePair.get(0), currentFrameRatePair.get(1));
				Toast.makeText(this, "Framerate is changing to " + currentFrameRatePair.get(1), Toast.LENGTH_LONG).show();
				// Each slot of imageProfileFPSArray is overwritten with the new rate. The loop
				// runs over availableImageProfileArray's size, so imageProfileFPSArray needs at
				// least that many entries.
				for (int i = 0; i < availableImageProfileArray.size(); i++)
				{
					imageProfileFPSArray.remove(i);
					imageProfileFPSArray.add(i, currentFrameRatePair.get(1));
				}
				
			}
		}

		// With source type 1, a Motion.M0 update is followed by a second request, command2.
		if (m_SourceType == 1) {
			if (requestString.contains("action=update&Motion.M0")) {
				
				startHttpGet(command2, false, null, null, null, null);
			}
		}
		// Only a failed list request, with a source type other than 1, tells the user to check the
		// Wi-Fi settings.
		if (requestString != null  && requestString.contains("action=list") && m_SourceType!=1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
			builder.setMessage("Cann't connect to Camera,please check your wifi settings.");
			builder.setNeutralButton("OK", null);
			builder.show();
		}	
		
	}
	
}
