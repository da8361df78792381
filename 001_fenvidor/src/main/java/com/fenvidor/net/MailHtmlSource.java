package com.fenvidor.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/** Tresc HTML maila (iso-8859-2) */
public class MailHtmlSource implements DataSource
{
  private String html;

  public MailHtmlSource(String html)
  {
    this.html = (html == null) ? "" : html;
  }

  public InputStream getInputStream() throws IOException
  {
    return new ByteArrayInputStream(html.getBytes("iso-8859-2"));
  }

  public OutputStream getOutputStream() throws IOException
  {
    throw new IOException("MailHtmlSource jest tylko do odczytu");
  }

  public String getContentType()
  {
    return "text/html; charset=\"iso-8859-2\"";
  }

  public String getName()
  {
    return "MailHtmlSource";
  }
}
