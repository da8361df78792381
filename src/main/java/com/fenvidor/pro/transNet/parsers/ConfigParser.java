/*
 * Parses a configuration file with SAX into a supplied ConfigData through ConfigHandler. parse
 * returns true on success. On any exception it sets errCode to -1 and errDesc to the message, and
 * returns false. The ConfigData then keeps whatever the handler stored before the error.
 */
package com.fenvidor.pro.transNet.parsers;

import java.io.File;
import java.io.FileInputStream;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ConfigParser
{
    
    public int errCode = 0;
    public String errDesc = "";
 
    private File file = null;
    
    public ConfigData configData = null;
    
    public ConfigParser(ConfigData configData, File file)
    {
        this.file = file;
        this.configData = configData; 
    }
    
    public ConfigParser(ConfigData configData, String filePath)
    {
        this.file = new File(filePath);
        this.configData = configData; 
    }
    
    public boolean parse()
    {
        try
        {
            // A JVM-wide system property, so later XMLReaderFactory calls anywhere in the process
            // also get this driver.
            System.setProperty( "org.xml.sax.driver" , "org.apache.xerces.parsers.SAXParser" );
       
            XMLReader parser = XMLReaderFactory.createXMLReader( );
            // external entities are not resolved
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      
            ContentHandler handler = new ConfigHandler(this.configData);
            
            parser.setContentHandler(handler);
       
            FileInputStream fin = new FileInputStream(this.file);
            try {
                InputSource src = new InputSource(fin);
                parser.parse(src);
            
            } 
            finally {
                // Closes the stream whether parse returns or throws.
                fin.close();
            }
            return true;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            this.errCode = -1;
            this.errDesc = "ConfigParser: "+e.getMessage();
            System.out.println(errDesc);
            return false;
        }
    }
    
}
