/*
 * Loads one row of the idok_fmt table, which describes a document format keyed by its code, and
 * exposes it through getters; it can also run the database procedure that processes a document in
 * that format. The constructor queries the given connection once, maps the one-letter data type to
 * a DATA_TYPE_ constant and a readable description, and closes its statement. The connection
 * itself is kept for later callDBParser calls. If no row matches, the object is still built, with
 * its other string fields null, its numbers 0 (dataType 0 being DATA_TYPE_UNDEFINED) and
 * removeSpecialCharacters false.
 */
package com.fenvidor.idoc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class IDocFmt {
  /**
   * Values stored in dataType by the constructor, one for each recognised letter of typ_danych;
   * any other letter gets 0.
   */
  public static int DATA_TYPE_UNDEFINED = 0;
  public static int DATA_TYPE_TXT = 1;
  public static int DATA_TYPE_LIN = 2;
  public static int DATA_TYPE_CSV = 3;
  public static int DATA_TYPE_DBF = 4;
  public static int DATA_TYPE_BIN = 5;

  /**
   * rodzaj formatu
   */
  private String fmtCode;
  /**
   * typ danych (typ nosnika)
   */
  private int dataType;
  /**
   * Holds the raw type letter from the table followed by a text description, for example "S -
   * pliki CSV".
   */
  private String dataTypeDesc;
  /**
   * nazwa formatu
   */
  private String name;
  /**
   * parser do użycia
   */
  private String parser;
  /**
   * strona kodowa
   */
  private String codePage;
  /**
   * czy usuwać znaki polskie z tekstu (polskie ogonki)
   */
  private boolean removeSpecialCharacters;
  /**
   * ilosc plików
   */
  private int filesCount;
  /**
   * dozwolony maksymalny rozmiar pliku
   */
  private int maxDokSize;
  /**
   * dozwolony minimalny rozmiar pliku
   */
  private int minDokSize;
  /**
   * znak oddzielajacy pola w pliku CSV
   */
  private String CSVSep;

  /**
   * Kept from the constructor and reused by callDBParser; this class never closes it.
   */
  private Connection connection;

  public IDocFmt(Connection connection, String fmtCode) throws SQLException{
    this.connection = connection;
    this.fmtCode = fmtCode;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try{
      // decode turns a usuwaj_ogonki value of 'T' into '1' and passes other values through, and
      // nvl makes a null ilosc_plikow count as 1. The column aliases are what the getters below
      // read back by name.
      stmt = connection.prepareStatement("select nazwa name, parser, typ_danych dataType, strona_kodowa codePage, decode(usuwaj_ogonki,'T','1',usuwaj_ogonki) removeSpecialCharacters, nvl(ilosc_plikow,1) filesCount, max_dok_size maxDokSize, min_dok_size minDokSize, csv_sep CSVSep from idok_fmt where kod=?");
      stmt.setString(1,fmtCode);
      rset = stmt.executeQuery();
      // Only the first matching row is read; if there is none, every field except fmtCode and
      // connection keeps its default.
      if(rset.next()){
        this.name = rset.getString("name");
        this.parser = rset.getString("parser");

        this.dataTypeDesc = rset.getString("dataType");
        // Letters are compared case-insensitively, so 'c' and 'C' both give DATA_TYPE_TXT, while
        // the description keeps the letter as stored.
        if (this.dataTypeDesc.equalsIgnoreCase("C")) {
          this.dataType = IDocFmt.DATA_TYPE_TXT;
          this.dataTypeDesc +=" - pliki tekstowe";
        }
        else if (this.dataTypeDesc.equalsIgnoreCase("L")) {
          this.dataType = IDocFmt.DATA_TYPE_LIN;
          this.dataTypeDesc +=" - pliki tekstowe z podzialem na linie";
        }
        else if (this.dataTypeDesc.equalsIgnoreCase("S")) {
          this.dataType = IDocFmt.DATA_TYPE_CSV;
          this.dataTypeDesc +=" - pliki CSV";
        }
        else if (this.dataTypeDesc.equalsIgnoreCase("D")) {
          this.dataType = IDocFmt.DATA_TYPE_DBF;
          this.dataTypeDesc +=" - pliki DBF";
        }
        else if (this.dataTypeDesc.equalsIgnoreCase("B")) {
          this.dataType = IDocFmt.DATA_TYPE_BIN;
          this.dataTypeDesc +=" - pliki binarne";
        }
        else {
          this.dataType = IDocFmt.DATA_TYPE_UNDEFINED;
          this.dataTypeDesc +=" - niezdefiniowany format pliku";
        }

        this.codePage = rset.getString("codePage");
        // True only when the column held 'T' or '1'; for example, 'N' gives false.
        this.removeSpecialCharacters = rset.getString("removeSpecialCharacters").equals("1");
        // JDBC getInt returns 0 for SQL NULL, so a missing size limit reads as 0.
        this.filesCount = rset.getInt("filesCount");
        this.maxDokSize = rset.getInt("maxDokSize");
        this.minDokSize = rset.getInt("minDokSize");
        this.CSVSep = rset.getString("CSVSep");
      }
    }
    finally{
      // The result set is closed before its statement, and both are closed even when reading a
      // column throws.
      if(rset != null) rset.close();
      if(stmt != null) stmt.close();
    }
  }
  /**
   * Wywołaj parser w bazie
   * @param docCode int
   * @param userId String
   * @throws IDocDBParserException - w przypadku braku poprawnego wykonania
   * parsera
   * @throws SQLException
   */
  public void callDBParser(int docCode, String userId) throws IDocDBParserException, SQLException {
    String errDesc = "";
    // Starts at -1, but if the call fails, its SQLException leaves the method before res is
    // tested.
    int res = -1;
    CallableStatement cstmt = null;
    try{
      // JDBC call escape: parameter 1 is the function's return value, 2 to 4 are the inputs
      // (document code, user id, this format's code), and 5 is an output error text.
      cstmt = connection.prepareCall("{? = call IDOK_OPER.PRZETWORZ_DOKUMENT(?,?,?,?)}");
      cstmt.registerOutParameter(1,Types.INTEGER);
      cstmt.setInt(2, docCode);
      cstmt.setString(3, userId);
      cstmt.setString(4, this.fmtCode);
      cstmt.registerOutParameter(5,Types.VARCHAR);
      cstmt.execute();
      res = cstmt.getInt(1);
      errDesc = cstmt.getString(5);
    }
    finally{
      if(cstmt != null) cstmt.close();
    }
    // Runs after the statement is closed, since res and errDesc were already copied out. A
    // non-zero result, for example 3, becomes an IDocDBParserException with code 3 and the
    // returned text as its message.
    if(res != 0){
      throw new IDocDBParserException(errDesc,res);
    }
  }

  public String getDataTypeDesc() {
    return this.dataTypeDesc;
  }

  public String getName() {
    return this.name;
  }

  public String getParser() {
    return this.parser;
  }

  public String getCodePage() {
    return this.codePage;
  }

  public boolean mustRemoveSpecialCharacters() {
    return this.removeSpecialCharacters;
  }

  public int getFilesCount() {
    return this.filesCount;
  }

  public int getMaxDokSize() {
    return this.maxDokSize;
  }

  public int getMinDokSize() {
    return this.minDokSize;
  }

  public String getCSVSep() {
    return this.CSVSep;
  }
}
