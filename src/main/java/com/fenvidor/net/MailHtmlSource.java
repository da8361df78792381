/*
 * Mail HTML body encoded as ISO-8859-2 bytes with a matching content type; a null text gives an
 * empty body.
 */
package com.fenvidor.net;

import java.nio.charset.Charset;

import javax.mail.util.ByteArrayDataSource;

/** Tresc HTML maila (iso-8859-2) */
public class MailHtmlSource extends ByteArrayDataSource
{
  public MailHtmlSource(String html)
  {
    super(((html == null) ? "" : html).getBytes(Charset.forName("iso-8859-2")), "text/html; charset=\"iso-8859-2\"");
  }
}
