package app.config;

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
}
