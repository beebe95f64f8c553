/*
 * Keeps a timestamp and an ETag string in devicetimestamp.xml under the app's files directory.
 * getDeviceTimestamps pull-parses every DEVICETIMESTAMP block into a DeviceTimestampBean, and
 * getDeviceTimestamp narrows the result to the first one or a blank bean. saveTimestamp writes a
 * fresh document with XmlSerializer when createNewFile reports a new file. Otherwise it parses the
 * file into a DOM, replaces the old block with one built from the bean, and rewrites the file
 * through getStringFromNode. When the existing file fails to parse, saveTimestamp deletes it and
 * calls itself once more.
 */
package gov.fenvara.epss.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import gov.fenvara.epss.recomdb.bean.DeviceTimestampBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DeviceTimestampXmlUtil {
    
    /**
     * Tag used by every Log call in this class.
     */
    private static final String LOG_TAG = "DeviceTimestampXmlUtil";

    
    /**
     * Hand serializer. Text nodes are written with &, < and > escaped; every other node is written as "<NAME
     * >", its children, then a close tag, so attributes are dropped. A DOCUMENT_NODE gets an XML
     * declaration, but callers here pass the root element and add the declaration themselves.
     */
    private static String getStringFromNode(Node root) throws IOException {
        StringBuilder strWriter = new StringBuilder();
        if(root.getNodeType() == Node.TEXT_NODE) {
            // & is replaced before < and >, so the entities inserted by those replacements are not
            // escaped a second time. For example, "x>1" becomes "x&gt;1" and not "x&amp;gt;1".
            strWriter.append(root.getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        } 
        else {
            if(root.getNodeType() != Node.DOCUMENT_NODE) {
                StringBuffer attrs = new StringBuffer();
                strWriter.append("<").append(root.getNodeName()).append(" ").append(attrs).append(">");
            } else {
                strWriter.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            }

            // Children are serialized recursively in document order, so each element's text and
            // sub-elements come out between its open and close tags.
            NodeList child = root.getChildNodes();
            int len = child.getLength();
            for(int i = 0; i < len; i++) {
                strWriter.append(getStringFromNode(child.item(i)));
            }

            if(root.getNodeType() != Node.DOCUMENT_NODE) {
                strWriter.append("</").append(root.getNodeName()).append(">");
            }

        }
        
        return strWriter.toString();
    }
    
    /**
     * The declared checked exceptions are caught here and logged, so any failure falls through to
     * the blank-bean result. The method never returns null: it returns either a new
     * DeviceTimestampBean or the first parsed record.
     */
    public static DeviceTimestampBean getDeviceTimestamp(Context context) throws FileNotFoundException, XmlPullParserException, IOException {
        
        List<DeviceTimestampBean> beanList = null;
        
        try {
            beanList = getDeviceTimestamps(context);
        }
        catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "onSwiped(): " + e.getMessage(), e);
        }
        catch (XmlPullParserException e) {
            Log.e(LOG_TAG, "onSwiped(): " + e.getMessage(), e);
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "onSwiped(): " + e.getMessage(), e);
        }
        
        DeviceTimestampBean bean = new DeviceTimestampBean();
        if(beanList != null && beanList.size() > 0) {
            bean = beanList.get(0);
        }
        
        return bean;
    }
    
    /**
     * Returns null when the file is absent; otherwise returns the list made on START_DOCUMENT,
     * holding the beans closed so far. Parse errors inside the try are logged, not rethrown. The
     * only checked exception that can escape is an IOException from close() in finally.
     */
    public static List<DeviceTimestampBean> getDeviceTimestamps(Context context) throws FileNotFoundException, XmlPullParserException, IOException {
        
        XmlPullParser xmlPullParser = Xml.newPullParser();
        File xmlFile = new File(context.getFilesDir().getAbsolutePath(), "devicetimestamp.xml");
        if(!xmlFile.exists()) {
            return null;
        }
        
        List<DeviceTimestampBean> beanList = null;
        DeviceTimestampBean bean = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(xmlFile);
            xmlPullParser.setInput(fis, null);
        
            int eventType = xmlPullParser.getEventType();
            boolean exit = false;
            // Stops at END_DOCUMENT or when the DEVICETIMESTAMPS close tag is reached, whichever
            // comes first.
            while ((eventType != XmlPullParser.END_DOCUMENT) && (! exit)) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    beanList = new ArrayList<DeviceTimestampBean>();
                    break;
                case XmlPullParser.START_TAG:
                    String tag = xmlPullParser.getName();
                    // TIMESTAMP and ETAG are read only after a DEVICETIMESTAMP has opened a bean;
                    // other tags are passed over.
                    if(tag.equalsIgnoreCase("DEVICETIMESTAMP")) {
                        bean = new DeviceTimestampBean();
                    }
                    else if(bean != null) {
                        // nextText() consumes the text and stops on the field's END_TAG. The
                        // next() at the bottom of the loop steps past it, so field close tags
                        // never reach the END_TAG case.
                        if(tag.equalsIgnoreCase("TIMESTAMP")) {
                            bean.setTimestamp(xmlPullParser.nextText());
                        }
                        else if(tag.equalsIgnoreCase("ETAG")) {
                            bean.setEtag(xmlPullParser.nextText());
                        }
                    }                     
                    break;
                case XmlPullParser.END_TAG:
                    tag = xmlPullParser.getName();
                    // A bean joins the list only when its DEVICETIMESTAMP element closes.
                    if(tag.equalsIgnoreCase("DEVICETIMESTAMP") && bean != null) {
                        beanList.add(bean);
                    }
                    else if(tag.equalsIgnoreCase("DEVICETIMESTAMPS")) {
                        exit = true;
                    }
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (FileNotFoundException e) {
            Log.e (LOG_TAG, "devicetimestamp.xml does not exist.", e);
        } catch (XmlPullParserException e) {
            Log.e (LOG_TAG, "can't set pullparser.", e);
        } catch (IOException e) {
            Log.e (LOG_TAG, "paser.nextText() error.", e);
        }
        finally {
            if(fis != null) {
                fis.close();
            }
        }
        
        return beanList;
    }
    
    
    public static void saveTimestamp(Context context, DeviceTimestampBean bean) {
        DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
        documentbuilderfactory.setIgnoringComments(true);
        DocumentBuilder db = null;
        try {
            db = documentbuilderfactory.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
        
        String xmlDirStr = context.getFilesDir().getAbsolutePath();
        File xmlFile = new File(xmlDirStr + "/devicetimestamp.xml");
        try {
            // true means this call created the file, so the serializer writes a complete new
            // document; false means the file was already there, and it is edited through the DOM.
            boolean isNewFile = xmlFile.createNewFile();
            if(isNewFile) {
                Log.d(LOG_TAG, "create new xml file");
                FileOutputStream fos = new FileOutputStream(xmlFile);
                XmlSerializer xmlSerializer = Xml.newSerializer();
                xmlSerializer.setOutput(fos, "ISO-8859-1");
                xmlSerializer.startDocument("ISO-8859-1", true);
                xmlSerializer.startTag("", "DEVICETIMESTAMPS");
                xmlSerializer.startTag("", "DEVICETIMESTAMP");
                xmlSerializer.startTag("", "TIMESTAMP");
                xmlSerializer.text(bean.getTimestamp());
                xmlSerializer.endTag("", "TIMESTAMP");
                xmlSerializer.startTag("", "ETAG");
                xmlSerializer.text(bean.getEtag());
                xmlSerializer.endTag("", "ETAG");
                xmlSerializer.endTag("", "DEVICETIMESTAMP");
                xmlSerializer.endTag("", "DEVICETIMESTAMPS");
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                fos.close();
            }
            else {
                Log.d(LOG_TAG, "use existing xml file");
                // An existing file that is empty or malformed makes parse() throw SAXException.
                // The error is logged and the file is replaced with a fresh document.
                Document doc = db.parse(xmlFile);
                // Each TIMESTAMP match leads to its enclosing element, which is detached from its
                // parent. This drops the old record before the new one is appended.
                NodeList timestampList = doc.getElementsByTagName("TIMESTAMP");
                for(int i = 0; i < timestampList.getLength(); i ++) {
                    Node ele = timestampList.item(i);
                    Node node= ele.getParentNode();
                    node.getParentNode().removeChild(node);
                }
                
                // The new record becomes the last child of the first DEVICETIMESTAMPS element.
                Node timestamps = doc.getElementsByTagName("DEVICETIMESTAMPS").item(0);
                Element timestamp = doc.createElement("DEVICETIMESTAMP");
                
                Element timestampE = doc.createElement("TIMESTAMP");
                timestampE.appendChild(doc.createTextNode(bean.getTimestamp()));
                timestamp.appendChild(timestampE);
                
                Element etag = doc.createElement("ETAG");
                etag.appendChild(doc.createTextNode(bean.getEtag()));
                timestamp.appendChild(etag);
                
                timestamps.appendChild(timestamp);
                
                // With no declaration node in the DOM, the first child is the root element when
                // nothing else precedes it. The declaration string is therefore prefixed by hand
                // before writing.
                String str = getStringFromNode(doc.getFirstChild());
                Log.d(LOG_TAG, "saveTimestamp str: " + str);
                
                // Opening the stream truncates the file, so the serialized document fully replaces
                // the previous content.
                FileOutputStream fos = new FileOutputStream(xmlDirStr + "/devicetimestamp.xml");
                OutputStreamWriter out = new OutputStreamWriter(fos);
                out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + str);
                out.flush();
                out.close();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "saveTimestamps()", e);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "saveTimestamps()", e);
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "saveTimestamps()", e);
        } catch (DOMException e) {
            Log.e(LOG_TAG, "saveTimestamps()", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "saveTimestamps()", e);
        } catch (SAXException e) {
            Log.e(LOG_TAG, "saveTimestamps()", e);
            // After the delete, createNewFile succeeds on the retry, so that call takes the
            // serializer branch and never parses. This keeps the recursion to a single extra call.
            // If the delete fails, nothing is retried and the error is only logged.
            if(xmlFile.delete()) {
                saveTimestamp(context, bean);
            }
        }
    }
}
