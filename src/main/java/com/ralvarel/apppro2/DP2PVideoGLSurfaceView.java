/*
 * Renders a video stream into an OpenGL surface through native methods from the loaded ffmpeg
 * library. The constructor starts the native side on a background thread and installs a renderer.
 * The renderer's callbacks run on the GL thread and forward surface creation, resize and per-frame
 * drawing to native code. At surface creation the display size picks a quality tier, which is
 * passed to native_init and sets the snapshot bitmap size; destroyView shuts the native side down
 * and frees that bitmap.
 */
package com.ralvarel.apppro2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.Display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DP2PVideoGLSurfaceView extends GLSurfaceView{
	
	private Activity theContextActivity;
	private byte[] currentPayLoadBuffer = new byte[1024];
	private byte[] currentAudioBuffer = new byte[4096];
	private Bitmap currentSnapshotBitmap;
	private GLRenderer renderer;
	
	static {
        System.loadLibrary("ffmpeg");
    }
	native void native_init(boolean targetHighEndDevice);
	native void native_gl_render();
    native void native_gl_resize(int width, int height);
    native void native_start();
    native void native_destroy();

    class GLRenderer implements GLSurfaceView.Renderer {
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			boolean bTargetHighEndDevice = false;
			Display display = theContextActivity.getWindowManager().getDefaultDisplay();
			int displayHeight = display.getHeight();
			int displayWidth = display.getWidth();
			// If either side is at least 800 pixels, the larger tier is chosen; for example, a
			// 480x800 display gives true and a 640x480 bitmap.
			if(displayHeight >= 800 || displayWidth >= 800){
				bTargetHighEndDevice = true;
			}
			
        	native_init(bTargetHighEndDevice);
            
        	if(bTargetHighEndDevice) currentSnapshotBitmap = Bitmap.createBitmap(640,480,Bitmap.Config.ARGB_8888);
        	else currentSnapshotBitmap = Bitmap.createBitmap(320,240,Bitmap.Config.ARGB_8888);

        }
        public void onDrawFrame(GL10 gl) {
            native_gl_render();    
        }
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        	native_gl_resize(width, height);
        }
    }

	public DP2PVideoGLSurfaceView (Activity context){
		super(context);
		
		theContextActivity = context;

		// native_start runs on its own thread, so the constructor does not wait for it.
		new Thread() {
            public void run() {
                native_start();
            }
        }.start();
        setRenderer(new GLRenderer());		
		
	}
	
	public void destroyView(){
		native_destroy();
		// The bitmap exists only after onSurfaceCreated has run.
		if (currentSnapshotBitmap != null)
			currentSnapshotBitmap.recycle();
	}

}
