/*
 * Static helpers over W3C DOM nodes: they copy attributes between nodes as arrays, look up an
 * attribute value by name ignoring case, pull text by descending through first children, and build
 * a new document whose elements are appended under the root or under a given parent.
 * createDocumentObject stores the factory, builder, document and root in shared public static
 * fields, and getDocumentObject returns that stored document, so it is null until a successful
 * createDocumentObject call. Each method catches its own exceptions, prints the stack trace to
 * standard error and returns whatever result it held at that point.
 */
package com.fenvidor;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLUtil {

    /**
     * These fields are overwritten by every createDocumentObject call, so only the most recently
     * created document is reachable through them.
     */
    public static DocumentBuilderFactory dbf;
    public static DocumentBuilder db;
    public static Document document;
    public static Element root;
    public static PrefixResolver prefixResolver;
    public static XPathFactory xpathFactory;
    public static XPath xpath;

    /**
     * getRootAttributes - zwraca atrybuty korzenia
     */
    public static Attr[] getRootAttributes(Document doc) {
        Attr[] attributes;
        Node root;
        int len;
        root = doc.getDocumentElement();
        // The null check covers nodes without an attribute map; a length of 0 then yields an empty
        // array rather than null.
        len = root.getAttributes() == null ? 0 : root.getAttributes().getLength();
        attributes = new Attr[len];

        try {
            for (int i=0; i < len; i++) {
                // If a cast fails partway, the catch leaves the remaining slots null and the
                // partly filled array is still returned.
                attributes[i] = (Attr) root.getAttributes().item(i);
            }
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in getRootAttributes");
            ex.printStackTrace();
        }

        return attributes;
    }

    /**
     * setRootAttributes - ustawia atrybuty korzenia
     */
    public static void setRootAttributes(Attr[] attributes, Document doc) {
        try {
            Element root = doc.getDocumentElement();
            String nodeName = "";
            String nodeValue = "";

            for (int i = 0; i < attributes.length; i++) {
                // Each attribute is copied by name and value through setNodeAttribute, so an
                // existing root attribute with the same name is overwritten, while the Attr
                // objects themselves are not moved between documents.
                setNodeAttribute (root,attributes[i]);
            }
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in setRootAttributes");
            ex.printStackTrace();
        }
    }

    /**
     * getNodeAttributes - zwraca atrybuty wskazanego wezla
     */
    public static Attr[] getNodeAttributes(Node node) {
        Attr[] attributes;
        int len;
        // getAttributes returns null for non-element nodes such as text, so such a node gives an
        // empty array.
        len = node.getAttributes() == null ? 0 : node.getAttributes().getLength();
        attributes = new Attr[len];

        try {
            for (int i=0; i < len; i++) {
                attributes[i] = (Attr) node.getAttributes().item(i);
            }
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in getNodeAttributes");
            ex.printStackTrace();
        }

        return attributes;
    }

    /**
     * setNodeAttributes - ustawia atrybuty wskazanego wezla
     */
    public static void setNodeAttributes(Node node, Attr[] attributes) {
        try {
            // A node that is not an Element makes this cast throw; the exception is caught and no
            // attribute is set.
            Element nodeElement = (Element) node;
            String nodeName = "";
            String nodeValue = "";

            for (int i = 0; i < attributes.length; i++) {
                setNodeAttribute(nodeElement, attributes[i]);
            }
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in setNodeAttributes");
            ex.printStackTrace();
        }
    }

    /**
     * setNodeAttribute - ustawia pojedynczy atrybut wskazanego wezla
     */
    public static void setNodeAttribute(Element nodeElement, Attr attribute) {
        try {
            nodeElement.setAttribute(attribute.getNodeName() , attribute.getNodeValue());
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in setNodeAttribute");
            ex.printStackTrace();
        }
    }

    /**
     * getNodeAttribute - zwraca wartosc wskazanego atrybutu wskazanego wezla
     */
    public static String getNodeAttribute(Node node, String attributeName) {
        String attrValue="";
        try {
            // Combines getNodeAttributes with the array overload, so a missing attribute or any
            // failure gives "".
            attrValue = getNodeAttribute(getNodeAttributes(node),attributeName);
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in getNodeAttribute(Node node,String attributeName)");
            ex.printStackTrace();
        }
        return attrValue;
    }

    /**
     * getNodeAttribute - zwraca wartosc wskazanego atrybutu
     * z podanej tablicy atrybutow
     */
    public static String getNodeAttribute(Attr[] attributes, String attributeName) {
        String attrValue="";
        try {
            for (int i=0; i < attributes.length; i++)
                if (attributeName.equalsIgnoreCase(attributes[i].getName()))
                    {
                        attrValue=attributes[i].getValue();
                        break;
                    }
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in getNodeAttribute(Attr[] attributes, String attributeName)");
            ex.printStackTrace();
        }
        return attrValue;
    }

    /**
     * getNodeText - zwraca wartosc tekstowa wezla
     */
    public static String getNodeText(Node node) {
        String text="";
        try {
            // A Text node yields its data; otherwise, or when that data is empty, the first child
            // is tried recursively, e.g. for <a><b>x</b><c>y</c></a> the call on a goes to b, then
            // to the text "x", and returns "x" without reaching c.
            if (node instanceof Text) text=((Text)node).getData();
            if (text.equals("")) {
                NodeList nl = node.getChildNodes();
                if (nl.getLength()>0) {
                    text=getNodeText(nl.item(0));
                }
            }
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in getNodeText");
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * createDocumentObject - tworzy obiekt dokumentu z podanym korzeniem
     */
    public static Document createDocumentObject(String rootName) {
        // A new factory and builder are created on every call, replacing the ones in the static
        // fields.
        try {
            // 1. instancja DocumentBuilderFactory
            dbf = DocumentBuilderFactory.newInstance();
            // 2. instancja DocumentBuilder
            db = dbf.newDocumentBuilder();
            // 3. tworzenie dokumentu
            document = db.newDocument();
System.out.println("Document object in createDocumentobject() ==============>"+document.getNodeName());
            // 4. tworzenie korzenia dokumentu
            root = document.createElement(rootName);
            // 5. dodanie korzenia do obiektu dokumentu
            document.appendChild(root);
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in createDocumentObject()");
            ex.printStackTrace();
            // Nulling the shared field on failure makes later getDocumentObject calls return null
            // as well.
            document=null;
        }
        return document;
    }

    /**
     * getDocumentObject - zwraca utworzony obiekt dokumentu
     */
    public static Document getDocumentObject() {
// Returns the shared field set by createDocumentObject, not a copy.
System.out.println("Document object in getDocumentObject() ==============>"+document);
        return document;
    }

    /**
     * Creates an element named nodeName and attaches it under the given document's root when level
     * is 1, or under parentNode when level is 2; any other level returns null, a level of 2 with a
     * null parentNode returns an element that is not attached, and an exception such as an invalid
     * name returns null.
     */
    public static Node addDocumentNode(Document document, String nodeName, int level, Node parentNode) {
        Element nodeElement = null;
        try {
            Element rootElement = document.getDocumentElement();
            Element childElement = null;
            NodeList childNodes = null;
            int childNodesLen = 0;
            int symbolIdx = 0;
            String tagName = "";

            // poziom 1 - dziecko korzenia, poziom 2 - dziecko podanego wezla
            switch (level) {
                case 1: nodeElement = document.createElement(nodeName); rootElement.appendChild(nodeElement); break;
                case 2:
                    nodeElement = document.createElement(nodeName);
                    if(parentNode!=null) {
                        parentNode.appendChild(nodeElement);
                    }
                break;
            }
        } catch (Exception ex) {
            System.err.println("<<XMLUtil>> Exception in addDocumentNode");
            ex.printStackTrace();
        }
        return nodeElement;
    }

}
