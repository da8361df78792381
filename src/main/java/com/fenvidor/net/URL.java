package com.fenvidor.net;

/**
 * <p>URL =
 * java.net.URL + NameSpaces simpl</p>
 */

public class URL
{
  private java.net.URL jnUrl = null;
  private String innerURL = "";
  private boolean standardProtocol = true;
  //for name spaces simpl  (simple)
  private String nsURL = "";
  private String nsProtocol = "";
  private String nsHost = "";

  public URL(String url) throws URLSyntaxException
  {
    try
    {
      if (url.toLowerCase().startsWith("db://"))
      {
        standardProtocol = false;
        nsURL = url;
        nsProtocol = "db";
        nsHost = url.substring(5);
      }
      else
      if (url.toLowerCase().startsWith("ftp://"))
      {
        //look for URL in url
        int start = url.indexOf("://") + 3;
        int at1 = url.indexOf("@");
        int at2 = url.lastIndexOf("@");
        if (at2 != at1)
        {
          //URL dla ftp ma w srodku wewnetrzny URL - rozklada go
          innerURL = url.substring(start, at2);
          //podstawia zamiast niego cos innego
          url = url.substring(0, start) + "innerURL" + url.substring(at2);
        }
      }
      if (standardProtocol)
      {
        jnUrl = new java.net.URL(url);
      }
    }
    catch (Exception e)
    {
      throw new URLSyntaxException("Bad URL syntax " + url + "\n" +
                                   e.getMessage());
    }
  }

  public String getProtocol()
  {
    if (!standardProtocol) return nsProtocol;
    return jnUrl.getProtocol();
  }

  public int getDefaultPort()
  {
    if (!standardProtocol) return 0;
    return jnUrl.getDefaultPort();
  }

  /**
   * Cuts at the later of the last '/' or '\\', e.g. path "/a/b/c.txt" gives "/a/b"; a path with
   * neither separator is returned whole.
   */
  public String getDirectory()
  {
    if (!standardProtocol) return "";
    String filePath = jnUrl.getPath();
    int i = filePath.lastIndexOf("/");
    int j = filePath.lastIndexOf("\\");
    if (j>i) i=j;
    if (i >= 0)
      filePath = filePath.substring(0, i);
    return filePath;
  }

  public String getFileName()
  {
    if (!standardProtocol) return "";
    String filePath = jnUrl.getPath();
    int i = filePath.lastIndexOf("/");
    int j = filePath.lastIndexOf("\\");
    if (j>i) i=j;
    if (i >= filePath.length())
      filePath = "";
    else if (i >= 0)
      filePath = filePath.substring(i + 1);
    return filePath;
  }

  public String getHost()
  {
    if (!standardProtocol) return nsHost;
    return jnUrl.getHost();
  }

  public int getPort()
  {
    if (!standardProtocol) return 0;
    return jnUrl.getPort();
  }

  public String getQuery()
  {
    if (!standardProtocol) return "";
    return jnUrl.getQuery();
  }

  public String getRef()
  {
    if (!standardProtocol) return "";
    return jnUrl.getRef();
  }

  public String getUserInfo()
  {
    if (!standardProtocol) return "";
    // After an inner URL was cut out, java.net.URL would report only the "innerURL" placeholder,
    // so the stored text is returned instead.
    if (innerURL == "") return jnUrl.getUserInfo();
    return innerURL;
  }
}
