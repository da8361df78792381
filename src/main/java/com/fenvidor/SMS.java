/*
 * Sends an SMS text to one or more phone numbers, choosing a delivery channel from each number's
 * three-digit prefix. send splits the address list. For each number, send1SMS looks its prefix up
 * in the semicolon-delimited lists. For numbers in prefixes3_plus, it cuts the text with
 * splitMessage and hands each part to the SMTP or HTTP sender chosen by plus_sendSMSviaSMTP. The
 * HTTP senders share prepareURLConnection for setup, strIncludeSignOk to spot a success phrase in
 * the streamed reply, and findErrDesc to extract an error text when that phrase is missing. The
 * public fields are configuration read on each call, and prepareProxy copies the proxy ones into
 * JVM-wide system properties at the start of every send.
 */
package com.fenvidor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;


public class SMS {
	public boolean debug = false;
  
  /**
   * When true, prepareProxy writes proxyHost and proxyPort into the system properties and
   * prepareURLConnection may add proxy credentials; when false, system properties set earlier are
   * left untouched.
   */
  public boolean proxySet = true;	// proxySet=1/true
	public String proxyHost = "10.0.10.1";
  public String proxyPort = "8080";
  /**
   * Only consulted together with proxySet; both must be true for the Proxy-Authorization header to
   * be added.
   */
  public boolean proxyAuthorization = false; // Czy proszony o autoryzacje
  public String proxyUserName = ""; // userName do autoryzacji
  public String proxyPassWord = ""; // kod dostepu

	/**
	 * Each list starts and ends with a semicolon so send1SMS can match a whole entry with
	 * indexOf(";" + prefix + ";"); a partial prefix such as 50, or an empty one, can never match.
	 */
	public String  prefixes3_idea = ";501;502;503;504;505;506;507;508;509;";
	public String  prefixes3_plus = ";601;603;605;607;609;691;693;695;697;699;";
	public String  prefixes3_era  = ";600;602;604;606;608;692;694;696;698;";
  
  public boolean plus_sendSMSviaSMTP = true; // Wysyla przez SMTP gdy true, w.p.p. przez HTTP
  public String  smtpHost = "10.0.11.120"; // Nullem nie ustawia
  /**
   * Maximum part length in characters passed to splitMessage for the matching channel.
   */
  public int maxPartSize_idea      = 100; 
  public int maxPartSize_plus_smtp = 1000; 
  public int maxPartSize_plus_http = 200; 
  public int maxPartSize_era       = 100; 

	/**
	 * Cap used by splitMessage: once this many parts exist, any remaining text is replaced by a
	 * single truncation notice.
	 */
	public int maxMessageParts = 3;
	public int maxMessagesCount = 1;



	// ///////////////////////////////////////////////////////////////////////////
	public static void main(String args[]) {
		// Sends a test message to one number and prints the outcome; the second assignment
		// replaces the dashed form, so only the nine-digit form is used.
		SMS sms = new SMS();
    String nrTel = "048-600-000-001";
    nrTel = "500000001";
    String strErr = sms.send("sender@mail.example", nrTel, "mozliwe!");
    if (strErr == "") 
      System.out.println("Wiadmomosc zostala wyslana pod numer " + nrTel);
    else
      System.out.println("Blad, wiadmomosc nie zostala wyslana pod numer " + nrTel + ". " + strErr);
	}



  // ///////////////////////////////////////////////////////////////////////////
  public static Vector splitPhoneNumbers(String strAddresses) {
    // Splits on both ';' and ','; each element then goes through StrExt.removeNonInt and is
    // dropped if nothing is left.
    Vector adrs = StrExt.splitString2Vector(strAddresses, ";,");
    String tmp = "";
    for (int i=0; i < adrs.size(); i++) {
      tmp = StrExt.removeNonInt((String) adrs.get(i));
      // Removing an element shifts the rest left, so i-- makes the loop revisit the same index
      // instead of skipping the next entry.
      if (tmp.length() > 0)
        adrs.setElementAt(tmp, i);
      else
        adrs.remove(i--);
    }
    return adrs;
  }



