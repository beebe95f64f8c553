/*
 * Keeps a local JSON data file current against a remote API. checkHasNewJsonVersion compares the
 * server's ETag with AppConstants.dataVersion, and downloadJson streams the response body into the
 * temporary _epss.json while recording its ETag and Last-Modified in AppConstants.
 * validateJsonTmpFiles checks that the temporary file exists and parses, and deleteOldJson
 * followed by promoteTmpJson replaces epss.json with it. Loading flags in AppConstants are shared
 * state that both network methods reset first and downloadJson sets again on success. Each network
 * method returns false without any request when AppConstants.siteUrl is null.
 */
package app.email;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.config.AppConstants;
import app.config.JsonDataParser;

import gov.fenvara.epss.App;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class will be to check for updates.
 */
public abstract class UpdateRecomUtil {
	
	/**
	 * use to check ETag to determine if a new version of epss.json exists
	 */
	public static boolean checkHasNewJsonVersion() {

	    // Declared outside the try so the finally block can disconnect it on every path, including
	    // exceptions.
	    HttpURLConnection urlConnection = null;
        // Reset before any network work, so topics count as not loaded even when siteUrl is null
        // and the method returns false at once.
        AppConstants.topicsLoaded  = false;

        if (AppConstants.siteUrl != null) {
	    	try {
				urlConnection = (HttpURLConnection) new URL( AppConstants.serverUrl(AppConstants.apiUrl) + "?key=YOUR_API_KEY" ).openConnection();
				urlConnection.setRequestMethod("GET");
				// getHeaderField sends the GET implicitly. The ETag comparison ignores case, so
				// "ABC" matches a stored dataVersion of "abc" and returns false (no update), while
				// any other value returns true.
				boolean useCurrent = false;

				// check etag from API to determine if updated version of epss.json exists
				useCurrent = urlConnection.getHeaderField("ETag").equalsIgnoreCase(AppConstants.dataVersion);
                if (useCurrent) {
				    // ETag matches the current data version: keep the current epss.json
                    // don't download anything
					urlConnection.disconnect();
				    return false;
				}
				urlConnection.disconnect();
				return true;
	    	} catch (MalformedURLException e) {
	    		Log.e("UpdateRecomUtil", "checkHasNewJsonVersion(): "+ e.getMessage(), e);
	    	}catch (IOException er) {
		    	Log.e("UpdateRecomUtil", "checkHasNewJsonVersion(): "+ er.getMessage(), er);
	    	}catch (Exception err) {
		    	// A response without an ETag header makes getHeaderField return null, and the
		    	// NullPointerException from equalsIgnoreCase is caught here.
		    	Log.e("UpdateRecomUtil", "checkHasNewJsonVersion(): "+ err.getMessage(), err);
	    	} finally {
	    		if (urlConnection != null) {
	    			urlConnection.disconnect();
	    		}
	    	}
    	}
    	// Reached on any caught exception or when siteUrl is null, so callers get the same false
    	// as for an unchanged version.
    	return false;
	} 
	
