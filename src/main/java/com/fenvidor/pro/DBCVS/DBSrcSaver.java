/*
 * Exports database source text from the SRC4CVS query into one .sql file per object under an
 * output root. Rows arrive sorted by owner, type, name and line number. Each row with line number
 * 1 closes the previous file and starts the next one, and every row's src bytes are appended to
 * the open file. The connection and the root must both be set before save is called.
 */
package com.fenvidor.pro.DBCVS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBSrcSaver {
  private String outRootDir;
  private Connection connection;
  public static String srcSelect = "select owner, obj_type, obj_name, line_num, src from SRC4CVS order by owner, obj_type, obj_name, line_num";
  
  public DBSrcSaver() {
  }
  
  public DBSrcSaver(Connection conn, String outRootDir) {
    setConnection(conn);
    setOutRootDir(outRootDir);
  }

  public void setOutRootDir(String dir) {
    outRootDir = dir;
  }

  public void setConnection(Connection conn) {
    connection = conn;
  }

  public void save() throws IOException, SQLException {
    DBSrcInfo dAkt = new DBSrcInfo(outRootDir);
    DBSrcInfo dOld = new DBSrcInfo(outRootDir);
    Statement stmt = null;
    ResultSet rset = null;
    File f = null;
    OutputStream os = null;
    try {
      stmt = connection.createStatement();
      rset = stmt.executeQuery(srcSelect);
      while (rset.next()) {
        dAkt.reset(
                     rset.getString("owner")
                  ,  rset.getString("obj_type")
                  ,  rset.getString("obj_name")
        );
        // line 1 starts a new source object, so a new output file
        if (rset.getInt("line_num") == 1) {
          // An existing file is deleted so that the append-mode stream opened below starts empty
          // instead of adding to earlier content.
          f =  new File(dAkt.getFilePath());
          if (!f.exists()) {
            new File(dAkt.getFileDir()).mkdirs();
          } else {
            f.delete();
          }
          if (os != null) os.close();
          os = new FileOutputStream(f, true);
        }
        // Bytes are written exactly as stored, with no separator added between lines.
        os.write(rset.getBytes("src"));
        dAkt.copy(dOld);
      }
      if (os != null) os.flush();
    } finally {
      if (os   != null) os.close();
      if (rset != null) rset.close();
      if (stmt != null) stmt.close();
    }
  }
}
