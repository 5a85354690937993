package com.elberex.plugin;

public class Base64 {

	/**
	 * The Base64 text of source, on one line.
	 */
	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