  // ///////////////////////////////////////////////////////////////////////////
  /**
   * Wysyla wiadomosc SMS
   * @param from String
   * @param to String
   * @param message String
   * @return String - "" lub tekst bledu
   */
	public String send(String from, String to, String message) {
    String strErr = "";
    // Proxy settings are pushed into system properties before any connection is opened, on every
    // call, so changes to the public fields take effect on the next send.
    prepareProxy();
    if (debug) {
      System.out.println("System.getProperties():");
      System.out.println("Conf.proxySet=" + proxySet);
      System.out.println("Conf.proxyHost=" + proxyHost);
      System.out.println("Conf.proxyPort=" + proxyPort);
      System.out.println("Sys.proxySet=" + System.getProperties().getProperty("proxySet"));
      System.out.println("Sys.proxyHost=" + System.getProperties().getProperty("proxyHost"));
      System.out.println("Sys.proxyPort=" + System.getProperties().getProperty("proxyPort"));
      System.getProperties().list(System.out);
    }
    // The text is converted with StrExt._pl once, before the per-number loop, so every recipient
    // gets the same converted text.
    message = StrExt._pl(message);
    Vector v = splitPhoneNumbers(to);
    for (int ai = 0; ai < v.size(); ai++) {
      String sendTo = (String) v.get(ai);
      if (debug) System.out.println("to=" + sendTo + ", msg=" + message + ".");
      String err = send1SMS(from, sendTo, message);
      // Failures are accumulated rather than stopping the loop, adding e.g. |to=500000001,err=...
      // for each failing number; an empty result means nothing was recorded.
      if (err != "") strErr += "|to=" + sendTo + ",err=" + err;
    }
    return strErr;
  }



  // ///////////////////////////////////////////////////////////////////////////
  private String send1SMS(String from, String to, String message) {
    // The number is read from its end: the last six characters and the three before them, so a
    // leading country code is ignored. E.g. 48600000001 gives suffix 000001 and prefix 600; a
    // number shorter than nine characters yields a shorter prefix, which matches no list.
    String to6Suffix = to.substring(Math.max(0, to.length()-6));
    String to3Prefix = to.substring(Math.max(0, to.length()-9), Math.max(0, to.length()-6));
    String strErr = "";
    String operator = "";

    if (prefixes3_plus.indexOf(";" + to3Prefix + ";") >= 0) {
      if (plus_sendSMSviaSMTP) {
        operator = "PLUS-SMTP";
        // Each part is sent as its own message; a failing part does not stop the later ones, and
        // its error is appended after a comma.
        String mp[] = splitMessage(message, maxPartSize_plus_smtp);
        for (int i=0; i < mp.length; i++) {
          String tmp = sendSMTPSMS_PLUS(from, to3Prefix, to6Suffix, mp[i]);
          if (!tmp.equals("")) strErr += ", " + tmp;
        }
      } else {
        operator = "PLUS-HTTP";
        String mp[] = splitMessage(message, maxPartSize_plus_http);
        for (int i=0; i < mp.length; i++) {
          String tmp = sendHTTPSMS_PLUS(from, to3Prefix, to6Suffix, mp[i]);
          if (!tmp.equals("")) strErr += ", " + tmp;
        }
      }
    } else if (prefixes3_idea.indexOf(";" + to3Prefix + ";") >= 0) {
      operator = "IDEA-HTTP";
      strErr = "";
    } else if (prefixes3_era.indexOf(";" + to3Prefix + ";") >= 0) {
      operator = "ERA-HTTP";
      strErr = "";
    } else {
      strErr = "Nie mozna ustalic operatora dla numeru " + to3Prefix + to6Suffix;
    }

    // The channel name is prefixed only when something failed, so success stays an empty string.
    if (!strErr.equals(""))
      strErr = operator + ": " + strErr;

    return strErr;
  }
  
  
  
