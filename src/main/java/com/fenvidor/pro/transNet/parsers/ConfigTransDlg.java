/*
 * Keeps an ordered list of file-name transforms. Each transform is a Hashtable of parameters,
 * tagged with its method under the key "<method>". transformFileName applies them in insertion
 * order, each step working on the previous result. clone copies the list but shares the
 * Hashtables.
 */
package com.fenvidor.pro.transNet.parsers;

import java.util.Hashtable;
import java.util.Vector;

public class ConfigTransDlg implements Cloneable
{
    private Vector fileNameTransform = null;
    
    public ConfigTransDlg()
    {
        this.fileNameTransform = new Vector();
    }
    
    /* params - tablica z abstraktnymi argumentami np. HT("<method>", "replaceFirst"),
                                                       HT("regExp", "\.ok\z"),
                                                        ..."" */
    
    public void addFileNameTransform(String method, Hashtable params)
    {
        // Writes into the caller's table, so the caller should pass a table it no longer reuses.
        params.put("<method>", method);
        this.fileNameTransform.add(this.fileNameTransform.size(), params);
    }
    
    /**
     * Only "replaceFirst" and "replaceAll", in any case, are applied; other methods are skipped. A
     * missing regExp or replacement counts as "", and an empty regex with replaceFirst inserts the
     * replacement at the start. An invalid regex throws PatternSyntaxException.
     */
    public String transformFileName(String fileName)
    {
        String res = fileName;
        for (int i = 0; i < this.fileNameTransform.size(); i++)
        {
            Hashtable ht = (Hashtable)this.fileNameTransform.get(i);
            String method = (String)ht.get("<method>");
            
            if (method.equalsIgnoreCase("replaceFirst"))
            {
                String rex = (String)ht.get("regExp");
                if (rex == null) rex = "";
                String rep = (String)ht.get("replacement");
                if (rep == null) rep = "";
                fileName = fileName.replaceFirst(rex, rep);
            }
            else
                if (method.equalsIgnoreCase("replaceAll"))
                {
                    String rex = (String)ht.get("regExp");
                    if (rex == null) rex = "";
                    String rep = (String)ht.get("replacement");
                    if (rep == null) rep = "";
                    fileName = fileName.replaceAll(rex, rep);
                }
        }
        
        return fileName;
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        ConfigTransDlg result = (ConfigTransDlg)super.clone();
        result.fileNameTransform = (Vector) this.fileNameTransform.clone();
        return result;
    }
}
