package com.ralvarel.apppro2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Talks to the push-registration server and shows push messages. The cameras whose notifications
 * the server accepted are kept by UID in the SQLite table, which the camera list and ELCamActivity
 * read.
 */
public class PostC2DM {
	private static final String CHANNEL_ID = "camera_notifications";
	/**
	 * Counts up for the life of the process, so each message gets a new id. A new process starts
	 * again at 0 and can replace an older notification that has the same id.
	 */
	private static int notificationId = 0;

	/**
	 * Registers regId for the camera UID in "email"; when the server accepts, the UID is stored and
	 * UPLOAD_SUCCEED is broadcast with it.
	 */
	public static void startPostC2DM(HashMap<String, String> pairs, final Context context) {
		// Copied, as callers reuse their map.
		final HashMap<String, String> values = new HashMap<String, String>(pairs);
		// The post runs on its own thread because Android forbids network calls on the main
		// thread.
		Thread thread = new Thread() {
			public void run() {
				// On failure nothing is stored and nothing is broadcast, so listeners only ever
				// hear of success.
				if (!post(values, context))
					return;
				String uid = values.get("email");
				SQLite sql = new SQLite(context);
				// A repeated registration of the same UID adds no second row.
				if (!sql.isTargetExist(uid))
					sql.create(uid);
				sql.closeDB();
				// Broadcast even when the UID was already stored.
				context.sendBroadcast(new Intent("UPLOAD_SUCCEED").putExtra("MESSAGE", uid));
			}
		};
		thread.setName("PostC2DM");
		thread.start();
	}

	/**
	 * Cancels gcm_regid for the camera UID in "targetCameraId"; when the server accepts, the UID is
	 * removed and CANCEL_SUCCEED is broadcast with it.
	 */
	public static void cancelRegister(HashMap<String, String> pairs, final Context context) {
		final HashMap<String, String> values = new HashMap<String, String>(pairs);
		Thread thread = new Thread() {
			public void run() {
				if (!post(values, context))
					return;
				String uid = values.get("targetCameraId");
				SQLite sql = new SQLite(context);
				// A UID with no row is skipped, but CANCEL_SUCCEED is still sent.
				if (sql.isTargetExist(uid))
					sql.delete(sql.getRowIDByID(uid));
				sql.closeDB();
				context.sendBroadcast(new Intent("CANCEL_SUCCEED").putExtra("MESSAGE", uid));
			}
		};
		thread.setName("PostC2DM");
		thread.start();
	}

	public static void generateNotification(Context context, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);

		Intent intent = new Intent(context, ELPortalActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Android 12 and later require an explicit mutability flag. Request code 0 with the same
		// intent means every notification shares one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = new Notification.Builder(context);
		// Channels exist from API 26 on. Creating a channel with an id that already exists does
		// not add a second one.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		Notification notification = builder.setSmallIcon(R.drawable.on)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.build();
		// Each message gets its own notification.
		manager.notify(notificationId++, notification);
	}

	/**
	 * Posts the pairs form-encoded to the server; true when it answers 200.
	 */
	private static boolean post(HashMap<String, String> pairs, Context context) {
		String url = ELPortalActivity.getSetting(context, "server_url", ELPortalActivity.SERVER_URL);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : pairs.entrySet())
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpPost httpPost = new HttpPost(url);
			// UTF-8 so that values with non-ASCII characters are sent intact.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			Log.i("PostC2DM", url + " answered " + status);
			// Only 200 counts; any other status, 2xx included, is a failure.
			return status == 200;
		} catch (IOException e) {
			Log.e("PostC2DM", "Cannot reach " + url + ": " + e);
			return false;
		} finally {
			// Each post makes a new client, so its connections are released here, even after an
			// error.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