  // ///////////////////////////////////////////////////////////////////////////
  String[] splitMessage(String message, int maxPartSize) {
    Vector vector = new Vector();
    int partsNo = 0;
    int msgLen = message.length();
    // An empty message sets eom at once and yields an empty array, so callers send nothing.
    boolean eom = (msgLen > 0) ? false : true;
    for (int ip=0; !eom; ip++) {
      // Part n covers characters n*maxPartSize up to (n+1)*maxPartSize, clipped to the message
      // end. E.g. 350 characters, size 100, maxMessageParts 3: parts 0-99, 100-199, 200-299, then
      // the fourth slice is replaced by the notice, giving four elements; exactly 300 characters
      // gives three parts and no notice.
      int li = (partsNo + 1) * maxPartSize;
      if (li >= msgLen) {
        eom = true;
        li = msgLen;
      }
      String subMsg = message.substring(partsNo * maxPartSize, li);
      // The slice is computed before this check, so the notice replaces it and ends the loop.
      if  (partsNo >= maxMessageParts) {
        eom = true;
        subMsg = ">> Wiadomosc byla zbyt dluga i zostala ucieta.";
      }
      vector.addElement(subMsg);
      partsNo++;
    }
    String[] as = new String[vector.size()];
    vector.copyInto(as);
    return (as);
  }



  // ///////////////////////////////////////////////////////////////////////////
	private void prepareProxy() {
    // The values go into JVM-wide system properties, where they remain after this object is done.
    if (proxySet) {
      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", proxyHost);
      System.getProperties().put("proxyPort", proxyPort);
		}
  }



  // ///////////////////////////////////////////////////////////////////////////
	private URLConnection prepareURLConnection(String protocol, String host, String page)
  throws IOException, MalformedURLException {
 		// page must start with '/', as it is appended straight after the host.
 		URL url = new URL(protocol + "://" + host + page);
		URLConnection urlConn = url.openConnection();
    if (proxySet && proxyAuthorization) {
			// The Basic credential is user name and password joined by a colon and passed through
			// Base64.encodeString.
			String proxyAuthorizationData = "Basic " + Base64.encodeString(proxyUserName + ":" + proxyPassWord);
			urlConn.setRequestProperty ("Proxy-Authorization", proxyAuthorizationData);
		}
		// Marker that we are sending output
		urlConn.setDoInput (true);
		// Output is enabled so callers can write a form body; request properties, including those
		// callers add afterwards, must be set before getOutputStream, getInputStream or
		// getHeaderField opens the connection.
		urlConn.setDoOutput (true);
		urlConn.setUseCaches(false);
		urlConn.setRequestProperty("Host", host);
    return urlConn;
  }



  // ///////////////////////////////////////////////////////////////////////////
	private static boolean strIncludeSignOk(String inputBuf, String inputAll, String signOk, int signOkNavyLength) {
    boolean found = false;
		try {
      // The callers pass signOk through the same removeNoneBase64Chars call, so both sides are
      // compared in the same form.
      inputBuf  = StrExt.removeNoneBase64Chars(inputBuf);
      found = inputBuf.indexOf(signOk) >= 0;
			if (!found) {
        // A phrase split by a line break is caught by joining the tail of the text read so far
        // (phrase length plus one) with the head of the current line (up to phrase length). Any
        // exception is swallowed and counts as not found.
        int ss = inputAll.length() - signOkNavyLength - 1;
        if (ss < 0) ss = 0;
        inputBuf  = StrExt.removeNoneBase64Chars(inputAll.substring(ss)) +
                    inputBuf.substring(0, Math.min(signOkNavyLength, inputBuf.length()));
        found = inputBuf.indexOf(signOk) >= 0;
      }
    } catch (Exception e) {
    }
    return found;
  }



  // ///////////////////////////////////////////////////////////////////////////
  private static String findErrDesc(String serverRes, String signErrStart, String signErrStop) {
      String res = "";
      try {
        // The description runs from just after signErrStart to the next signErrStop and is cut to
        // 200 characters. If signErrStart is missing, start stays -1 and res stays empty, though
        // "Blad. " is still returned. E.g. '<p class="font2"> Zly numer </p>' gives 'Blad. Zly
        // numer'.
        int start =serverRes.indexOf(signErrStart);
        if (start >= 0)
          start += signErrStart.length();
        int stop = serverRes.indexOf(signErrStop, start);
        if (start > 0 && start < stop) {
          res = serverRes.substring(start, stop).trim();
          if (res.length() > 200) { res = res.substring(0, 200); }
        }
      } catch (Exception e) {
      }
      return "Blad. " + res;
  }



