/*
 * Wraps one Oracle JDBC connection with auto-commit off. It runs single-value queries and
 * statements on that connection and logs to standard output. Callers must call dbInit first: it
 * registers the driver and opens the connection through connectToDB. The query and execSQL methods
 * then all share that one connection field. main shows the call order: construct with URL, user
 * and password, call dbInit, then query the database time.
 */
package com.fenvidor.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OraConn
{
	String dbConnectString;
	String dbUsername;
	String dbPassword;
	
	Connection connection = null;
	
	public static void main(String[] args)
	{
		try
		{
			// argumenty: url user password (domyslnie baza TEST)
			if (args.length != 3) args = new String[] {"jdbc:oracle:thin:@10.0.11.103:1521:TEST", "sklep", "PASSWORD"};
			OraConn dbc = new OraConn(args[0], args[1], args[2]);
			// A false result means the driver load or the connect failed, and writeLog has already
			// printed that error.
			if(dbc.dbInit())
			{
				System.out.println("sysdatka: "+dbc.selectFirstString("select to_char(sysdate,'YYYY.MM.DD HH24:MI:SS') from dual"));
			}
			else
			{
				System.out.println("Kiepa!");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public OraConn(String in_dbConnectString, String in_dbUsername, String in_dbPassword)
	{
		dbConnectString = in_dbConnectString;
		dbUsername = in_dbUsername;
		dbPassword = in_dbPassword;
	}
	
	public boolean dbInit()
	{
		boolean res = false;
		// With the field cleared, connectToDB's close attempt throws on null and the exception is
		// swallowed, so each dbInit opens a fresh connection.
		connection = null;
		try
		{
			writeLog("INFO", "dbInit()", "Ladowanie sterownikow JDBC", "", true, false);
			DriverManager.registerDriver (new oracle.jdbc.OracleDriver());
			writeLog("INFO", "dbInit()", "Tworzenie konekcji do bazy danych", "", false, false);
			if(connectToDB())
			{
				writeLog("INFO", "dbInit()", "Utworzono konekcje do bazy danych.", "", true, true);
				res = true;
			}
		} 
		catch(Exception e)
		{
			writeLog("BLAD", "dbInit()", e.getMessage(), "", true, false);
		}
		
		return(res);
	}
	
	private boolean connectToDB()
	{
		boolean res = true;
		
		try
		{
			try // jesli nei ma polaczenia wyleci wyjatek i pojsc poprobowac sie polaczyc
			{
				connection.close();
			}
			catch(Exception ignored) {}
			connection = DriverManager.getConnection (dbConnectString, dbUsername, dbPassword);
			// With auto-commit off, changes stay pending until execSQL is called with commit set
			// to true.
			connection.setAutoCommit(false);
			// Any exception, or a connection that already reports closed, makes the result false.
			res = !connection.isClosed();
		}
		catch(Exception e)
		{
			res = false;
			writeLog("BLAD", "connectToDB()", e.getMessage(), "", true, false);
		}
		
		return(res);
	}
	
	public boolean testDBConnection()
	{
		boolean res = false;
		Statement stmt = null;
		ResultSet rset = null;
		
		try
		{
			try
			{
				stmt = connection.createStatement();
				rset = stmt.executeQuery("select 123 as num from dual");
				if(rset.next())
				{
					// Only a row whose first column reads exactly 123 counts as a live connection;
					// an empty result or an exception leaves false.
					res = rset.getInt(1) == 123;
				}
			}
			finally
			{
				if (rset != null) {rset.close();}
				if (stmt != null) {stmt.close();}
			}		
		}
		catch(Exception e)
		{
			writeLog("BLAD", "testDBConnection()", e.getMessage(), "", true, false);
		}
		
		return(res);
	}
	
	public String selectFirstString(String select) throws SQLException
	{
		String res = "";
		
		Statement stmt = null;
		ResultSet rset = null;
		
		try
		{
			stmt = connection.createStatement();
			rset = stmt.executeQuery(select);
			// No rows gives the empty string; a SQL NULL in the first column gives null from
			// getString.
			if(rset.next())
			{
				res = rset.getString(1);
			}
		}
		finally
		{
			if (rset != null) {rset.close();}
			if (stmt != null) {stmt.close();}
		}
		
		return(res);
	}
	
	public int selectFirstInt(String select) throws SQLException
	{
		int res = -1;
		
		Statement stmt = null;
		ResultSet rset = null;
		
		try
		{
			stmt = connection.createStatement();
			rset = stmt.executeQuery(select);
			// No rows gives -1, and a SQL NULL gives 0 because getInt maps NULL to zero, so a
			// stored -1 looks the same as an empty result.
			if(rset.next())
			{
				res = rset.getInt(1);
			}
		}
		finally
		{
			if (rset != null) {rset.close();}
			if (stmt != null) {stmt.close();}
		}
		
		return(res);
	}
	
	public String execSQL(String sql, boolean commit)
	{
		String res = "";
		
		try
		{
			PreparedStatement stmt = null;
				
			try
			{
				stmt = connection.prepareStatement(sql);
				stmt.execute();
				if(commit)
				{
					connection.commit();
				}
			}
			finally
			{
				if (stmt != null) {stmt.close();}
			}
		}
		catch(Exception e)
		{
			// An empty string means success; on failure the exception text is returned, and if
			// commit was requested the pending transaction is rolled back as well.
			res = e.toString() + ": " + e.getMessage();
			if(commit) try {connection.rollback();} catch(Exception ignored) {}
		}
		
		return(res);
	}
	
	public void writeLog(String type, String module, String text, String referencja, boolean write2File, boolean write2DB)
	{
		// A nonblank reference goes on its own indented line after the text; a blank one is
		// appended unchanged.
		if (referencja != null && !referencja.trim().isEmpty()) referencja = "\n\t"+referencja;
		System.out.println(getNowStr()+" | "+type+" | "+module+"\n\t"+text+referencja);
	}
	
	public String getNowStr()
	{
		SimpleDateFormat javaDateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		String nowStr = javaDateFormatter.format(new Date());
		return nowStr;
	}
	
	
}
