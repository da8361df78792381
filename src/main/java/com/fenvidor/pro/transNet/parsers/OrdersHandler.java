/*
 * Loads one orders XML document into the database as SAX events arrive, calling stored procedures
 * of IDOK_IMP_OPER over the parent parser's connection. Start tags copy their attributes into
 * fields. The order header goes in when the first pozycja of a zamowienie starts, and each item
 * row goes in when its pozycja ends, so the item's nested opis text is already collected. The
 * header's returned code in idok_zam_kod and the flag currentOrderInsertedOk link items to their
 * order. OrdersParseStats counts successes and failures and yields the statuses written when
 * zamowienie and dokument end, and each procedure call is committed on its own.
 */
package com.fenvidor.pro.transNet.parsers;

import com.fenvidor.DateTime;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class OrdersHandler extends DefaultHandler {
 /**
  * Only switches the console echo of elements and of caught error messages.
  */
 private boolean debug = false;
 /**
  * Source of the connection and of the database log writer.
  */
 OrdersParser fatherObj = null;
 private Connection connection = null;
 private OrdersParseStats stats = null;
 private String fileUrl = "";
 private String fileName = "";
 /**
  * Name of the last started element, which characters() uses to decide where text goes. It is not
  * cleared at end tags, so text after an end tag still lands in that element's buffer.
  */
 private String currentLocalName = "";
 private String currentText = ""; // tekst elementu, parser moze go podac w kilku czesciach
 /**
  * File row code obtained by the parent before parsing; it is sent with every log entry and with
  * the final file status.
  */
 private int idok_pliki_kod = -1;
 /**
  * Order code returned by the header insert; it is -1 from each zamowienie start until that insert
  * succeeds.
  */
 private int idok_zam_kod = -1;
 /**
  * lp of the item being inserted, kept so error logs can name it.
  */
 private int idok_zam_poz_lp = -1;
 /**
  * True only when the current order's header was inserted; it gates the item inserts and the order
  * status update.
  */
 private boolean currentOrderInsertedOk = false;
 
 // <dokument>
 private AttributesImpl atts_dokument = null;
 
 // <odbdost>
 private AttributesImpl atts_odbdost = null;
 
 // <zamowienie>
 private AttributesImpl atts_zamowienie = null;
 /**
  * Set at each zamowienie start and cleared by the first pozycja, so the header is inserted once
  * per order.
  */
 private boolean insertOrderHdr = true;
 /**
  * Cleared per order, so an order without komentarz_odb gets an empty comment; since the header
  * goes in at the first pozycja, only text read before that reaches it.
  */
 private String text_komentarz_odb = "";
 
 // <pozycja>
 private AttributesImpl atts_pozycja =null;
 /**
  * opis text of the current item, cleared at each pozycja start so an item without opis does not
  * inherit the previous one.
  */
 private String text_opis = "";


 /**
  * Takes the connection from the parent, so the handler's inserts and the parent's logging run on
  * the same connection.
  */
 public OrdersHandler(OrdersParser fatherObj, int kodPliku, OrdersParseStats stats, String fileUrl, String fileName) {
  this.fatherObj = fatherObj;
  this.connection = fatherObj.connection;
  this.idok_pliki_kod = kodPliku;
  this.stats = stats;
  this.fileUrl = fileUrl;
  this.fileName = fileName;
 }
 
 /**
  * zamInfo and pozZamInfo choose whether the current order code and item lp go into the log or are
  * passed as null; the file code is always sent.
  */
 private void writeLog2DB(String typ, String tekst, boolean zamInfo, boolean pozZamInfo) {
  Integer z = zamInfo ? new Integer(this.idok_zam_kod) : null;
  Integer p = pozZamInfo ? new Integer(this.idok_zam_poz_lp) : null;
  fatherObj.writeLog2DB(typ, "OrdersHandler", tekst, new Integer(this.idok_pliki_kod), z, p);
 }
 
 /**
  * Prints an element as a self-closing tag with its attributes, for debugging.
  */
 private void printAttributes(String localName, Attributes atts) {
  System.out.print("<"+localName);
  if (atts != null) {
   for (int i = 0; i < atts.getLength(); i++) {
    System.out.print(" "+atts.getLocalName(i)+"=\""+atts.getValue(i)+"\"");
   }
  }
  System.out.println("/>");
 }
     
    /**
     * Each start tag resets the text buffer, so characters() collects only the text that follows
     * it.
     */
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts)
        throws SAXException {
        
        try {
         if (debug) printAttributes(localName, atts);
         currentLocalName = localName;
         currentText = "";
         
         // Attributes are copied because SAX guarantees the passed object only during this
         // callback, while later steps read them after other elements have started.
         if (localName.equals("dokument")) {
          // <dokument>
          atts_dokument = new AttributesImpl(atts);
         } else if (localName.equals("odbdost")) {
          // <odbdost>
          atts_odbdost = new AttributesImpl(atts);
          // Every odbdost counts as a processed group; its attributes serve all following orders
          // until the next odbdost.
          stats.incGrOrder(true);
         } else if (localName.equals("zamowienie")) {
          // <zamowienie>
          atts_zamowienie = new AttributesImpl(atts);
           // Per-order item counters start at zero, so the status at this order's end reflects
           // only its own items.
           stats.resetCurrentOrder();
          idok_zam_kod = -1;
          currentOrderInsertedOk = false;
          // naglowek zamowienia wstawiany dopiero przy pierwszej pozycji
          insertOrderHdr = true;
          text_komentarz_odb = ""; // moze nie bedzie
         } else if (localName.equals("pozycja")) {
          // <pozycja>
          if (insertOrderHdr) {
           // pierwsza pozycja zamowienia - wstaw naglowek do IDOK_ZAM
           insertOrderHdr = false;
           // Header values come from the latest odbdost, this zamowienie and any komentarz_odb
           // read so far. A failure returns false and is counted, and the order's items are then
           // skipped.
           currentOrderInsertedOk = insertIntoIDOK_ZAM();
           stats.incOrder(currentOrderInsertedOk);
          }
          
          // zachowuj atrybuty
          atts_pozycja = new AttributesImpl(atts);
         
          // zerowanie tekstu
          text_opis = "";
         }

        } catch (Exception e) {
         // Any error, including a failed status update, becomes a SAXException that stops parsing;
         // the parent catches and logs it.
         throw new SAXException(e);
        }
    }
    
    public void endElement(String namespaceURI, String localName, String qualifiedName)
        throws SAXException {
        
        try {
         // An item is inserted at its end tag, after its opis text has been read; items of an
         // order whose header failed are neither inserted nor counted.
         if (localName.equals("pozycja")) {
          if (currentOrderInsertedOk) {
           stats.incOrderItem(insertIntoIDOK_ZAM_POZ());
          }
         } else if (localName.equals("zamowienie")) {
          if (currentOrderInsertedOk) {
            // Status is 1 only if at least one item of this order went in and none failed,
            // otherwise -1.
            updateIDOK_ZAM_STATUS(stats.getCurrentOrderStatus());
          }
         } else if (localName.equals("dokument")) {
          // The file row gets the summary text and 1 or -1 for the whole document; this is the
          // last write before parsing ends.
          updateIDOK_PLIKI_STATUS(stats.toString(), stats.getGlobalStatus());
         }
        } catch (Exception e) {
         throw new SAXException(e);
        }
    }
    
    /**
     * The parser may split one text node over several calls, so chunks are appended and the
     * trimmed total overwrites the stored value. For opis delivered as "Ab" then "c", text_opis
     * becomes "Ab" and then "Abc".
     */
    public void characters(char ch[], int start, int length) throws SAXException {
     String text = "";
     for (int i = start; i < start+length; i++) currentText = currentText + ch[i];
     text = currentText.trim();
     // Whitespace-only text is ignored, so whitespace between tags never clears a stored value.
     if (text.equals("")) return;
     
     if (currentLocalName.equals("komentarz_odb")) {
       // podstaw do mem.
       text_komentarz_odb = text;
     } else if (currentLocalName.equals("opis")) {
       // podstaw do mem.
       text_opis = text;
     }
    
    }

    
    /**
     * A missing or empty attribute gives null, which becomes SQL NULL. A non-numeric value such as
     * "12a" throws NumberFormatException, which the insert wrapper catches as a failed row.
     */
    private Integer str2int(String str) {
     if (str == null || str.equals("")) return null;
     Integer i = new Integer(str);
     return i;
    }
    
    /**
     * Same rules as str2int, for decimal values such as "12.50".
     */
    private Float str2float(String str) {
     if (str == null || str.equals("")) return null;
     
     Float f = new Float(str);
     
     return f;
    }
    
    /**
     * Converts the parsed date-time to java.sql.Date by its millisecond value; a null parse result
     * becomes null, and a ParseException goes to the caller's catch.
     */
    private Date str2date(String str) throws ParseException  {
        java.util.Date ud = DateTime.navyParseISODateTime(str);
     if (ud == null) return null;
     return new Date(ud.getTime());
    }
    
    /**
     * Writes the summary and final status of the file row, with parameter 1 returning the result
     * code and 5 the error text. The commit happens before the result check, so work done by the
     * call is kept even when it reports an error; a non-zero code is logged and thrown.
     */
    private void updateIDOK_PLIKI_STATUS(String opis, int status) throws OrdersParserDBException, SQLException {
     
        CallableStatement cstmt = null;
        try {
            cstmt = connection.prepareCall(
                       "{? = call IDOK_IMP_OPER.updateIDOK_PLIKI_STATUS(?,?,?,?)}"
                       );
            cstmt.registerOutParameter(1, Types.INTEGER);
            
            cstmt.setInt(2, idok_pliki_kod);
            cstmt.setString(3, opis);
            cstmt.setInt(4, status);
            
            cstmt.registerOutParameter(5, Types.VARCHAR);
            
            // WYKONAJ !
            cstmt.execute();
            
            // COMMIT !
            connection.commit();
            
            int result = cstmt.getInt(1);
            if (result != 0) {
             String msg = "updateIDOK_PLIKI_STATUS: "+cstmt.getString(5);
             System.out.println(msg);
             this.writeLog2DB("ERROR", msg, false, false);
             throw new SQLException(msg);
            }

        } finally {
            if (cstmt != null) cstmt.close();
        }

    }
    
    /**
     * Sets the status of the order given by idok_zam_kod, using the same result-code and commit
     * order as the file status update; errors are logged with the order code.
     */
    private void updateIDOK_ZAM_STATUS(int status) throws OrdersParserDBException, SQLException {
     
        CallableStatement cstmt = null;
        try {
            cstmt = connection.prepareCall(
                       "{? = call IDOK_IMP_OPER.updateIDOK_ZAM_STATUS(?,?,?)}"
                       );
            cstmt.registerOutParameter(1, Types.INTEGER);
            
            cstmt.setInt(2, this.idok_zam_kod);
            cstmt.setInt(3, status);
            
            cstmt.registerOutParameter(4, Types.VARCHAR);
            
            // WYKONAJ !
            cstmt.execute();
            
            // COMMIT !
            connection.commit();
            
            int result = cstmt.getInt(1);
            if (result != 0) {
             String msg = "insertIntoIDOK_ZAM_STATUS: "+cstmt.getString(4);
             System.out.println(msg);
             this.writeLog2DB("ERROR", msg, true, false);
             throw new SQLException(msg);
            }

        } finally {
            if (cstmt != null) cstmt.close();
        }

    }

    /**
     * Maps the stored odbdost and zamowienie attributes onto the header insert, with odb_ekod and
     * odb_fkod each filling two parameters. Any exception, from parsing a value or from the
     * database, is logged with the current order code and gives false instead of stopping the
     * parse.
     */
    private boolean insertIntoIDOK_ZAM() {
     boolean ok;
     try {
      idok_zam_kod = insertIntoIDOK_ZAM(
       this.idok_pliki_kod, // idok_pliki_kod
       str2int(atts_odbdost.getValue("odb_ekod")), // kod_w_ep
          atts_odbdost.getValue("odb_fkod"), // kod_u_odb
          str2float(atts_zamowienie.getValue("wart_netto")), // wart_netto
          str2float(atts_zamowienie.getValue("wart_brutto")), // wart_brutto
          str2date(atts_zamowienie.getValue("data_zam")), // data_zam
          str2date(atts_zamowienie.getValue("termin_real")), // termin_real
          atts_zamowienie.getValue("sp_plat"), // sp_plat
          str2date(atts_zamowienie.getValue("termin_plat")), // termin_plat
          atts_zamowienie.getValue("transport"), // transport
          text_komentarz_odb, // komentarz
          
          // Dane odbiorcy
          atts_odbdost.getValue("odb_kod_iln"), // odb_kod_iln
          str2int(atts_odbdost.getValue("odb_ekod")), // odb_ekod
          atts_odbdost.getValue("odb_fkod"), // odb_fkod
          atts_odbdost.getValue("odb_nip"), // odb_nip
          atts_odbdost.getValue("odb_nip_plat"), // odb_nip_plat
          atts_odbdost.getValue("odb_nazwa"), // odb_nazwa
          atts_odbdost.getValue("odb_adres"), // odb_adres

          // Dane dostawcy
          atts_odbdost.getValue("dost_kod_iln"), // dost_kod_iln
          str2int(atts_odbdost.getValue("dost_ekod_fr")), // dost_ekod_fr
          atts_odbdost.getValue("dost_frid"), // dost_frid
          atts_odbdost.getValue("dost_nazwa_fr"), // dost_nazwa_fr
          str2int(atts_odbdost.getValue("dost_ekod_fl")), // dost_ekod_fl
          atts_odbdost.getValue("dost_fkod_fl"), // dost_fkod_fl
          atts_odbdost.getValue("dost_nazwa_fl") // dost_nazwa_fl
       
       );
      ok = true;
     } catch(Exception e) {
      ok = false;
      String msg = e.getMessage();
      if (debug) System.out.println(msg);
      this.writeLog2DB("ERROR", msg, true, false);  
     }
  
     return ok;
    }
    
    /**
     * Placeholder 1 returns the result code, 2 to 26 take the header values, 27 returns the new
     * order code and 28 the error text. Absent numeric values are set explicitly as SQL NULL.
     */
    private int insertIntoIDOK_ZAM(
               int idok_pliki_kod, // idok_pliki_kod
               Integer kod_w_ep, // kod_w_ep
               String kod_u_odb, // kod_u_odb
               Float wart_netto, // wart_netto
               Float wart_brutto, // wart_brutto
               Date data_zam, // data_zam
               Date termin_real, // termin_real
               String sp_plat, // sp_plat
               Date termin_plat, // termin_plat
               String transport, // transport
               String komentarz, // komentarz
               
               // Dane odbiorcy
               String odb_kod_iln, // odb_kod_iln
               Integer odb_ekod, // odb_ekod
               String odb_fkod, // odb_fkod
               String odb_nip, // odb_nip
               String odb_nip_plat, // odb_nip_plat
               String odb_nazwa, // odb_nazwa
               String odb_adres, // odb_adres

               // Dane dostawcy
               String dost_kod_iln, // dost_kod_iln
               Integer dost_ekod_fr, // dost_ekod_fr
               String dost_frid, // dost_frid
               String dost_nazwa_fr, // dost_nazwa_fr
               Integer dost_ekod_fl, // dost_ekod_fl
               String dost_fkod_fl, // dost_fkod_fl
               String dost_nazwa_fl // dost_nazwa_fl

              ) throws OrdersParserDBException, SQLException {
     
        int kod;

        CallableStatement cstmt = null;
        try {
         cstmt = connection.prepareCall(
           "{? = call IDOK_IMP_OPER.insertIntoIDOK_ZAM(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"
           );
         cstmt.registerOutParameter(1, Types.INTEGER);
         
         cstmt.setInt(2, idok_pliki_kod);
         
         if (kod_w_ep == null) cstmt.setNull(3, Types.INTEGER); else cstmt.setInt(3, kod_w_ep.intValue());
         cstmt.setString(4, kod_u_odb);
         if (wart_netto == null) cstmt.setNull(5, Types.FLOAT); else cstmt.setFloat(5, wart_netto.floatValue());
         if (wart_brutto == null) cstmt.setNull(6, Types.FLOAT); else cstmt.setFloat(6, wart_brutto.floatValue());
         cstmt.setDate(7, data_zam);
         cstmt.setDate(8, termin_real);
         cstmt.setString(9, sp_plat);
         cstmt.setDate(10, termin_plat);
         cstmt.setString(11, transport);
         cstmt.setString(12, komentarz);
         
         cstmt.setString(13, odb_kod_iln);
         if (odb_ekod == null) cstmt.setNull(14, Types.INTEGER); else cstmt.setInt(14, odb_ekod.intValue());
         cstmt.setString(15, odb_fkod);
            cstmt.setString(16, odb_nip);
            cstmt.setString(17, odb_nip_plat);
            cstmt.setString(18, odb_nazwa);
            cstmt.setString(19, odb_adres);

            cstmt.setString(20, dost_kod_iln);
            if (dost_ekod_fr == null) cstmt.setNull(21, Types.INTEGER); else cstmt.setInt(21, dost_ekod_fr.intValue());
            cstmt.setString(22, dost_frid);
            cstmt.setString(23, dost_nazwa_fr);
            if (dost_ekod_fl == null) cstmt.setNull(24, Types.INTEGER); else cstmt.setInt(24, dost_ekod_fl.intValue());
            cstmt.setString(25, dost_fkod_fl);
            cstmt.setString(26, dost_nazwa_fl);
         
         cstmt.registerOutParameter(27, Types.INTEGER);
         cstmt.registerOutParameter(28, Types.VARCHAR);
         
         // WYKONAJ !
         cstmt.execute();
         
         // COMMIT !
         connection.commit();
         
         // A non-zero result raises OrdersParserDBException with the procedure's message; the new
         // code from parameter 27 is read only on success.
         int result = cstmt.getInt(1);
          if (result != 0) {
              String msg = "insertIntoIDOK_ZAM: "+cstmt.getString(28);
  throw new OrdersParserDBException(msg);
          }
          kod = cstmt.getInt(27);
        } finally {
         if (cstmt != null) cstmt.close();
        }
  
        return kod;
    }

    /**
     * lp is required: a missing lp attribute makes lp null, and intValue throws, which is logged
     * as a failed item. idok_zam_poz_lp is set before the insert so its error log names the item.
     */
    private boolean insertIntoIDOK_ZAM_POZ() {
     boolean ok;
     try {
      Integer lp = str2int(atts_pozycja.getValue("lp"));
      idok_zam_poz_lp = lp.intValue();
      insertIntoIDOK_ZAM_POZ(
       idok_zam_kod, // idok_zam_kod
       lp, // lp
          atts_pozycja.getValue("indeks_dost"), // indeks_dost
          atts_pozycja.getValue("kod_ean"), // kod_ean
          str2float(atts_pozycja.getValue("opk_zb")), // opk_zb
          str2float(atts_pozycja.getValue("il_jedn_zam")), // il_jedn_zam
          atts_pozycja.getValue("jm"), // jm
          str2float(atts_pozycja.getValue("cena_netto")), // cena_netto
          atts_pozycja.getValue("stawka_vat"), // stawka_vat
          str2float(atts_pozycja.getValue("proc_vat")), // proc_vat
          str2float(atts_pozycja.getValue("proc_boni")), // proc_boni
          str2date(atts_pozycja.getValue("odb_data_waz")), // odb_data_waz
          text_opis // opis
       
       );
      ok = true;
     } catch(Exception e) {
      ok = false;
      String msg = e.getMessage();
      if (debug) System.out.println(msg);
      this.writeLog2DB("ERROR", msg, true, true);  
     }
  
     return ok;
    }
    
    /**
     * Placeholder 1 returns the result code, 2 to 14 take the item values and 15 returns the error
     * text. No key is returned, since the item is identified by order code and lp.
     */
    private void insertIntoIDOK_ZAM_POZ(
               int idok_zam_kod, // idok_zam_kod
               Integer lp, // lp
               String indeks_dost, // indeks_dost
               String kod_ean, // kod_ean
               Float opk_zb, // opk_zb
               Float il_jedn_zam, // il_jedn_zam
               String jm, // jm
               Float cena_netto, // cena_netto
               String stawka_vat, // stawka_vat
               Float proc_vat, // proc_vat
               Float proc_boni, // proc_boni
               Date odb_data_waz, // odb_data_waz
               String opis // opis

              ) throws OrdersParserDBException, SQLException {
        CallableStatement cstmt = null;
        try {
      cstmt = connection.prepareCall(
       "{? = call IDOK_IMP_OPER.insertIntoIDOK_ZAM_POZ(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"
       );
         cstmt.registerOutParameter(1, Types.INTEGER);
         
      cstmt.setInt(2, idok_zam_kod);
      cstmt.setInt(3, lp.intValue());
      cstmt.setString(4, indeks_dost);
      cstmt.setString(5, kod_ean);
      if (opk_zb == null) cstmt.setNull(6, Types.FLOAT); else cstmt.setFloat(6, opk_zb.floatValue());
         if (il_jedn_zam == null) cstmt.setNull(7, Types.FLOAT); else cstmt.setFloat(7, il_jedn_zam.floatValue());
      cstmt.setString(8, jm);
      if (cena_netto == null) cstmt.setNull(9, Types.FLOAT); else cstmt.setFloat(9, cena_netto.floatValue());
      cstmt.setString(10, stawka_vat);
      if (proc_vat == null) cstmt.setNull(11, Types.FLOAT); else cstmt.setFloat(11, proc_vat.floatValue());
      if (proc_boni == null) cstmt.setNull(12, Types.FLOAT); else cstmt.setFloat(12, proc_boni.floatValue());
      cstmt.setDate(13, odb_data_waz);
      cstmt.setString(14, opis);

      cstmt.registerOutParameter(15, Types.VARCHAR);
         
         // WYKONAJ !
         cstmt.execute();
         
         // COMMIT !
         connection.commit();
         
         int result = cstmt.getInt(1);
          if (result != 0) {
              // The message names the item, e.g. "insertIntoIDOK_ZAM_POZ: [lp 3] " followed by the
              // procedure's text.
              String msg = "insertIntoIDOK_ZAM_POZ: [lp "+
              lp.intValue()+"] "+
              cstmt.getString(15);
          throw new OrdersParserDBException(msg);
          }
        } finally {
         if (cstmt != null) cstmt.close();
        }
    }

}
