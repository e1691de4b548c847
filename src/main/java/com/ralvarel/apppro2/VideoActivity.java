/*
 * Plays one video full screen from the location given in the "VIDEO" intent extra. onCreate
 * removes the title and status bars, finds the FullScreenVideo and an overlay layout, and
 * registers the activity for the prepared, completion and error events when extras are present.
 * onCreate also sets isBackFromVideoActivity on the GlobalApplication. Playback starts in onResume
 * and stops in onPause. The overlay is hidden once the video is prepared, and the activity closes
 * when playback completes or doneOnClick is called.
 */
package com.ralvarel.apppro2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;

import java.util.List;

public class VideoActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	  private List<String> extraHttpGetHeaderNameArray = null;
	  private List<String> extraHttpGetHeaderValueArray = null;
	
	private FullScreenVideo video;
	private LinearLayout layout;
	private Uri uri;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        	WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
 
        setContentView(R.layout.video_activity);
        video = (FullScreenVideo)findViewById(R.id.fullScreenVideo1);
       
        layout = (LinearLayout)findViewById(R.id.linearLayout); 
         
         Bundle myExtra = getIntent().getExtras();
         // Without extras, uri stays null and none of the listeners are registered.
         if (myExtra != null) {
                String path = myExtra.getString("VIDEO");
                uri = Uri.parse( path );

                video.setMediaController(new MediaController(this));
                video.setOnCompletionListener(this);
                video.setOnPreparedListener(this);
                video.setOnErrorListener(this);
         }
         
         // Mark that the video activity has been shown
         GlobalApplication theApplication = (GlobalApplication)this.getApplication();
         // Set on every creation, whether or not a video path was supplied.
         theApplication.isBackFromVideoActivity = true;
 
 }
	
	 @Override
	    protected void onResume() {
			super.onResume();
	        // Playback is started in onResume, so it restarts from the beginning each time the
	        // activity comes back to the front.
	        video.setVideoURI(uri);
	        video.requestFocus();
	        video.start();
	    }
	 
	 @Override
	 protected void onPause() {
	    super.onPause();
	    // Playback is stopped on pause, which is why onResume has to set the URI again.
	    video.stopPlayback();
	   
	 }
	 
	 @Override
	 public void onDestroy() {
	    super.onDestroy();
	    if (video != null) 
	    {
	        // Stops playback and drops the view reference when the activity is torn down.
	        video.stopPlayback();
	        video = null;
	    }
	 }
	 
	 public boolean onError(MediaPlayer mp, int what, int extra) {
	        Log.i("video", "Error code: " + what + " reason code: " + extra);
	        // Returning false leaves the error to the video view's default handling, after it is
	        // logged.
	        return false;
	 }

	 public void onPrepared(MediaPlayer mp) {
	        // The overlay stays visible until the player is ready and then disappears.
	        layout.setVisibility(View.GONE);
	 }

	 public void onCompletion(MediaPlayer mp) {
		 // The activity closes as soon as the video ends.
		 finish();
	 }
    
	 /**
	  * Closes the player without waiting for the video to end.
	  */
	 public void doneOnClick(View view){
		 this.finish();
		 
		 return;
	 }
   
}
