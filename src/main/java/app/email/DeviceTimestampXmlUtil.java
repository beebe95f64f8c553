/*
 * Keeps a device timestamp and its ETAG text in devicetimestamp.xml in the app's private files
 * directory, as a DEVICETIMESTAMPS root holding DEVICETIMESTAMP elements with TIMESTAMP and ETAG
 * children. parseTimestamps reads the file with a pull parser, and getDeviceTimestamp returns the
 * first entry or a new DeviceTimestamp when there is none. saveTimestamp serializes a fresh
 * document when the file is missing or empty. Otherwise it parses the file with DOM, drops the old
 * entry, appends the new one and writes the tree back through nodeToString. The tag names and file
 * name must match on the reading and writing sides.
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
import java.io.InputStream;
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

import app.model.DeviceTimestamp;

public abstract class DeviceTimestampXmlUtil {

    /**
     * Never returns null. IOExceptions thrown by parseTimestamps are logged here, and a missing
     * file, an empty list or a failed parse all give a new DeviceTimestamp. Only the first entry
     * is used.
     */
    public static DeviceTimestamp getDeviceTimestamp(Context context) throws FileNotFoundException, XmlPullParserException, IOException {
        List<DeviceTimestamp> deviceTimestampList = null;

        try {
            deviceTimestampList = parseTimestamps(context);
        } catch (FileNotFoundException e) {
            Log.e("DeviceTimestampXmlUtil", "onSwiped(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e("DeviceTimestampXmlUtil", "onSwiped(): " + e.getMessage(), e);
        }

        DeviceTimestamp deviceTimestamp = new DeviceTimestamp();

        if (deviceTimestampList != null && deviceTimestampList.size() > 0) {
            deviceTimestamp = deviceTimestampList.get(0);
        }

        return deviceTimestamp;
    }

    /**
     * Returns null when the file is absent, otherwise one DeviceTimestamp per closed
     * DEVICETIMESTAMP element. Parse and read failures are logged and the entries read so far are
     * returned; only a failure to close the stream propagates.
     */
    public static List<DeviceTimestamp> parseTimestamps(Context context) throws IOException {
        List<DeviceTimestamp> deviceTimestamps = null;
        XmlPullParser pullParser = Xml.newPullParser();
        File xmlFile = new File(context.getFilesDir().getAbsolutePath(), "devicetimestamp.xml");

        if (!xmlFile.exists()) {
            return null;
        }

        InputStream iStream = null;

        try {
            // The stream is assigned inside the call so the finally block can close it. A null
            // encoding lets the parser take the encoding from the file's declaration.
            pullParser.setInput(iStream = new FileInputStream(xmlFile), null);
            int eventType = pullParser.getEventType();
            boolean isError = false;
            DeviceTimestamp deviceTimestamp = null;

            // This is the same event loop as in the settings parser. An opening DEVICETIMESTAMP
            // starts a record, TIMESTAMP and ETAG fill it, its closing tag stores it, and the
            // closing root tag stops the loop.
            while (eventType != XmlPullParser.END_DOCUMENT && !isError) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        deviceTimestamps = new ArrayList<DeviceTimestamp>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = pullParser.getName();
                        if (name.equalsIgnoreCase("DEVICETIMESTAMP")) {
                            deviceTimestamp = new DeviceTimestamp();
                        } else if (deviceTimestamp != null) {
                            if (name.equalsIgnoreCase("TIMESTAMP")) {
                                // nextText() leaves the parser on the field's END_TAG, which
                                // next() then skips, so the switch only sees the end tags of
                                // records and of the root.
                                deviceTimestamp.setTimestamp(pullParser.nextText());
                            } else if (name.equalsIgnoreCase("ETAG")) {
                                deviceTimestamp.setEtag(pullParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = pullParser.getName();
                        if (name.equalsIgnoreCase("DEVICETIMESTAMP") && deviceTimestamp != null) {
                            // A record is stored only on its closing tag, so one truncated by the
                            // end of the file is left out.
                            deviceTimestamps.add(deviceTimestamp);
                        } else if (name.equalsIgnoreCase("DEVICETIMESTAMPS")) {
                            isError = true;
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (FileNotFoundException e) {
            Log.e("DeviceTimestampXmlUtil", "devicetimestamp.xml does not exist.", e);
        } catch (XmlPullParserException e) {
            Log.e("DeviceTimestampXmlUtil", "can't set pullparser.", e);
        } catch (IOException e) {
            Log.e("DeviceTimestampXmlUtil", "paser.nextText() error.", e);
        } finally {
            // Unlike in the settings parser, a close failure here is not caught and propagates as
            // an IOException.
            if (iStream != null) {
                iStream.close();
            }
        }

        return deviceTimestamps;
    }

    /**
     * Same hand-written output as in the settings helper: attributes are never written and text
     * goes out with & and < escaped.
     */
    private static String nodeToString(Node node) {
        StringBuilder sb = new StringBuilder();
        if (node.getNodeType() == Node.TEXT_NODE) {
            // For example, the text "a<b&c" is written as "a&lt;b&amp;c"; > and quotes are left as
            // they are.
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
                // Reached only when the Document node is passed. saveTimestamp passes the root
                // element and writes the declaration itself.
                sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            }

            NodeList nodeList = node.getChildNodes();
            int length = nodeList.getLength();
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

    /* Save device timestamp information into the xml file. */

    public static void saveTimestamp(Context context, DeviceTimestamp deviceTimestamp) {
        // Writes the given timestamp as the file's only entry. Failures are logged and nothing is
        // thrown.
        Node settings;
        Node timestamp;
        Node nodeTimestamp;
        Node nodeEtag;

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

        // Comments in the existing file are dropped when it is parsed, so the rewrite does not
        // keep them.
        docFactory.setIgnoringComments(true);
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        String xmlTimestampFile = context.getFilesDir().getAbsolutePath() + "/devicetimestamp.xml";

        File file = new File(xmlTimestampFile);

        try {
            // createNewFile() returns false if the file already exists. A missing or empty file
            // gets a fresh document; otherwise the parsed one is rewritten.
            boolean isNewFile = file.createNewFile() || file.length() == 0;

            if (isNewFile) { // file missing or empty. Create a new document.
                Log.d("DeviceTimestampXmlUtil", "create new xml file");

                FileOutputStream fos = new FileOutputStream(file);
                // The try/finally closes the stream even when a serializer call throws.
                try {

                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fos, "ISO-8859-1");

                // Boolean.TRUE asks for standalone="yes" in the declaration, whose encoding
                // matches the one set on the output.
                serializer.startDocument("ISO-8859-1", Boolean.TRUE);
                serializer.startTag("", "DEVICETIMESTAMPS");
                serializer.startTag("", "DEVICETIMESTAMP");

                serializer.startTag("", "TIMESTAMP");
                serializer.text(deviceTimestamp.getTimestamp());
                serializer.endTag("", "TIMESTAMP");

                serializer.startTag("", "ETAG");
                serializer.text(deviceTimestamp.getEtag());
                serializer.endTag("", "ETAG");

                serializer.endTag("", "DEVICETIMESTAMP");
                serializer.endTag("", "DEVICETIMESTAMPS");
                serializer.endDocument();
                serializer.flush();
                } finally {
                    fos.close();
                }
            } else {   // file exists. Append information to the existing file.
                Log.d("DeviceTimestampXmlUtil", "use existing xml file");
                // Reached only for a non-empty existing file, which is parsed whole so its entry
                // can be replaced.
                Document document = docBuilder.parse(file);

                // remove old timestamp node first...
                NodeList nodeNamelist = document.getElementsByTagName("TIMESTAMP");
                Node nodeTimestamp2;
                // Each TIMESTAMP element's parent, the DEVICETIMESTAMP holding it, is detached
                // from the root. Files written here hold one such entry.
                for (int i = 0; i < nodeNamelist.getLength(); i++) {
                    nodeTimestamp2 = nodeNamelist.item(i);
                    Node p = nodeTimestamp2.getParentNode();
                    Node pp = p.getParentNode();
                    pp.removeChild(p);
                }

                // In files written by this class, item(0) is the root element, and the new entry
                // goes under it.
                settings = document.getElementsByTagName("DEVICETIMESTAMPS").item(0);

                // create new timestamp node...
                timestamp = document.createElement("DEVICETIMESTAMP");

                // TIMESTAMP and ETAG are first attached to the root and then moved. appendChild on
                // the DEVICETIMESTAMP element below detaches each from its current parent, so both
                // end up only inside the new entry, in this order.
                nodeTimestamp = settings.appendChild(document.createElement("TIMESTAMP"));
                nodeTimestamp.appendChild(document.createTextNode(deviceTimestamp.getTimestamp()));

                nodeEtag = settings.appendChild(document.createElement("ETAG"));
                nodeEtag.appendChild(document.createTextNode(deviceTimestamp.getEtag()));

                timestamp.appendChild(nodeTimestamp);
                timestamp.appendChild(nodeEtag);

                // The new entry is appended last, so it follows any other children left in the
                // root.
                settings.appendChild(timestamp);

                // getFirstChild() gives the root element, so nodeToString writes no declaration
                // and the one prefixed below is the only one.
                String xmlString = nodeToString(document.getFirstChild());
                Log.d("DeviceTimestampXmlUtil", "saveTimestamp str: " + xmlString);

                /* Write (overwrite) the device timestamp to the file */
                FileOutputStream fos = new FileOutputStream(xmlTimestampFile);

                OutputStreamWriter streamWriter = null;
                // Encodes in ISO-8859-1 to match the declaration, so parseTimestamps decodes the
                // file the same way.
                streamWriter = new OutputStreamWriter(fos, "ISO-8859-1");
                streamWriter.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + xmlString);
                streamWriter.flush();
                // Closing the writer also closes fos, so the following close has no further
                // effect.
                streamWriter.close();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            // Every failure from file creation to the final write lands in these handlers and is
            // only logged.
            Log.e("DeviceTimestampXmlUtil", "saveTimestamps()", e);
        } catch (IllegalArgumentException e) {
            Log.e("DeviceTimestampXmlUtil", "saveTimestamps()", e);
        } catch (IllegalStateException e) {
            Log.e("DeviceTimestampXmlUtil", "saveTimestamps()", e);
        } catch (DOMException e) {
            Log.e("DeviceTimestampXmlUtil", "saveTimestamps()", e);
        } catch (IOException e) {
            Log.e("DeviceTimestampXmlUtil", "saveTimestamps()", e);
        } catch (SAXException e) {
            Log.e("DeviceTimestampXmlUtil", "saveTimestamps()", e);
        }
    }
}
