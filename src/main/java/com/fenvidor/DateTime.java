/*
 * Parses ISO-style date and date-time text strictly, trying a fixed list of patterns and accepting
 * the first one that consumes the whole trimmed string.
 */
package com.fenvidor;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
	private static final String[] isoFormats = {
		"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * Data lub data z czasem w formacie ISO (yyyy-MM-dd[THH:mm[:ss]])<br>
	 * null dla pustego napisu
	 */
	public static Date navyParseISODateTime(String str) throws ParseException {
		if (str == null || str.trim().equals("")) return null;
		str = str.trim();
		for (int i=0; i<isoFormats.length; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat(isoFormats[i]);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(str, pos);
			// Each pattern must reach the end of the string: for "2004-08-02T10:00" the first two
			// patterns fail, and only the third reaches index 16, the full length.
			if (d != null && pos.getIndex() == str.length()) return d;
		}
		throw new ParseException("Nieprawidlowa data: " + str, 0);
	}
}
