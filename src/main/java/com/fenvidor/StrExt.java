package com.fenvidor;

import java.util.Random;
import java.util.Vector;

/**
 * Класс для работы со строками String, StringBuffer
 */
public class StrExt {

	// -------- private --------
	private static int minCodecStrLen = 30;

	/**
	 * Paired by position with specialChars in encodeString and decodeString. Changing either table
	 * stops existing encoded strings from decoding.
	 */
	public static String base64Chars =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static String specialChars =
		"JAKLVWXgSHhijYNOc7M8F9GIefklmnoPQuvR3ZaTUbd+/BCDE456pwxyz01qrst2";

	/** Оставляет в строке только числа, остальные символы выкидываются */
	public static String removeNonInt(String str) {
		// Keeps only ASCII digits, so signs and separators vanish. For example, "-12.5" becomes
		// "125".
		String res = "";
		for (int i=0; i<str.length(); i++)
			if ("0123456789".indexOf(str.charAt(i))>=0) res = res+str.charAt(i);
		return res;
	}

	/** Оставляет в строке все символы, кроме \t, \r, \n, " " */
	public static String removeHTMLWhiteSpaces(String str) {
		String res = "";
		for (int i=0; i<str.length(); i++)
			if (" \n\r\t".indexOf(str.charAt(i))<0) res = res+str.charAt(i);
		return res;
	}

	/**
	 * Строка должна содержать после цифр разделитель # <br>
	 * Программа возвращает первое число из строки до разделителя #
	 */
	public static int getErrCodeFromErrString(String errString) {
		int errCode = 0;
		try {
			errString = errString.trim();
			// Without '#', pos is -1 and substring throws, so the catch returns -1. For example,
			// "12#x" gives 12 and "abc" gives -1. A null input fails at trim and gives 0.
			int pos = errString.indexOf("#");
			String errCodeString = errString.substring(0,pos);
			errCode = Integer.parseInt(errCodeString,10);
		}
		catch (Exception e) {
			if (errString == null || errString.equalsIgnoreCase("0#") ||
				errString == "") errCode = 0;
			else errCode = -1;
		}
		return errCode;
	}

	public static String _pl(String str) {
		String tmp = "";
		int i=0,len=str.length();
		boolean lostChr = false;

		for (i=0; i<len; i++) {
			// Skips the second character of a two-character sequence that was already handled on
			// the previous pass.
			if (lostChr) lostChr = false; // поглощение этого символа
			else {
				switch (str.charAt(i)) {
				case '\u00D3': tmp=tmp + 'O'; break; // Ó
				case '\u00F3': tmp=tmp + 'o'; break; // ó
				case '\u0104': tmp=tmp + 'A'; break; // Ą
				case '\u0105': tmp=tmp + 'a'; break; // ą
				case '\u0106': tmp=tmp + 'C'; break; // Ć
				case '\u0107': tmp=tmp + 'c'; break; // ć
				case '\u0118': tmp=tmp + 'E'; break; // Ę
				case '\u0119': tmp=tmp + 'e'; break; // ę
				case '\u0141': tmp=tmp + 'L'; break; // Ł
				case '\u0142': tmp=tmp + 'l'; break; // ł
				case '\u0143': tmp=tmp + 'N'; break; // Ń
				case '\u0144': tmp=tmp + 'n'; break; // ń
				case '\u015A': tmp=tmp + 'S'; break; // Ś
				case '\u015B': tmp=tmp + 's'; break; // ś
				case '\u0179': tmp=tmp + 'Z'; break; // Ź
				case '\u017A': tmp=tmp + 'z'; break; // ź
				case '\u017B': tmp=tmp + 'Z'; break; // Ż
				case '\u017C': tmp=tmp + 'z'; break; // ż
				case '\u00A6': tmp=tmp + 'S'; break; // ¦
				case '\u00B6': tmp=tmp + 's'; break; // ¶
				case '\u00AC': tmp=tmp + 'Z'; break; // ¬
				case '\u00B1': tmp=tmp + 'a'; break; // ±
				case '\u013D': tmp=tmp + 'z'; break; // Ľ
				case '\u02C7': tmp=tmp + 'A'; break; // ˇ
				default:
					{
					char chr = str.charAt(i);
					// UTF-8 polskie znaki odczytane jako cp1250 (dwa znaki na jedną literę)
					if (chr=='Ä' ||
						chr=='Ă' ||
						chr=='Ĺ') {
						String w = new String("")+str.charAt(i);
						if (i+1<len) w = w + String.valueOf(str.charAt(i+1));
						if (w.equals("Ä…")) { tmp = tmp + 'a'; lostChr = true; } //ą
						else if (w.equals("ĹĽ")) { tmp = tmp + 'z'; lostChr = true; } //ż
						else if (w.equals("Ăł")) { tmp = tmp + 'o'; lostChr = true; } //ó
						else if (w.equals("Ĺ›")) { tmp = tmp + 's'; lostChr = true; } //ś
						else if (w.equals("Ĺ‚")) { tmp = tmp + 'l'; lostChr = true; } //ł
						else if (w.equals("Ä‡")) { tmp = tmp + 'c'; lostChr = true; } //ć
						else if (w.equals("Ä™")) { tmp = tmp + 'e'; lostChr = true; } //ę
						else if (w.equals("Ĺš")) { tmp = tmp + 'S'; lostChr = true; } //Ś
						else if (w.equals("Ä„")) { tmp = tmp + 'A'; lostChr = true; } //Ą
						else if (w.equals("Ĺş")) { tmp = tmp + 'z'; lostChr = true; } //ź
						else if (w.equals("Ĺ„")) { tmp = tmp + 'n'; lostChr = true; } //ń
						else if (w.equals("Ĺ»")) { tmp = tmp + 'Z'; lostChr = true; } //Ż
						else if (w.equals("Ă“")) { tmp = tmp + 'O'; lostChr = true; } //Ó
						else if (w.equals("Ĺ?")) { tmp = tmp + 'L'; lostChr = true; } //Ł
						else if (w.equals("Ä†")) { tmp = tmp + 'C'; lostChr = true; } //Ć
						else if (w.equals("Ä?")) { tmp = tmp + 'E'; lostChr = true; } //Ę
						else if (w.equals("Ĺą")) { tmp = tmp + 'Z'; lostChr = true; } //Ź
						else if (w.equals("Ĺ?")) { tmp = tmp + 'N'; lostChr = true; } //Ń
						else { lostChr = true; } // cokolwiek
					}
					else tmp = tmp + str.charAt(i);
					}
				}
			}
		}
		return tmp;
	}

