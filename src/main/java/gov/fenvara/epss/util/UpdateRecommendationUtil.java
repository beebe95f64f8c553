/*
 * Checks a server for a newer JSON recommendation file, downloads it, and installs it in the app's
 * private files directory. It also provides helpers for connectivity checks, asset copying and
 * date comparison. All shared state lives in static fields of ReleaseInfo: `url` must be set
 * before any of the network methods sends a request, `etag` is compared with the server's ETag,
 * and several flags report download progress. The file methods work on the names that downloadJson
 * uses. downloadJson writes `_epss.json`, validateJsonTmpFiles checks that it parses, removeFiles
 * deletes `epss.json`, and renameFiles moves `_epss.json` onto that name.
 */
package gov.fenvara.epss.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import gov.fenvara.epss.App;
import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.XMLDataParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static helpers and no state of its own beyond the log tag; everything shared sits in
 * ReleaseInfo.
 */
public class UpdateRecommendationUtil
{
    private static final String TAG = "UpdateRecomUtil";

    /*
     * This method copies an asset file to the application's private files directory
     */
    public static void getFiles(Context context, String filename)
    {
        try
        {
            InputStream start = context.getAssets().open(filename);
            try
            {
                // Opening with MODE_PRIVATE and no append flag replaces any earlier copy with the
                // same name.
                FileOutputStream fout = context.openFileOutput(filename,Context.MODE_PRIVATE);
                try
                {
                    byte[] buffer = new byte[1024];
                    int length;

                    // read returns -1 at the end of the asset, which stops the loop; each chunk of
                    // up to 1024 bytes is written with its real length, so a final partial buffer
                    // adds no stale bytes.
                    while ((length = start.read(buffer)) > 0)
                    {
                        fout.write(buffer, 0, length);
                    }
                }
                finally
                {
                    // The nested finally blocks close the output and then the input even when a
                    // read or write fails.
                    fout.close();
                }
            }
            finally
            {
                start.close();
            }
        }
        catch (Exception e)
        {
            // Every failure is only logged, so a caller cannot tell a missing asset from a
            // finished copy.
            Log.e(TAG,"Copy XML File Error"+e.getMessage(),e);
        }
    }

    /**
     * Returns the sign of Date.compareTo: negative when date1 is earlier, zero when equal,
     * positive when later. Both strings must match the month/day/year 24-hour pattern that
     * downloadJson stores in exportDate_tmp; unparseable input throws ParseException to the
     * caller.
     */
    public static int compareDates(String date1, String date2) throws ParseException
    {
        int result;
        // The formatter uses the device's default locale and time zone and is lenient, so
        // out-of-range fields roll over instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date d1 = formatter.parse(date1);
        Date d2 =formatter.parse(date2);

        result=d1.compareTo(d2);

        return result;
    }
    public static boolean isNetworkAvailable(Context context)
    {
        boolean networkAvailable=false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A connection still being set up counts as available, so true does not promise that
            // traffic will get through.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
                networkAvailable = true;
        }

