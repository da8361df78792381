package com.fenvidor;

import java.nio.charset.StandardCharsets;

/**
 * Base64 dla napisow (znaki jako UTF-8), np. hasel w StrExt
 */
public class Base64 {

	public static String encodeString(String str) {
		// Encodes the UTF-8 bytes, so non-ASCII characters come back unchanged through
		// decodeToString.
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeToString(String str) {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet
		// instead of failing on them.
		return new String(java.util.Base64.getMimeDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