	public static char _pl(char chr) {
		switch (chr) {
		case '\u00D3': return 'O'; // Ó;
		case '\u00F3': return 'o'; // ó;
		case '\u0104': return 'A'; // Ą;
		case '\u0105': return 'a'; // ą;
		case '\u0106': return 'C'; // Ć;
		case '\u0107': return 'c'; // ć;
		case '\u0118': return 'E'; // Ę;
		case '\u0119': return 'e'; // ę;
		case '\u0141': return 'L'; // Ł;
		case '\u0142': return 'l'; // ł;
		case '\u0143': return 'N'; // Ń;
		case '\u0144': return 'n'; // ń;
		case '\u015A': return 'S'; // Ś;
		case '\u015B': return 's'; // ś;
		case '\u0179': return 'Z'; // Ź;
		case '\u017A': return 'z'; // ź;
		case '\u017B': return 'Z'; // Ż;
		case '\u017C': return 'z'; // ż;
		case '\u00A6': return 'S'; // ¦;
		case '\u00B6': return 's'; // ¶;
		case '\u00AC': return 'Z'; // ¬;
		case '\u00B1': return 'a'; // ±;
		case '\u013D': return 'z'; // Ľ;
		case '\u02C7': return 'A'; // ˇ;
		default: return chr;
		}
	}


	// ------ base64 ------------

	/**
	 * Вычищает все символы, которые не являются base64Chars
	 */
	public static String removeNoneBase64Chars(String str) {
		String tmp = "";
		int i=0,len=str.length();
		for (i=0; i<len; i++) {
			if (base64Chars.indexOf(str.charAt(i))>=0)
				tmp = tmp + str.charAt(i);
		}
		return tmp;
	}

	public static boolean isEmpty(String str) {
		return str==null || str=="";
	}



	/** Преобразует кодировку из базы данных (cp1250) в iso */
	public static String db2iso(String str) {
		return win2iso(str);
	}


	/** Преобразует кодировку из windows (cp1250) в iso */
	public static String win2iso(String str) {
		String tmp = "";
		int i,len=str.length();
		for (i=0; i<len; i++) {
			switch (str.charAt(i)) {
			// Each case maps one code point to another; the case for 263 writes the same character
			// back. iso2win reverses the first six cases.
			case (char)346: tmp=tmp+(char)166;  break;//S
			case (char)347: tmp=tmp+(char)182;  break;//s
			case (char)377: tmp=tmp+(char)172;  break;//Z
			case (char)378: tmp=tmp+(char)318;  break;//z
			case (char)260: tmp=tmp+(char)711;  break;//A;
			case (char)261: tmp=tmp+(char)177;  break;//a
			case (char)263: tmp=tmp+(char)263;  break;//c
			default:        tmp=tmp+str.charAt(i);
			}
		}
		return tmp;
	}


	/** Преобразует кодировку из iso в базу данных (cp1250)*/
	public static String iso2db(String str) {
		return iso2win(str);
	}

