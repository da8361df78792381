/*
 * Holds connection pools by name, and names are unique ignoring case. Each pool is built from a
 * config object or from explicit settings. Lookups scan the list in order through getPoolIdx.
 * repair runs every pool's repair in turn.
 */
package com.fenvidor.db;

import java.util.Vector;

public class OraConnPoolSet
{
	private Vector pools = null;
	
	public OraConnPoolSet()
	{
		pools = new Vector();
	}
	
	public boolean createPool(OraConnPoolConf conf)
	{
		return this.createPool(conf.name, conf.url, conf.username, conf.password, conf.baseConnCount, conf.maxConnCount);
	}

	public boolean createPool(OraConnPoolConf conf, String username, String password)
	{
		return this.createPool(conf.name, conf.url, username, password, conf.baseConnCount, conf.maxConnCount);
	}
	
	public boolean createPool(String name, String url, String username, String password, int baseConnCount, int maxConnCount)
	{
		// A name that is already taken, compared ignoring case, is refused with false before any
		// pool is built, so no connections are opened.
		if (this.getPoolIdx(name) > -1) return false;
		OraConnPool pool = new OraConnPool(url, username, password, baseConnCount, maxConnCount);
		pool.name = name;
		this.pools.add(pool);
		return true;
	}
	
	public void releasePool(String name)
	{
		int idx = this.getPoolIdx(name);
		if (idx > -1)
		{
			((OraConnPool)this.pools.get(idx)).release();
			this.pools.remove(idx);
		}
	}
	
	public boolean poolExists(String name)
	{
		return this.getPoolIdx(name) > -1;
	}
	
	private int getPoolIdx(String name)
	{
		int idx = -1;
		for(int i = 0; i < pools.size() && idx == -1; i++)
		{
			if (name.equalsIgnoreCase(((OraConnPool)this.pools.get(i)).name))
			{
				idx = i;
			}
		}
		return (idx);
	}
	
	public OraConnPool getPool(String name)
	{
		int idx = this.getPoolIdx(name);
		return (idx > -1) ? (OraConnPool)this.pools.get(idx) : null;
	}
	
	public boolean repair()
	{
		boolean wasErr = false;
		for(int i = 0; i < this.pools.size(); i++)
		{
			OraConnPool pool = (OraConnPool)this.pools.get(i);
			// Any pool left with no usable idle connection makes the overall result false, and
			// later pools are still repaired because the call comes before the or.
			wasErr = pool.repair() <= 0 || wasErr;
		}
		return (!wasErr);
	}
}