  // ///////////////////////////////////////////////////////////////////////////
  private String sendSMTPSMS_PLUS(String from, String to3Prefix, String to6Suffix, String message) {
    String res = "";
    try {
      // mail.smtp.host is written into the shared system properties, so it persists for later
      // sessions too.
      Properties props = System.getProperties();
      if (smtpHost != null)
        props.put("mail.smtp.host", smtpHost);
      // getDefaultInstance returns the JVM-wide default session, which keeps the properties it was
      // first created with.
      Session session = Session.getDefaultInstance(props, null);
      MimeMessage msg = new MimeMessage(session);
      // Without a sender, the no-argument setFrom takes the address from the session properties.
      if (from != null)
        msg.setFrom(new InternetAddress(StrExt._pl(from))); // Nadawca
      else
        msg.setFrom(); // Biezacy userName
      // The recipient is the number in international form, +48 plus prefix and suffix, at the
      // gateway domain.
      msg.setRecipients(Message.RecipientType.TO, "+48" + to3Prefix + to6Suffix + "@text.plusgsm.pl");
      if (message != null && message != "")
        msg.setText(message, "iso-8859-2");
      Transport.send(msg);
    } catch (Exception e) {
      // Any failure, including a send rejected by the server, becomes 'Wyjatek: ' plus the
      // exception message.
      res = "Wyjatek: " + e.getMessage();
    }
    return res;
  }



  // ///////////////////////////////////////////////////////////////////////////
  private String sendHTTPSMS_PLUS(String from, String to3Prefix, String to6Suffix, String message) {
    String res = "";
    try {
      URLConnection urlConn = prepareURLConnection("http", "www.text.plusgsm.pl", "/sms/sendsms.php");
      PrintWriter out = new PrintWriter(urlConn.getOutputStream());
			// The body is a form-encoded POST. Prefix and suffix go unencoded; sender and text are
			// URL-encoded in ISO-8859-2. String.valueOf turns a null sender into the text null.
			out.print("tprefix=" + to3Prefix);
			out.print("&numer=" + to6Suffix);
			out.print("&odkogo=" + URLEncoder.encode(String.valueOf(from), "iso-8859-2"));
			out.print("&tekst=" + URLEncoder.encode(message, "iso-8859-2"));
			out.close();
      String signOk = "wiadomosc zostala wyslana";
      String signErrStart = "<p class=\"font2\">";
      String signErrStop = "</p>";

      // The phrase length is kept before normalising, because strIncludeSignOk sizes its
      // cross-line window with it.
      int signOkNavyLength = signOk.length();
			signOk = StrExt.removeNoneBase64Chars(signOk);
      
      BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
      String inputBuf, opisBledu = "", serverRes = "";
      boolean sendOk = false;
      try {
        // Reading stops as soon as the success phrase is seen, so serverRes holds the reply only
        // up to that line, with lines joined without separators.
        while (!sendOk && (inputBuf = in.readLine()) != null) {
          sendOk = strIncludeSignOk(inputBuf, serverRes, signOk, signOkNavyLength);
          serverRes += inputBuf;
        }
      } finally {
        in.close();
      }
      // Without the success phrase, the reply counts as a failure and its error text is extracted.
      if (!sendOk) {
        res = findErrDesc(serverRes, signErrStart, signErrStop);
      }
			if (debug) { System.out.print (serverRes); }
    } catch (Exception e) {
      res = "Wyjatek: " + e.getMessage();
    }
    return res;
  }



  // ///////////////////////////////////////////////////////////////////////////
  private String sendHTTPSMS_IDEA(String from, String to3Prefix, String to6Suffix, String message) {
    // Returns a fixed notice without contacting any server.
    return "Operator IDEA nie jest obslugiwany.";
  }



