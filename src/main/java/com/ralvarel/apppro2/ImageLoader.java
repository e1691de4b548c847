package com.ralvarel.apppro2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows pictures fetched by URL in ImageViews. A picture is fetched once off the UI thread, then
 * kept in memory and as a file in the app's cache dir named by the URL's hash code.
 */
public class ImageLoader {
	/**
	 * Filled from worker threads, so every access locks on the map. Entries are only ever added.
	 */
	private final HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	/**
	 * The URL each ImageView was last asked to show, so a list row reused for another URL does
	 * not get a picture that arrives late.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		// Recorded before the cache lookup, so the latest request for this view always wins.
		imageViews.put(imageView, url);
		Bitmap bitmap;
		synchronized (memoryCache) {
			bitmap = memoryCache.get(url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Cleared so a reused row does not keep showing its previous picture while the new one
		// loads.
		imageView.setImageDrawable(null);

		Thread thread = new Thread() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				// A failed fetch or decode is not cached, so the next request for the URL tries
				// again.
				if (loaded == null)
					return;
				synchronized (memoryCache) {
					memoryCache.put(url, loaded);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A later DisplayImage for the same view has replaced its URL; this
						// picture is dropped.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		};
		thread.setName("ImageLoader");
		thread.start();
	}

	/**
	 * From the file cache, fetched into it first when missing; null when it cannot be had or
	 * decoded. Decoded from a stream. One fetch at a time, so a list row bound twice never reads
	 * the file while the other fetch still writes it.
	 */
	private synchronized Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			// An existing file is reused without fetching again.
			if (!file.exists()) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
				out.close();
				in.close();
				connection.disconnect();
			}
			InputStream in = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.e("ImageLoader", "Cannot fetch " + url + ": " + e);
			// A partly written file is removed, so it is not taken for a complete one next time.
			file.delete();
			return null;
		}
	}
}
