/*
 * Collects the parsed configuration: global settings with defaults, proxy and TLS-wrapper
 * settings, named transfer dialogs, transports and database connection pool definitions. A SAX
 * handler fills it. It registers dialogs by id through putSrcTransDlg and putDestTransDlg, and it
 * calls addTransport once per source or destination element. addTransport merges both sides into
 * one Transport, matched by id ignoring case. A dialog lookup with an empty id builds a fresh
 * default each time instead of returning a stored dialog.
 */
package com.fenvidor.pro.transNet.parsers;

import com.fenvidor.db.OraConnPoolConf;
import com.fenvidor.pro.transNet.Transport;

import java.util.Hashtable;
import java.util.Vector;

public class ConfigData
{
    /**
     * Source and destination dialogs share this one table keyed by id, so a later put with the
     * same id replaces the earlier entry whatever its type. Readers cast the entry to the type
     * they expect.
     */
    public Hashtable transDlgs = new Hashtable();

    /**
     * Transport objects, kept in the order their ids were first seen.
     */
    public Vector transports = new Vector();
    
    private Vector connPoolsConf = null;
    
    public String name = "";
    public boolean autostart = false;
    public boolean autoexit = false;
    public boolean runInTray = false;
    /**
     * Default used unless a top-level "interval" param overrides it.
     */
    public int interval = 60;

    public String logInfFilePath = "./logInf_transNet.txt";
    public String logErrFilePath = "./logErr_transNet.txt";

    public String bufDirectory = "./buf.tmp";
    
    //PROXY CONFIG
        public boolean proxySet = false;
        public String proxyHost = "";
        public String proxyPort = "";
        public boolean proxyAuthorization = false;
        public String proxyUserName = "";
        public String proxyPassWord = "";
    
    public String tlsWrapHost = "localhost";
    public int tlsWrapPort = 7000; //property tlsWrapPort
    
    public ConfigData()
    {
        this.connPoolsConf = new Vector();
    }
    
    /**
     * Appends without checking for an existing id; addTransport does that check before calling
     * this.
     */
    public void newTransport(String id, String name, boolean visible, boolean enabled, boolean checked, String parser, String parserParams, boolean waitForParser,
                             int srcSecurity, String srcUrl, String srcPassword, ConfigSrcTransDlg cstd,
                             int destSecurity, String destUrl, String destPassword, ConfigDestTransDlg cdtd)
    {
        Transport transport = new Transport(id, name, visible, enabled, checked, parser, parserParams, waitForParser,
                                            srcSecurity, srcUrl, srcPassword, cstd,
                                            destSecurity, destUrl, destPassword, cdtd);
        transports.add(transport);
    }
    
    /**
     * A type of "source", in any case, fills the source side, and any other value fills the
     * destination side. If no transport has this id, one is created with the other side set to
     * security 0, empty URL and password, and a null dialog. Otherwise only the given side is
     * overwritten, and the general attributes passed here are ignored. Example: a source and then
     * a destination for "T1" yield one Transport with both sides set.
     */
    public void addTransport(String type, String id, String name, boolean visible, boolean enabled, boolean checked, String parser, String parserParams, 
                             boolean waitForParser, int security, String url, String password, String transDlgId)
    {
        
        if (type.equalsIgnoreCase("source"))
        {
            //SOURCE
            Transport t = this.getTransport(id);
            if (t == null)
            {
                newTransport(id, name, visible, enabled, checked, parser, parserParams, waitForParser,
                             security, url, password, this.getSrcTransDlgById(transDlgId),
                             0, "", "", null);
            }
            else
                t.initSrc(security, url, password, this.getSrcTransDlgById(transDlgId));
        }
        else
        {
            //DESTINE
            Transport t = this.getTransport(id);
            if (t == null)
            {
                newTransport(id, name, visible, enabled, checked, parser, parserParams, waitForParser,
                             0, "", "", null,
                             security, url, password, this.getDestTransDlgById(transDlgId));
            }
            else
                t.initDest(security, url, password, this.getDestTransDlgById(transDlgId));
        }
    }
    
    
    /**
     * Linear scan that stops at the first id equal ignoring case, returning its index, or -1 when
     * none match.
     */
    private int getTransportIdx(String id)
    {
        int idx = -1;
        int s = this.transports.size();
        for (int i = 0; i < s && idx == -1; i++)
        {
            String aid = ((Transport)this.transports.get(i)).id;
            if (id.equalsIgnoreCase(aid)) idx = i;
        }
        return idx;
    }
    
