/*
 * Source-side dialog configuration: a listing mask and archive, error and acknowledgement
 * directory names on top of the inherited file-name transforms. The values come from the defaults
 * in ConfigData.getSrcTransDlgById or from param elements read by ConfigHandler.
 */
package com.fenvidor.pro.transNet.parsers;

public class ConfigSrcTransDlg extends ConfigTransDlg implements Cloneable
{
    private String lsMask;
    private String arcDir;
    private String errDir;
    private String ackDir;
    
    public ConfigSrcTransDlg()
    {
        super();
    }
    
    public void setLsMask(String lsMask)
    {
        this.lsMask = lsMask;
    }
    
    public String getLsMask()
    {
        return this.lsMask;
    }
    
    public void setArcDir(String arcDir)
    {
        this.arcDir = arcDir;
    }
    
    public String getArcDir()
    {
        return this.arcDir;
    }
    
    public void setErrDir(String errDir)
    {
        this.errDir = errDir;
    }
    
    public String getErrDir()
    {
        return this.errDir;
    }
    
    public void setAckDir(String ackDir)
    {
        this.ackDir = ackDir;
    }
    
    public String getAckDir()
    {
        return this.ackDir;
    }
    
    /**
     * The inherited clone copies the transform list; the strings are immutable, so copying their
     * references is enough.
     */
    public Object clone() throws CloneNotSupportedException
    {
        ConfigSrcTransDlg result = (ConfigSrcTransDlg)super.clone();
        return result;
    }
}