  // ///////////////////////////////////////////////////////////////////////////
  private SMSFormData getEraSMSFormData() {
    // errCode 0 means the form was fetched; on any exception it becomes -1 with errDesc set, and
    // code may stay null.
    SMSFormData res = new SMSFormData();
    res.errCode     = 0;
    String serverRes = "";
    try {
      URLConnection urlConn = prepareURLConnection("http", "boa.eragsm.com.pl", "/sms/sendsms.asp?sms=1");
      // The Set-Cookie header of the form page is kept so the later POST can send it back as
      // Cookie.
      String setCookieField = urlConn.getHeaderField("Set-Cookie");

      res.cookie = setCookieField;
      
      BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
      String inputBuf;
      try {
        while ((inputBuf = in.readLine()) != null) {
          serverRes += inputBuf;
        }
      } finally {
        in.close();
      }

      if (debug)
				System.out.print("\nsetCookieField=" + res.cookie + "\n\n\n");
			if (debug)
				System.out.print("\n" + serverRes + "\n\n\n");
                                                             
	    String searchPrefix = "<input type=\"hidden\" name=\"Code\" value=\"";
			int fp = serverRes.indexOf(searchPrefix);
			if (fp >= 0) {
				fp += searchPrefix.length();
				// The hidden Code value is the four characters after the attribute's opening
				// quote, and 'XXXX' is used when the field is absent. A reply ending too early
				// throws and is reported through errCode.
				res.code = serverRes.substring(fp, fp+4);
      } else {
        res.code = "XXXX";
      }
    } catch (Exception e) {
      res.errCode = -1;
      res.errDesc = "Wyjatek: " + e.getMessage();
      if (debug) e.printStackTrace();
    }
    return res;
  }



  // ///////////////////////////////////////////////////////////////////////////
  private String sendHTTPSMS_ERA(String from, String to3Prefix, String to6Suffix, String message) {
    String res = "";
    try {
      // Sending takes two requests: getEraSMSFormData fetches the form for its cookie and Code,
      // then the form is posted back with them and a Referer naming the form page.
      SMSFormData frmData = getEraSMSFormData();
      if (frmData.errCode != 0) {
        res = "getEraSMSFormData(): " + frmData.errDesc;
      } else {
        URLConnection urlConn = prepareURLConnection("http", "boa.eragsm.com.pl", "/sms/sendsms.asp");
        urlConn.setRequestProperty("Cookie", frmData.cookie);
        urlConn.setRequestProperty("Referer", "http://boa.eragsm.com.pl/sms/sendsms.asp");
        PrintWriter out = new PrintWriter(urlConn.getOutputStream());
        // The full nine digits go into one field, and the text is sent twice, as message and
        // messagebis.
        out.print("numer=" + to3Prefix + to6Suffix);
        out.print("&bookopen=");
        out.print("&ksiazka=" + "ksiazka telefoniczna");
        out.print("&message=" + URLEncoder.encode(message, "iso-8859-2"));
        out.print("&messagebis=" + URLEncoder.encode(message, "iso-8859-2"));
        out.print("&podpis=" + URLEncoder.encode(String.valueOf(from), "iso-8859-2"));
        out.print("&kontakt=");
        out.print("&Nadaj=" + "  tak-nadal  ");
        out.print("&Code=" + frmData.code);
        out.print("&Kasuj=" + "nie-skasowac");
        out.print("&Telefony=" + "Telefony");
        out.close();
        // The success phrase embeds the +48 number, so a confirmation for another number does not
        // count.
        String signOk = "dla numeru +48" + to3Prefix + to6Suffix + " zosta";
        String signErrStart = "<font color='#FF0000'>";
        String signErrStop = "</font>";

        int signOkNavyLength = signOk.length();
        signOk = StrExt.removeNoneBase64Chars(signOk);
      
        BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        String inputBuf, opisBledu = "", serverRes = "";
        boolean sendOk = false;
        try {
          while (!sendOk && (inputBuf = in.readLine()) != null) {
            sendOk = strIncludeSignOk(inputBuf, serverRes, signOk, signOkNavyLength);
            serverRes += inputBuf;
          }
        } finally {
          in.close();
        }
        if (!sendOk) {
          res = findErrDesc(serverRes, signErrStart, signErrStop);
        }
        if (debug) { System.out.print (serverRes); }
      }
    } catch (Exception e) {
      // Unlike the other senders, this one reports e.toString(), which includes the exception
      // class name.
      res = "Wyjatek: " + e.toString();
    }      
    return res;
  }


}