    public Transport getTransport(String id)
    {
        int idx = this.getTransportIdx(id);
        return (idx > -1) ? (Transport)this.transports.get(idx) : null; 
    }
    
    /**
     * An empty id builds a new default on every call. It uses the directories acknowledgement,
     * archive and error, the listing mask "*.ok", and a replaceFirst transform that removes a
     * trailing ".ok", e.g. "data.xml.ok" becomes "data.xml". Any other id is looked up in
     * transDlgs, and Hashtable.get returns null when that id was never registered.
     */
    public ConfigSrcTransDlg getSrcTransDlgById(String transDlgId)
    {
        if (transDlgId.equals(""))
        {
            //ConfigSrcTransDlg
            ConfigSrcTransDlg def = new ConfigSrcTransDlg();
            def.setAckDir("acknowledgement");
            def.setArcDir("archive");
            def.setErrDir("error");
            def.setLsMask("*.ok");
            
            Hashtable rp = new Hashtable();
            rp.put("regExp", ".ok\\z");
            rp.put("replacement", "");
            
            def.addFileNameTransform("replaceFirst", rp);
            return def;
        }
        else
            return (ConfigSrcTransDlg)this.transDlgs.get(transDlgId);
  
    }

    /**
     * Like getSrcTransDlgById, but a null id also selects the default. The default commits with
     * NEWFILE and appends ".ok" at the end of input, e.g. "data.xml" becomes "data.xml.ok".
     */
    public ConfigDestTransDlg getDestTransDlgById(String transDlgId)
    {
        if (transDlgId == null || transDlgId.equals(""))
        {
            //ConfigDestTransDlg
            ConfigDestTransDlg def = new ConfigDestTransDlg();
            def.setCommitType(ConfigDestTransDlg.COMMIT_TYPE_NEWFILE);
            
            Hashtable rp = new Hashtable();
            rp.put("regExp", "\\z");
            rp.put("replacement", ".ok");
            
            def.addFileNameTransform("replaceFirst", rp);
            return def;
        }
        else
        {
            return (ConfigDestTransDlg)this.transDlgs.get(transDlgId);
        }
    }
    
    public void putSrcTransDlg(String key, ConfigSrcTransDlg td)
    {
        this.transDlgs.put(key, td);
    }

    public void putDestTransDlg(String key, ConfigDestTransDlg td)
    {
        this.transDlgs.put(key, td);
    }
    
    
    public void addConnPoolConf(OraConnPoolConf conf)
    {
        this.connPoolsConf.add(conf);
    }
    
    /**
     * Pools are kept in insertion order and read back by index through getConnPoolConf.
     */
    public void addConnPoolConf(String name, int baseConnCount, int maxConnCount, String url, String username, String password)
    {
        OraConnPoolConf conf = new OraConnPoolConf(name, baseConnCount, maxConnCount, url, username, password);
        this.connPoolsConf.add(conf);
    }
    
    
    public int getConnPoolConfCount()
    {
        return this.connPoolsConf.size();
    }
    
    /**
     * idx must lie in 0 to getConnPoolConfCount()-1, or Vector.get throws
     * ArrayIndexOutOfBoundsException.
     */
    public OraConnPoolConf getConnPoolConf(int idx)
    {
        return (OraConnPoolConf)this.connPoolsConf.get(idx);
    }
}