        return networkAvailable;
    }
    public static boolean isServerAvailable(String url)
    {
        // This static setting applies to every HttpURLConnection made afterwards in the process,
        // so a redirect here comes back as a 3xx code and counts as unavailable.
        HttpURLConnection.setFollowRedirects(false);

        boolean networkAvailable = false;
        HttpURLConnection con = null;
        // The probe runs only when ReleaseInfo.url is set; otherwise the result stays false and no
        // request is made.
        if (ReleaseInfo.url != null) {
            try {
                con = (HttpURLConnection) new URL(url)
                        .openConnection();
                // HEAD asks for status and headers only, so no body is transferred.
                con.setRequestMethod("HEAD");
                int code = con.getResponseCode();
                // the server counts as available on 200 OK or 202 Accepted
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_ACCEPTED)
                    networkAvailable = true;
            }
            catch (MalformedURLException e) {
                Log.e(TAG,"checkServerAvailability(): "+e.getMessage(),e);
            }
            catch (IOException e) {
                Log.e(TAG,"checkServerAvailability(): "+e.getMessage(),e);
            }
            catch (Exception e) {
                Log.e(TAG,"checkServerAvailability():"+e.getMessage(),e);
            }
            finally
            {
                if (con != null)
                    con.disconnect();
            }
        }

        return networkAvailable;
    }
    public static boolean checkHasNewJsonVersion()
    {
        boolean hasNewVersion = false;
        // Cleared before the check, so it is false after every call whatever the outcome.
        ReleaseInfo.isShowHaveLatestRecomm = false;
        if (ReleaseInfo.url != null)
        {
            HttpURLConnection con = null;
            try
            {
		con = (HttpURLConnection) new URL(ReleaseInfo.jsonurl+ "?key=YOUR_API_KEY").openConnection();
                con.setRequestMethod("GET");
                // Reading the header opens the connection. The ETag is compared case-insensitively
                // with the stored ReleaseInfo.etag; if the server sends none, the null throws
                // inside the try, is logged, and the method returns false.
                if (!con.getHeaderField("ETag").equalsIgnoreCase(ReleaseInfo.etag))
                    hasNewVersion = true;
            }
            catch (MalformedURLException e)
            {
                Log.e(TAG,"checkHasNewJsonVersion(): "+e.getMessage(),e);
            }
            catch (IOException e)
            {
                Log.e(TAG,"checkHasNewJsonVersion(): "+e.getMessage(),e);
            }
            catch (Exception e)
            {
                Log.e(TAG,"checkHasNewJsonVersion(): "+e.getMessage(),e);
            }
            finally
            {
                if (con != null)
                    con.disconnect();
            }
        }
        return hasNewVersion;
    }
    public static boolean downloadJson()
    {
        Log.d(TAG,"Call downloadJson()");
        boolean success = false;
        // The flags are reset before any request: jsonfileready stays false and isDownloadStarted
        // true until the outcome is known.
        ReleaseInfo.jsonfileready = false;
        ReleaseInfo.isShowHaveLatestRecomm = false;
        ReleaseInfo.isDownloadStarted = true;

        if (ReleaseInfo.url != null)
        {
            HttpURLConnection con = null;
            try
            {
                con = (HttpURLConnection) new URL(ReleaseInfo.jsonurl + "?key=YOUR_API_KEY").openConnection();
		con.setRequestProperty("If-None-Match", "Test");
		Log.e("test -test ",con.getHeaderFields().toString());
		con.setRequestMethod("GET");
		con.getHeaderField("ETag");
		int responseCode = con.getResponseCode();
                // For any status other than 200 or 202 nothing is written, and isDownloadStarted
                // is left true.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED)
                {
                    // The new ETag and export date go into the _tmp fields rather than etag and
                    // exportDate, staged alongside the file written below.
                    ReleaseInfo.etag_tmp = con.getHeaderField("ETag");
                    String lastModifiedHeader=con.getHeaderField("Last-Modified");
                    // Last-Modified uses English day and month names, hence Locale.US; the date is
                    // reformatted to the pattern compareDates parses.
                    Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.US).parse(lastModifiedHeader);
                    SimpleDateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    String formattedDate = targetFormat.format(date);
		    ReleaseInfo.exportDate_tmp =formattedDate;
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    // The body goes to _epss.json, so an existing epss.json is untouched until
                    // renameFiles runs.
                    String filename = App.appContext.getFilesDir()+"/"+"_epss.json";
                    BufferedWriter outStream = null;
                    try
                    {
                        outStream = new BufferedWriter(new FileWriter(new File(filename)));

                        // readLine strips line terminators, so the saved file holds the body's
                        // lines joined without breaks.
                        while ((line = br.readLine()) != null)
                            outStream.write(line);
                    }
                    finally
                    {
                        // The nested finally closes the writer and then the reader even when
                        // writing fails.
                        try
                        {
                            if (outStream != null)
                                outStream.close();
                        }
                        finally
                        {
                            br.close();
                        }
                    }
                    Log.d(TAG,"response Code: "+responseCode);
                    success = true;
                    // Only a 200 or 202 response whose body was fully saved reaches these flag
                    // updates.
                    ReleaseInfo.jsonfileready = true;
                    ReleaseInfo.isDownloadStarted = false;
                    ReleaseInfo.isFirstDownloadCompleted = true;
                }
                else
                    con.getResponseCode();
            }
            catch (MalformedURLException e) {
                // On any failure the partly written _epss.json is deleted and isDownloadStarted is
                // cleared, leaving jsonfileready false.
                File f = new File(App.appContext.getFilesDir().getAbsolutePath(), "_epss.json");
                if (f.exists())
                    f.delete();
                ReleaseInfo.isDownloadStarted = false;
                Log.e(TAG, "downloadJson(): " + e.getMessage(), e);
            } catch (IOException e) {
                File f = new File(App.appContext.getFilesDir().getAbsolutePath(), "_epss.json");
                if (f.exists())
                    f.delete();
                ReleaseInfo.isDownloadStarted = false;
                Log.e(TAG, "downloadJson(): " + e.getMessage(), e);
            } catch (Exception e) {
                File f = new File(App.appContext.getFilesDir().getAbsolutePath(), "_epss.json");
                if (f.exists())
                    f.delete();
                ReleaseInfo.isDownloadStarted = false;
                Log.e(TAG, "downloadJson(): " + e.getMessage(), e);
            } finally {
                if (con != null)
                    con.disconnect();
            }
        }
        return success;
    }
    /**
     * Fetches PDAxml/UpdatedDate.txt under downloadUrl and returns its lines joined without
     * breaks. The literal "failure" comes back when ReleaseInfo.url is null or any error occurs,
     * so callers must compare against that string.
     */
    public static String getServerUpdateDate(String downloadUrl)
    {
        HttpURLConnection con = null;
        if (ReleaseInfo.url != null)
        {
            try
            {
                Log.d(TAG,"downloadURL: "+downloadUrl);
                con = (HttpURLConnection) new URL(downloadUrl+"/PDAxml/UpdatedDate.txt").openConnection();
                con.setRequestMethod("GET");
            /*
             * Define InputStreams to read from the URLConnection.
             */
                con.setReadTimeout(15000);
                con.connect();
                BufferedReader br =	new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null)
                    sb.append(line);

                return sb.toString();
            }
            catch (MalformedURLException e)
            {
                Log.e(TAG,"checkServerAvailability():"+e.getMessage(),e);
                return "failure";
            }
            catch (IOException e)
            {
                Log.e(TAG,"checkServerAvailability():"+e.getMessage(),e);
                return "failure";
            }
            catch (Exception e)
            {
                Log.e(TAG,"checkServerAvailability():"+e.getMessage(),e);
                return "failure";
            }
            finally
            {
                if (con != null)
                    con.disconnect();
            }
        }
        return "failure";
    }
    /**
     * Returns true when _epss.json exists and XMLDataParser.timeStampJsonParse_tmpFile reads it
     * without throwing; both paths after parsing return true, so the timestamp length only decides
     * whether it is logged. A missing file or a parse exception gives false.
     */
    public static boolean validateJsonTmpFiles(Context c)
    {
        File f = new File(c.getFilesDir().getAbsolutePath(), "_epss.json");
        if (f.exists())
        {
            Log.e("validateJsonTmpFiles", "_epss.json exists");
            try {
                String timeStamp = XMLDataParser.timeStampJsonParse_tmpFile(c.getFilesDir().getAbsolutePath());
                if (timeStamp.toString().length() > 5) {
                    return true;
                }
                Log.e("validateJsonTmpFiles", "_epss.json timeStamp" + timeStamp.toString());
                return true;
            }
            catch (Exception e)
            {
                Log.e("validateJsonTmpFiles", "_epss.json not in Json format");
                return false;
            }
        }
        else
        {
            Log.e("validateJsonTmpFiles", "_epss.json not exist");
        }
        return false;

    }
    public static void removeFiles(Context c)
    {
        // Deletes the installed epss.json if present; the result of delete is ignored.
        File f1 = c.getFileStreamPath("epss.json");
        if (f1.exists())
            f1.delete();
    }
    /**
     * Moves the downloaded _epss.json onto the name epss.json in the files directory; nothing
     * happens when the download file is absent, and the result of renameTo is not checked.
     */
    public static void renameFiles(Context c)
    {
        File oldfile = c.getFileStreamPath("_epss.json");
        File newfile = new File(c.getFilesDir(), "epss.json");
        if (oldfile.exists())
            oldfile.renameTo(newfile);
    }

}
