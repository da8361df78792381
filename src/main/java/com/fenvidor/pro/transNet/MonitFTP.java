/*
 * Stores a URL string, a password and a local directory path given at construction, alongside a
 * public debug flag.
 */
package com.fenvidor.pro.transNet;

public class MonitFTP {
  public boolean debug=false;

  private String FStrUrl;
  private String FPassword;
  private String FLocalDirPath;

  public MonitFTP(String strUrl, String password, String localDirPath) {
    FStrUrl=strUrl;
    FPassword=password;
    FLocalDirPath=localDirPath;
  }
}
