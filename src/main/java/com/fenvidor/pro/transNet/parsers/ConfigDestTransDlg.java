/*
 * Destination-side dialog configuration: adds a commit type to the inherited file-name transforms.
 * ConfigHandler maps the text "NEWFILE" to COMMIT_TYPE_NEWFILE and any other text to
 * COMMIT_TYPE_RENAME.
 */
package com.fenvidor.pro.transNet.parsers;

public class ConfigDestTransDlg extends ConfigTransDlg implements Cloneable
{
    public static int COMMIT_TYPE_NEWFILE = 1;
    public static int COMMIT_TYPE_RENAME = 2;

    /**
     * Stays 0, matching neither constant, until setCommitType is called.
     */
    private int commitType;
    
    public ConfigDestTransDlg()
    {
        super();
     }
    
    public void setCommitType(int commitType)
    {
        this.commitType = commitType;
    }
    
    public int getCommitType()
    {
        return this.commitType; 
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        ConfigDestTransDlg result = (ConfigDestTransDlg)super.clone();
        return result;
    }
}
