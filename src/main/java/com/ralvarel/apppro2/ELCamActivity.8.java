package com.ralvarel.apppro2;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	boolean isLedOn;
	ArrayList<RecordObject> record_record = null;
	RecordAdapter m_adapter = null;
	
	private int i =0;
	private int j=0;
	private Handler handler=new Handler();
	
	private boolean isAudioRecording = false;
	
	private boolean lastLightIsOn = false;
	
	boolean shouldPlayAudio = false;
	
	private int currentSpeakerVolum = 10;
	
	/**
	 * Adds one saved file to the media store. It connects on construction, requests the scan once
	 * the connection is up, and disconnects when that scan completes.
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
	
	/**
	 * Toggles two-way talk. Starting caps the camera speaker volume at 5 on the HTTP path and
	 * stops live audio playback. Capture then runs on a background thread because both talk loops
	 * block. Stopping only clears the flag; the loop notices it on its next read.
	 */
	public void talkButtonOnClick(View v) {
		final ImageButton talkButton = (ImageButton) findViewById(R.id.talkButton);
		// The volume request is sent on every press, stop included, whenever the stored volume is
		// above 5 and the source is not P2P.
		if (currentSpeakerVolum > 5 && m_SourceType != 1) {
			startHttpGet("http://" + m_IPString + "/param.cgi?action=update&Root.AudioVolume.Spk=" + String.valueOf(5), false, null, null, null, null);
		}
		if (!isAudioRecording) {
			if (shouldPlayAudio) {
				audioButtonOnClick(null);
			}
			Runnable theRunnable = new Runnable() {
				public void run() {
					try {
						// The flag is set inside the thread, just before the loop starts, so the
						// loop's first check sees true.
						isAudioRecording = true;
						if (m_SourceType == 1) {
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
			isAudioRecording = false;
			if(m_SourceType == 1)
				m_DP2PInstance.avTalkStop();
			talkButton.setImageResource(R.drawable.talk_on);
		}
	}
	
	/**
	 * Streams microphone audio over the P2P talk session as ADPCM packets until isAudioRecording
	 * goes false. It blocks, so it runs on the worker thread started in talkButtonOnClick.
	 */
	public void p2pTalkProcess () throws UnknownHostException, IOException {
		int sampleRate = 22050;
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
		bufferSize = bufferSize*4;
		byte[] buffer = new byte[bufferSize];
		
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfiguration, audioEncoding, bufferSize);
		audioRecord.startRecording();
		
		// Each read blocks until captured PCM arrives; the loop ends when read reports -1 or when
		// the talk button clears isAudioRecording, checked once per read.
		for (int len = 0; (len = audioRecord.read(buffer, 0, bufferSize)) != -1 && (isAudioRecording);) {
			// Split the captured PCM into chunks of at most 256 bytes, each encoded to ADPCM
			int i = 0;
			int length = 256;
			byte[] pcmBuffer = new byte[256];
			while (i < len && (isAudioRecording)) {
				// The final chunk of a read may be shorter. For example, a 1000-byte read gives
				// three 256-byte chunks and one 232-byte chunk, which becomes 58 ADPCM bytes.
				if (i + length > len) {
					length = len - i;
				}
				// The ADPCM buffer is sized to the current chunk, so every packet sent holds only
				// that chunk's output.
				byte[] adpcmBuffer = new byte[length / 4];
				System.arraycopy(buffer, i, pcmBuffer, 0, length);
				cameraView.pcmToAdpcmConvert(pcmBuffer, length, adpcmBuffer);
				m_DP2PInstance.sendAudioToTalkSession(adpcmBuffer);
				i += length;
			}
		}
		audioRecord.stop();
		audioRecord.release();
		// The flag is cleared here too, so the button state and the loop agree once capture ends
		// on its own.
		isAudioRecording = false;
	}
	
	/**
	 * Sends microphone audio as a hand-written multipart HTTP POST over a raw socket. The body has
	 * no Content-Length and grows until talking stops; the closing boundary then ends the form
	 * part.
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
        // Capture is fixed at 44100 Hz, 16-bit stereo, about 176400 bytes per second, whatever the
        // native rate read above.
        sampleRate = 44100;
        channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        int bufferSize_1 = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
        // Four times the minimum buffer leaves slack so the socket write between reads does not
        // make the recorder overrun.
        bufferSize_1 = bufferSize_1*4;
		byte[] buffer = new byte[bufferSize_1];
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfiguration, audioEncoding, bufferSize_1);
		audioRecord.startRecording();
		String host = "Host: " + m_IPString + ":" + m_ServPort + "\r\n";
		String referer = "Referer: http://" + m_IPString + "/upload.html\r\n";
		String contentType = "Content-Type: multipart/form-data; boundary=" + BOUNDARY +"\r\n";
		String boundary = "--" + BOUNDARY + "\r\n";
		String type = "Content-Disposition: form-data; name=\"file\"; filename=\"test.pcm\"\r\n";
		String contentType1 = "Content-Type: application/octet-stream\r\n\r\n";
		// The headers, the blank line, and the opening boundary with its part headers must be
		// written before any audio bytes.
		String uploadStr = "POST /audio.upload?format=g711 HTTP/1.1\r\n" + host + "Keep-Alive: 115\r\n" + "Connection: keep-alive\r\n" + referer + contentType + "\r\n" + boundary + type + contentType1;
		out.write(uploadStr.getBytes("UTF-8"));
		for (int len = 0; (len = audioRecord.read(buffer, 0, bufferSize_1)) != -1 && (isAudioRecording);){
			out.write(buffer, 0, len);
		}
		// The closing boundary is written only after the loop exits, so the camera sees a complete
		// form only when talking is stopped.
		out.write(tailBytes);
		audioRecord.stop();
		audioRecord.release();
		out.close();
		socket.close();
		isAudioRecording = false;
	}
	
	/**
	 * Takes a snapshot only when external storage has at least 1024 MB (1024*1024*1024 bytes)
	 * free. The button is disabled while saving and re-enabled on every path that reaches the end
	 * or the missing-card return.
	 */
	public void snapshotButtonOnClick(View v) {
		if (getExternalStorageFreeSpace() < 1024*1024*1024) {
			long minimumSpaceInMB = 1024;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Free space of external storage is less than " + String.valueOf(minimumSpaceInMB) + "MB,please clean for more space before take snapshot.");
			builder.setNeutralButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			if (v != null) {
				v.setClickable(false);
			}
			Toast.makeText(ELCamActivity.this, "Saving Image...", Toast.LENGTH_LONG).show();
			AssetFileDescriptor afd = null;
			try {
				// The shutter sound is optional; if the asset fails to open or play, the snapshot
				// still proceeds.
				afd = getAssets().openFd("snapshot.mp3");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(afd != null)
			{
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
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
					String _fileName = FileUtil.getTimeName() + ".jpg";
					FileUtil.createFolder(_folderPath);
					if (tmpBitmap == null)
					{			  	
					}
					else {
						try {
							FileUtil.saveBitmap(_folderPath,tmpBitmap,_fileName);
							File file = new File(_folderPath+_fileName);
							// The scan makes the new JPEG appear in the gallery; the scanner
							// object drives itself through its callbacks.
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
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(ELCamActivity.this, "com.android.camera.ImageGallery");
			startActivity(intent);
			// This activity closes after the gallery is launched, so returning does not come back
			// to this screen.
			finish();
		}
	}
	
	/**
	 * With P2P sources (type 1) only the local state and icon flip and no request is sent. Other
	 * sources send output 5 with "/" or "%5C" (a URL-encoded backslash), chosen by lastLightIsOn.
	 * That flag is not changed here.
	 */
	public void lightButtonOnClick(View v) {
		if (m_SourceType == 1) {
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
				// The Authorization header is added only when credentials are known; otherwise
				// both header lists stay null.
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
		
		
		// Playback and recording share the camera view, so any running playback is stopped before
		// recording is toggled.
		if (isPlayingRecordVideoFile()) {
			playRecordedButtonOnClick(null);
			Toast.makeText(ELCamActivity.this, "Video Playback stop due to the recording starts.", Toast.LENGTH_LONG).show();
		}

		final ImageButton recordButton = (ImageButton) findViewById(R.id.recordButton);
		if (isRecording() == false) {
			// Recording needs strictly more than 1024 MB free, while a snapshot accepts exactly
			// 1024 MB.
			if (getExternalStorageFreeSpace() > 1024*1024*1024) {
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
	 * Every id listed here must exist in the current layout, or the lookup returns null.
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
		// Margins are scaled by screen density, so 50 gives 50dp left and 10 gives 10sp bottom on
		// every screen.
		lp.leftMargin = (int)(50 * dm.density);	
		lp.bottomMargin = (int)(10 * dm.scaledDensity);
		recordVideoFileTextView.setLayoutParams(lp);
		ImageButton playRecordButton = (ImageButton) findViewById(R.id.playRecordButton);
		playRecordButton.setImageResource(R.drawable.playback_2);
		// The live stream restarts only after the playback UI is restored and before the controls
		// are re-enabled.
		cameraView.restartCameraVideo(m_SourceType);
		enableOtherButton(true);
		Toast.makeText(ELCamActivity.this, "Video Playback stops.", Toast.LENGTH_LONG).show();
	}
	
	protected void getHzInfo() {
		ArrayList<String> extraHeaderFields = new ArrayList<String>();
		ArrayList<String> extraHeaderValues = new ArrayList<String>();
		extraHeaderFields.add("Authorization");
		extraHeaderValues.add(m_httpAuthorizationString);
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=ImageSource.I0.LightBand",false, null, null, extraHeaderFields, extraHeaderValues);
	}
	
	private void getCurrentVersion(){
		ArrayList<String> extraHeaderFields = new ArrayList<String>();
		ArrayList<String> extraHeaderValues = new ArrayList<String>();
		extraHeaderFields.add("Authorization");
		extraHeaderValues.add(m_httpAuthorizationString);
		startHttpGet("http://" + m_IPString + "/param.cgi?action=list&group=Root.Properties.Firmware",false, null, null, extraHeaderFields, extraHeaderValues);
		
	}
	
	/**
	 * Sends a schedule rule to the camera and mirrors it in the local database. The days are
	 * joined with commas, so ["Mon","Tue"] becomes "Mon,Tue"; an empty list sends an empty Week
	 * value.
	 */
	public void setSechdule(ArrayList<String> days,String time,String command,int index){
		String daysString = "";
		
		for (int i=0;i < days.size();i++){
			if (i == 0) {
				daysString = days.get(i);
			}
			else {
				daysString = daysString + "," + days.get(i);
			}
		}	
		
		String targetIndex = String.valueOf(index);
		
		startHttpGet("http://" + m_IPString + "/param.cgi?action=update&ScheduleRecord.Rule" + targetIndex + ".Week=" + daysString + "&ScheduleRecord.Rule"+ targetIndex +".Time=" + time + "&ScheduleRecord.Rule" + targetIndex + ".Command=" + command + "&ScheduleRecord.Rule" + targetIndex + ".Enabled=" + 1, true, "setting...", null, null,null);

 		DBForChannelStroage db = new DBForChannelStroage(ELCamActivity.this);
 		Cursor cursor = db.getAll();
		// Remove any stored rule with the same index before saving the new one
		for(int n=0; n<cursor.getCount(); n++) {
			cursor.moveToPosition(n);
			String IndexString=cursor.getString(1);
			if (IndexString.equals(targetIndex)) {
				int targetID = cursor.getInt(0);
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
		// The table is refreshed on the main thread 100 ms later, after this method has returned.
		handler.postDelayed(rr, 100 );
	}
	
	/**
	 * Rebuilds the list from the database. The columns are read as 0 id, 1 index, 2 days, 3 time,
	 * 4 command, 5 enabled.
	 */
	public void updateScheduleTable(){
		DBForChannelStroage db = new DBForChannelStroage(ELCamActivity.this);
 		Cursor cursor = db.getAll();
		for(int i=0; i<cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String IndexString = cursor.getString(1);
			String timeString = cursor.getString(3);
			String commandString = cursor.getString(4);
			String enable = cursor.getString(5);
			String dayss = cursor.getString(2);
			ArrayList<String> dayssString = new ArrayList<String>();
			String[] daysBasic = dayss.split(",");
			
			for (int j = 0; j < daysBasic.length; j++){
				dayssString.add(daysBasic[j]);
			}
			
			RecordObject targetRecordObject = new RecordObject(IndexString,timeString,commandString,enable);
			targetRecordObject.days = dayssString;
	     	// The rule index is 1-based, so rule "1" fills position 0. record_record must already
	     	// hold an entry at every stored index, because set does not grow the list.
	     	record_record.set(Integer.valueOf(targetRecordObject.index).intValue() - 1, targetRecordObject);				
		}
		db.close();
		cursor.close();
		 m_adapter.notifyDataSetChanged();
	}
	
	public void backToCameraLayout(View v){
		setContentView(R.layout.main);
	}
	
	private void setCurrentTime(){

		// The camera receives the phone's local time to the minute, for example 202401311530 for
		// 15:30.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
  	    String currentDateandTime = sdf.format(new Date());
  	    String stringUrl = "http://"+m_IPString+"/date.cgi?action=set&time="+ currentDateandTime;
  	    Log.i("bird", stringUrl);
  	    this.startHttpGet(stringUrl, false, null, null, null, null);
  	    
  	    
    }
	
	/**
	 * Builds a "#rrggbb" string, padding single hex digits, so (255, 8, 0) gives "#ff0800". The
	 * inputs are expected in 0..255; larger values produce longer fields.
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
}
