/*
 * Wraps one JDBC connection to DBF tables, opened through the DBF driver from the URL given to the
 * constructor. dbInit must be called first: it registers the driver and, through connectToDB,
 * opens the connection with auto-commit off. executeSelect stores a statement and result set in
 * fields that next reads one row at a time and closeSelect releases, while selectFirstString,
 * selectFirstInt and execSQL each use their own statement. Most failures are reported through
 * writeLog to standard output rather than thrown; saveDBFToFile is static and opens its own
 * instance.
 */
package com.fenvidor.db;

import com.hxtt.sql.dbf.DBFDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBFConn {

    /**
     * Enables progress logging in dbInit; errors are logged either way.
     */
    public boolean debug = false;

    /**
     * JDBC URL handed to DriverManager.getConnection.
     */
    String path;

    Connection connection=null;

    /**
     * Shared by executeSelect, next and closeSelect, so each instance holds at most one open
     * select.
     */
    Statement stmt=null;
    ResultSet rset=null;

    public DBFConn (String in_dbConnectString)
    {
        this.path=in_dbConnectString;
    }

    public static void main(String[] args) {
        try {
            DBFConn dbc=new DBFConn("jdbc:DBF:/c:/bazy");
            // The && runs the query only after the connection opened.
            if(dbc.dbInit() && dbc.executeSelect("select * from Zamow")) {
                System.out.println("jest ok");
                System.out.println(dbc.next());
                dbc.closeSelect();
            }
        } catch (Exception e) { e.printStackTrace(); }

    }

    /**
     * Runs "select " + strSel + " from Zamow" on a fresh connection, prints column 3 of each row
     * and closes everything; it returns path only when the query and all closes succeed, otherwise
     * null.
     */
    public static String saveDBFToFile(String path, String strSel) {
        boolean res=false;

        Statement stmt=null;
        ResultSet rset=null;

        DBFConn dbc=new DBFConn("jdbc:DBF:/c:/bazy");
        if(dbc.dbInit()) {

            try {

                try {
                    stmt=dbc.connection.createStatement();
                    rset=stmt.executeQuery("select "+strSel+" from Zamow");

                    while(rset.next()) {
                        System.out.println(rset.getString(3));
                    }
                    res=true;

                } finally {
                    if (rset!=null) { rset.close(); }
                    if (stmt!=null) { stmt.close(); }
                    // The connection is closed in the finally whether or not the query succeeded.
                    dbc.connection.close();
                }

            } catch (Exception e) {
                System.out.println("pierwszy try out: "+e.getMessage());
            }

        } else {
            System.out.println("zle");
        }

        return res ? path : null;
    }

    /* Inicjowanie polaczenia z baza danych */
    public boolean dbInit()
    {
        boolean res=false;
        connection=null;

        try {
            if (debug)
                writeLog("INFO","dbInit()","Ladowanie sterownikow JDBC","",true,false);
            DriverManager.registerDriver(new com.hxtt.sql.dbf.DBFDriver());

            if (debug)
                writeLog("INFO","dbInit()","Tworzenie konekcji do bazy danych","",false,false);
            if (connectToDB()) {
                if (debug)
                    writeLog("INFO","dbInit()","Utworzono konekcje do bazy danych.","",true,true);
                res=true;
            } else
                writeLog("BLAD","dbInit()","Zle jest tutaj","",true,true);
        } catch (Exception e) {
            writeLog("BLAD","dbInit()",e.getMessage(),"",true,false);
        }
        return res;
    }

    private boolean connectToDB()
    {
        boolean res=true;

        try {
            // Any exception from closing, including when no connection is held, is ignored.
            try { connection.close(); } catch (Exception e) {}
            connection=DriverManager.getConnection(path);
            // With auto-commit off, execSQL changes persist only when it is called with commit set
            // to true.
            connection.setAutoCommit(false);
            // Reports success only if the driver returned an open connection.
            res=!connection.isClosed();
        } catch (Exception e) {
            res=false;
            writeLog("BLAD","connectToDB()",e.getMessage(),"",true,false);
        }
        return res;
    }

    public boolean executeSelect(String select) throws SQLException
    {
        boolean res=true;
        try {
            // The previous select is released first; closing an already closed JDBC result set or
            // statement has no effect, so repeated calls are harmless.
            closeSelect();
            stmt=connection.createStatement();
            rset=stmt.executeQuery(select);
        } catch (Exception e) {
            res=false;
            writeLog("BLAD","connectToDB()",e.getMessage(),"",true,false);
            closeSelect();
        }
        return res;
    }

    public boolean closeSelect() throws SQLException
    {
        if (rset!=null) { rset.close(); }
        if (stmt!=null) { stmt.close(); }
        return true;
    }


    /**
     * Requires a successful executeSelect; it returns the first column of the next row, and null
     * both at the end of the rows and for a SQL NULL value.
     */
    public String next() throws SQLException
    {
        if(rset.next()){
            return rset.getString(1);
        } else {
            return null;
        }
    }



    /* Pobranie string-a
       Zwraca wartosc pierwszej kolumny pierwszego wiersza ("" jesli nie bylo odpowiednich danych)
    */
    public String selectFirstString(String select) throws SQLException
    {
        // "" when no row matches; a SQL NULL in the first column returns null.
        String res="";

        Statement stmt=null;
        ResultSet rset=null;
        try {
            stmt=connection.createStatement();
            rset=stmt.executeQuery(select);
            if(rset.next()){
                res=rset.getString(1);
            }

        } finally {
            if (rset!=null) { rset.close(); }
            if (stmt!=null) { stmt.close(); }
        }
        return res;
    }

    /* Pobranie int-a
       Zwraca wartosc pierwszej kolumny pierwszego wiersza (-1 jesli nie bylo odpowiednich danych)
    */
    public int selectFirstInt(String select) throws SQLException
    {
        // -1 when no row matches; getInt turns a SQL NULL into 0.
        int res=-1;

        Statement stmt=null;
        ResultSet rset=null;
        try {
            stmt=connection.createStatement();
            rset=stmt.executeQuery(select);
            if(rset.next()){
                res=rset.getInt(1);
            }

        } finally {
            if (rset!=null) { rset.close(); }
            if (stmt!=null) { stmt.close(); }
        }
        return res;
    }

    /**
     * Returns "" on success or the exception text on failure, and rolls back only when commit was
     * requested.
     */
    public String execSQL(String sql, boolean commit)
    {
        String res="";

        try {
            PreparedStatement stmt=null;
            try {
                stmt=connection.prepareStatement(sql);
                stmt.execute();
                if (commit)
                    connection.commit();
            } finally {
                if (stmt!=null) { stmt.close(); }
            }
        } catch (Exception e) {
            res=e.toString()+": "+e.getMessage();
            if (commit) try { connection.rollback(); } catch (Exception ignored) {}
        }
        return res;
    }


    public void writeLog(String type, String module, String text, String referencja, boolean write2File, boolean write2DB)
    {
        // The reference is printed on its own indented line only when it is not blank.
        if (referencja!=null && !referencja.trim().isEmpty()) referencja="\n\t"+referencja;
        System.out.println(getNowStr()+" | "+type+" | "+module+"\n\t"+text+referencja);
    }

    public String getNowStr() {
        // The pattern gives a 24-hour local timestamp with dots between year, month and day; a new
        // formatter per call keeps SimpleDateFormat from being shared.
        SimpleDateFormat javaDateFormatter=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        String nowStr=javaDateFormatter.format(new Date());
        return nowStr;
    }


}
