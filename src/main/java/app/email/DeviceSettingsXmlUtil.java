/*
 * Keeps one device setting record in devicesettings.xml in the app's private files directory,
 * stored as a DEVICESETTINGS root holding DEVICESETTING elements whose children carry the NAME,
 * TITLE, INSTITUTE and ADDRESS texts and three flag texts. parseSettings reads the file with a
 * pull parser into a list, and getDeviceSetting takes the first entry or falls back to a new
 * DeviceSetting. saveSettings uses the serializer to write a fresh document when it creates the
 * file. Otherwise it parses the file with DOM, replaces the old entry with the new one and writes
 * the tree back through nodeToString. The reading and writing sides use the same file name and tag
 * names, so a renamed tag must be changed on both sides.
 */
package app.email;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import app.model.DeviceSetting;

/**
 * Declared abstract and holding only static methods, so callers use it without creating an
 * instance.
 */
public abstract class DeviceSettingsXmlUtil {

    /**
     * Only the first parsed entry is used, so any later DEVICESETTING elements are ignored. A
     * missing file (null list) or a file with no complete entry (empty list) gives a new
     * DeviceSetting with whatever its constructor sets.
     */
    public static DeviceSetting getDeviceSetting(Context context) {
        List<DeviceSetting> deviceSettingList = parseSettings(context);
        DeviceSetting deviceSetting;

        if (deviceSettingList != null && deviceSettingList.size() > 0) {
            deviceSetting = deviceSettingList.get(0);
        } else {
            // No device setting data set yet, so create a empty setting.
            deviceSetting = new DeviceSetting();
        }

        return deviceSetting;
    }

