/*
 * Mail attachment data source over a stream that is read fully on the first request and served
 * from memory afterwards, with a fixed binary content type and name.
 */
package com.fenvidor.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/** Zalacznik binarny maila; dane czytane raz ze strumienia, bo JavaMail czyta je kilka razy */
public class MailBinarySource implements DataSource
{
  private InputStream in;
  private byte[] data;

  public MailBinarySource(InputStream in)
  {
    this.in = in;
  }

  public synchronized InputStream getInputStream() throws IOException
  {
    // The first call drains the stream; each later call gets a new stream over the same cached
    // bytes.
    if (data == null) data = in.readAllBytes();
    return new ByteArrayInputStream(data);
  }

  public OutputStream getOutputStream() throws IOException
  {
    throw new IOException("MailBinarySource jest tylko do odczytu");
  }

  public String getContentType()
  {
    return "application/octet-stream";
  }

  public String getName()
  {
    return "MailBinarySource";
  }
}
