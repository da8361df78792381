/*
 * Plain holder for one named connection pool: base and maximum connection counts, JDBC URL, user
 * name and password, all in public fields set by the constructor.
 */
package com.fenvidor.db;

public class OraConnPoolConf
{
	public String name;
	public int baseConnCount;
	public int maxConnCount;
	public String url;
	public String username;
	public String password;
	
	public OraConnPoolConf(String name, int baseConnCount, int maxConnCount, String url, String username, String password)
	{
		this.name = name;
		this.baseConnCount = baseConnCount;
		this.maxConnCount = maxConnCount;
		this.url = url;
		this.username = username;
		this.password = password;
	}
}
