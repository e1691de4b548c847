/*
 * Holds process-wide flags and a shared DP2PContext; ELPortalActivity checks
 * bAppShouldBeTerminated on every resume.
 */
package com.ralvarel.apppro2;

import android.app.Application;

public class GlobalApplication extends Application
{
	Boolean bCameraListShouldBeUpdated = false;
	Boolean bAppShouldBeTerminated = false;
	DP2PContext g_DP2PInstance = null;
	boolean shouldStopAppNow = false;
	boolean isBackFromVideoActivity = false;
	public boolean isFirstTime;
   
}
