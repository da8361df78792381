/*
 * Keeps a list of idle Oracle connections with auto-commit off, opened eagerly up to a base count
 * and lazily up to a maximum. getConnection takes the first idle connection or opens a new one,
 * freeConnection puts it back, and usedConnCount counts how many are out, guarded by the
 * synchronized methods. The helpers without a Connection argument borrow one, call the overload
 * that takes it, and hand it back in a finally block. repair replaces idle connections that fail a
 * test query, and release closes all idle ones.
 */
package com.fenvidor.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

public class OraConnPool
{
	public String name;
	
	private static OraConnPool instance;
	private int usedConnCount;
	/**
	 * Only idle connections live here; a connection handed out by getConnection is absent until
	 * freeConnection adds it back.
	 */
	private Vector avalibleConnections = new Vector();
	private String url;
	private String username;
	private String password;
	private int baseConnCount;
	private int maxConnCount;
	
	public OraConnPool(OraConnPoolConf conf)
	{
		init(conf.url, conf.username, conf.password, conf.baseConnCount, conf.maxConnCount);
	}
	
	public OraConnPool(String url, String username, String password, int baseConnCount, int maxConnCount)
	{
		init(url, username, password, baseConnCount, maxConnCount);
	}
	
	public void init(String url, String username, String password, int baseConnCount, int maxConnCount)
	{
		this.url = url;
		this.username = username;
		this.password = password;
		this.baseConnCount = baseConnCount;
		this.maxConnCount = maxConnCount;
		
		// The creation loop below uses the smaller count, e.g. base 5 and max 3 open three
		// connections; with max 0 none is opened up front.
		if (maxConnCount < baseConnCount) baseConnCount = maxConnCount;
		
		this.usedConnCount = 0;
		for(int i = 0; i < baseConnCount; i++)
		{
			try
			{
				Connection conn = createConnection();
				avalibleConnections.addElement(conn);
			}
			catch (SQLException e)
			{
				System.out.println("Can't create connection "+i);
				e.printStackTrace();
			}
		}
	}
	
