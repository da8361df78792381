/*
 * Translates SAX events from the configuration XML into ConfigData calls. startElement records the
 * current element and its name attribute, and it raises flags for the connectPool, transport,
 * transDlg and fileNameTransform sections. characters accumulates param text and routes it by
 * those flags. endElement commits connection pools and file-name transforms and lowers the flags.
 * All parse state lives in fields, so one instance follows one document at a time.
 */
package com.fenvidor.pro.transNet.parsers;

import com.fenvidor.DateTime;
import com.fenvidor.StrExt;

import java.sql.Date;
import java.text.ParseException;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigHandler extends DefaultHandler
{
    /**
     * When true, start tags and routed param values are echoed to standard output.
     */
    private boolean debug = false;
    
    private ConfigData cd = null;
    
    private String currentLocalName = "";
    private String currentTagNameAttr = "";
    /**
     * Accumulated across characters calls, because the parser may deliver one text node in several
     * chunks; reset on every start tag.
     */
    private String currentText = ""; //tekst elementu, parser moze go podac w kilku czesciach
    
    //CONFIG
    private AttributesImpl config_atts = null; //atrybuty znacznika config
    
    //CONNECT POOL
    private boolean inConnectPoolElement = false;
    /**
     * Copied because a SAX Attributes object is only valid during its startElement call;
     * addConnectPool reads this copy at the end tag.
     */
    private AttributesImpl connectPool_atts = null;
    private String connectPool_url = ""; //url bazy danych
    private String connectPool_username = ""; //nazwa uzytkownika bazy
    private String connectPool_password = ""; //haslo bazy
    
    //TRANSPORT
    private boolean inTransportElement = false;
    /**
     * Copied for the same reason; addTransport reads it when the nested source and destination
     * elements start.
     */
    private AttributesImpl transport_atts = null;
    
    //TRANS_DLG
    private boolean inTransDlg = false;
    /**
     * The type and id of the transDlg being read; param and fileNameTransform handling use them to
     * find the dialog already registered in ConfigData.
     */
    private String transDlg_type; //typ transDlg: source lub destination
    private String transDlg_id; //id transDlg
    
    //TRANSFORMACJA NAZWY PLIKU
    private boolean inFileNameTransform = false;
    /**
     * The method attribute and collected params of the open fileNameTransform, committed at its
     * end tag.
     */
    private String fileNameTransform_method;
    private Hashtable fileNameTransform_params;
    
    public ConfigHandler(ConfigData cd)
    {
        super();
        this.cd = cd;
    }
    
    private void printAttributes(String localName, Attributes atts)
    {
        System.out.print("<"+localName);
        if (atts != null)
        {
            for(int i = 0; i < atts.getLength(); i++)
            {
                System.out.print(" "+atts.getLocalName(i)+"=\""+atts.getValue(i)+"\"");
            }
        }
        System.out.println("/>");
    }
    
    /**
     * Runs on every start tag so earlier text is never appended to the next element. The name
     * attribute becomes the key that routes param text.
     */
    private void initElementData(String namespaceURI, String localName, String qualifiedName, Attributes atts)
    {
        this.currentLocalName = localName;
        this.currentTagNameAttr = "";
        this.currentText = "";
        
        int nameIdx = 0;
        if ((nameIdx = atts.getIndex("name")) >= 0)
        {
            this.currentTagNameAttr = atts.getValue(nameIdx);
        }
    }
    
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException
    {
        if (debug) this.printAttributes(localName, atts);
        
        this.initElementData(namespaceURI, localName, qualifiedName, atts);
        
        // The config name is copied as given, which is null when absent; each flag is true only
        // for "1" or "true".
        if (localName.equals("config"))
        {
            this.config_atts = new AttributesImpl(atts);
            
            this.cd.name = atts.getValue("name");
            this.cd.autostart = this.str2bool(atts.getValue("autostart"));
            this.cd.autoexit = this.str2bool(atts.getValue("autoexit"));
            this.cd.runInTray = this.str2bool(atts.getValue("runInTray"));
        }
        else if (localName.equals("connectPool"))
        {
            this.inConnectPoolElement = true;
            
            this.connectPool_atts = new AttributesImpl(atts);
     
            // Cleared so a pool lacking some param gets an empty string rather than the previous
            // pool's value.
            this.connectPool_url = "";
            this.connectPool_username = "";
            this.connectPool_password = "";
        }
        else if (localName.equals("transport"))
        {
            this.inTransportElement = true;
            
            this.transport_atts = new AttributesImpl(atts);
        }
        else if (localName.equals("source") && this.inTransportElement)
        {
            this.addTransport(atts, localName); //dodaj root atrybut transportu
        }
        else if (localName.equals("destination") && this.inTransportElement)
        {
            //dodaj root atrybut transportu
            this.addTransport(atts, localName);
        }
        else if (localName.equals("transDlg"))
        {
            this.inTransDlg = true;
            
            this.transDlg_type = atts.getValue("type");
            this.transDlg_id = atts.getValue("id");
            
            // Registers a fresh dialog under the id, replacing any earlier one with that id. Any
            // type other than source or destination aborts the parse with a SAXException.
            if (this.transDlg_type.equals("source"))
            {
                this.cd.putSrcTransDlg(this.transDlg_id, new ConfigSrcTransDlg());
            }
            else
                if (this.transDlg_type.equals("destination"))
                {
                    this.cd.putDestTransDlg(this.transDlg_id, new ConfigDestTransDlg());
                }
                else
                {
                    throw new SAXException("Nieprawidlowa wartosc <transDlg type=\""+this.transDlg_type+"\". Powinna byc: source lub destination. ");
                }
        } else if (localName.equals("fileNameTransform"))
        {
            this.inFileNameTransform = true;
            
            this.fileNameTransform_method = atts.getValue("method");
            // A new table per transform, so params from one transform do not carry into the next.
            this.fileNameTransform_params = new Hashtable();
        } 
        
    }
    
    /**
     * Only text inside param elements is handled. Each chunk is appended, and the trimmed total is
     * routed again, so the call for the last chunk stores the complete value.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        String text = "";

        if (this.currentLocalName.equals("param"))
        {
            for (int i = start; i < start+length; i++)
                this.currentText += ch[i];
            
            //USUN BIALE ZNAKI ZE STRINGA
            text = this.currentText.trim();
         
            // Whitespace-only text is skipped, so a blank param leaves the current value in place.
            if (text.equals("")) return;
            
            if (debug) System.out.println("<param name=\""+this.currentTagNameAttr+"\">"+text+"</param>");

            // Routing order: connection pool first, then transDlg, then top-level settings only
            // when no section flag is set. A param directly inside a transport is therefore
            // ignored.
            if (this.inConnectPoolElement)
            {
                if (this.currentTagNameAttr.equals("url"))
                {
                    this.connectPool_url = text;
                }
                else
                    if (this.currentTagNameAttr.equals("username"))
                    {
                        this.connectPool_username = text;
                    }
                    else
                        if (this.currentTagNameAttr.equals("password"))
                        {
                            this.connectPool_password = text;
                        }
            
            } 
            else 
                if (this.inTransDlg)
                {
                    if (this.inFileNameTransform)
                    {
                        // Inside a transform, every param is kept by its name, whatever the dialog
                        // type.
                        this.fileNameTransform_params.put(this.currentTagNameAttr, text);
                    }
                    else
                    {
                        if (this.transDlg_type.equals("source"))
                        {
                            if (this.currentTagNameAttr.equals("lsMask"))
                            {
                                // Sets the value on the dialog object stored at the transDlg start
                                // tag.
                                this.cd.getSrcTransDlgById(this.transDlg_id).setLsMask(text);
                            }
                            else
                                if (this.currentTagNameAttr.equals("arcDir"))
                                {
                                    this.cd.getSrcTransDlgById(this.transDlg_id).setArcDir(text);
                                }
                                else
                                    if (this.currentTagNameAttr.equals("errDir"))
                                    {
                                        this.cd.getSrcTransDlgById(this.transDlg_id).setErrDir(text);
                                    }
                                    else
                                        if (this.currentTagNameAttr.equals("ackDir"))
                                        {
                                            this.cd.getSrcTransDlgById(this.transDlg_id).setAckDir(text);
                                        }
                        }
                        else
                            if (this.transDlg_type.equals("destination"))
                            {
                                if (this.currentTagNameAttr.equals("commitType"))
                                {
                                    // Only the exact text "NEWFILE" gives COMMIT_TYPE_NEWFILE;
                                    // "RENAME", "newfile" or anything else gives
                                    // COMMIT_TYPE_RENAME.
                                    this.cd.getDestTransDlgById(this.transDlg_id).setCommitType(text.equals("NEWFILE") ? ConfigDestTransDlg.COMMIT_TYPE_NEWFILE : ConfigDestTransDlg.COMMIT_TYPE_RENAME);
                                }
                            }
                    }
                    
                }   
                else 
                    if (!this.inTransportElement && !this.inConnectPoolElement && !this.inTransDlg && !this.inFileNameTransform)
                    {
                        //LINIA PRZYNALEZNA DO PARAMETROW
                        if (this.currentTagNameAttr.equals("interval"))
                        {
                            // Non-numeric text makes Integer.parseInt throw NumberFormatException,
                            // which ends the parse and is reported by ConfigParser.
                            this.cd.interval = this.str2int(text);
                        }
                        else if (this.currentTagNameAttr.equals("bufDirectory"))
                            {
                                this.cd.bufDirectory = text;
                            }
                            else if (this.currentTagNameAttr.equals("logInfFilePath"))
                                {
                                    this.cd.logInfFilePath = text;
                                }
                                else if (this.currentTagNameAttr.equals("logErrFilePath"))
                                    {
                                        this.cd.logErrFilePath = text;
                                    }
                                    else if (this.currentTagNameAttr.equals("tlsWrapHost"))
                                        {
                                            this.cd.tlsWrapHost = text;
                                        }
                                        else if (this.currentTagNameAttr.equals("tlsWrapPort"))
                                            {
                                                this.cd.tlsWrapPort = this.str2int(text);
                                            }
                    }
        }
    }
    
    public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
    {
        if (localName.equals("connectPool"))
        {
            // The pool is committed only here, after all its params have been read.
            this.inConnectPoolElement = false;
            //addConnectPool
            this.addConnectPool();
        }
        else
            if (localName.equals("transport"))
            {
                this.inTransportElement = false;
            }
            else
            if (localName.equals("transDlg"))
            {
                this.inTransDlg = false;
            }
            else
                if (localName.equals("fileNameTransform"))
                {
                    
                    // The dialog type set by the enclosing transDlg start tag selects which dialog
                    // receives the transform.
                    if (this.transDlg_type.equals("source"))
                    {
                        // A copy is stored because addFileNameTransform adds its method key to the
                        // table it is given.
                        this.cd.getSrcTransDlgById(this.transDlg_id).addFileNameTransform(this.fileNameTransform_method, (Hashtable)this.fileNameTransform_params.clone());
                    }
                    else
                        if (this.transDlg_type.equals("destination"))
                        {
                            this.cd.getDestTransDlgById(this.transDlg_id).addFileNameTransform(this.fileNameTransform_method, (Hashtable)this.fileNameTransform_params.clone());
                        }
                    
                    this.inFileNameTransform = false;
                }
    }
    
    
           
    
    /**
     * Decimal parse; null or non-numeric input throws NumberFormatException.
     */
    private int str2int(String str)
    {
        return Integer.parseInt(str, 10);
    }

    private float str2float(String str)
    {
        return Float.parseFloat(str);
    }
    
    private Date str2date(String str) throws ParseException
    {
        java.util.Date ud = DateTime.navyParseISODateTime(str);
        // Returns null when the helper returns null, otherwise a java.sql.Date with the same
        // millisecond value.
        if (ud == null) 
            return null;
        else
            return new Date(ud.getTime());
    }

    /**
     * null gives false; only "1" or "true" in any case give true, so "yes" gives false.
     */
    private boolean str2bool(String str)
    {
        if (str == null) return false;
        return str.equals("1") || str.equalsIgnoreCase("true");
    }
    
    
    /* Dodaje dane transportu do konfiguracji */
    private void addTransport(Attributes atts, String localName)
    {
        // The general attributes come from the enclosing transport tag, while security, url,
        // password and transDlgId come from this source or destination element.
        String id = this.transport_atts.getValue("id");  
        String name = this.transport_atts.getValue("name");  
        boolean visible = this.str2bool(this.transport_atts.getValue("visible"));  
        boolean enabled = this.str2bool(this.transport_atts.getValue("enabled"));  
        boolean checked = this.str2bool(this.transport_atts.getValue("checked"));
        String parser = this.transport_atts.getValue("parser");
        String parserParams = this.transport_atts.getValue("parserParams"); //MOGA BYC NULLS
        boolean waitForParser = this.str2bool(this.transport_atts.getValue("waitForParser")); 

        //DANE ROOTA
        int security = this.str2int(atts.getValue("security"));
        String url = atts.getValue("url");
        String password = atts.getValue("password");
        String transDlgId = "";

        try
        {
            transDlgId = atts.getValue("transDlgId");
        }
        catch(Exception e){}
        // A missing transDlgId becomes "", which makes ConfigData supply its default dialog.
        if (transDlgId == null) transDlgId = "";
        
        // A non-empty password is passed through StrExt.decodeString before it is stored; an empty
        // or missing one is kept as is.
        if (password != null && !password.equals("")) password = StrExt.decodeString(password);
        
        // localName is "source" or "destination" and tells ConfigData which side to fill.
        this.cd.addTransport(localName, id, name, visible, enabled, checked, parser, parserParams, waitForParser,
                             security, url, password, transDlgId);
    }
    
    private void addConnectPool()
    {
        // A pool whose enabled attribute is not "1" or "true" is dropped. baseConnCount and
        // maxConnCount must be decimal integers.
        boolean enabled = str2bool(this.connectPool_atts.getValue("enabled"));
        if (enabled)
        {
            String name = this.connectPool_atts.getValue("name");
            int baseConnCount = this.str2int(this.connectPool_atts.getValue("baseConnCount"));
            int maxConnCount = this.str2int(this.connectPool_atts.getValue("maxConnCount"));
            
            // Decoded the same way as transport passwords, and only when not empty.
            if (this.connectPool_password != null && !this.connectPool_password.equals("")) this.connectPool_password = StrExt.decodeString(this.connectPool_password);
            
            this.cd.addConnPoolConf(name, baseConnCount, maxConnCount, this.connectPool_url, this.connectPool_username, this.connectPool_password);
        }
    }
    
}
