// Stand-in for zxing's barcode scanner screen (com.google.zxing.client.android.CaptureActivity),
// which looks through the phone's camera. This one scans a picture instead: the PNG named by the
// System property "capture.image", decoded with zxing core.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
	public static final String IMAGE_PROPERTY = "capture.image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = scan(System.getProperty(IMAGE_PROPERTY));
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("valueData", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/** The text of the code in the picture, or null when there is no picture or no code. */
	private static String scan(String imagePath) {
		if (imagePath == null || imagePath.length() == 0)
			return null;
		byte[] png;
		try {
			png = Files.readAllBytes(Paths.get(imagePath));
		} catch (IOException e) {
			return null;
		}
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		if (picture == null)
			return null;
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		picture.recycle();

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			Result result = new MultiFormatReader().decode(image, hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