	public boolean passwordIsEmpty()
	{
		return "".equals(password);
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public String getUsername()
	{
		return this.username;
	}
	
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public synchronized Connection getConnection()
	{
		Connection conn = null;
		if(avalibleConnections.size() > 0)
		{
			conn = (Connection) avalibleConnections.firstElement();
			avalibleConnections.removeElementAt(0);
			// a closed connection is dropped and the next one is taken
			try
			{
				// A closed or unreadable idle connection is dropped and the method calls itself
				// for the next one; once the list is empty that call falls into the branch that
				// opens a new connection.
				if (conn.isClosed()) return getConnection();
			}
			catch(SQLException e)
			{
				return getConnection();
			}
		}
		else
		{
			// A maximum of 0 means no limit; at the limit, or when opening fails, null is returned
			// at once rather than waiting.
			if(maxConnCount == 0 || usedConnCount < maxConnCount)
			{
				try
				{
					conn = createConnection();
				}
				catch (SQLException e)
				{
					System.out.println("Can't create connection "+e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		// The count rises only when a connection is actually handed out, so a null result leaves
		// it unchanged.
		if (conn != null) usedConnCount++;
		
		return (conn);
	}
	
	private Connection createConnection() throws SQLException
	{
		DriverManager.registerDriver(new oracle.jdbc.OracleDriver());
		Connection conn = DriverManager.getConnection(url, username, password);
		conn.setAutoCommit(false);
		return (conn);
	}
	
	public synchronized void freeConnection(Connection conn)
	{
		// A null is ignored, so the borrowing helpers can call this from finally even if
		// getConnection returned null.
		if (conn != null)
		{
			avalibleConnections.addElement(conn);
			usedConnCount--;
			notifyAll();
		}
	}
	
	public synchronized void release()
	{
		// Only idle connections are closed; ones currently handed out stay open and usedConnCount
		// is not reset.
		Enumeration allConnections = avalibleConnections.elements();
		while (allConnections.hasMoreElements())
		{
			Connection conn = (Connection) allConnections.nextElement();
			try
			{
				conn.close();
			}
			catch (SQLException e)
			{
				System.out.println("Can't close connection "+conn.toString());
				e.printStackTrace();
			}
		}
		avalibleConnections.removeAllElements();
	}
	
	public synchronized int repair()
	{
		int connOk = 0;
		
		// drop idle connections that fail a test query, then top up to the base count
		for(int i=0; i < this.avalibleConnections.size(); i++)
		{
			Connection conn = (Connection)this.avalibleConnections.get(i);
			if (hardTestConnection(conn))
			{
				connOk++;
			}
			else
			{
				try {conn.close();} catch(Exception ignored) {}
				// After a removal the next element shifts into slot i, so i is decremented to test
				// that element on the next pass.
				avalibleConnections.remove(i--);
			}
		}
		
		// Example: base 3 with one healthy idle connection opens two more; if more than the base
		// count are healthy the difference is negative and nothing is opened.
		int connToRecreate = baseConnCount - connOk;
		for(int i=0; i < connToRecreate; i++)
		{
			try
			{
				Connection conn = createConnection();
				avalibleConnections.addElement(conn);
				connOk++;
			}
			catch (SQLException e)
			{
				System.out.println("Repair: can't recreate connection "+i+". "+e.getMessage());
				e.printStackTrace();
			}
		}
		
		// Counts healthy idle connections plus newly opened ones; zero means no usable idle
		// connection is left.
		return connOk;
	}
	
	private static boolean hardTestConnection(Connection conn)
	{
		boolean res = false;
		Statement stmt = null;
		ResultSet rset = null;
		
		try
		{
			try
			{
				stmt = conn.createStatement();
				rset = stmt.executeQuery("select 123 as num from dual");
				if(rset.next())
				{
					// A live connection must return exactly 123; errors are swallowed below, so
					// any failure reports false.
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
		}
		
		return(res);
	}
	
	public String selectFirstString(String select) throws SQLException
	{
		String res = "";
		
		Connection conn = null;
		try
		{
			conn = getConnection();
			res = selectFirstString(select, conn);
		}
		finally
		{
			freeConnection(conn);
		}
		
		return res;
	}
	
	public String selectFirstString(String select, Connection conn) throws SQLException
	{
		String res = "";
		
		Statement stmt = null;
		ResultSet rset = null;
		
		try
		{
			stmt = conn.createStatement();
			rset = stmt.executeQuery(select);
			if(rset.next())
			{
				// No rows gives the empty string.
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
		
		Connection conn = null;
		try
		{
			conn = getConnection();
			res = selectFirstInt(select, conn);
		}
		finally
		{
			freeConnection(conn);
		}
		
		return res;
	}
	
	public int selectFirstInt(String select, Connection conn) throws SQLException
	{
		int res = -1;
		
		Statement stmt = null;
		ResultSet rset = null;
		
		try
		{
			stmt = conn.createStatement();
			rset = stmt.executeQuery(select);
			if (rset.next())
			{
				// No rows gives -1; a SQL NULL gives 0.
				res = rset.getInt(1);
			}
		}
		finally
		{
			if (rset != null) {rset.close();}
			if (stmt != null) {stmt.close();}
		}
		
		return res;
	}
	
	
	public String execSQL(String sql, boolean commit) throws SQLException
	{
		String res = "";
		
		Connection conn = null;
		try
		{
			conn = getConnection();
			// With commit false the changes stay pending on the returned connection, so a later
			// borrower's commit or rollback settles them.
			res = execSQL(sql, commit, conn);
		}
		finally
		{
			freeConnection(conn);
		}
		
		return res;
	}
	
	public String execSQL(String sql, boolean commit, Connection conn)
	{
		String res = "";
		
		try
		{
			PreparedStatement stmt = null;
			
			try
			{
				stmt = conn.prepareStatement(sql);
				stmt.execute();
				if (commit)	{conn.commit();}
			}
			finally
			{
				if (stmt != null) {stmt.close();}
			}
		}
		catch(Exception e)
		{
			// An empty string means success; on failure the error text is returned, with a
			// rollback only when commit was requested.
			res = e.toString() + ": " + e.getMessage();
			if (commit) try {conn.rollback();} catch(Exception ignored) {}
		}
		
		return res;
	}
	
	
}