    /**
     * Returns null when the file does not exist, an empty list when it exists but holds no closed
     * DEVICESETTING element, and otherwise one DeviceSetting per closed element in document order.
     * Read and parse failures are logged, not thrown, and the list built so far is returned, which
     * is null if the failure came before the document start.
     */
    public static List<DeviceSetting> parseSettings(Context context) {
        List<DeviceSetting> deviceSettings = null;
        XmlPullParser pullParser = Xml.newPullParser();
        // This is the same path saveSettings writes to.
        File settingsXmlFile = new File(context.getFilesDir().getAbsolutePath(), "devicesettings.xml");
        if (settingsXmlFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(settingsXmlFile);
                // A null encoding lets the parser take the encoding from the XML declaration,
                // which saveSettings writes as ISO-8859-1.
                pullParser.setInput(fis, null);
                int eventType = pullParser.getEventType();
                boolean isError = false;
                DeviceSetting deviceSetting = null;

                // START_DOCUMENT creates the result list. START_TAG either opens a new record or
                // fills a field of the open one. END_TAG stores the record, and the closing root
                // tag stops the loop.
                while (eventType != XmlPullParser.END_DOCUMENT && !isError) {
                    String name;
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            deviceSettings = new ArrayList<DeviceSetting>();
                            break;
                        case XmlPullParser.START_TAG:
                            name = pullParser.getName();
                            // Tag names compare case-insensitively. A new opening tag replaces the
                            // record in progress, and field tags seen before any DEVICESETTING are
                            // skipped because deviceSetting is still null.
                            if (name.equalsIgnoreCase("DEVICESETTING")) {
                                deviceSetting = new DeviceSetting();
                            } else if (deviceSetting != null) {
                                // Child tags other than the seven listed are skipped, and the
                                // following next() calls step over their text.
                                if (name.equalsIgnoreCase("NAME")) {
                                    // nextText() reads the element's text and leaves the parser on
                                    // the matching END_TAG, which the next() call below then
                                    // skips. The switch therefore only sees the end tags of
                                    // records and of the root.
                                    deviceSetting.setName(pullParser.nextText());
                                } else if (name.equalsIgnoreCase("TITLE")){
                                    deviceSetting.setTitle(pullParser.nextText());
                                } else if (name.equalsIgnoreCase("INSTITUTE")){
                                    deviceSetting.setInstitute(pullParser.nextText());
                                } else if (name.equalsIgnoreCase("ADDRESS")){
                                    deviceSetting.setAddress(pullParser.nextText());
                                } else if (name.equalsIgnoreCase("FLAG_E_P")){
                                    deviceSetting.setFlagEP(pullParser.nextText());
                                } else if (name.equalsIgnoreCase("FLAG_RECOM")){
                                    deviceSetting.setFlagRecom(pullParser.nextText());
                                } else if (name.equalsIgnoreCase("FLAG_METRIC")){
                                    deviceSetting.setFlagMetric(pullParser.nextText());
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = pullParser.getName();
                            // A record is added only when its closing tag is reached, so one cut
                            // off by the end of the file is left out.
                            if (name.equalsIgnoreCase("DEVICESETTING") && deviceSetting != null) {
                                deviceSettings.add(deviceSetting);
                            } else if (name.equalsIgnoreCase("DEVICESETTINGS")){
                                isError = true;
                            }
                            break;
                    }
                    eventType = pullParser.next();
                }
            } catch (FileNotFoundException e) {
                Log.e("DeviceSettingsXmlUtil", "devicesettings.xml does not exist.", e);
            } catch (XmlPullParserException e) {
                Log.e("DeviceSettingsXmlUtil", "can't set pullparser.", e);
            } catch (IOException e) {
                Log.e("DeviceSettingsXmlUtil", "paser.nextText() error.", e);
            } finally {
                // The stream is closed on every path, including after a parse failure; a failure
                // to close is only logged.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e("DeviceSettingsXmlUtil", "close error.", e);
                    }
                }
            }
        }

        return deviceSettings;
    }

    /**
     * Writes the DOM tree out by hand. Text nodes are emitted with & and < escaped, other nodes as
     * start tag, children and end tag. Attributes are never written because attrs stays empty, so
     * an element comes out as "<NAME >...</NAME>". Comments are already dropped by the factory
     * setting in the save method.
     */
    private static String nodeToString(Node node) {
        StringBuilder sb = new StringBuilder();
        if (node.getNodeType() == Node.TEXT_NODE) {
            // Only & and < are escaped, which is enough inside element text. For example, "A&B<C"
            // becomes "A&amp;B&lt;C".
            sb.append(node.getNodeValue().replace("&", "&amp;").replace("<", "&lt;"));
        }else{
            if (node.getNodeType() != Node.DOCUMENT_NODE) {
                StringBuffer attrs = new StringBuffer();
                sb.append("<")
                        .append(node.getNodeName())
                        .append(" ")
                        .append(attrs)
                        .append(">");
            } else {
                // Reached only when the Document itself is passed. saveSettings passes the root
                // element and writes its own declaration, so this branch does not run there.
                sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            }

            NodeList nodeList = node.getChildNodes();
            int length = nodeList.getLength();
            // Children are converted recursively in order, so nested elements and their text come
            // out in the same order as in the tree.
            for(int i = 0;i < length;i++){
                sb.append(nodeToString(nodeList.item(i)));
            }
            if(node.getNodeType() != Node.DOCUMENT_NODE){
                sb.append("</")
                        .append(node.getNodeName())
                        .append(">");
            }
        }
        return sb.toString();
    }

    /* Save device setting information into the xml file. */

    public static void saveSettings(Context context, DeviceSetting deviceSetting) {
        // Either creates the file with one entry, or rewrites the whole existing file with the old
        // entry removed and the new one appended. Failures are logged and nothing is thrown to the
        // caller.
        Node settings;
        Node setting;
        Node nodeName;
        Node nodeTitle;
        Node nodeInstitute;
        Node nodeAddress;

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

        // Comments in an existing file are dropped when it is parsed, so the rewritten file never
        // contains them.
        docFactory.setIgnoringComments(true);
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        String xmlSettingFile = context.getFilesDir().getAbsolutePath() + "/devicesettings.xml";

        File file = new File(xmlSettingFile);

        try {
            // createNewFile() returns true only when it created the file, so the serializer branch
            // runs on the first save and the DOM branch on every later one.
            boolean isNewFile = file.createNewFile();

            if (isNewFile) { // file does not exist. Create a new file.
                Log.d("DeviceSettingsXmlUtil", "create new xml file");

                FileOutputStream fos = new FileOutputStream(file);

                XmlSerializer serializer = Xml.newSerializer();
                // The same encoding is passed to startDocument, so the declaration matches the
                // bytes written. Boolean.TRUE asks for standalone="yes" in that declaration.
                serializer.setOutput(fos, "ISO-8859-1");

                serializer.startDocument("ISO-8859-1", Boolean.TRUE);
                serializer.startTag("", "DEVICESETTINGS");
                serializer.startTag("", "DEVICESETTING");

                serializer.startTag("", "NAME");
                serializer.text(deviceSetting.getName());
                serializer.endTag("", "NAME");

                serializer.startTag("", "TITLE");
                serializer.text(deviceSetting.getTitle());
                serializer.endTag("", "TITLE");

                serializer.startTag("", "INSTITUTE");
                serializer.text(deviceSetting.getInstitute());
                serializer.endTag("", "INSTITUTE");

                serializer.startTag("", "ADDRESS");
                serializer.text(deviceSetting.getAddress());
                serializer.endTag("", "ADDRESS");

                serializer.startTag("", "FLAG_E_P");
                serializer.text(deviceSetting.getFlagEP());
                serializer.endTag("", "FLAG_E_P");

                serializer.startTag("", "FLAG_RECOM");
                serializer.text("");
                serializer.endTag("", "FLAG_RECOM");

                serializer.startTag("", "FLAG_METRIC");
                serializer.text("");
                serializer.endTag("", "FLAG_METRIC");

                serializer.endTag("", "DEVICESETTING");
                serializer.endTag("", "DEVICESETTINGS");
                serializer.endDocument();
                serializer.flush();

                fos.close();
            } else {   // file exists. Append information to the existing file.
                Log.d("DeviceSettingsXmlUtil", "use existing xml file");
                // The whole existing file is parsed into a DOM tree, so the old entry can be
                // removed and the new one added before everything is written back.
                Document document = docBuilder.parse(file);

                // remove old setting node first...
                NodeList nodeNamelist = document.getElementsByTagName("NAME");
                Node nodeName2;
                // Each NAME element's parent, the DEVICESETTING holding it, is detached from the
                // root. A file written by this class holds one such entry, which is replaced by
                // the one built below.
                for (int i = 0; i < nodeNamelist.getLength(); i++) {
                    nodeName2 = nodeNamelist.item(i);
                    Node p = nodeName2.getParentNode();
                    Node pp = p.getParentNode();
                    pp.removeChild(p);
                }

                // In files written here, item(0) is the root element, and the new entry is
                // appended to it.
                settings = document.getElementsByTagName("DEVICESETTINGS").item(0);

                // create new setting node...
                setting = document.createElement("DEVICESETTING");

                // appendChild returns the node it appended, so each field element can be created,
                // attached and given its text node in one chain.
                nodeName = setting.appendChild(document.createElement("NAME"));
                nodeName.appendChild(document.createTextNode(deviceSetting.getName()));

                nodeTitle = setting.appendChild(document.createElement("TITLE"));
                nodeTitle.appendChild(document.createTextNode(deviceSetting.getTitle()));

                nodeInstitute = setting.appendChild(document.createElement("INSTITUTE"));
                nodeInstitute.appendChild(document.createTextNode(deviceSetting.getInstitute()));

                nodeAddress = setting.appendChild(document.createElement("ADDRESS"));
                nodeAddress.appendChild(document.createTextNode(deviceSetting.getAddress()));

                setting.appendChild(document.createElement("FLAG_E_P"))
                        .appendChild(document.createTextNode(deviceSetting.getFlagEP()));

                setting.appendChild(document.createElement("FLAG_RECOM"))
                        .appendChild(document.createTextNode(deviceSetting.getFlagRecom()));

                setting.appendChild(document.createElement("FLAG_METRIC"))
                        .appendChild(document.createTextNode(deviceSetting.getFlagMetric()));

                // The entry is attached only after all its fields are built, and it becomes the
                // last child of the root.
                settings.appendChild(setting);

                // getFirstChild() is the root element, not the Document, so nodeToString emits no
                // declaration and the one written below is the only one.
                String xmlString = nodeToString(document.getFirstChild());
                Log.d("DeviceSettingsXmlUtil", "saveSettings str: " + xmlString);

                   /* Write (overwrite) to device settings to the file */
                FileOutputStream fos = new FileOutputStream(xmlSettingFile);

                OutputStreamWriter streamWriter = null;
                // The writer encodes in ISO-8859-1, the encoding the prefixed declaration names,
                // so parseSettings decodes the file the same way.
                streamWriter = new OutputStreamWriter(fos, "ISO-8859-1");
                streamWriter.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + xmlString);
                streamWriter.flush();
                // Closing the writer also closes fos, so the explicit fos.close() after it has no
                // further effect.
                streamWriter.close();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            // Failures from file creation through the final write are only logged, and the caller
            // gets no signal that the save did not happen.
            Log.e("DeviceSettingsXmlUtil", "saveSettings()", e);
        } catch (IllegalArgumentException e) {
            Log.e("DeviceSettingsXmlUtil", "saveSettings()", e);
        } catch (IllegalStateException e) {
            Log.e("DeviceSettingsXmlUtil", "saveSettings()", e);
        } catch (DOMException e) {
            Log.e("DeviceSettingsXmlUtil", "saveSettings()", e);
        } catch (IOException e) {
            Log.e("DeviceSettingsXmlUtil", "saveSettings()", e);
        } catch (SAXException e) {
            Log.e("DeviceSettingsXmlUtil", "saveSettings()", e);
        }
    }
}
