/*
 * Holds one mail attachment: the file on disk, the name recipients see, inline or attachment
 * disposition, and a delete-after-send flag.
 */
package com.fenvidor.net;

import java.io.File;
import java.io.IOException;

public class AttachFile
{
  public  boolean inline = false;
  public  String attachFileName = null;
  public  boolean removeTmpAfterSend = false;
  public  File file = null;

  public AttachFile(String fileName,
	String attachName , boolean removeTmp, boolean inline)
  {
    file = new File(fileName);
    attachFileName = attachName;
    if(removeTmp) removeTmpAfterSend = true;
    else removeTmpAfterSend = false;
    this.inline = inline;
  }

  public AttachFile(String attachName, boolean removeTmp, boolean inline)
	throws IOException
  {
    // Creates an empty file in the default temp directory for the caller to fill; attachName
    // "a.pdf" yields tmpdbmail_<digits>.a.pdf.
    file = File.createTempFile("tmpdbmail_", "."+attachName);
    attachFileName = attachName;
    if(removeTmp) removeTmpAfterSend = true;
    else removeTmpAfterSend = false;
    this.inline = inline;
  }
}
