/*
 * Imports one orders file. It registers the file through insertIntoIDOK_PLIKI to get its code,
 * logs the start, and runs a SAX reader whose OrdersHandler writes orders and items over this
 * object's connection and reports back through writeLog2DB. An OrdersParseStats shared with the
 * handler supplies the summary logged at the end. Failures are caught, logged and kept in errCode
 * and errDesc rather than thrown.
 */
package com.fenvidor.pro.transNet.parsers;

import java.io.File;
import java.io.FileInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class OrdersParser {

   private File file = null;
   /**
    * Public because the handler takes it from here; all procedure calls of the import run on it.
    */
   public Connection connection = null;

   private String etap = "";
   private String errDesc = "";
   private int errCode = 0;

   private String fileUrl = "";
   private String fileName = "";

   public int grZamOkCount = 0;
   public int grZamErrCount = 0;
   public int zamOkCount = 0;
   public int zamErrCount = 0;
   public int pozZamOkCount = 0;
   public int pozZamErrCount = 0;

   public boolean debug = false;

public OrdersParser(File file, Connection connection, String fileUrl, String fileName) {
 super();

 this.file = file;
 this.connection = connection;
 this.fileUrl = fileUrl;
 this.fileName = fileName;
}

/**
 * Holds "OrdersParser: " plus the exception message after a failed parse, otherwise empty.
 */
public String getErrDesc() {
 return errDesc;
}

public int parseToDB() throws SQLException
{
        int kodPliku = -1;
        try {       
                // The file row is created first so its code can tag every log entry and order; its
                // description is empty.
                kodPliku = this.insertIntoIDOK_PLIKI(this.fileName, this.fileUrl, "");
             writeLog2DB("INFO", "OrdersParser",
                   "Początek przetwarzania dokumentu "+this.fileName+" z konta "+this.fileUrl, new Integer(kodPliku), null, null);
         
         // utworz obiekt parsera
         System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
         XMLReader parser = XMLReaderFactory.createXMLReader();
         // bez rozwijania zewnetrznych encji
         parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
         parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         
         // Shared with the handler, which fills it, and read here for the closing log entry.
         OrdersParseStats ops = new OrdersParseStats();

         // utworz swoj ContextHandler
         ContentHandler handler = new OrdersHandler(this, kodPliku, ops, this.fileUrl, this.fileName);
         // przekaz go parserowi
         parser.setContentHandler(handler);
           
         // utworz aktualny InputStream
         FileInputStream fin = new FileInputStream(this.file);
         try {
            // utworz InputSource z InputStream
            InputSource src = new InputSource(fin);
               
            // uruchom parser za pomoca parse()
            parser.parse(src);

         } finally {
          // The stream is closed whether or not parsing throws.
          fin.close();
         }
         
         // parsowanie zakonczono bez wyjatkow
         
         // wpis ogolny do logu
         writeLog2DB("INFO", "OrdersParser",
                 "Koniec przetwarzania dokumentu "+this.fileName+" z konta "+this.fileUrl+"."+ops.toString(), new Integer(kodPliku), null, null);
         
         
        } catch (Exception e) {
            // Failures from registration, parser setup or the handler all land here; the log entry
            // carries kodPliku, which is still -1 if registration itself failed.
            this.errCode = -1;
            this.errDesc = "OrdersParser: "+e.getMessage();
            writeLog2DB("ERROR", "OrdersParser",
               "Blad podczas przetwarzania dokumentu "+this.fileName+" z konta "+this.fileUrl+". "+e.getMessage(), new Integer(kodPliku), null, null);
            System.out.println(this.errDesc);
        }
        
        // Returns 0 on success and on failure alike, so the outcome is visible only through
        // getErrDesc and the log table.
        return 0;
}

  /**
   * Placeholder 1 returns the result code, 2 to 4 take name, URL and description, 5 returns the
   * new file code and 6 the error text. Unlike the handler's calls, this method issues no commit.
   */
  private int insertIntoIDOK_PLIKI(String nazwa, String url, String opis) throws SQLException {
         
         int kod = -1;

         CallableStatement cstmt = null;
         try {
           cstmt = connection.prepareCall(
              "{? = call IDOK_IMP_OPER.insertIntoIDOK_PLIKI(?,?,?,?,?)}"
           );

           cstmt.registerOutParameter(1, Types.INTEGER);
        
           // parametry
           cstmt.setString (2, nazwa);
           cstmt.setString (3, url);
           cstmt.setString (4, opis);


           // wyjscie
           cstmt.registerOutParameter(5, Types.INTEGER);
           cstmt.registerOutParameter(6, Types.VARCHAR);
        
           // WYKONAJ !
           cstmt.execute();

              int result = cstmt.getInt(1);
              if (result != 0) {
                 String msg = "insertIntoIDOK_PLIKI: "+cstmt.getString(6);
    System.out.println(msg);
                 throw new SQLException(msg);
              }
              kod = cstmt.getInt(5);
         } finally {
          if (cstmt != null) cstmt.close();
         }
         
         return kod;

  }

  /**
   * Errors are printed and swallowed, so a failed log write never interrupts the import, and null
   * keys become SQL NULL. Each entry is committed at once, which also commits any other
   * uncommitted work on the shared connection.
   */
  public void writeLog2DB(String typ, String modul, String tekst, Integer idok_pliki_kod, Integer idok_zam_kod, Integer idok_zam_poz_lp) {
     try {
      CallableStatement cstmt = null;
      try {
       // proc
       cstmt = connection.prepareCall("{call idok_imp_oper.write_log(?,?,?,?,?,?)}");
       
       cstmt.setString(1, typ);
       cstmt.setString(2, modul);
       cstmt.setString(3, tekst);
       if (idok_pliki_kod == null) cstmt.setNull(4, Types.INTEGER); else cstmt.setInt(4, idok_pliki_kod.intValue());
       if (idok_zam_kod == null) cstmt.setNull(5, Types.INTEGER); else cstmt.setInt(5, idok_zam_kod.intValue());
       if (idok_zam_poz_lp == null) cstmt.setNull(6, Types.INTEGER); else cstmt.setInt(6, idok_zam_poz_lp.intValue());
       
       cstmt.execute();
       this.connection.commit();
      } finally {
       if (cstmt != null) cstmt.close();
      }
     } catch(Exception e) {
      System.out.println("OrdersParser.writeLog2DB() error: "+e.getMessage());
     }
  }

}
