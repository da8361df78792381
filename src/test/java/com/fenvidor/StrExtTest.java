package com.fenvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StrExtTest {

	@Test
	public void encodedPasswordDecodesBack() {
		String encoded = StrExt.encodeString("tajne#Haslo1");
		assertNotEquals("tajne#Haslo1", encoded);
		assertEquals("tajne#Haslo1", StrExt.decodeString(encoded));
		// longer than the minimal coded length, and with 8-bit characters
		String longPass = "zaq1@WSXcde3$RFVbgt5^YHNmju7&IK<\u00e9";
		assertEquals(longPass, StrExt.decodeString(StrExt.encodeString(longPass)));
		assertEquals("", StrExt.decodeString(null));
		assertEquals("", StrExt.decodeString("x"));
	}
}
