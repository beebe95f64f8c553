/*
 * A SAX handler that reads one XML file and copies the text of an EXPORTDATE element into the
 * static exportDate and the text seen before a ROWDATA end tag into the static url. The static
 * entry points each build a fresh handler and parse the file only if it exists, so callers read
 * the results from those static fields afterwards. A missing file leaves every static unchanged.
 * The class also holds app-wide static state: fixed site addresses, etag and export-date values,
 * and status flags.
 */
package gov.fenvara.epss.recomdb;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@Deprecated
public class ReleaseInfo extends DefaultHandler{

    public static final String secureURL = "https://data.uspreventiveservicestaskforce.org/";
    /**
     * Built by appending the api/json path to secureURL. It is not final, so it can be reassigned
     * at runtime.
     */
    public static String jsonurl = secureURL + "api/json";

    public static final String clinicalSummaryHttp = "https://www.uspreventiveservicestaskforce.org/prevent/clinicalsummary/";
    public static final String recommendationStatementFinalHttp = "https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/";

    public static String oldTabDate = "2019-09-04";
    public static String etag_tmp = "json-1|||||||1744643203";
    public static String etag = "json-1|||||||1744643203";

    public static boolean isLaunchFirst;
    public static boolean isFirstDownloadCompleted;
    public static boolean isUpdateCompletedPopup;
    public static boolean isPopup;
    public static boolean isUpdatedDataAvailable;
    public static boolean isDownloadStarted;
    public static boolean isShowHaveLatestRecomm;
    public static boolean jsonfileready;

    /**
     * This starting value is what getDate returns when the file is missing or has no EXPORTDATE
     * element.
     */
    public static String exportDate_tmp = "04/14/2025 10:06:43 EST";
    public static String exportDate = "04/14/2025 10:06:43 EST";
    /**
     * A per-instance field holding only the most recent text chunk from characters. endElement
     * copies it into url when a ROWDATA element closes.
     */
    public String tempVal = "";
    public static String url = "https://www.uspreventiveservicestaskforce.org";

    // Set while the parser is inside an EXPORTDATE element
    static boolean isDate = false;
    /**
     * Gathers EXPORTDATE text across several characters calls. It is cleared at each EXPORTDATE
     * start, so a later element replaces the text of an earlier one.
     */
    private final StringBuilder dateText = new StringBuilder();


    public static final String disclaimerURL = "https://uspreventiveservicestaskforce.org/uspstf/recommendation-topics/copyright-notice";
    public static final String gradeDefinitionsURL = "https://www.uspreventiveservicestaskforce.org/uspstf/grade-definitions";
    public static final String subscribeURL = "https://www.uspreventiveservicestaskforce.org/apps/handle_subscribe.jsp?";
    public static final String unsubscribeURL = "https://www.uspreventiveservicestaskforce.org/apps/handle_unsubscribe.jsp?";

    public static final String newReleasePubDate = "2021-08-04";

    public static final String code = "bc420e121aa0dad54de6e2d9a26b4d92";

    @Override
    public void startElement(String uri, String localName,String qName,
                             Attributes attributes) {

        // Both names are checked because the default factory is not namespace aware, and then the
        // name may arrive only in qName. This start match is case-sensitive, but the end match
        // below ignores case.
        if ("EXPORTDATE".equals(localName) || "EXPORTDATE".equals(qName)) {
            isDate = true;
            dateText.setLength(0);
        }
    }


    @Override
    public void endElement(String uri, String localName,
                           String qName) {
        if ("EXPORTDATE".equals(localName.toUpperCase()) || "EXPORTDATE".equals(qName.toUpperCase())) {
            isDate = false;
        }
        // Stores the element's text; the last ROWDATA seen wins.
        if ("ROWDATA".equalsIgnoreCase(localName) || "ROWDATA".equalsIgnoreCase(qName)) {
            // If the ROWDATA text is split over several characters calls, only the last chunk
            // reaches url.
            url = tempVal;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        String myTempVal = new String(ch, start, length);

        // Each call appends to the collected text, so exportDate holds all text delivered so far
        // inside EXPORTDATE.
        if (isDate) {
            dateText.append(myTempVal);
            exportDate = dateText.toString();
        }

        // This is updated for text in any element, not only ROWDATA.
        tempVal = myTempVal;
    }

    private static final String LOG_TAG = "ReleaseInfo";

    /**
     * Returns nothing; the results land in exportDate and url.
     */
    public static void parse(String dataPath, String fname) throws ParserConfigurationException, SAXException, IOException {
        ReleaseInfo xmlInfoObj = new ReleaseInfo();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();
        if ((new File(dataPath, fname)).exists()) {
            saxParser.parse(new File(dataPath, fname), xmlInfoObj);
        }
    }

    /**
     * The parameter order here is fname then dataPath, the reverse of parse and getUrl. Failures
     * are logged and then rethrown.
     */
    public static String getDate(String fname, String dataPath) throws Exception {
        ReleaseInfo xmlInfoObj = new ReleaseInfo();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();
        try {
            if ((new File(dataPath, fname)).exists()) {
                saxParser.parse(new File(dataPath, fname), xmlInfoObj);
            }
        } catch(Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw e;
        }
        return exportDate;
    }

    /**
     * Despite its name this returns nothing, so callers read url after the call.
     */
    public static void getUrl(String dataPath, String fname) throws Exception {
        ReleaseInfo xmlInfoObj = new ReleaseInfo();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();

        try {
            if ((new File(dataPath, fname)).exists()) {
                saxParser.parse(new File(dataPath, fname), xmlInfoObj);
            }
        } catch(Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw e;
        }
    }

}
