/*
 * Stores a single device configuration entry (a metric and a publication date) in
 * deviceconfiguration.xml in the app's files directory. Reading uses a pull parser that collects
 * every DEVICECONFIGURATION element, and getDeviceConfiguration returns the first one or a new
 * empty bean. Saving writes a fresh document with an XmlSerializer when the file is new; otherwise
 * it parses the file with DOM, drops the old entries, appends the new one and writes the tree back
 * as a string built by getStringFromNode. All methods log errors instead of throwing them, so
 * callers get null, a default bean or a silently skipped save.
 */
package gov.fenvara.epss.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import gov.fenvara.epss.recomdb.bean.DeviceConfigurationBean;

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
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DeviceConfigurationXmlUtil {

	private static final String LOG_TAG = "DeviceConfigurationXmlUtil";

	/**
	 * Builds the XML string of a node and its children (attributes are not written)
	 */
	private static String getStringFromNode(Node node) throws IOException {
		StringBuilder str = new StringBuilder();
		// The replacement order matters: "&" is escaped first so the "&" in "&lt;" or "&gt;" is
		// not escaped again, e.g. "a<b&c" becomes "a&lt;b&amp;c".
		if (node.getNodeType() == Node.TEXT_NODE) {
			str.append(node.getNodeValue().replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;"));
		} else {
			if (node.getNodeType() == Node.DOCUMENT_NODE) {
				str.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			} else {
				StringBuffer attrStr = new StringBuffer();
				// Any node that is neither text nor the document is written as an element named by
				// getNodeName, with a space before ">", e.g. "<METRIC >5</METRIC>".
				str.append("<").append(node.getNodeName()).append(" ")
						.append(attrStr).append(">");
			}

			NodeList childrenNodes = node.getChildNodes();
			int length = childrenNodes.getLength();
			// Children are written recursively in document order, so the string mirrors the DOM
			// tree's nesting.
			for (int i = 0; i < length; i++) {
				Node child = childrenNodes.item(i);
				str.append(getStringFromNode(child));
			}

			if (node.getNodeType() != Node.DOCUMENT_NODE) {
				str.append("</").append(node.getNodeName()).append(">");
			}
		}

		return str.toString();
	}

	/**
	 * Falls back to a new bean when the file is missing, empty or unreadable, so callers never
	 * receive null.
	 */
	public static DeviceConfigurationBean getDeviceConfiguration(Context context) {
		List<DeviceConfigurationBean> deviceConfigurationBeanList = getDeviceConfigurationps(context);
		DeviceConfigurationBean deviceConfigurationBean = new DeviceConfigurationBean();
		if (deviceConfigurationBeanList != null && !deviceConfigurationBeanList.isEmpty()) {
			deviceConfigurationBean = deviceConfigurationBeanList.get(0);
		}
		return deviceConfigurationBean;

	}

	public static List<DeviceConfigurationBean> getDeviceConfigurationps(
			Context context) {
		List<DeviceConfigurationBean> deviceConfigurationBeanList = null;
		FileInputStream fileinoputstream = null;
		DeviceConfigurationBean deviceConfigurationBean = null;
		XmlPullParser pullparser = Xml.newPullParser();
		File xmlfile = new File(context.getFilesDir()
				.getAbsolutePath(), "deviceconfiguration.xml");
		// Returns null when there is no file, but an empty or partly filled list when parsing
		// stops early; the catch blocks below log the error and return whatever was collected.
		if (!xmlfile.exists()) {
			return null;
		}
		try {
			fileinoputstream = new FileInputStream(xmlfile);
			pullparser.setInput(fileinoputstream, null);
			int eventType = pullparser.getEventType();

			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						deviceConfigurationBeanList = new ArrayList<DeviceConfigurationBean>();
						break;

					case XmlPullParser.START_TAG:
						name = pullparser.getName();
						// METRIC and PUBDATE are only recorded after a DEVICECONFIGURATION has
						// opened; a repeated tag overwrites the earlier value in the same bean.
						if (name.equalsIgnoreCase("DEVICECONFIGURATION")) {
							deviceConfigurationBean = new DeviceConfigurationBean();
						} else if (deviceConfigurationBean != null) {
							if (name.equalsIgnoreCase("METRIC")) {
								deviceConfigurationBean.setMetric(pullparser
										.nextText());
							} else if (name.equalsIgnoreCase("PUBDATE")) {
								deviceConfigurationBean.setPubDate(pullparser
										.nextText());
							}
						}
						break;

					case XmlPullParser.END_TAG:
						name = pullparser.getName();
						if (name.equalsIgnoreCase("DEVICECONFIGURATION")
								&& deviceConfigurationBean != null) {
							deviceConfigurationBeanList.add(deviceConfigurationBean);
						} else if (name.equalsIgnoreCase("DEVICECONFIGURATIONS")) {
							done = true;
						}
						break;
				}
				eventType = pullparser.next();
			}
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "deviceconfiguration.xml"
					+ " does not exist.", e);
		} catch (XmlPullParserException e) {
			Log.e(LOG_TAG, "can't set pullparser.", e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "paser.nextText() error.", e);
		} finally {
			if (fileinoputstream != null) {
				try {
					fileinoputstream.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "can't close deviceconfiguration.xml.", e);
				}
			}
		}

		return deviceConfigurationBeanList;
	}

	/**
	 * Save these configuration settings
	 * 
	 * @param deviceConfigurationBean the metric and publication date to store
	 */
	public static void saveConfiguration(Context context,
			DeviceConfigurationBean deviceConfigurationBean) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringComments(true); // skip comments
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		String path = context.getFilesDir().getAbsolutePath();
		File file = new File(path + "/"
				+ "deviceconfiguration.xml");

		try {

			// createNewFile returns false when the file already exists, which selects the DOM
			// update path; true means an empty file was just created, which selects the serializer
			// path.
			if (!file.createNewFile()) {

				Log.d(LOG_TAG, "use existing xml file");
				Document doc = db.parse(file);
				// Delete the existing configuration entries
				NodeList deviceConfigurationList = doc
						.getElementsByTagName("METRIC");
				for (int i = 0; i < deviceConfigurationList.getLength(); i++) {
					Node deviceConfiguration = deviceConfigurationList
							.item(i).getParentNode();
					deviceConfiguration.getParentNode().removeChild(
							deviceConfiguration);
				}
				// Retrieve the root node of configuration
				Node configuration = doc.getElementsByTagName(
						"DEVICECONFIGURATIONS").item(0);

				// Create new Metric configuration
				Element deviceConfiguration = doc
						.createElement("DEVICECONFIGURATION");
				Element metricElement = doc.createElement("METRIC");
				Text metricValue = doc.createTextNode(deviceConfigurationBean
						.getMetric());
				Element pubDateElement = doc.createElement("PUBDATE");
				Text pubDateValue = doc.createTextNode(deviceConfigurationBean
						.getPubDate());

				// append newly created element on configuration node
				metricElement.appendChild(metricValue);
				pubDateElement.appendChild(pubDateValue);
				deviceConfiguration.appendChild(metricElement);
				deviceConfiguration.appendChild(pubDateElement);
				configuration.appendChild(deviceConfiguration);

				// The document's first child is serialized rather than the document itself, so
				// getStringFromNode writes no declaration and the writer below adds the only one,
				// in ISO-8859-1 to match the stream's encoding.
				String metricStr = getStringFromNode(doc.getFirstChild());
				Log.d(LOG_TAG, "save Mertic str: " + metricStr);
				// This opens the same path again and truncates it; the file was fully parsed into
				// the DOM above before this point.
				FileOutputStream fos = new FileOutputStream(path + "/"
						+ "deviceconfiguration.xml");
				try {
					OutputStreamWriter writer = new OutputStreamWriter(fos, "ISO-8859-1");
					writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
							+ metricStr);
					writer.flush();
					writer.close();
				} finally {
					fos.close();
				}
			} else {
				Log.d(LOG_TAG, "create new xml file");
				FileOutputStream fileOutputStream = new FileOutputStream(
						file);
				try {
					XmlSerializer serializer = Xml.newSerializer();
					serializer.setOutput(fileOutputStream, "ISO-8859-1");

					// The new-file path declares standalone="yes" and uses the same ISO-8859-1
					// encoding as the update path.
					serializer.startDocument("ISO-8859-1", true);
					String tag = "";
					String attribute = "DEVICECONFIGURATIONS";
					serializer.startTag(tag, attribute);

					tag = "";
					attribute = "DEVICECONFIGURATION";
					serializer.startTag(tag, attribute);
					tag = "";
					attribute = "METRIC";
					serializer.startTag(tag, attribute);
					serializer.text(deviceConfigurationBean.getMetric());
					serializer.endTag(tag, attribute);

					tag = "";
					attribute = "PUBDATE";
					serializer.startTag(tag, attribute);
					serializer.text(deviceConfigurationBean.getPubDate());
					serializer.endTag(tag, attribute);
					tag = "";
					attribute = "DEVICECONFIGURATION";
					serializer.endTag(tag, attribute);

					tag = "";
					attribute = "DEVICECONFIGURATIONS";
					serializer.endTag(tag, attribute);
					serializer.endDocument();
					// write xml data into the FileOutputStream
					serializer.flush();
				} finally {
					fileOutputStream.close();
				}
			}
		} catch (FileNotFoundException e) {
			// Every failure is only logged, so the caller cannot tell whether the configuration
			// was saved.
			Log.e(LOG_TAG, "deviceconfiguration()", e);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "deviceconfiguration()", e);
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "deviceconfiguration()", e);
		} catch (DOMException e) {
			Log.e(LOG_TAG, "deviceconfiguration()", e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "deviceconfiguration()", e);
		} catch (SAXException e) {
			Log.e(LOG_TAG, "deviceconfiguration()", e);
		}
	}
}
