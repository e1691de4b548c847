package com.ralvarel.apppro2;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimerTask;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
														   MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	private ProgressDialog dialog;
	private ProgressBar recordBar;
	private TextView recordText; 
	
	private Context context = this;

	public class timerTask extends TimerTask {
		public void run() {
			i = i + 1;
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	private int i = 0;
	
	boolean shouldPlayAudio = false;
	
	ArrayList<String> fullVideoPathArray = new ArrayList<String>();
	AlertDialog currentVideoFileListDialog = null;

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

		// Maps the UI value onto the camera threshold by inverting it: 0 becomes 91, 30 becomes
		// 61, and anything at or above 91 is clamped to 90 so the threshold sent is never below 1.
		int realTargetVolume = 91 - (targetVolume >= 91 ? 90 : targetVolume);

		String targetUrl = "http://" + m_IPString
                + "/param.cgi?action=update&VolumeDetection.Threshold="
                + realTargetVolume;

		startHttpGet(targetUrl, true, null, null, null, null);
	}
	
	private void getCurrentVolumeNotiNumber() {
		
		String targetUrl = "http://" + m_IPString + "/param.cgi?action=list&group=VolumeDetection";
		startHttpGet(targetUrl, false, null, null, null, null);
	}
	
	private void setVolumeNotiNumberUI(int targetValue) {
		VerticalSeekBar volumeSeekBar = (VerticalSeekBar)this.findViewById(R.id.seekBar1);
		// Applies the same inversion used when sending, so a threshold of 61 read from the camera
		// shows the slider at 30.
		volumeSeekBar.setProgressAndThumb(91 - targetValue);
	}

	private void NotFound404() {

		new AlertDialog.Builder(context).setTitle("An error has occurred")
				.setMessage("Please check SD card").setNeutralButton("OK", null)
				.show();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i("record", "error occured");
		
		// Returning false lets MediaPlayer go on to call onCompletion after an error.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The loading bar and text stay visible until the player reports it is prepared.
		recordBar.setVisibility(View.GONE);
		recordText.setVisibility(View.GONE);
		Log.i("record", "preparing video");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("record", "preparing complete");
	}

	public void downliadSucceed(String savePath) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		// Opening the player is refused while the camera is recording or playing back a recorded
		// file; the download dialog is dismissed in every case.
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
			
			// After the player opens, audio is turned off and the button is set back to its
			// audio_on image.
			if (shouldPlayAudio == true) {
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
		Log.i("data2", "post failed");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Warning");
		dialog.setMessage("Music transmiting failed!");
		dialog.show();
	}
	
	public class CustomToast{
        private Handler handler=new Handler();
        private Toast toast;
        private Runnable runnable=new Runnable(){
               public void run(){
                     toast.cancel();
               }
        };
        public void showToastShort(Context context,String str,int showTime){
                 // Removing the pending cancel first means a new message restarts the 600 ms
                 // window instead of being cut off by the previous call's timer.
                 handler.removeCallbacks(runnable);
                 // Reusing one Toast lets a rapid series of messages replace each other in place
                 // instead of queuing up.
                 if(toast!=null){
                     toast.setText(str);
                 }else{       
                	 toast=Toast.makeText(context,str,showTime);
                 }     
                 // The toast is cancelled after 600 ms whatever duration was passed as showTime.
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
            // The toast is cancelled after 3000 ms whatever duration was passed as showTime.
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
			// Only a fully mounted, writable state counts; read-only storage returns false.
			if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {
				return true;
			}else{
			return false;
			}
		}
		public static boolean createFolder(String folderPath) {
			boolean flag = false;
			// Returns true only when the folder did not exist before; mkdirs failing still yields
			// true.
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
			// A trailing slash is added so the file name is not glued onto the last folder name.
			if (!pFolderPath.endsWith("/")) {
				pFolderPath += "/";
			}

			File _file = new File(pFolderPath + pFileName);
			OutputStream _outStream = new FileOutputStream(_file);
	
			// JPEG at quality 90 is written; if compress or flush throws, the stream is not
			// closed.
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, _outStream);
			_outStream.flush();
			_outStream.close();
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

            // Appends 0 to 998 with no padding, so two names from the same second can still
            // collide and suffixes differ in length.
            return noStr+rand.nextInt(999);
		}
	}
	
	static class Updater extends TimerTask {
	    final Button subject;

	    public Updater(Button subject) { this.subject = subject; }

	    public void run() {
	        subject.post(new Runnable() { public void run() {
	        }});
	    }
	}
	
	public class RealyCounter extends CountDownTimer {
		public RealyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish(){
			Log.i("RealyMode", "End .....................");
		    // Ending the countdown closes this activity, which ends the video session.
		    finish();
		}
			
		@Override
		public void onTick(long millisUntilFinished) {
			// count_sec is a field of the activity, not the timer, so a second RealyCounter
			// continues from the old count instead of starting at zero.
			count_sec++;
			CustomToast customToast=new CustomToast();
			// Ticks 288 to 294 each show a short toast, and tick 295 shows a long one; with
			// one-second ticks this warns in the final seconds before onFinish closes the
			// activity.
			if (count_sec >= 288 && count_sec < 295)
			{
				customToast.showToastShort(ELCamActivity.this,"This video session would be ended now.",Toast.LENGTH_SHORT);	
			}
			// Exactly one tick gets the long toast, since count_sec only increases and the earlier
			// range stops at 294.
			if (count_sec == 295) {
				customToast.showToastLong(ELCamActivity.this,"This video session would be ended now.",Toast.LENGTH_LONG);
			}
		}
		
    };
    
	private int count_sec=0;
	
	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		  private MediaScannerConnection mMs;
		  private File mFile;

		    public SingleMediaScanner(Context context, File f) {
		        mFile = f;
		        // The scan starts only after connect succeeds and the connected callback runs; the
		        // connection is released in onScanCompleted.
		        mMs = new MediaScannerConnection(context, this);
		        mMs.connect();
		    }

		    public void onMediaScannerConnected() {
		        mMs.scanFile(mFile.getAbsolutePath(), null);
		    }

		    public void onScanCompleted(String path, Uri uri) {
		        mMs.disconnect();
		    }

	}
	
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
				// A focusable button inside a list row would take clicks from the row itself.
				deleteBtn.setFocusable(false);
				deleteBtn.setVisibility(View.VISIBLE);

				deleteBtn.setTag(position);
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						
						final AlertDialog.Builder inputAlert = new AlertDialog.Builder(ELCamActivity.this);
		                inputAlert.setTitle("Warning");
		                inputAlert.setMessage("Do you really want to delete this file?");
		                inputAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int whichButton) {
		                    	   // The row position is read from the button tag when Yes is
		                    	   // pressed, not captured when the row is built, so a recycled
		                    	   // row uses the position it was last bound to.
		                    	   Integer nTargetIndex = (Integer)v.getTag();
		                    	   // Assumes fullVideoPathArray is indexed the same way as the
		                    	   // adapter items; an index past its end throws.
		                    	   File file = new File(fullVideoPathArray.get(nTargetIndex));
		                    	   file.delete();
		                    	   dialog.cancel();
		                    	   
		                    	   // The file list dialog is closed after a delete because its
		                    	   // contents no longer match the disk.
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

		/**
		 * Resolved when the adapter is constructed, which requires the activity's application to
		 * be a GlobalApplication.
		 */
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
					// null sAuthMode throws here.
					if (siteInfo.sAuthMode.equalsIgnoreCase("NONE") || siteInfo.sAuthMode.equalsIgnoreCase("OPEN")){
						itemLocked.setVisibility(View.INVISIBLE);
					}
					else {
						itemLocked.setVisibility(View.VISIBLE);
					}
				}
				
				if (itemSignal != null) {
					// sSignal must hold a decimal integer or this throws NumberFormatException; a
					// negative value leaves the previous icon of a recycled row in place.
					int nSignal = Integer.valueOf(siteInfo.sSignal);
					// Stronger signals select lower-numbered drawables: 75 and above uses
					// signal_1, below 25 uses signal_4.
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