	/** Преобразует кодировку из iso в windows (cp1250)*/
	public static String iso2win(String str) {
		String tmp = "";
		int i,len=str.length();
		for (i=0; i<len; i++) {
			switch (str.charAt(i)) {
			case (char)166:  tmp=tmp+(char)346;  break;//S
			case (char)182:  tmp=tmp+(char)347;  break;//s
			case (char)172:  tmp=tmp+(char)377;  break;//Z
			case (char)318:  tmp=tmp+(char)378;  break;//z
			case (char)711:  tmp=tmp+(char)260;  break;//A;
			case (char)177:  tmp=tmp+(char)261;  break;//a
			default:         tmp=tmp+str.charAt(i);
			}
		}
		return tmp;
	}


	/**
	 * Przyjmuje ciąg wejściowy str, w którym zmienia znaki ze zbioru fromSet
	 * na odpowiadające im znaki ze zbioru toSet i zwraca zmieniony ciąg
	 */
	public static String translate(String str, String fromSet, String toSet) {
		String res = "";
		int toSetLen = toSet.length();
		for (int i=0; i<str.length(); i++) {
			char ch = str.charAt(i);
			int pos = fromSet.indexOf(ch);
			// A character whose position in fromSet has no counterpart in toSet is kept as it is.
			// If a character repeats in fromSet, its first position wins.
			if (pos>=0 && pos<toSetLen)
				ch = toSet.charAt(pos);
			res = res+ch;
		}
		return res;
	}


	/**
	 * Kodowanie string'ów. Na początku zaszyfrowanej linijki jest zakodowana jej długość.
	 * Program koduje i zwraca zakodowaną wersję linioki
	 */
	public static String encodeString(String str) {
		Random r = new Random();
		int inStrLen = str.length();
		// startPos is at least 2, so the text never overwrites the two header characters. It is
		// random in 2..inStrLen+2; for "abc" it is 2..5.
		int startPos = 2+r.nextInt(inStrLen+1);
		int codecStrLen = minCodecStrLen;
		// The buffer is at least minCodecStrLen characters and grows to fit. For example, inStrLen
		// 40 with startPos 10 gives 50.
		if (inStrLen+startPos>codecStrLen) codecStrLen=inStrLen+startPos;
		// Header: character 0 holds startPos and character 1 holds the length. decodeString reads
		// them back in this order.
		String strToCode = ""+(char)startPos+(char)inStrLen;
		int ih = 0;
		// Positions before startPos and after the text are filled with random characters in the
		// range 50..249.
		for (int i=2; i<codecStrLen; i++) {
			if (i>=startPos && ih<inStrLen)
				strToCode = strToCode + str.charAt(ih++);
			else
				strToCode = strToCode + (char)(50 + r.nextInt(200));
		}
		strToCode = Base64.encodeString(strToCode);
		// The source set has 65 characters and specialChars has 64, so a newline (index 64) passes
		// through unchanged.
		return translate(strToCode,base64Chars+"\n",specialChars);
	}


	/**
	 * Dekodowanie string'ów. Na początku zaszyfrowanej linijki jest zakodowana jej długość.
	 * Program dekoduje i zwraca odkodowaną wersję linijki
	 */
	public static String decodeString(String str) {
		String res = "";
		if (str==null) { res = ""; }
		else {
			// Anything shorter than 2 characters cannot hold the header.
			if (str.length()<2) { res = ""; }
			else {
				// The same two tables as in encodeString, with their roles swapped.
				res = translate(str,specialChars,base64Chars+"\n");
				res = Base64.decodeToString(res);
				int start = res.charAt(0);
				int len = res.charAt(1);
				// If the header points past the decoded text, the result is an empty string
				// instead of an exception.
				if (start+len <= res.length()) {
					res = res.substring(start,start+len);
				}
				else res = "";
			}
		}
		return res;
	}

	public static Vector splitString2Vector(String str, final String splitChars){
        final int scSize = splitChars.length();
        Vector result = new Vector();

        // With no separators, the whole input is returned as a single item.
        if (scSize == 0 || str == ""){
            result.add(str);
            return result;
        }

        final char sChar  = splitChars.charAt(0);
        // Every separator is first replaced by the first one, so one indexOf loop can do the
        // split.
        for (int j = 1; j < scSize; j++){
            str = str.replace(splitChars.charAt(j), sChar);
        }

        int iFound = 0;  // Found position
        int index  = 0;
        int iEnd   = 0;  // Start of the unparsed portion of str

        //
        // Loop until we stop finding separators in str
        //

        do {
            // Adjacent separators give empty items, and a leading or trailing separator gives an
            // empty first or last item. For example, "a,,b" split on "," gives "a", "", "b".
            iFound = str.indexOf(sChar, iEnd);
            if (iFound != -1){
                result.add(str.substring(iEnd, iFound ));
                iEnd = iFound + 1;  // New start of unparsed area
            }else{
                result.add(str.substring(iEnd));
            }
        } while (iFound != -1);

         return result;
     }

    public static String[] vector2Strings(final Vector v) {
      final String[] result = new String[v.size()];
      v.copyInto(result);
      return result;
    }

    public static String[] splitString(final String str, final String s) {
      final Vector v = splitString2Vector(str, s);
      final String[] result = new String[v.size()];
      v.copyInto(result);
      return result;
    }


}
