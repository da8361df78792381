/*
 * Loads the settings of one export format from the expz_fmt row with the given code into public
 * fields. EDokFmt reads the compression flag, archive name and line terminator from it when
 * building files.
 */
package com.fenvidor.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class EDokFmt_properties {
 public String KOD="";
 public String NAZWA="";
 public String OPIS="";
 public String TYP_ZAWARTOSCI="";
 public boolean KOMPRYMOWAC=false;
 public String NAZWA_PLIKU_ARCH="";
 public boolean AKTYWNE=false;
 public boolean MOZNA_WIELE_ZAM=false;
 public String TARGET="";
 public String ZNAKI_KONCA_WIERSZA="";
 public boolean TYLKO_FAKTURY=false;
 public String TYP_KURSORA="";
 public String STRONA_REALIZUJACA="";
 public String STRONA_REALIZUJACA_ZIP="";

 // Constructor
 public EDokFmt_properties(Connection connection,String fmtId) throws SQLException {
    PreparedStatement stmt=null;
    ResultSet rset=null;
    try {
      // pobieramy wlasnosci formatu
      stmt = connection.prepareStatement("select kod, nazwa, opis, typ_zawartosci, komprymowac, nazwa_pliku_arch, aktywne, mozna_wiele_zam, target, znaki_konca_wiersza, tylko_faktury, typ_kursora, strona_realizujaca, strona_realizujaca_zip from expz_fmt where kod = ?");
      stmt.setString(1, fmtId);
      rset = stmt.executeQuery();
      // If no row matches, every field keeps its default of "" or false.
      if (rset.next()) {
        this.KOD = rset.getString(1);
        this.NAZWA = rset.getString(2);
        this.OPIS = rset.getString(3);
        this.TYP_ZAWARTOSCI = rset.getString(4);
        // A flag is true only for "T" or "t"; a NULL in any flag column makes the constructor
        // throw NullPointerException.
        this.KOMPRYMOWAC = rset.getString(5).equalsIgnoreCase("T");
        this.NAZWA_PLIKU_ARCH = rset.getString(6);
        this.AKTYWNE = rset.getString(7).equalsIgnoreCase("T");
        this.MOZNA_WIELE_ZAM = rset.getString(8).equalsIgnoreCase("T");
        this.TARGET = rset.getString(9);
        this.ZNAKI_KONCA_WIERSZA = rset.getString(10);
        // Null becomes "" because EDokFmt appends this value to every line it writes.
        if (this.ZNAKI_KONCA_WIERSZA==null) this.ZNAKI_KONCA_WIERSZA="";
        this.TYLKO_FAKTURY = rset.getString(11).equalsIgnoreCase("T");
        this.TYP_KURSORA = rset.getString(12);
        this.STRONA_REALIZUJACA = rset.getString(13);
        this.STRONA_REALIZUJACA_ZIP = rset.getString(14);
      }
    } finally {
        if (rset!=null) { rset.close(); }
        if (stmt!=null) { stmt.close(); }
    }
 }

}
