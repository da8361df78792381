package com.fenvidor.db;

import com.fenvidor.FileUtil;
import com.fenvidor.ZipUtil;
import com.fenvidor.structs.ListOfProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Builds the export files of one format from SQL held in expz_fmt_pliki. After createFmtFile,
 * destFileName holds the name the result should be given.
 */
public class EDokFmt {

  Connection connection=null;
  private String typDok = "";
  public String destFileName;
  public String sepLP;

  public EDokFmt(Connection conn, String typDok) {
      this.connection = conn;
      this.typDok = typDok;
  }

    /**
     * Tworzy plik na podstawie poleceń SQL
     * @param String fmtId - nr formatu
     * @return String sciezke do uformatowanego pliku tymczasowego
     */
    public String createFmtFile(String fmtId, ListOfProp props)  throws IOException, SQLException {
        // Returns the path of one file or one archive. With no rows and a non-compressing format
        // the result is an empty string.
        String filePath="";
        // Pobieranie wlasnosci formatu do obiektu
        EDokFmt_properties expProp = new EDokFmt_properties(connection, fmtId);

        // Generowanie plikow wymiany
        PreparedStatement stmt=null;
        ResultSet rset=null;

        // katalog tymczasowy na pliki z danymi
        String dirPath = FileUtil.createTempDir("edok", "."+fmtId);

        try {
            // Each row describes one output file. Its query text is split over two columns, which
            // are joined below.
            stmt = this.connection.prepareStatement("select nazwa_pliku, usun_ogonki(sql), usun_ogonki(sql2), sep_lp, inline, typ_danych from expz_fmt_pliki where expz_fmt_kod=?");
            stmt.setString(1, fmtId);
            rset = stmt.executeQuery();
            // kolejne pliki do wygenerowania
            String fp = "";// sciezka do pliku
            int fc=0; // licznik plikow

            // destFileName and sepLP are overwritten on every row, so afterwards they describe the
            // last file unless the archive branch replaces destFileName.
            while (rset.next()) {
                destFileName = rset.getString(1);
                sepLP = rset.getString(4);
                if (sepLP==null) sepLP="";
                // biezaca sciezka do pliku docelowego
                fp = dirPath + "/" + destFileName;
                String sql = rset.getString(2);
                // The second part is appended with no separator, so the split must fall where both
                // halves join into valid SQL.
                if (rset.getString(3)!=null)
                    sql += rset.getString(3);
                // podmien zmienne zastepcze
                sql = replaceSE(sql);
                createFileFromSQL(fp, sql, expProp, rset.getString(6));
                fc++; // dodajemy do licznika plikow
            }

            // archiwizujemy pliki jesli format wymaga kompresji lub wygenerowalismy wiecej niz 1 plik
            if (expProp.KOMPRYMOWAC || fc>1) {
                // nazwa pliku skompresowanego
                this.destFileName = expProp.NAZWA_PLIKU_ARCH;
                // zip'uj
                ZipUtil zu = new ZipUtil();
                zu.progressOn=true;
                // Several files, or a compressing format, give one archive. The temporary
                // directory is deleted only in this branch.
                filePath = zu.zipDirContent(dirPath);
                // usun pliki tymczasowe i katalog
                FileUtil.deleteDirWithSubdirs(dirPath);
            } else {
                // A single file stays inside the temporary directory, and the caller has to remove
                // it.
                filePath=fp;
            }
        } finally {
            if (rset!=null) { rset.close(); }
            if (stmt!=null) { stmt.close(); }
        }
        return filePath;
    }


    // Tworzenie pliku na podstawie SQL'a
    private void createFileFromSQL(String filePath, String sql, EDokFmt_properties prop, String dataType) throws SQLException, IOException {
        // Writes column 1 of every row followed by the format's line ending. An empty line ending
        // runs rows together, and bytes use the platform default charset.
        String line="";
        String nl = prop.ZNAKI_KONCA_WIERSZA;
        OutputStream outStream = null;

        try {
            File f = new File(filePath);
            outStream = new FileOutputStream(f);

            Statement stmt=null;
            ResultSet rset=null;

            try {
                // dataType must not be null. Only "D" gets the ~ substitution.
                stmt=connection.createStatement();
                rset=stmt.executeQuery(sql);
                // zapisujemy wiersze do pliku
                // Sprawdzamy typ danych wiersza
                if (dataType.equals("D")) {
                    // dane dokumentu (podmieniamy ~ na chr(0)
                    String chr0 = ""+'\0'; // to bedzie chr(0) jak rzutuje char do postaci Stringa
                    // In document data every "~" becomes a NUL character before it is written.
                    while (rset.next()) {
                        line=rset.getString(1);
                        line=line.replaceAll("~",chr0);
                        outStream.write((line+nl).getBytes());
                    }
                } else { // normalne dane
                    while (rset.next()) {
                        // A NULL column value is written as the text "null".
                        line=rset.getString(1);
                        outStream.write((line+nl).getBytes());
                    }
                }
            } catch (SQLException e) {
                // powtarzamy wyjatek z informacja o instrukcji SQL
                throw new SQLException("EXPZ_FMT.createFileFromSQL: "+e.getMessage()+"\n"+sql);
            } finally {
                if (rset!=null) { rset.close(); }
                if (stmt!=null) { stmt.close(); }
            }
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

    }

    /**
     * Returns the text unchanged. Every query passes through here before it runs, so an override
     * can substitute placeholders.
     */
    public String replaceSE(String str) {
        return str;
    }

}
