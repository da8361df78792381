package com.fenvidor;

import java.nio.charset.StandardCharsets;

/**
 * Base64 dla napisow o znakach 8-bitowych (ISO-8859-1), np. hasel w StrExt
 */
public class Base64 {

	public static String encodeString(String str) {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static String decodeToString(String str) {
		return new String(java.util.Base64.getMimeDecoder().decode(str), StandardCharsets.ISO_8859_1);
	}
}
