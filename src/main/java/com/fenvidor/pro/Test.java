/*
 * Small launcher: main builds a Test and passes its arguments to iDokFTPParams, whose body is
 * empty. dbSrcSaverTest takes a connection from an OraConnPool, exports database sources with
 * DBSrcSaver into a fixed directory, and then gives the connection back.
 */
package com.fenvidor.pro;

import com.fenvidor.db.OraConnPool;
import com.fenvidor.pro.DBCVS.DBSrcSaver;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class Test {
  public static void main(String[] args) throws IOException, SQLException {
    Test t = new Test();
    t.iDokFTPParams(args);
  }
  
  public void dbSrcSaverTest(String[] args) throws IOException, SQLException {
    OraConnPool cp = new OraConnPool("jdbc:oracle:thin:@10.0.11.105:1521:TEST", "operator", "<password>", 1,1);
    Connection c = cp.getConnection();
    try {
      DBSrcSaver dbs = new DBSrcSaver(c, "c:/CVS/DBSRC/EBAZA");
      dbs.save();
    } finally {
      cp.freeConnection(c);
    }
  }
  
  public void iDokFTPParams(String[] args) {
    
  }
}
