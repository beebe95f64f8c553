/*
 * Stores a device configuration, a metric and a publication date, in deviceconfiguration.xml in
 * the app's files directory. Loading pull-parses every DEVICECONFIGURATION element into a list,
 * and getDeviceConfiguration takes the first one or an empty default. Saving writes a new file
 * with a serializer when the file is new or empty. Otherwise it parses the file into a DOM,
 * removes each element holding a METRIC, appends the new configuration and writes the tree back
 * through nodeToString. Both paths log errors instead of throwing them.
 */
package app.email;

import app.model.DeviceConfiguration;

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

/**
 * save all the info to "filesDir/deviceconfiguration.xml" and load it from there.
 */
public abstract class DeviceConfigurationXmlUtil {

    /**
     * Never returns null: a missing file (null list) or an empty list gives a new default
     * DeviceConfiguration.
     */
    public static DeviceConfiguration getDeviceConfiguration(Context context) {
        List<DeviceConfiguration> metricList = loadDeviceConfigurations(context);
        DeviceConfiguration metric = new DeviceConfiguration();
        if (metricList != null && !metricList.isEmpty())
            metric = metricList.get(0);
        return metric;
    }
    /**
     * load metric from device configuration file
     *
     * @return list of configurations found in the config file, null if the file does not exist
     */
    public static List<DeviceConfiguration> loadDeviceConfigurations(Context context) {
        // Returns null when the file is missing. If a parse or read error occurs partway through,
        // it returns the configurations read before the error.
        List<DeviceConfiguration> deviceConfigurations = null;
        DeviceConfiguration deviceConfiguration = null;
        XmlPullParser parser = Xml.newPullParser();
        String fileName = "deviceconfiguration.xml";
        File file = new File(context.getFilesDir().getAbsolutePath(), fileName);
        if (!file.exists()) {
            return deviceConfigurations;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            parser.setInput(fis, null);

            int eventType = parser.getEventType();
            boolean done = false;

            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the first event after setInput, so the list exists
                        // before any element is handled.
                        deviceConfigurations = new ArrayList<>();
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();

                        // Tag names are compared ignoring case. METRIC or PUBDATE tags before the
                        // first DEVICECONFIGURATION are skipped.
                        if (name.equalsIgnoreCase("DEVICECONFIGURATION"))
                            deviceConfiguration = new DeviceConfiguration();
                        else if (deviceConfiguration != null) {
                            if (name.equalsIgnoreCase("METRIC"))
                                deviceConfiguration.setMetric(parser.nextText());
                            else if (name.equalsIgnoreCase("PUBDATE"))
                                deviceConfiguration.setPubDate(parser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // A configuration is added only when its closing tag is reached.
                        if (name.equalsIgnoreCase("DEVICECONFIGURATION") && deviceConfiguration != null) {
                            deviceConfigurations.add(deviceConfiguration);
                        } else if (name.equalsIgnoreCase("DEVICECONFIGURATIONS"))
                            done = true;
                        break;

                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            Log.e("DeviceConfigurationXmlUtil", fileName + " does not exist.", e);
        } catch (XmlPullParserException e) {
            Log.e("DeviceConfigurationXmlUtil", "can't set pullparser.", e);
        } catch (IOException e) {
            Log.e("DeviceConfigurationXmlUtil", "paser.nextText() error.", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("DeviceConfigurationXmlUtil", "can't close " + fileName, e);
                }
            }
        }
        return deviceConfigurations;
    }

    /**
     * convert a node and its children to a string
     */
    private static String nodeToString(Node node) {
        // Builds XML text recursively. Text nodes are escaped with & first, so entities added
        // later are not escaped twice; "a<b&c" becomes "a&lt;b&amp;c". Element nodes are written
        // as an opening tag with a trailing space, such as "<METRIC >", then their children, then
        // the closing tag.
        StringBuilder sb = new StringBuilder();
        if (node.getNodeType() == Node.TEXT_NODE)
            sb.append(node.getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        else {
            if (node.getNodeType() != Node.DOCUMENT_NODE) {
                StringBuffer attrs = new StringBuffer();
                sb.append("<").append(node.getNodeName()).append(" ").append(attrs).append(">");
            } else {
                // A declaration is emitted only when the Document node itself is passed in.
                sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            }
            NodeList childNodes = node.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++) {
                sb.append(nodeToString(childNodes.item(i)));
            }
            if (node.getNodeType() != Node.DOCUMENT_NODE) {
                sb.append("</").append(node.getNodeName()).append(">");
            }
        }
        return sb.toString();
    }

    /**
     * save configuration info into xml file.
     * 1. if it does not exist, use xmlserializer to create new one.
     * 2. if it exists, use dom parser to replace the old configuration and rewrite the file
     */
    public static void saveDeviceConfiguration(Context context, DeviceConfiguration configuration) {

        String fileName = "deviceconfiguration.xml";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Comments are dropped when the file is parsed, so the rewritten file contains none.
        dbf.setIgnoringComments(true);
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path + "/" + fileName);

        try {
            // createNewFile returns true only when it made the file, so the serializer branch runs
            // on the first save, or when an earlier save left the file empty.
            if (file.createNewFile() || file.length() == 0) {
                Log.d("DeviceConfigurationXmlUtil", "create new xml file");
                FileOutputStream fos = new FileOutputStream(file);
                // If serializing throws, the half-written file is deleted after closing, so the
                // next save takes this branch again and does not try to parse a broken file.
                boolean written = false;
                try {
                    final XmlSerializer serializer = Xml.newSerializer();
                    serializer.setOutput(fos, "ISO-8859-1");
                    // The declaration is marked standalone, in the same ISO-8859-1 encoding as the
                    // stream.
                    serializer.startDocument("ISO-8859-1", true);
                    serializer.startTag("", "DEVICECONFIGURATIONS");
                    serializer.startTag("", "DEVICECONFIGURATION");
                    serializer.startTag("", "METRIC");
                    serializer.text(configuration.getMetric());
                    serializer.endTag("", "METRIC");
                    serializer.startTag("", "PUBDATE");
                    serializer.text(configuration.getPubDate());
                    serializer.endTag("", "PUBDATE");
                    serializer.endTag("", "DEVICECONFIGURATION");
                    serializer.endTag("", "DEVICECONFIGURATIONS");
                    serializer.endDocument();
                    serializer.flush();
                    written = true;
                } finally {
                    fos.close();
                    if (!written)
                        file.delete();
                }
            } else { // use dom parser to replace the old configuration and rewrite the file
                Log.d("DeviceConfigurationXmlUtil", "use existing xml file");

                // The existing file must be well-formed XML; a SAXException is only logged, and
                // the file is left as it was.
                Document doc = docBuilder.parse(file);
                NodeList list = doc.getElementsByTagName("METRIC");
                for (int i = 0; i < list.getLength(); i++) {
                    // Each METRIC's parent, the DEVICECONFIGURATION holding it, is detached from
                    // its own parent, so old configurations are replaced instead of piling up.
                    Node parentNode = list.item(i).getParentNode();
                    parentNode.getParentNode().removeChild(parentNode); // remove old configurate in xml file
                }
                // The new entry goes into the first DEVICECONFIGURATIONS element, so the file must
                // contain one.
                Node deviceList = doc.getElementsByTagName("DEVICECONFIGURATIONS").item(0);
                Node newDeviceNode = doc.createElement("DEVICECONFIGURATION");

                Node metricNode = doc.createElement("METRIC");
                Node metricTextNode = doc.createTextNode(configuration.getMetric());
                metricNode.appendChild(metricTextNode);
                newDeviceNode.appendChild(metricNode);

                Node pubdateNode = doc.createElement("PUBDATE");
                Node pubdateTextNode = doc.createTextNode(configuration.getPubDate());
                pubdateNode.appendChild(pubdateTextNode);
                newDeviceNode.appendChild(pubdateNode);

                deviceList.appendChild(newDeviceNode);

                // doc.getFirstChild() is not the Document node, so nodeToString adds no
                // declaration; the one written below is the only one in the output.
                String strNew = nodeToString(doc.getFirstChild());
                Log.d("DeviceConfigurationXmlUtil", "save Mertic str: " + strNew);
                // Opening truncates the file, which is then rewritten whole through a writer that
                // encodes ISO-8859-1 to match the declaration.
                FileOutputStream fos = new FileOutputStream(path + "/" + fileName);
                OutputStreamWriter out = new OutputStreamWriter(fos, "ISO-8859-1");
                out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + strNew);
                out.flush();
                // Closing the writer also closes fos; the second close has no effect.
                out.close();
                fos.close();
            }

        } catch (FileNotFoundException e) {
            Log.e("DeviceConfigurationXmlUtil", "deviceconfiguration()", e);
        } catch (IllegalArgumentException e) {
            Log.e("DeviceConfigurationXmlUtil", "deviceconfiguration()", e);
        } catch (IllegalStateException e) {
            Log.e("DeviceConfigurationXmlUtil", "deviceconfiguration()", e);
        } catch (DOMException e) {
            Log.e("DeviceConfigurationXmlUtil", "deviceconfiguration()", e);
        } catch (IOException e) {
            Log.e("DeviceConfigurationXmlUtil", "deviceconfiguration()", e);
        } catch (SAXException e) {
            Log.e("DeviceConfigurationXmlUtil", "deviceconfiguration()", e);
        }
    }
}
