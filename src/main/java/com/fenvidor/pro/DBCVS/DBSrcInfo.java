/*
 * Describes one stored database source object and maps it to a file location of the form
 * rootDir/owner/objType/objName.sql. The owner, type and name are replaced in place through reset
 * or copy while the root directory stays fixed, so one instance can be reused row after row.
 */
package com.fenvidor.pro.DBCVS;

import java.io.File;

public class DBSrcInfo{
  static String FILE_NAME_SUFFIX      = ".sql";
  String rootDir                      = "";
  String owner                        = "";
  String objType                      = "";
  String objName                      = "";
  public DBSrcInfo(String rootDir) {
    this.setRootDir(rootDir);
  }
  public DBSrcInfo(String rootDir, String owner, String objType, String objName) {
    reset(owner, objType, objName);
    this.setRootDir(rootDir);
  }
  
  public void reset(String owner, String objType, String objName) {
    this.owner                        = owner;
    this.objType                      = objType;
    this.objName                      = objName;
  }

  /**
   * Only the three identity fields are taken from other; this instance keeps its own root
   * directory.
   */
  public void copy(DBSrcInfo other) {
    this.owner                        = other.owner;
    this.objType                      = other.objType;
    this.objName                      = other.objName;
  }

  /**
   * Compares the three identity parts without regard to case; the root directory is not compared.
   */
  public boolean equalsIgnoreCase(DBSrcInfo other) {
    return     owner.equalsIgnoreCase(other.owner)
           &&  objType.equalsIgnoreCase(other.objType)
           &&  objName.equalsIgnoreCase(other.objName);
  }
    
  public void setRootDir(String rootDir) {
    this.rootDir = rootDir;
  }
  
  public String getFileName() {
    // String.valueOf turns a null name into the text "null" instead of failing.
    return new StringBuffer(String.valueOf(objName)).append(FILE_NAME_SUFFIX).toString();
  }
  
  public String getFileDir() {
    return new StringBuffer(String.valueOf(rootDir)).append(File.separator).append(owner).append(File.separator).append(objType).toString();
  }
  
  /**
   * Example: root "out", owner "HR", type "PROCEDURE" and name "P1" give out/HR/PROCEDURE/P1.sql
   * when the separator is '/'.
   */
  public String getFilePath() {
    return new StringBuffer(getFileDir()).append(File.separator).append(getFileName()).toString();
  }
}
