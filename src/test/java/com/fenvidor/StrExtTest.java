package com.fenvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenvidor.structs.ParamDBStyle;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StrExtTest {

	@Test
	public void encodedPasswordDecodesBack() {
		// The encoded form must differ from the password and decode back to it exactly.
		String encoded = StrExt.encodeString("tajne#Haslo1");
		assertNotEquals("tajne#Haslo1", encoded);
		assertEquals("tajne#Haslo1", StrExt.decodeString(encoded));
		// longer than the minimal coded length, and with 8-bit characters
		String longPass = "zaq1@WSXcde3$RFVbgt5^YHNmju7&IK<\u00e9";
		assertEquals(longPass, StrExt.decodeString(StrExt.encodeString(longPass)));
		// Polish letters and a password longer than 255 characters come back whole
		assertEquals("Has\u0142o\u017c", StrExt.decodeString(StrExt.encodeString("Has\u0142o\u017c")));
		String pass300 = "x".repeat(299) + "\u0142";
		assertEquals(pass300, StrExt.decodeString(StrExt.encodeString(pass300)));
		// Null and too-short input decode to "" instead of throwing.
		assertEquals("", StrExt.decodeString(null));
		assertEquals("", StrExt.decodeString("x"));
	}

	@Test
	public void polishLettersAreRemoved() {
		assertEquals("Zazolc gesla jazn ZOLW", StrExt._pl("Za\u017c\u00f3\u0142\u0107 g\u0119\u015bl\u0105 ja\u017a\u0144 \u017b\u00d3\u0141W"));
		// UTF-8 text read as cp1250: two characters a letter
		String doubled = new String("\u017c\u00f3\u0142w \u015bci\u0105\u0107".getBytes(StandardCharsets.UTF_8), java.nio.charset.Charset.forName("windows-1250"));
		assertEquals("zolw sciac", StrExt._pl(doubled));
		assertEquals('l', StrExt._pl('\u0142'));
	}

	@Test
	public void stringsAreSplitAndParamsRead() {
		// Every character of the second argument is a separator. Adjacent separators give an empty
		// element.
		assertEquals("[a, b, , c]", java.util.Arrays.toString(StrExt.splitString("a;b,;c", ";,")));
		// Only digits are kept: "+48-601 00" gives "4860100".
		assertEquals("4860100", StrExt.removeNonInt("+48-601 00"));
		ParamDBStyle p = new ParamDBStyle("a=1;\nb=2");
		assertEquals("1", p.getParamVal("a"));
		assertEquals("2", p.getParamVal("b"));
		// An unknown name gives "", not null.
		assertEquals("", p.getParamVal("c"));
		// an empty value, a part without '=', two separators together, '=' inside a value
		p = new ParamDBStyle("a=;b;;c=x=y");
		assertEquals("", p.getParamVal("a"));
		assertEquals("", p.getParamVal("b"));
		assertEquals("x=y", p.getParamVal("c"));
	}
}
