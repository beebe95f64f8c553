package app.config;

import android.preference.PreferenceManager;

import gov.fenvara.epss.App;

import java.util.regex.Matcher;

import org.xml.sax.helpers.DefaultHandler;

public abstract class AppConstants extends DefaultHandler {

    /**
     * Process-wide mutable fields with no synchronization here. Every boolean starts false and
     * every string keeps its initializer until some caller assigns it.
     */
    public static boolean updateInProgress;
    public static String dataVersion = "json-1|||||||1759761284";
    public static String lastUpdateStamp = "10/06/2025 09:34:44 EST";
    public static String apiUrl = "https://data.uspreventiveservicestaskforce.org/api/json";
    public static String lastChecked = "10/06/2025 09:34:44 EST";
    public static String lastModified = "10/06/2025 09:34:44 EST";
    public static boolean dataLoaded;
    public static boolean categoriesLoaded;
    public static boolean risksLoaded;
    public static boolean specRecomLoaded;
    public static boolean topicsLoaded;
    public static boolean toolsLoaded;
    public static String dataDate = "2019-09-04";
    public static String siteUrl = "https://www.uspreventiveservicestaskforce.org";
    public static boolean timeStampChecked;

    /**
     * The server setting: a base address such as http://127.0.0.1:8080, kept in the default shared
     * preferences under "server", so it holds on every later start. When set, it takes the place of
     * the scheme and host of each server address the app calls (the data host and the site's
     * handlers); when empty, the addresses are used as written.
     */
    public static String serverUrl(String url) {
        if (App.appContext == null) {
            return url;
        }
        String server = PreferenceManager.getDefaultSharedPreferences(App.appContext).getString("server", "");
        if (server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/]+/?", Matcher.quoteReplacement(server.endsWith("/") ? server : server + "/"));
    }
}
