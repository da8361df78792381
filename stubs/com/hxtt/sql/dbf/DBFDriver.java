// Stand-in for the HXTT DBF JDBC driver (commercial, not served): URLs jdbc:DBF:<folder>, read-only.
// Each .dbf table of the folder is read with javadbf into a CSV copy; the SQL runs on the copies with csvjdbc.
package com.hxtt.sql.dbf;

import com.linuxense.javadbf.DBFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.relique.jdbc.csv.CsvDriver;

/**
 * Each connect call writes a new temporary folder of CSV copies, a header of field names then one
 * row per record with every value quoted, inner quotes doubled, null empty and dates as
 * yyyy-MM-dd.
 */
public class DBFDriver implements Driver {
    private static final String PREFIX = "jdbc:DBF:";

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        File[] tables = new File(url.substring(PREFIX.length())).listFiles();
        if (tables == null) throw new SQLException("Brak katalogu z tabelami DBF: " + url);
        try {
            File csvDir = Files.createTempDirectory("dbf").toFile();
            csvDir.deleteOnExit();
            for (File table : tables) {
                String name = table.getName();
                if (name.toLowerCase().endsWith(".dbf"))
                    copyToCsv(table, new File(csvDir, name.substring(0, name.length() - 4) + ".csv"));
            }
            // The connection reads the copies made at this moment, so later changes to the .dbf
            // files are not seen, unlike the HXTT driver, which works on the table files
            // themselves.
            return new CsvDriver().connect("jdbc:relique:csv:" + csvDir.getPath(), new Properties());
        } catch (IOException e) {
            throw new SQLException("Blad odczytu tabel DBF: " + e.getMessage(), e);
        }
    }

    private static void copyToCsv(File dbf, File csv) throws IOException {
        csv.deleteOnExit();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try (DBFReader reader = new DBFReader(new FileInputStream(dbf)); PrintWriter out = new PrintWriter(csv, "UTF-8")) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < reader.getFieldCount(); i++)
                line.append(i > 0 ? "," : "").append(reader.getField(i).getName());
            out.println(line);
            Object[] row;
            while ((row = reader.nextRecord()) != null) {
                line.setLength(0);
                for (int i = 0; i < row.length; i++) {
                    Object v = row[i];
                    String s = v == null ? "" : v instanceof Date ? dateFormat.format((Date) v) : v.toString();
                    line.append(i > 0 ? "," : "").append('"').append(s.replace("\"", "\"\"")).append('"');
                }
                out.println(line);
            }
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
