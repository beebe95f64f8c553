/*
 * Stores one device-settings record in devicesettings.xml under the app's files directory and
 * reads it back. getDeviceSettings pull-parses the file into DeviceSettingsBean objects, and
 * getDeviceSetting wraps it to return the first record or a blank bean. saveSettings picks its
 * path from createNewFile. If the file did not exist, it writes a whole document with
 * XmlSerializer. If it did exist, it loads the file into a DOM, drops the old DEVICESETTING block,
 * appends one built from the bean, and rewrites the file through getStringFromNode. The reader and
 * both writing paths must agree on the file name and the tag names, though the reader matches tags
 * without regard to case.
 */
package gov.fenvara.epss.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import gov.fenvara.epss.recomdb.bean.DeviceSettingsBean;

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

public class DeviceSettingsXmlUtil {
    
    /**
     * Tag used by every Log call in this class.
     */
    private static final String LOG_TAG = "DeviceSettingsXmlUtil";
    
    
    /**
     * Serializes a DOM subtree by hand. Text nodes are written with &, < and > escaped. Every other node
     * becomes an open tag written as "<NAME >", then its children, then a close tag, so attributes
     * are never written. A DOCUMENT_NODE emits an XML declaration instead of tags. Callers here
     * pass the root element and prepend the declaration themselves. Comment nodes do not appear
     * because the builder is set to ignore comments.
     */
    private static String getStringFromNode(Node root) throws IOException {
        StringBuilder strWriter = new StringBuilder();
        if(root.getNodeType() == Node.TEXT_NODE) {
            // The & must be replaced first, or the & inside each inserted entity would be escaped
            // again. For example, "a<b" becomes "a&lt;b", while replacing & last would give
            // "a&amp;lt;b".
            strWriter.append(root.getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        } 
        else {
            if(root.getNodeType() != Node.DOCUMENT_NODE) {
                StringBuffer attrs = new StringBuffer();
                strWriter.append("<").append(root.getNodeName()).append(" ").append(attrs).append(">");
            } else {
                strWriter.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            }

            // Children are serialized depth-first in document order, so nested elements and their
            // text land between the parent's open and close tags.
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
     * Never returns null. If the file is missing, cannot be read, or holds no closed
     * DEVICESETTING, a new empty bean is returned; otherwise the first parsed record is returned
     * and any later ones are ignored.
     */
    public static DeviceSettingsBean getDeviceSetting(Context context) {
        
        List<DeviceSettingsBean> beanList = getDeviceSettings(context);
        DeviceSettingsBean bean = new DeviceSettingsBean();
        if(beanList != null && beanList.size() > 0) {
            bean = beanList.get(0);
        }
        
        return bean;
    }
    
    
    /**
     * Returns null when the file does not exist, and otherwise the list created on START_DOCUMENT,
     * with one bean per closed DEVICESETTING element. Parse and I/O errors are logged rather than
     * thrown, and whatever beans were collected before the error are returned; the result is null
     * if setInput itself failed.
     */
    public static List<DeviceSettingsBean> getDeviceSettings(Context context) {
        
        XmlPullParser xmlPullParser = Xml.newPullParser();
        File xmlFile = new File(context.getFilesDir().getAbsolutePath(), "devicesettings.xml");
        if(!xmlFile.exists()) {
            return null;
        }
        
        List<DeviceSettingsBean> beanList = null;
        DeviceSettingsBean bean = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(xmlFile);
            xmlPullParser.setInput(fis, null);
        
            int eventType = xmlPullParser.getEventType();
            boolean exit = false;
            // Ends at END_DOCUMENT or as soon as the DEVICESETTINGS close tag is seen, so nothing
            // after that close is read.
            while ((eventType != XmlPullParser.END_DOCUMENT) && (! exit)) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    beanList = new ArrayList<DeviceSettingsBean>();
                    break;
                case XmlPullParser.START_TAG:
                    String tag = xmlPullParser.getName();
                    // A DEVICESETTING start opens a new bean. Field tags are read only once a bean
                    // exists, so field tags before the first DEVICESETTING are skipped. Unknown
                    // tags are skipped as well.
                    if(tag.equalsIgnoreCase("DEVICESETTING")) {
                        bean = new DeviceSettingsBean();
                    }
                    else if(bean != null) {
                        // nextText() returns the element's text and leaves the parser on that
                        // element's END_TAG. The next() at the bottom of the loop then moves past
                        // it, so a field's close tag never reaches the END_TAG case.
                        if(tag.equalsIgnoreCase("NAME")) {
                            bean.setName(xmlPullParser.nextText());
                        }
                        else if(tag.equalsIgnoreCase("TITLE")) {
                            bean.setTitle(xmlPullParser.nextText());
                        }
                        else if(tag.equalsIgnoreCase("INSTITUTE")) {
                            bean.setInstitution(xmlPullParser.nextText());
                        }
                        else if(tag.equalsIgnoreCase("ADDRESS")) {
                            bean.setAddress(xmlPullParser.nextText());
                        }
                        else if(tag.equalsIgnoreCase("FLAG_E_P")) {
                            bean.setFlag_e_p(xmlPullParser.nextText());
                        }
                        else if(tag.equalsIgnoreCase("FLAG_RECOM")) {
                            bean.setFlag_recom(xmlPullParser.nextText());
                        }
                        else if(tag.equalsIgnoreCase("FLAG_METRIC")) {
                            bean.setFlag_metric(xmlPullParser.nextText());
                        }
                    }                     
                    break;
                case XmlPullParser.END_TAG:
                    tag = xmlPullParser.getName();
                    // A record is added only when its DEVICESETTING element closes. If the parser
                    // throws before that close, the block in progress is not in the returned list.
                    if(tag.equalsIgnoreCase("DEVICESETTING") && bean != null) {
                        beanList.add(bean);
                    }
                    else if(tag.equalsIgnoreCase("DEVICESETTINGS")) {
                        exit = true;
                    }
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (FileNotFoundException e) {
            Log.e (LOG_TAG, "devicesettings.xml does not exist.", e);
        } catch (XmlPullParserException e) {
            Log.e (LOG_TAG, "can't set pullparser.", e);
        } catch (IOException e) {
            Log.e (LOG_TAG, "paser.nextText() error.", e);
        } finally {
            // The stream is closed in finally so it is released on both the success and the error
            // paths. A failed close is logged, not thrown.
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e (LOG_TAG, "close error.", e);
                }
            }
        }
        
        return beanList;
    }
    
    
    /**
     * Returns nothing and logs every caught exception, so the caller cannot tell whether the write
     * succeeded.
     */
    public static void saveSettings(Context context, DeviceSettingsBean bean) {
        DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
        documentbuilderfactory.setIgnoringComments(true);
        DocumentBuilder db = null;
        try {
            db = documentbuilderfactory.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
        
        String xmlDirStr = context.getFilesDir().getAbsolutePath();
        File xmlFile = new File(xmlDirStr + "/devicesettings.xml");
        try {
            // createNewFile returns true only when this call created the file. That result picks
            // the branch: a fresh file gets a complete document, and an existing one is edited
            // through the DOM.
            boolean isNewFile = xmlFile.createNewFile();
            if(isNewFile) {
                Log.d(LOG_TAG, "create new xml file");
                FileOutputStream fos = new FileOutputStream(xmlFile);
                XmlSerializer xmlSerializer = Xml.newSerializer();
                // The output encoding matches the encoding named in the declaration, so readers
                // decode the bytes as written.
                xmlSerializer.setOutput(fos, "ISO-8859-1");
                xmlSerializer.startDocument("ISO-8859-1", true);
                xmlSerializer.startTag("", "DEVICESETTINGS");
                xmlSerializer.startTag("", "DEVICESETTING");
                xmlSerializer.startTag("", "NAME");
                xmlSerializer.text(bean.getName());
                xmlSerializer.endTag("", "NAME");
                xmlSerializer.startTag("", "TITLE");
                xmlSerializer.text(bean.getTitle());
                xmlSerializer.endTag("", "TITLE");
                xmlSerializer.startTag("", "INSTITUTE");
                xmlSerializer.text(bean.getInstitution());
                xmlSerializer.endTag("", "INSTITUTE");
                xmlSerializer.startTag("", "ADDRESS");
                xmlSerializer.text(bean.getAddress());
                xmlSerializer.endTag("", "ADDRESS");
                xmlSerializer.startTag("", "FLAG_E_P");
                xmlSerializer.text(bean.getFlag_e_p());
                xmlSerializer.endTag("", "FLAG_E_P");
                xmlSerializer.startTag("", "FLAG_RECOM");
                xmlSerializer.text("");
                xmlSerializer.endTag("", "FLAG_RECOM");
                xmlSerializer.startTag("", "FLAG_METRIC");
                xmlSerializer.text("");
                xmlSerializer.endTag("", "FLAG_METRIC");
                xmlSerializer.endTag("", "DEVICESETTING");
                xmlSerializer.endTag("", "DEVICESETTINGS");
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                fos.close();
            }
            else {
                Log.d(LOG_TAG, "use existing xml file");
                // Parses the current file so that content outside the replaced block is kept and
                // rewritten.
                Document doc = db.parse(xmlFile);
                NodeList nameList = doc.getElementsByTagName("NAME");
                // Each NAME match is used to find its enclosing element, and that element is
                // detached from its own parent. This removes the old setting block before the new
                // one is appended.
                for(int i = 0; i < nameList.getLength(); i ++) {
                    Node ele = nameList.item(i);
                    Node node= ele.getParentNode();
                    node.getParentNode().removeChild(node);
                }
                
                // item(0) is the first DEVICESETTINGS element in document order, and the new block
                // becomes its last child.
                Node settings = doc.getElementsByTagName("DEVICESETTINGS").item(0);
                Element setting = doc.createElement("DEVICESETTING");
                
                // Child elements are added in the same order the new-file branch writes them, so
                // both branches give the reader the same layout.
                Element name = doc.createElement("NAME");
                name.appendChild(doc.createTextNode(bean.getName()));
                setting.appendChild(name);
                
                Element title = doc.createElement("TITLE");
                title.appendChild(doc.createTextNode(bean.getTitle()));
                setting.appendChild(title);
                
                Element institute = doc.createElement("INSTITUTE");
                institute.appendChild(doc.createTextNode(bean.getInstitution()));
                setting.appendChild(institute);
                
                Element address = doc.createElement("ADDRESS");
                address.appendChild(doc.createTextNode(bean.getAddress()));
                setting.appendChild(address);
                
                Element flag_e_p = doc.createElement("FLAG_E_P");
                flag_e_p.appendChild(doc.createTextNode(bean.getFlag_e_p()));
                setting.appendChild(flag_e_p);
                
                Element flag_recom = doc.createElement("FLAG_RECOM");
                flag_recom.appendChild(doc.createTextNode(bean.getFlag_recom()));
                setting.appendChild(flag_recom);
                
                Element flag_metric = doc.createElement("FLAG_METRIC");
                flag_metric.appendChild(doc.createTextNode(bean.getFlag_metric()));
                setting.appendChild(flag_metric);
                
                settings.appendChild(setting);
                
                // DocumentBuilder does not expose the XML declaration as a node, so with comments
                // ignored, the first child is the root element whenever nothing else precedes it.
                // getStringFromNode then emits tags only, and the declaration is added by hand
                // below.
                String str = getStringFromNode(doc.getFirstChild());
                Log.d(LOG_TAG, "saveSettings str: " + str);
                
                // Opening the stream truncates the file, so the whole serialized document replaces
                // the old content. The writer uses ISO-8859-1 to match the declaration.
                FileOutputStream fos = new FileOutputStream(xmlDirStr + "/devicesettings.xml");
                OutputStreamWriter out = new OutputStreamWriter(fos, "ISO-8859-1");
                out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + str);
                out.flush();
                out.close();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "saveSettings()", e);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "saveSettings()", e);
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "saveSettings()", e);
        } catch (DOMException e) {
            Log.e(LOG_TAG, "saveSettings()", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "saveSettings()", e);
        } catch (SAXException e) {
            Log.e(LOG_TAG, "saveSettings()", e);
        }
    }
}
