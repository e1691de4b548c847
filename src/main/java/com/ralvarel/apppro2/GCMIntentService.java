/*
 * Handles GCM callbacks. On registration it posts the registration ID with the current account ID
 * through PostC2DM, and on error it broadcasts AUTHENTICATION_FAILED. On a message it splits the
 * "price" extra on ':' into a camera UID and text, and shows a notification for each stored camera
 * with that UID that has notifications on. A first part that is not 20 characters long is shown as
 * plain text at once. A UID that matches no stored camera makes it ask the server to cancel this
 * device's registration for that camera.
 */
package com.ralvarel.apppro2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashMap;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Shared across messages; each cancel overwrites the same two keys.
	 */
	HashMap<String, String> pairs = new HashMap<String, String>();
	final boolean DEBUG = true;
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
		
		Log.i("R_ID",  errorId);
		
		Intent intent = new Intent("AUTHENTICATION_FAILED");
		context.sendBroadcast(intent);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("price"); 
		Log.v("", "===============" + message); 
		
		
		// For example, "UID:Motion at:12" gives ["UID", "Motion at", "12"].
		String[] parts = message.split(":");
		
		String pushMessage = "";
		if(parts.length >= 3) {
			
			// The parts are joined with no separator, so the example becomes "Motion at12"; any
			// parts after the third are dropped.
			pushMessage = parts[1] + parts[2];
		}
		else if(parts.length >= 2) {
			
			// a first part that is not a 20-character UID is shown as a plain message
			if (parts[0].length() != 20){

				pushMessage = parts[0] + parts[1];
				PostC2DM.generateNotification(context, pushMessage);
				return;
			}
			else {
				
				pushMessage = parts[1];
			}
		}
		else {
			
			if (parts[0].length() != 20){

				pushMessage = parts[0];
				PostC2DM.generateNotification(context, pushMessage);
				return;
			}
			else {
				
				pushMessage = parts[0];
			}
		}

		// Used only by the cancel request below.
		String regId = GCMRegistrar.getRegistrationId(this);
		
		
		DBforCameraList dbhelper = new DBforCameraList(this);
		ArrayList<BaseCameraObj> channels = dbhelper.getAllCameraObjsFromDB();
		boolean isMatch = false;
		// Every stored camera is checked, so duplicate entries for one UID can each post a
		// notification.
		for (int i = 0 ; i < channels.size() ; i++) {

			BaseCameraObj targetCameraObj = channels.get(i);
			if(targetCameraObj.sUID.equals(parts[0])) {
				
				isMatch = true;
				
				// 判斷此camera是否有開啟通知功能，只有當開啟時，才會在接受到通知時產生Notification
				if(targetCameraObj.sNotification == 1)
				PostC2DM.generateNotification(context, pushMessage);
			}
		}
		
		
		// camera not in the local list: ask the server to drop this registration for it
		if(isMatch == false)
		{
			if (DEBUG) 
				Log.v("GCMBaseIntentService", "cancelRegister");
			pairs.put("gcm_regid", regId);
			pairs.put("targetCameraId", parts[0]);
			PostC2DM.cancelRegister(pairs, this);
		}
		
		dbhelper.closeDB();	
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		Log.i("R_ID",  registrationId);
		
		// This local map shadows the field, so registration data never mixes with the cancel
		// pairs.
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("regId", registrationId);
		pairs.put("name", "Android");
		pairs.put("email", CameraListActivity.currentID);
		PostC2DM.startPostC2DM(pairs, context);
	 }

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}
}
