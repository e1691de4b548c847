/*
 * Shows a camera video stream on an OpenGL surface, decoding through the native library loaded
 * from ffmpeg and, for P2P sources, feeding it frames taken from the shared DP2P_Client buffers.
 * The renderer's onDrawFrame runs under JNIControlLock: when bShouldInitGL is set it runs
 * doInitJob (native_init plus snapshot bitmap allocation), otherwise it sets zoom and renders.
 * Reconfiguring methods take the same lock, call native_destroy and set bShouldInitGL, so the next
 * frame reinitializes with the new settings. While one of them runs, bIsSettingImageSourceProfile
 * makes onDrawFrame skip the frame rather than wait. For P2P sources, status, volume, temperature
 * and audio come from DP2P_Client static fields; for other sources they come from native calls.
 */
package com.ralvarel.apppro2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.estagreen.GestureBaseView.GestureBaseView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoGLSurfaceView extends GestureBaseView{
    /**
     * Loads the native library once, when the class is initialized, so every native method below
     * can be bound before any instance exists; if loading fails, class initialization throws.
     */
    static
    {
        System.loadLibrary("ffmpeg");
    }

    /**
     * Integer codes held in m_SourceType. The value picks DP2P_Client buffers or native calls as
     * the data source, and it is passed to native_init as image_source_type.
     */
    public class SourceType {
        public static final int SOURCE_TYPE_UNKNOWN = -1;
        public static final int SOURCE_TYPE_LOCALLAN = 0;
        public static final int SOURCE_TYPE_P2P= 1;
        public static final int SOURCE_TYPE_RECORDVIDEOPLAYBACK = 2;
    }

    /**
     * Connection settings set by the full constructor and passed to native_init or to the P2P
     * client's start; the two short constructors leave them null.
     */
    private String m_server_ip = null;
    private int m_SourceType = SourceType.SOURCE_TYPE_UNKNOWN;
    private String m_targetUID = null;
    private String m_targetLogin = null;
    private String m_targetPassword = null;
    private String m_httpAuthorizationString = null;


    class GLRenderer implements GLSurfaceView.Renderer {
        public void onDrawFrame(GL10 gl) {

            if(!bIsSettingImageSourceProfile) // for configuring P2P Video profile procedure
                synchronized (JNIControlLock) {
                    if (bShouldInitGL) {
                        doInitJob();
                        bShouldInitGL = false;
                    } else {
                        // The effective zoom is scale times scaleAdjust; for example, 2.0 and 0.5
                        // send 1.0 to native, along with the x and y offsets.
                        final float adjustedScale = scale * scaleAdjust;
                        native_setZoomParamters(adjustedScale, x, y);
                        if(m_SourceType == SourceType.SOURCE_TYPE_P2P) {
                            // Frames are taken only when the shared buffer holds any; an empty
                            // buffer goes to the else branch, which still renders.
                            if(DP2P_Client.videoFrameBuffer.size() > 0)
                            {
                                final byte[] targetFrame;
                                synchronized (DP2P_Client.videoFrameBuffer) {
                                    // The first render after an init jumps to the newest frame and
                                    // drops every older one, along with any queued audio. For
                                    // example, a buffer holding A, B and C shows C and ends empty.
                                    // Later renders take one frame per draw, oldest first. The
                                    // audio lock is taken inside the video lock.
                                    if (bTheFirstRender)
                                    {
                                        targetFrame = DP2P_Client.videoFrameBuffer.get(DP2P_Client.videoFrameBuffer.size() - 1);
                                        DP2P_Client.videoFrameBuffer.clear();
                                        synchronized (DP2P_Client.audioFrameBuffer){
                                            DP2P_Client.audioFrameBuffer.clear();
                                        }
                                        bTheFirstRender = false;
                                    }
                                    else
                                    {
                                        targetFrame = DP2P_Client.videoFrameBuffer.get(0);
                                        DP2P_Client.videoFrameBuffer.remove(0);
                                    }
                                }
                                // The frame is handed to native after the buffer lock is released,
                                // so other threads can keep appending while it is decoded and
                                // drawn.
                                native_setP2PFrameData(targetFrame.length, targetFrame);
                                native_gl_render();
                            }
                            else
                            {
                                // A zero length and a null array are passed when no frame is
                                // queued, and a render still follows.
                                native_setP2PFrameData(0, null);
                                native_gl_render();
                            }
                        }
                        else
                            native_gl_render();
                    }
                }
        }
        /**
         * Forwards each new surface size to the native renderer; this call is not made under
         * JNIControlLock.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            VideoGLSurfaceView.this.native_gl_resize(width, height);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Only P2P sources start a client here and request init; other sources are set up by
            // the calls that set bShouldInitGL. A surface created again keeps the client started
            // with the first one.
            if(m_SourceType == SourceType.SOURCE_TYPE_P2P)
            {
                if(theP2PClient == null) {
                    theP2PClient = new DP2P_Client(m_DP2PInstance);
                    Runnable P2PJobRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // start runs on its own thread, so onSurfaceCreated returns at once;
                            // the target UID and credentials are read when that thread runs.
                            theP2PClient.start(m_targetUID, m_targetLogin, m_targetPassword);
                        }
                    };
                    Thread p2pThread = new Thread(P2PJobRunnable,"P2P Thread");
                    p2pThread.start();
                }
                bShouldInitGL = true;
            }
        }
    }

    private GLRenderer renderer;
    /**
     * Target bitmap for native_getSnapshot. doInitJob recycles it and allocates a new one sized by
     * the current profile, and destroyView recycles it and sets it to null.
     */
    private Bitmap currentSnapshotBitmap;

    /**
     * Reused buffers. getCurrentPayLoad returns the same 1024-byte array on every call, and
     * getAudioData returns the same 4096-byte array as four 1024-byte slots, so a caller's data
     * changes on the next call.
     */
    private byte[] currentPayLoadBuffer = new byte[1024];
    private byte[] currentAudioBuffer = new byte[1024 * 4];

    /**
     * Set by the reconfiguring calls and, for P2P, by onSurfaceCreated; onDrawFrame clears it
     * after doInitJob has run.
     */
    private boolean bShouldInitGL = false;
    private Object JNIControlLock = new Object();  // for synchronization with onDrawFrame() with other native functions!
    private boolean bIsSettingImageSourceProfile = false; // the video is renew profile to show if mark to true
    /**
     * Created once, in onSurfaceCreated, for P2P sources; while it is null, getP2PStatus reports
     * STATUS_UNKNOWN.
     */
    DP2P_Client theP2PClient = null;
    private DP2PContext m_DP2PInstance = null;

    /**
     * Bound to the loaded native library. native_init, native_destroy, native_gl_render,
     * native_getSnapshot and native_setImageSourceProfile are always called under JNIControlLock.
     */
    native void native_start();
    native void native_init(String filePathname, String server_ip, int image_source_type, String httpAuthorizationString);
    native void native_destroy();
    native double native_getVolume();
    native double native_getVolumeTriggered();
    native boolean native_isLightOn();
    native boolean native_isConnected();
    native int     native_getTemperature();
    native boolean native_shouldDoSnapshot();
    native void native_gl_render();
    native void native_gl_resize(int width, int height);
    native void native_getAudioData(byte[] buffer);
    native boolean native_isAudioDataAvailable();
    native boolean native_setZoomParamters(float scale, float x, float y);
    native void native_getSnapshot(Bitmap snapshot);
    native boolean native_setImageSourceProfile(int targetProfile, int targetFPS);
    native void native_getCurrentPayLoad(byte[] buffer);
    native void native_startRecord(String folder);
    native void native_stopRecord();
    native boolean native_isRecording();
    native boolean native_isPlayingRecordVideoFile();
    native void native_pcmToAdpcmConvert(byte[] input_buff, int input_buff_size, byte[] output_buff);
    native int native_getFPS();
    native int native_getImageSourceProfile();
    native void native_setP2PFrameData(int dataLength, byte[] data);

    /**
     * Starts native_start on its own thread and installs the renderer; the two shorter
     * constructors do neither, so they leave no renderer.
     */
    public VideoGLSurfaceView(Activity context, int sourceType, String server_ip, int server_port, String targetUID, String targetLogin, String targetPassword, String httpAuthorizationString, DP2PContext instance)
    {
        super(context);
        playbackTargetFilePathname = null;

        m_SourceType = sourceType;
        m_server_ip = server_ip;
        m_server_port = server_port;
        m_targetUID = targetUID;
        m_targetLogin = targetLogin;
        m_targetPassword = targetPassword;
        m_httpAuthorizationString = httpAuthorizationString;
        m_DP2PInstance = instance;

        // native_start runs on a new thread so that the constructor returns without waiting for
        // it.
        new Thread() {
            @Override
            public void run() {
                native_start();
            }
        }.start();
        setRenderer(new GLRenderer());
    }

    public VideoGLSurfaceView(Context context) {
        super(context);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pauses the view through the superclass and stops any P2P client. It then tears down native
     * state under the lock, with the skip flag raised so that onDrawFrame does not render
     * meanwhile. theP2PClient stays set, so a later surface creation will not start a new client.
     */
    public void destroyView() {
        super.onPause();
        if(theP2PClient != null)
            theP2PClient.stop();
        bIsSettingImageSourceProfile = true;
        synchronized (JNIControlLock) {
            native_destroy();
        }
        bIsSettingImageSourceProfile = false;

        if (currentSnapshotBitmap != null) {
            if (!currentSnapshotBitmap.isRecycled()) {
                currentSnapshotBitmap.recycle();
                currentSnapshotBitmap = null;
            }
        }
    }

    private void setSourceType(int SourceType)
    {
        m_SourceType = SourceType;
    }

    public boolean isConnected() {
        // Starts from true and clears it on failure: a P2P view counts as connected only in
        // STATUS_CONNECTED, and other sources follow native_isConnected.
        boolean bIsConnected = true;
        if(m_SourceType == SourceType.SOURCE_TYPE_P2P)
        {
            // A view with no P2P client reports STATUS_UNKNOWN, so it is not connected.
            if(getP2PStatus() != DP2P_Client.P2PStatus.STATUS_CONNECTED)
                bIsConnected = false;
        }
        else
        {
            if (!native_isConnected())
                bIsConnected = false;
        }
        return bIsConnected;
    }

    public int getP2PStatus() {
        // currentStatus is a static of DP2P_Client, shared by every view, and is reported only
        // once this view has created its own client.
        return (theP2PClient == null) ? DP2P_Client.P2PStatus.STATUS_UNKNOWN : DP2P_Client.currentStatus;
    }


    public int getTemperature() {
        // P2P readings come from DP2P_Client statics; other sources ask native.
        return (m_SourceType == SourceType.SOURCE_TYPE_P2P) ? DP2P_Client.currentTemperature : native_getTemperature();
    }

    public double getVolume() {
        return (m_SourceType == SourceType.SOURCE_TYPE_P2P) ? DP2P_Client.currentVolume : native_getVolume();
    }

    public boolean getVolumeTriggered() {
        // The native double is cut to an int twice, and only exactly 1 counts as triggered: 1.9
        // gives true, while 2.0 or 0.5 give false.
        int temp = (int) _getVolumeTriggered();
        Log.i("vdebug", "notification launched! for volume" + temp);
        return temp == 1 ? true : false;
    }

    private double _getVolumeTriggered() {
        return (int) native_getVolumeTriggered();
    }

    public boolean isLightOn() {
        return native_isLightOn();
    }

    public boolean shouldDoSnapshot() {
        return native_shouldDoSnapshot();
    }

    public byte[] getCurrentPayLoad() {
        native_getCurrentPayLoad(currentPayLoadBuffer);
        return currentPayLoadBuffer;
    }

    /**
     * Raised by getAudioData while it drains P2P audio, so that isAudioDataAvailable reports false
     * during that time.
     */
    private boolean bHandlingP2PAudio = false;
    public boolean isAudioDataAvailable()
    {
        boolean bIsAudioDataAvailable = false;

        // For P2P, data counts as available only when at least four frames are queued, matching
        // the four frames that getAudioData copies; three queued frames give false.
        if(m_SourceType == SourceType.SOURCE_TYPE_P2P)
        {
            if(!bHandlingP2PAudio) {
                synchronized (DP2P_Client.audioFrameBuffer)
                {
                    int nAvailableSize = DP2P_Client.audioFrameBuffer.size();
                    if(nAvailableSize >= 4)
                        bIsAudioDataAvailable = true;
                }
            }
        }
        else if (native_isAudioDataAvailable())
            bIsAudioDataAvailable = true;
        return bIsAudioDataAvailable;
    }

    /**
     * Set by doInitJob and cleared once the first P2P audio frame after it is taken.
     */
    private boolean bTheFirstAudio = true;
    public byte[] getAudioData()
    {
        if(m_SourceType == SourceType.SOURCE_TYPE_P2P)
        {
            // The size is checked again inside the lock because onDrawFrame can clear the audio
            // buffer in between; if that second check fails, null is returned. With fewer than
            // four frames, nothing is copied and the buffer comes back with its earlier contents.
            if(DP2P_Client.audioFrameBuffer.size() >= 4) {
                bHandlingP2PAudio = true;
                synchronized (DP2P_Client.audioFrameBuffer) {
                    if (DP2P_Client.audioFrameBuffer.size() >= 4) {
                        // Four frames are copied, oldest first, into slots at 0, 1024, 2048 and
                        // 3072, each cut to 1024 bytes. A 600-byte frame at i=2 fills bytes 2048
                        // to 2647, and the rest of that slot keeps bytes from an earlier call.
                        for(int i = 0 ; i < 4; i++) {
                            byte[] aFrameBuffer;

                            if (bTheFirstAudio) {
                                aFrameBuffer = DP2P_Client.audioFrameBuffer.get(0);
                                DP2P_Client.audioFrameBuffer.remove(0);
                                bTheFirstAudio = false;
                            } else {
                                aFrameBuffer = DP2P_Client.audioFrameBuffer.get(0);
                                DP2P_Client.audioFrameBuffer.remove(0);
                            }
                            System.arraycopy(aFrameBuffer, 0, currentAudioBuffer, i*1024, Math.min(aFrameBuffer.length, 1024));
                        }
                    }
                    else {
                        bHandlingP2PAudio = false;
                        return null;
                    }
                }
                bHandlingP2PAudio = false;
            }
        }
        else
            native_getAudioData(currentAudioBuffer);
        return currentAudioBuffer;
    }

    /**
     * Native fills the bitmap under the lock; before the first init or after destroyView, that
     * bitmap is null, and null is what gets passed and returned.
     */
    public Bitmap getSnapshot() {
        bIsSettingImageSourceProfile = true;
        synchronized (JNIControlLock) {
            native_getSnapshot(currentSnapshotBitmap);
        }
        bIsSettingImageSourceProfile = false;
        return currentSnapshotBitmap;
    }

    public void setImageSourceProfile(int targetProfile, int targetFPS)
    {
        // for configuring P2P Video profile procedure
        bIsSettingImageSourceProfile = true;

        synchronized (JNIControlLock) {
            native_destroy();
            // The profile is applied between destroy and the re-init on the next draw, and
            // doInitJob reads it back to size the snapshot bitmap.
            native_setImageSourceProfile(targetProfile, targetFPS);
            bShouldInitGL = true;
        }
        bIsSettingImageSourceProfile = false;
    }

    //this call will cause re-initialize the ffmpeg again!
    public void restartCameraVideo(int SourceType)
    {
        bIsSettingImageSourceProfile = true;
        synchronized (JNIControlLock) {
            // The source type changes inside the lock, so onDrawFrame, which reads it under the
            // same lock, never pairs the new type with the old native state.
            setSourceType(SourceType);
            native_destroy();
            bShouldInitGL = true;
        }
        bIsSettingImageSourceProfile = false;
    }

    public boolean isRecording() {
        return native_isRecording();
    }

    public void startRecord() {
        // Records into a folder under external storage named by
        // ELCamActivity.RecordVideoFolderName, which is created first.
        String targetFolderPath = Environment.getExternalStorageDirectory() + "/" + ELCamActivity.RecordVideoFolderName;
        ELCamActivity.FileUtil.createFolder(targetFolderPath);

        native_startRecord(targetFolderPath);
    }

    public void stopRecord() {
        native_stopRecord();
    }

    public boolean isPlayingRecordVideoFile() {
        return native_isPlayingRecordVideoFile();
    }

    public int getFPS() {
        return native_getFPS();
    }

    /**
     * Non-null only between startPlayingRecordedFile and the next doInitJob, which passes it to
     * native_init as the file to play and then clears it; every other init passes null.
     */
    private String playbackTargetFilePathname;

    public void startPlayingRecordedFile(String targetFilePathName) {
        bIsSettingImageSourceProfile = true;
        synchronized (JNIControlLock) {
            setSourceType(SourceType.SOURCE_TYPE_RECORDVIDEOPLAYBACK);
            native_destroy();
            playbackTargetFilePathname = targetFilePathName;
            bShouldInitGL = true;
        }
        bIsSettingImageSourceProfile = false;
    }

    /**
     * Clears the file and reinitializes, but leaves m_SourceType at
     * SOURCE_TYPE_RECORDVIDEOPLAYBACK; restartCameraVideo sets a live type again.
     */
    public void stopPlayingRecordedFile() {
        bIsSettingImageSourceProfile = true;
        synchronized (JNIControlLock) {
            native_destroy();
            playbackTargetFilePathname = null;
            bShouldInitGL = true;
        }
        bIsSettingImageSourceProfile = false;
    }

    public void pcmToAdpcmConvert(byte[] input_buff, int input_buff_size, byte[] output_buff) {
        native_pcmToAdpcmConvert(input_buff, input_buff_size, output_buff);
    }

    private int m_server_port;

    /**
     * Called only from onDrawFrame on the GL thread while it holds JNIControlLock.
     */
    private void doInitJob()
    {
        native_init(playbackTargetFilePathname, m_server_ip, m_SourceType, m_httpAuthorizationString);

        if (playbackTargetFilePathname != null)
            playbackTargetFilePathname = null;

        if (currentSnapshotBitmap != null) {
            if (!currentSnapshotBitmap.isRecycled()) {
                currentSnapshotBitmap.recycle();
                currentSnapshotBitmap = null;
            }
        }

        // Check the image source profile
        int nCurrentImageSoureProfile = native_getImageSourceProfile();
        // The VGA profiles give 640x480 snapshots; all others give 320x240.
        if(nCurrentImageSoureProfile == ImageSourceProfile.SOURCE_PROFILE_H264_VGA || nCurrentImageSoureProfile == ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA)
            currentSnapshotBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        else {
            currentSnapshotBitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        }

        // Resetting both flags makes the next P2P render jump to the newest frame and marks audio
        // as starting over.
        bTheFirstRender = true;
        bTheFirstAudio = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // make gesture detector works
        return true;
    }

    /**
     * True after each init; the first P2P render then skips to the newest queued frame.
     */
    private boolean bTheFirstRender = true;
}
