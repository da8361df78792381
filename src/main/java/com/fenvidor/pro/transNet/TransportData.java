/*
 * Holds one transport's settings: general flags and the parser command, plus a source side and a
 * destination side, each with a security level, URL, password and dialog configuration. The
 * constructor fills every field at once, while initSrc and initDest overwrite only one side. This
 * lets an entry created from one side be completed later from the other. prepareCommandArray turns
 * the parser settings into a process argument list.
 */
package com.fenvidor.pro.transNet;

import com.fenvidor.pro.transNet.parsers.ConfigDestTransDlg;
import com.fenvidor.pro.transNet.parsers.ConfigSrcTransDlg;

public class TransportData
{
    public String id;
    public String name;
    public boolean visible;
    public boolean enabled;
    public boolean checked;
    public String parser;
    /**
     * Pipe-separated parser arguments; any element equal to "%docPath%" is replaced in
     * prepareCommandArray.
     */
    public String parserParameters;
    public boolean waitForParser;
    //SOURCE
    public int srcSecurity;
    public String srcUrl;
    public String srcPassword;
    public ConfigSrcTransDlg cstd;
    //DESTINATION
    public int destSecurity;
    public String destUrl;
    public String destPassword;
    public ConfigDestTransDlg cdtd;

    public TransportData(String id, String name, boolean visible, boolean enabled, boolean checked, String parser, String parserParameters, boolean waitForParser,
                         int srcSecurity, String srcUrl, String srcPassword, ConfigSrcTransDlg cstd,  
                         int destSecurity, String destUrl, String destPassword, ConfigDestTransDlg cdtd)
    {
        this.id = id;
        this.name = name;
        this.visible = visible;
        this.enabled = enabled;
        this.checked = checked;
        this.parser = parser;
        this.parserParameters = parserParameters;
        this.waitForParser = waitForParser;
        this.srcSecurity = srcSecurity;
        this.srcUrl = srcUrl;
        this.srcPassword = srcPassword;
        this.cstd = cstd;
        this.destSecurity = destSecurity;
        this.destUrl = destUrl;
        this.destPassword = destPassword;
        this.cdtd = cdtd;
    }
    
    /**
     * Replaces the whole source side, including the dialog reference; the general fields are left
     * untouched.
     */
    public void initSrc(int security, String url, String password, ConfigSrcTransDlg cstd)
    {
        this.srcSecurity = security;
        this.srcUrl = url;
        this.srcPassword = password;
        this.cstd = cstd;
    }

    public void initDest(int security, String url, String password, ConfigDestTransDlg cdtd)
    {
        this.destSecurity = security;
        this.destUrl = url;
        this.destPassword = password;
        this.cdtd = cdtd;
    }
    
    /**
     * Returns the parser followed by its parameters split on "|", with each "%docPath%" element
     * replaced by docPath. Example: parserParameters "-i|%docPath%|-q" and docPath "/in/a.xml"
     * give {parser, "-i", "/in/a.xml", "-q"}.
     */
    public String[] prepareCommandArray(String parser, String docPath)
    {
        // Turns null into "" on the object itself, so the field stays non-null after the first
        // call.
        if (this.parserParameters == null) this.parserParameters = "";
        
        // An empty string gives no extra arguments, because "".split would return one empty
        // element. split also drops trailing empty elements, so "a|" yields just "a".
        String[] params = this.parserParameters.equals("") ? new String[0] : this.parserParameters.split("\\|");

        String[] cmd = new String[params.length + 1];
        cmd[0] = parser;
        for (int i = 0; i < params.length; i++)
        {
            String param = params[i];
            if (param == null) param = "";
            else
                if (param.equals("%docPath%")) param = docPath;
            cmd[i + 1] = param;
        }
        return cmd;
    }

}
