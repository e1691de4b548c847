// Stand-in for Google's push client (com.google.android.gcm.GCMRegistrar) and the push service
// behind it, which cannot be had here. Only the members the app calls; the service's part of
// register() is played in-process: it makes a registration id, keeps it and hands it to the app's
// GCMIntentService.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "gcm_standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** The push service needs API 8 or later. */
	public static void checkDevice(Context context) {
		// Only the API level is checked; the real client also throws when the Google services
		// framework is missing.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** The app must declare its GCMIntentService and its C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			pm.getServiceInfo(new ComponentName(packageName, serviceClassName(context)), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + serviceClassName(context) + " declared in the manifest");
		}
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			if (info.permissions != null)
				for (PermissionInfo p : info.permissions)
					if (permission.equals(p.name))
						return;
			if (info.requestedPermissions != null)
				for (String p : info.requestedPermissions)
					if (permission.equals(p))
						return;
		} catch (PackageManager.NameNotFoundException e) {
			// falls through to the error below
		}
		throw new IllegalStateException("Permission " + permission + " not declared in the manifest");
	}

	/** The stored registration id, or "" before registering. */
	public static String getRegistrationId(Context context) {
		// Unlike the real client, the stored id is kept when the app's version changes.
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	/**
	 * Registers with the given senders. The id is stored before this returns (or, with the system
	 * property "gcm.delay", that many milliseconds later, as the push service answers), then
	 * delivered to the app's GCMIntentService as a REGISTRATION intent; no sender, or an empty one,
	 * is delivered as the error "INVALID_SENDER" and nothing is stored, as is the error named by the
	 * system property "gcm.error" (as "ACCOUNT_MISSING").
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), serviceClassName(context));
		boolean validSenders = senderIds != null && senderIds.length > 0;
		if (validSenders)
			for (String id : senderIds)
				if (id == null || id.length() == 0)
					validSenders = false;
		String error = System.getProperty("gcm.error");
		if (!validSenders || error != null) {
			intent.putExtra(EXTRA_ERROR, validSenders ? error : "INVALID_SENDER");
		} else {
			String regId = getRegistrationId(context);
			if (regId.length() == 0) {
				final String newId = regId = UUID.randomUUID().toString().replace("-", "");
				final long delay = Long.getLong("gcm.delay", 0);
				if (delay == 0)
					setRegistrationId(context, newId);
				else
					new Thread(() -> {
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							return;
						}
						setRegistrationId(context, newId);
					}).start();
			}
			intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		}
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putString(KEY_REGISTRATION_ID, regId);
		editor.commit();
	}

	private static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences prefs(Context context) {
		Context app = context.getApplicationContext();
		return (app != null ? app : context).getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
