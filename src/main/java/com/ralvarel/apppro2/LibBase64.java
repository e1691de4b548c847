package com.ralvarel.apppro2;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text, through the platform's codec.
 */
public class LibBase64 {
	/**
	 * Looked up once; the same charset on both sides lets decodeString undo encodeString.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * No line breaks, so the result can go into an HTTP header.
	 */
	public static String encodeString(String text) {
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decodeString(String base64) {
		// The bytes are read back as UTF-8, matching encodeString.
		return new String(Base64.decode(base64, Base64.DEFAULT), UTF8);
	}
}
