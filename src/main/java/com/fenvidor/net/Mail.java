/*
 * Builds and sends MIME mail over SMTP through JavaMail without authentication. Each public send
 * method starts from prepareHeader, which takes a cached Session for the SMTP host and fills in
 * the sender, recipients, date and subject. The method then sets a plain body, a multipart of text
 * and HTML parts plus AttachFile files, or a multipart whose body is followed by attachments taken
 * from Hashtables. All Sessions live in one static cache keyed by trimmed host name and are shared
 * by every caller. Each method sends with Transport.send and returns the Message-ID that sending
 * assigns.
 */
package com.fenvidor.net;

import com.fenvidor.StrExt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class Mail {
  /**
   * Maps a trimmed SMTP host name to its Session; if two threads miss the same host at once, each
   * builds a Session and the later put is the one kept.
   */
  static Hashtable smtpSessions = new Hashtable();

  /**
   * Returns null for a null or blank host so that prepareHeader can report it; otherwise it reuses
   * or creates the Session for that host, e.g. " mailhost " and "mailhost" share one entry.
   */
  private static Session getSmtpSession(String smtpHost)
  {
    if (smtpHost == null) return null;
    smtpHost = smtpHost.trim();
    if (StrExt.isEmpty(smtpHost)) return null;
    Session result = (Session) smtpSessions.get(smtpHost);
    if (result == null)
    {
      // each cached session needs its own properties, so its host stays fixed
      Properties props = new Properties(System.getProperties());
      // System properties act as defaults that are consulted at lookup, so the other mail.*
      // settings still come from them while the host is pinned here.
      props.put("mail.smtp.host", smtpHost);
      // A null Authenticator means no SMTP login; getInstance gives a new Session rather than the
      // shared default one.
      result = Session.getInstance(props,null);
      smtpSessions.put(smtpHost,result);
    }
    return result;
  }

  protected static MimeMessage prepareHeader(String smtpHost, String fromAddress,
      String toAddress, String ccAddress,
      String bccAddress, String subject) throws
      UnsupportedEncodingException, MessagingException,
      AddressException
  {
    Session session = getSmtpSession(smtpHost);
    // Turns a missing host into a MessagingException before any message is built.
    if (session == null) throw new MessagingException("SMTP host is empty");
    // The Session is shared through the cache, so this setting applies to every message sent to
    // the same host.
    session.setDebug(false);
    MimeMessage msg = new MimeMessage(session);

    // The date is stamped when the header is prepared, not when Transport.send runs.
    msg.setSentDate(new java.util.Date());
    // Without a sender, the no-argument setFrom falls back to the Session's default sender
    // address; a sender given here must parse as a single address or InternetAddress throws
    // AddressException.
    if (!StrExt.isEmpty(fromAddress))
      msg.setFrom(new InternetAddress(StrExt._pl(fromAddress)));
    else
      msg.setFrom();

    toAddress = toAddress.replace(';', ',');
    msg.setRecipients(Message.RecipientType.TO,
		      InternetAddress.parse(StrExt._pl(toAddress), false));

    // CC and BCC are optional and get the same separator handling; an empty value leaves that
    // header unset.
    if (!StrExt.isEmpty(ccAddress))
    {
      ccAddress = ccAddress.replace(';', ',');
      msg.setRecipients(Message.RecipientType.CC,
			InternetAddress.parse(StrExt._pl(ccAddress), false));
    }

    if (!StrExt.isEmpty(bccAddress))
    {
      bccAddress = bccAddress.replace(';', ',');
      msg.setRecipients(Message.RecipientType.BCC,
			InternetAddress.parse(StrExt._pl(bccAddress), false));
    }

    // Encodes the subject as a base64 encoded-word in ISO-8859-2 so that Central European
    // characters survive; plain ASCII subjects are left as they are.
    msg.setSubject(
	javax.mail.internet.MimeUtility.encodeText(
            subject, "iso-8859-2", "B"));
    return msg;
  }

  /**
   * Sends a single-part text message; with an empty msgString no body is set at all. The
   * Message-ID is read after sending, because Transport.send saves changes and that assigns the
   * ID.
   */
  public static String sendSimpleMail(String smtpHost, String fromAddress,
      String toAddress, String ccAddress,
      String bccAddress, String subject,
      String msgString)
      throws UnsupportedEncodingException, MessagingException
  {
    MimeMessage msg = prepareHeader(smtpHost, fromAddress, toAddress,
				    ccAddress, bccAddress, subject);
    if (!StrExt.isEmpty(msgString))
    {
      msg.setText(msgString, "iso-8859-2");
    }
    Transport.send(msg);
    return msg.getMessageID();
  }

    /**
     * Wyslij mail z zalacznikiem
     *
     * Maila mozna wysylac z tekstem i/lub html'em
     *
     * @param smtpHost
     * @param fromAddress
     * @param toAddress
     * @param ccAddress
     * @param bccAddress
     * @param subject
     * @param textMessage normalny tekst jaki bedzie wyslany w mailu
     * @param htmlMessage html
     * @param attachs lista obiektow AttachFile
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     */
  public static String sendFileAttachsMail(String smtpHost, String fromAddress,
      String toAddress, String ccAddress,
      String bccAddress, String subject,
      String textMessage, String htmlMessage, Vector attachs)
      throws UnsupportedEncodingException, MessagingException
  {
    MimeMessage msg = prepareHeader(smtpHost, fromAddress, toAddress,
				    ccAddress, bccAddress, subject);
    // The default subtype is mixed, and parts keep insertion order: text, then HTML, then each
    // AttachFile in Vector order. Text and HTML are sibling parts, not a multipart/alternative
    // pair.
    MimeMultipart mp = new MimeMultipart();

    if ( !StrExt.isEmpty(textMessage)) {
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setDisposition( "inline" );
        textPart.setContent( textMessage , "text/plain; charset=\"iso-8859-2\"" );
        mp.addBodyPart(textPart);
    }

    if ( !StrExt.isEmpty(htmlMessage)) {
        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setDisposition( "inline" );
        htmlPart.setContent( htmlMessage , "text/html; charset=\"iso-8859-2\"" );
        mp.addBodyPart(htmlPart);
    }

    // A null Vector sends only the text and HTML parts; every element must be an AttachFile or the
    // cast throws ClassCastException.
    if(attachs!=null)
    for (int i = 0; i < attachs.size(); i++)
    {
      MimeBodyPart file_part = new MimeBodyPart();
      AttachFile aFile = (AttachFile)attachs.elementAt(i);
      // Each file is checked while the message is built, so an unreadable file aborts before
      // anything is sent; canRead is also false for a missing file.
      if(!aFile.file.canRead()) throw new MessagingException(
	"Attached file don't exists: "+(aFile.file.getName()));
      FileDataSource fds = new FileDataSource(aFile.file);
      DataHandler dh = new DataHandler(fds);
      // inline asks the mail client to show the file within the message; otherwise the file is
      // offered as a separate attachment.
      if(aFile.inline) file_part.setDisposition("inline");
      else file_part.setDisposition("attachment");

      // The description carries the name on disk, while setFileName uses attachFileName, the name
      // the recipient sees; for a temp file from AttachFile the two differ.
      file_part.setDescription(
          "Attached file: " + aFile.file.getName());
      file_part.setFileName(aFile.attachFileName);
      file_part.setDataHandler(dh);
      mp.addBodyPart(file_part);
    }

    msg.setContent(mp);
    Transport.send(msg);
    return msg.getMessageID();
  }

  /**
   * Sends without SMTP authorization.
   */
  public static String sendHtmlMail(String smtpHost, String fromAddress,
			String toAddress, String ccAddress,
			String bccAddress, String subject,
			File bodyHtml)
    throws UnsupportedEncodingException, MessagingException
  {
    String html;
    try {
      // Reads the whole file into memory and decodes it as ISO-8859-2, so the file must be in that
      // encoding; a read failure becomes a MessagingException naming the file.
      html = new String(Files.readAllBytes(bodyHtml.toPath()), "iso-8859-2");
    } catch (IOException e) {
      throw new MessagingException("Html file can't be read: " + bodyHtml.getName(), e);
    }

    // Sends no text, HTML or binary attachments; true marks the body as HTML.
    return sendMailImpl(smtpHost, fromAddress, toAddress, ccAddress, bccAddress,
                        subject, html, null, null, null, true);
  }

  /**
   * Sends without SMTP authorization.
   */
  public static String sendHtmlMail(String smtpHost, String fromAddress,
			String toAddress, String ccAddress,
			String bccAddress, String subject,
			String bodyHtml)
    throws UnsupportedEncodingException, MessagingException
  {
    return sendMailImpl(smtpHost, fromAddress, toAddress, ccAddress, bccAddress,
                        subject, bodyHtml, null, null, null, true);
  }

  /**
   * The Hashtables map an attachment file name to its String content, one table for text
   * attachments and one for HTML attachments.
   */
  public static String sendHtmlMail(String smtpHost, String fromAddress,
			String toAddress, String ccAddress,
			String bccAddress, String subject,
                        String bodyHtml,
                        Hashtable textAttachments,
                        Hashtable htmlAttachments)
    throws UnsupportedEncodingException, MessagingException
  {
    return sendMailImpl(smtpHost, fromAddress, toAddress, ccAddress, bccAddress,
                        subject, bodyHtml,
                        textAttachments, htmlAttachments, null, true);
  }

  /**
   * Adds binaryAttachments, which maps a file name to an InputStream that is handed to
   * MailBinarySource for that part's content.
   */
  public static String sendHtmlMail(String smtpHost, String fromAddress,
			String toAddress, String ccAddress,
			String bccAddress, String subject,
                        String bodyHtml,
                        Hashtable textAttachments,
                        Hashtable htmlAttachments,
                        Hashtable binaryAttachments)
    throws UnsupportedEncodingException, MessagingException
  {
    return sendMailImpl(smtpHost, fromAddress, toAddress, ccAddress, bccAddress,
                        subject, bodyHtml,
                        textAttachments, htmlAttachments, binaryAttachments, true);
  }

  /**
   * Sends without SMTP authorization.
   */
  public static String sendMail(String smtpHost, String fromAddress,
			String toAddress, String ccAddress,
			String bccAddress, String subject,
			String bodyText)
    throws UnsupportedEncodingException, MessagingException
  {
    return sendMailImpl(smtpHost, fromAddress, toAddress, ccAddress, bccAddress,
                        subject, bodyText, null, null, null, false);
  }

  /**
   * Plain-text body with text and HTML attachments; the body stays plain because bodyIsHtml is
   * false.
   */
  public static String sendMail(String smtpHost, String fromAddress,
			String toAddress, String ccAddress,
			String bccAddress, String subject,
                        String bodyText,
                        Hashtable textAttachments,
                        Hashtable htmlAttachments)
    throws UnsupportedEncodingException, MessagingException
  {
    return sendMailImpl(smtpHost, fromAddress, toAddress, ccAddress, bccAddress,
                        subject, bodyText,
                        textAttachments, htmlAttachments, null, false);
  }

  /**
   * Plain-text body with binary attachments only, each file name mapped to an InputStream.
   */
  public static String sendMail(String smtpHost, String fromAddress,
			String toAddress, String ccAddress,
			String bccAddress, String subject,
                        String bodyText,
                        Hashtable binaryAttachments)
    throws UnsupportedEncodingException, MessagingException
  {
    return sendMailImpl(smtpHost, fromAddress, toAddress, ccAddress, bccAddress,
                        subject, bodyText,
                        null, null, binaryAttachments, false);
  }

  /**
   * Shared worker for sendHtmlMail and sendMail. The body is always the first part of a mixed
   * multipart, followed by text, then HTML, then binary attachments. Within each group the order
   * follows Hashtable key enumeration, which is unspecified, and each key becomes both the
   * description and the file name.
   */
  private static String sendMailImpl(String smtpHost, String fromAddress,
			String toAddress, String ccAddress, String bccAddress,
                        String subject,
                        String bodyText,
                        Hashtable textAttachments,
                        Hashtable htmlAttachments,
                        Hashtable binaryAttachments,
                        boolean bodyIsHtml)
    throws UnsupportedEncodingException, MessagingException
  {
    MimeMessage msg = prepareHeader(smtpHost, fromAddress, toAddress,
				    ccAddress, bccAddress, subject);

    MimeBodyPart bodyPart = new MimeBodyPart();
    // HTML bodies go through MailHtmlSource as a DataHandler; plain bodies use setText without a
    // charset, so JavaMail chooses one, unlike the fixed ISO-8859-2 in sendSimpleMail.
    if(bodyIsHtml) bodyPart.setDataHandler(new DataHandler(new MailHtmlSource(bodyText)));
    else bodyPart.setText(bodyText);

    Multipart emailContent = new MimeMultipart();
    emailContent.addBodyPart(bodyPart);
    if (textAttachments != null)
    {
      Enumeration textFileNames = textAttachments.keys();
      while (textFileNames.hasMoreElements())
      {
        String fileName = (String) textFileNames.nextElement();
        MimeBodyPart textPart = new MimeBodyPart();
        // A value that is not a String throws ClassCastException; setText attaches the value as
        // text/plain.
        textPart.setText((String) textAttachments.get(fileName));
        textPart.setDescription(fileName);
        textPart.setFileName(fileName);
        emailContent.addBodyPart(textPart);
      }
    }
    if (htmlAttachments != null)
    {
      Enumeration htmlFileNames = htmlAttachments.keys();
      while (htmlFileNames.hasMoreElements())
      {
        String fileName = (String) htmlFileNames.nextElement();
        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setDataHandler(new DataHandler(new MailHtmlSource((String) htmlAttachments.get(fileName))));
        htmlPart.setDescription(fileName);
        htmlPart.setFileName(fileName);
        emailContent.addBodyPart(htmlPart);
      }
    }
    if (binaryAttachments != null)
    {
      Enumeration binaryFileNames = binaryAttachments.keys();
      while (binaryFileNames.hasMoreElements())
      {
        String fileName = (String) binaryFileNames.nextElement();
        MimeBodyPart binaryPart = new MimeBodyPart();
        // Each value must be an InputStream, or the cast throws ClassCastException.
        binaryPart.setDataHandler(new DataHandler(new MailBinarySource((InputStream) binaryAttachments.get(fileName))));
        binaryPart.setDescription(fileName);
        binaryPart.setFileName(fileName);
        emailContent.addBodyPart(binaryPart);
      }
    }

    msg.setContent(emailContent);
    // The Message-ID exists only after sending, because Transport.send calls saveChanges.
    Transport.send(msg);
    return msg.getMessageID();
  }
}