	/**
	 * download current version of epss.json to a (temporary) file
	 */
	public static boolean downloadJson() {

        Log.d("UpdateRecomUtil", "Call downloadJson()");
        // Flags start in a not-loaded state, with specRecomLoaded true until the success path or a
        // failure handler clears it.
        AppConstants.toolsLoaded = false;
        AppConstants.topicsLoaded = false;
        AppConstants.specRecomLoaded = true;

        boolean result = false;
        if (AppConstants.siteUrl != null) {

		    HttpURLConnection urlConnection = null;
    		
    		try {
				urlConnection = (HttpURLConnection) new URL( AppConstants.serverUrl(AppConstants.apiUrl) + "?key=YOUR_API_KEY" ).openConnection();
				// The status check below accepts only 200 and 202, so if the server answers this
				// header with 304, nothing is written and the method returns false.
				urlConnection.setRequestProperty("If-None-Match", "Test");
				urlConnection.setRequestMethod("GET");
                Log.e("test -test ",""+urlConnection.getHeaderFields().toString());
				urlConnection.getHeaderField("ETag");

                int resCode = urlConnection.getResponseCode();
				if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_ACCEPTED) {

					// The new ETag goes into lastChecked, not dataVersion, which is the value
					// checkHasNewJsonVersion compares against.
					AppConstants.lastChecked = urlConnection.getHeaderField("ETag");

                    // Reformats the HTTP date as MM/dd/yyyy HH:mm:ss in the device's default time
                    // zone. A missing or unparseable header throws before any file is written, and
                    // the outer handlers catch it.
                    String date1 = urlConnection.getHeaderField("Last-Modified");
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.US);
                    Date date = sdf.parse(date1);
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    date1 = df.format(date);
                    AppConstants.lastModified = date1;

					// Writes to _epss.json, not epss.json, so the current data stays untouched
					// until it is promoted.
					BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					String filePath = App.appContext.getFilesDir() + "/_epss.json";

					BufferedWriter fileWritter = null;
					try {
						fileWritter = new BufferedWriter(new FileWriter(new File(filePath)));

						String nextChar;
						// readLine strips line terminators and none are written back, so the saved
						// file holds the body's lines joined with no newlines.
						while ((nextChar = buffReader.readLine()) != null) {
							fileWritter.write(nextChar);
						}
					} finally {
						// The nested finally closes the reader even if closing the writer throws.
						try {
							if (fileWritter != null) {
								fileWritter.close();
							}
						} finally {
							buffReader.close();
						}
					}
					// The flags reach their success state only after both streams have closed
					// without error.
					result = true;
                    Log.d("UpdateRecomUtil","response Code: " + resCode);
                    AppConstants.toolsLoaded = true;
                    AppConstants.specRecomLoaded = false;
                    AppConstants.timeStampChecked = true;
				} else {
					// For any other status, result stays false and the flags keep their reset
					// values.
					urlConnection.getResponseCode();
				}
    		} catch (MalformedURLException e) {

                // Each failure path deletes a partly written temporary file, so
                // validateJsonTmpFiles then returns false, and clears specRecomLoaded.
                File jsonFileTmp = new File(App.appContext.getFilesDir().getAbsolutePath(), "_epss.json");
                if (jsonFileTmp.exists()) {
                    jsonFileTmp.delete();
                }
                AppConstants.specRecomLoaded = false;
				Log.e("UpdateRecomUtil", "downloadJson(): "+ e.getMessage(), e);
    		} catch (IOException er) {
                File jsonFileTmp = new File(App.appContext.getFilesDir().getAbsolutePath(), "_epss.json");
                if (jsonFileTmp.exists()) {
                    jsonFileTmp.delete();
                }
                AppConstants.specRecomLoaded = false;
				Log.e("UpdateRecomUtil", "downloadJson(): "+ er.getMessage(), er);
	    	} catch (Exception err) {
                File jsonFileTmp = new File(App.appContext.getFilesDir().getAbsolutePath(), "_epss.json");
                if (jsonFileTmp.exists()) {
                    jsonFileTmp.delete();
                }
                AppConstants.specRecomLoaded = false;
				Log.e("UpdateRecomUtil", "downloadJson(): "+ err.getMessage(), err);
    		} finally {
		        if (urlConnection != null) {
			            urlConnection.disconnect();
		            }
            	}
		}
     return result;
	}

    /**
     * Copies a bundled asset into the app's private files directory under the same name in 1 KB
     * chunks, replacing any earlier copy. Any error, including a missing asset, is only logged.
     */
    public static void copyAssetFile(Context context, String filename){
        try {
            AssetManager assetManager = context.getAssets();
            InputStream in = assetManager.open(filename);
            try {
                FileOutputStream out = context.openFileOutput(filename, context.MODE_PRIVATE);
                try {
                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at end of stream, and the > 0 test also stops on a
                    // zero-length read.
                    while((read = in.read(buffer)) > 0){
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("UpdateRecomUtil", "Copy XML File Error" + e.getMessage(), e);
        }
    }

    /**
     * Checks only that an active network is connected or connecting, not whether the server
     * answers.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean checkServerAvailability(String url){
        // Sets a process-wide default for later HttpURLConnections, so a redirect is seen as its
        // 3xx code here and reported as unavailable.
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection urlConn = null;
        if (AppConstants.siteUrl != null) {
			try {
				urlConn = (HttpURLConnection) new URL(AppConstants.serverUrl(url)).openConnection();
				// A 15 second connect timeout; HEAD asks for headers only, not the body.
				urlConn.setConnectTimeout(15000);
				urlConn.setRequestMethod("HEAD");
				int respCode = urlConn.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_ACCEPTED) {
                    urlConn.disconnect();
                    return true;
                } else {
                    // Reached only when respCode is neither 200 nor 202, so stats is false here;
                    // for example, 301 or 404 returns false.
                    boolean stats = respCode == HttpURLConnection.HTTP_OK;
                    urlConn.disconnect();
                    return stats;
                }
			} catch (MalformedURLException e) {
				Log.e("UpdateRecomUtil", "checkServerAvailability(): " + e.getMessage(), e);
			} catch (IOException er) {
				Log.e("UpdateRecomUtil", "checkServerAvailability(): " + er.getMessage(), er);
			} catch (Exception err) {
				Log.e("UpdateRecomUtil", "checkServerAvailability():" + err.getMessage(), err);
			} finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
		}
        return false;
    }

    public static void deleteOldJson(Context context){
        // Does nothing when no epss.json exists, and the delete result is ignored.
        File jsonFile = context.getFileStreamPath("epss.json");
        if (jsonFile.exists()) {
            jsonFile.delete();
        }
    }

    public static void promoteTmpJson(Context context){
        File jsonFileTmp = context.getFileStreamPath("_epss.json");
        if (jsonFileTmp.exists()) {
            // getFileStreamPath and getFilesDir point into the same directory, so the rename stays
            // in place. Its result is ignored, so a failed rename leaves both files as they were.
            jsonFileTmp.renameTo(new File(context.getFilesDir(), "epss.json"));
        }
    }

    public static boolean validateJsonTmpFiles(Context context){

        // Returns true only when _epss.json exists and readBackupTimeStamp returns a non-null
        // value without throwing. A time stamp of five characters or fewer is only logged, not
        // rejected.
        File jsonFileTmp = new File(context.getFilesDir().getAbsolutePath(), "_epss.json");

        if (jsonFileTmp.exists()) {
            Log.e("validateJsonTmpFiles","_epss.json exists");
        }else{
            Log.e("validateJsonTmpFiles","_epss.json not exist");
            return  false;
        }

        try {
            String timeStamp = JsonDataParser.readBackupTimeStamp(context.getFilesDir().getAbsolutePath());
            if (timeStamp.toString().length() > 5) {
                // ok to continue
            } else {
              Log.e("validateJsonTmpFiles","_epss.json timeStamp" + timeStamp.toString());
            }
        }catch (Exception e){
            Log.e("validateJsonTmpFiles","_epss.json not in Json format");
            return false;
        }

        return true;
    }

}
