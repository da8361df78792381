package com.fenvidor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvidor.SMS;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * These tests send to an in-process GreenMail SMTP server and read back what it received.
 */
public class MailTest {
  static GreenMail smtp;

  @BeforeClass
  public static void startSmtp() {
    smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    // The port is picked when the server starts, so it is passed on only after start().
    System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
  }

  @AfterClass
  public static void stopSmtp() {
    smtp.stop();
  }

  @Before
  public void clear() throws Exception {
    // Every test counts received messages from zero.
    smtp.purgeEmailFromAllMailboxes();
  }

  /** what the server got, read back with the project's own javax.mail */
  static MimeMessage[] received() throws Exception {
    // GreenMail returns jakarta.mail messages. Re-parsing their raw bytes lets the asserts use
    // javax.mail, as the sending code does.
    jakarta.mail.internet.MimeMessage[] got = smtp.getReceivedMessages();
    MimeMessage[] res = new MimeMessage[got.length];
    for (int i = 0; i < got.length; i++) {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      got[i].writeTo(raw);
      res[i] = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));
    }
    return res;
  }

  static String part(MimeMessage m, int i) throws Exception {
    return String.valueOf(((Multipart) m.getContent()).getBodyPart(i).getContent());
  }

  @Test
  public void simpleMailGoesToEveryRecipient() throws Exception {
    // Recipients in one field are separated by ';'. The server stores one copy per recipient, Bcc
    // included, so there are 4 copies.
    Mail.sendSimpleMail("127.0.0.1", "nadawca@example.org", "a@example.org;b@example.org", "c@example.org", "d@example.org",
        "Zam\u00f3wienie \u017c\u00f3\u0142te", "Tre\u015b\u0107");
    MimeMessage[] got = received();
    assertEquals(4, got.length);
    assertEquals("Zam\u00f3wienie \u017c\u00f3\u0142te", got[0].getSubject());
    assertEquals("[a@example.org, b@example.org]", Arrays.toString(got[0].getRecipients(Message.RecipientType.TO)));
    assertEquals("[c@example.org]", Arrays.toString(got[0].getRecipients(Message.RecipientType.CC)));
    // The Bcc address must not show in the delivered headers.
    assertEquals(null, got[0].getHeader("Bcc"));
    assertEquals("Tre\u015b\u0107", got[0].getContent());
  }

  @Test
  public void fileAttachmentsAreSentAndUnreadableRefused() throws Exception {
    File f = File.createTempFile("zal", ".txt");
    Files.write(f.toPath(), "zalacznik".getBytes("UTF-8"));
    Vector attachs = new Vector();
    attachs.add(new AttachFile(f.getPath(), "faktura.txt", false, false));
    Mail.sendFileAttachsMail("127.0.0.1", "n@example.org", "a@example.org", null, null, "Pliki", "tekst", "<b>html</b>", attachs);
    MimeMessage m = received()[0];
    // Part order is plain text, HTML, then attachments under their given names.
    assertEquals("tekst", part(m, 0));
    assertEquals("<b>html</b>", part(m, 1));
    assertEquals("faktura.txt", ((Multipart) m.getContent()).getBodyPart(2).getFileName());
    assertEquals("zalacznik", part(m, 2));

    // One missing attachment file makes the whole send fail.
    attachs.add(new AttachFile(f.getPath() + ".none", "brak.txt", false, true));
    try {
      Mail.sendFileAttachsMail("127.0.0.1", "n@example.org", "a@example.org", null, null, "Pliki", "tekst", null, attachs);
      fail();
    } catch (MessagingException e) {
      assertTrue(e.getMessage().startsWith("Attached file don't exists: "));
    }
  }

  @Test
  public void htmlMailAndMailWithAttachments() throws Exception {
    Mail.sendHtmlMail("127.0.0.1", "n@example.org", "a@example.org", null, null, "Html", "<p>Witaj</p>");
    assertTrue(part(received()[0], 0).contains("<p>Witaj</p>"));

    // Keys are attachment names. Values are text, HTML text, or a stream of raw bytes.
    Hashtable text = new Hashtable();
    text.put("opis.txt", "opis");
    Hashtable html = new Hashtable();
    html.put("strona.html", "<i>strona</i>");
    Hashtable bin = new Hashtable();
    bin.put("dane.bin", new ByteArrayInputStream(new byte[] {0, 1, (byte) 200, 3}));
    Mail.sendHtmlMail("127.0.0.1", "n@example.org", "a@example.org", null, null, "Zalaczniki", "<p>body</p>", text, html, bin);
    MimeMessage m = received()[1];
    Multipart mp = (Multipart) m.getContent();
    // This is the body plus three attachments.
    assertEquals(4, mp.getCount());
    assertEquals("opis", part(m, 1));
    assertEquals("strona.html", mp.getBodyPart(2).getFileName());
    assertTrue(mp.getBodyPart(2).isMimeType("text/html"));
    // Bytes come back unchanged. 200 reads as -56 in a signed byte.
    assertEquals("[0, 1, -56, 3]", Arrays.toString(mp.getBodyPart(3).getInputStream().readAllBytes()));

    Mail.sendMail("127.0.0.1", "n@example.org", "a@example.org", null, null, "Tekst", "zwykly tekst");
    assertEquals("zwykly tekst", part(received()[2], 0));

    File f = File.createTempFile("strona", ".html");
    // The file is written in ISO-8859-2, and the Polish letters must come back intact in the mail.
    Files.write(f.toPath(), "<p>\u017c\u00f3\u0142w</p>".getBytes("iso-8859-2"));
    Mail.sendHtmlMail("127.0.0.1", "n@example.org", "a@example.org", null, null, "Plik", f);
    // the file's text is the mail's HTML body, not an attachment
    assertEquals(1, ((Multipart) received()[3].getContent()).getCount());
    assertEquals("<p>\u017c\u00f3\u0142w</p>", part(received()[3], 0));
    f.delete();
    try {
      // The file no longer exists, so the send must fail with a MessagingException.
      Mail.sendHtmlMail("127.0.0.1", "n@example.org", "a@example.org", null, null, "Plik", f);
      fail();
    } catch (MessagingException e) {
      assertTrue(e.getMessage().startsWith("Html file can't be read: "));
    }
  }

  @Test
  public void smsToPlusGoesOutAsMailInParts() throws Exception {
    SMS sms = new SMS();
    sms.smtpHost = "127.0.0.1";
    sms.proxySet = false;
    // With 10-character parts, "Wiadomość z ogonkami" (20 chars) becomes 2 mails per number. Two
    // numbers give 4 mails, and Polish letters are stripped.
    sms.maxPartSize_plus_smtp = 10;
    // Numbers are separated by ';'. Dashes are removed and a leading 48 is kept as the country
    // code, so "48-603-000-002" becomes +48603000002.
    String err = sms.send("n@example.org", "601000001; 48-603-000-002", "Wiadomo\u015b\u0107 z ogonkami");
    assertEquals("", err);
    MimeMessage[] got = received();
    assertEquals(4, got.length);
    assertEquals("+48601000001@text.plusgsm.pl", got[0].getAllRecipients()[0].toString());
    assertEquals("+48603000002@text.plusgsm.pl", got[3].getAllRecipients()[0].toString());
    assertEquals("Wiadomosc ", got[0].getContent());
    assertEquals("z ogonkami", got[1].getContent());

    // An unknown operator is reported as "|to=<number>,err=..." in the returned text. The trailing
    // comma adds no extra number.
    assertEquals("|to=500000001,err=: Nie mozna ustalic operatora dla numeru 500000001", sms.send("n@example.org", "500000001,", "x"));

    // a short number is an error of its own; the numbers after it still get the message
    assertEquals("|to=12345,err=: Nie mozna ustalic operatora dla numeru 12345", sms.send("n@example.org", "12345;601000001", "x"));
    // 4 from the first send plus one "x" to 601000001.
    assertEquals(5, received().length);
    // at most maxMessageParts parts, then a note that the text was cut
    sms.maxMessageParts = 1;
    smtp.purgeEmailFromAllMailboxes();
    assertEquals("", sms.send("n@example.org", "601000001", "Wiadomosc z ogonkami"));
    got = received();
    assertEquals(2, got.length);
    assertEquals("Wiadomosc ", got[0].getContent());
    // The note about the cut text goes out as a mail of its own.
    assertEquals(">> Wiadomosc byla zbyt dluga i zostala ucieta.", got[1].getContent());
  }

  @Test
  public void smsOverHttpSendsTheFormAndReportsTheAnswer() throws Exception {
    // the test's own HTTP server on this machine is the proxy SMS sends through
    List<String> requests = new CopyOnWriteArrayList<>();
    // Port 0 lets the system pick a free port.
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", ex -> {
      requests.add(ex.getRequestHeaders().getFirst("Proxy-Authorization") + " " + new String(ex.getRequestBody().readAllBytes(), "iso-8859-2"));
      // The first request gets a success page, and any later one gets a limit error page.
      byte[] page = (requests.size() == 1 ? "<html>\nwiadomosc zostala\nwyslana\n</html>" : "<p class=\"font2\">Limit wyczerpany</p>").getBytes("iso-8859-2");
      ex.sendResponseHeaders(200, page.length);
      ex.getResponseBody().write(page);
      ex.close();
    });
    proxy.start();
    SMS sms = new SMS();
    sms.plus_sendSMSviaSMTP = false;
    sms.proxyHost = "127.0.0.1";
    sms.proxyPort = String.valueOf(proxy.getAddress().getPort());
    sms.proxyAuthorization = true;
    sms.proxyUserName = "jan";
    sms.proxyPassWord = "tajne";
    try {
      // the answer's success text is split over two lines
      assertEquals("", sms.send("Jan & Syn", "601000001", "Ala ma kota = 2 psy"));
      // The number is split into a 3-digit prefix and the rest. Form values are URL-encoded: '&'
      // becomes %26, '=' becomes %3D and a space becomes '+'.
      assertEquals("Basic amFuOnRham5l tprefix=601&numer=000001&odkogo=Jan+%26+Syn&tekst=Ala+ma+kota+%3D+2+psy", requests.get(0));
      // The error text is taken from the page's font2 element.
      assertEquals("|to=601000002,err=PLUS-HTTP: , Blad. Limit wyczerpany", sms.send("Jan", "601000002", "x"));
    } finally {
      proxy.stop(0);
      // The proxy system properties are cleared so later tests in this JVM do not connect through
      // the stopped server.
      System.getProperties().remove("proxySet");
      System.getProperties().remove("proxyHost");
      System.getProperties().remove("proxyPort");
    }
  }

  @Test
  public void urlsAreTakenApart() throws Exception {
    // User info may itself hold '@' and ':'. The host is what follows the last '@'.
    URL ftp = new URL("ftp://user@ftp.example.org:21@127.0.0.1:7000/out/plik.txt");
    assertEquals("user@ftp.example.org:21", ftp.getUserInfo());
    assertEquals("127.0.0.1", ftp.getHost());
    assertEquals(7000, ftp.getPort());
    // The folder has no trailing slash, and the file name is returned apart from it.
    assertEquals("/out", ftp.getDirectory());
    assertEquals("plik.txt", ftp.getFileName());
    assertEquals("user", new URL("ftp://user@h/d/").getUserInfo());
    URL db = new URL("db://pula1");
    assertEquals("db", db.getProtocol());
    assertEquals("pula1", db.getHost());
    // A URL with no path gives "" as its folder.
    assertEquals("", db.getDirectory());
    URL file = new URL("file:/tmp/in/a.txt");
    assertEquals("/tmp/in", file.getDirectory());
    assertEquals("a.txt", file.getFileName());
    try {
      // An unknown scheme throws URLSyntaxException.
      new URL("nieznany://x");
      fail();
    } catch (URLSyntaxException e) {
      assertTrue(e.getMessage().startsWith("Bad URL syntax nieznany://x"));
    }
  }
}
