package com.lanvino.common.util;

/**
 * Standard Base64 (RFC 4648) without line breaks, as HTTP basic authorization and the push
 * payloads use it.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/** Decodes Base64 text; line breaks and padding are accepted. */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
