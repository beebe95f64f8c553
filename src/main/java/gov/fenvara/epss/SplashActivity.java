/*
 * Runs the launch screen: it restores or saves the stored data timestamp, loads recommendation
 * data in the background, may fetch and install a newer data set, then opens MainActivity. onStart
 * creates a LoadDataTask and an UpdateDataTask once per instance. The load task runs first, and
 * its onPostExecute executes the update task, waits briefly, rebuilds ContentRepository if an
 * update was installed and moves on. The tasks coordinate through static flags in AppConstants,
 * chiefly updateInProgress, timeStampChecked and toolsLoaded, and through the static downloadTask,
 * which stopDownload cancels.
 */
package gov.fenvara.epss;

import app.config.AppConstants;
import app.model.DeviceTimestamp;
import app.email.ContentRepository;
import app.email.DeviceTimestampXmlUtil;
import app.email.UpdateRecomUtil;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SplashActivity extends AppCompatActivity {
	/**
	 * Created in the first onStart of each splash instance because an AsyncTask can run only once,
	 * and cleared when it finishes or is cancelled. It is executed from
	 * LoadDataTask's onPostExecute, which is posted to the main thread, so it cannot run before
	 * onStart has assigned this field.
	 */
	private static UpdateDataTask downloadTask;
	/**
	 * Non-null once onStart has run, so a later onStart on the same instance does not start the
	 * tasks again.
	 */
	private LoadDataTask loadTask;
	private TextView statusText;

	/**
	 * getFileStreamPath resolves epss.json inside the app's private files directory.
	 */
	private boolean hasEpssFile() {
		File datafile = getBaseContext().getFileStreamPath("epss.json");
		if (!datafile.exists()){
			return false;
		}
		return true;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		statusText = (TextView) findViewById(R.id.statusText);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screens at least 1800 pixels wide get a larger status text.
		if (displayMetrics.widthPixels >= 1800) {
			statusText.setTextSize(50.0F);
		}

		// An existing timestamp file is read into AppConstants. With none, the current constants
		// are saved only when both stamp and version are non-empty.
		File f = new File(App.appContext.getFilesDir().getAbsolutePath(), "devicetimestamp.xml");
		if (f.exists()) {
			Log.d("SplashActivity", "File exists");
			try {
				DeviceTimestamp t = DeviceTimestampXmlUtil.getDeviceTimestamp(App.appContext);
				AppConstants.siteUrl = "https://www.uspreventiveservicestaskforce.org";
				AppConstants.lastUpdateStamp = t.getLastUpdateStamp();
				AppConstants.dataVersion = t.getDataVersion();
				// lastModified and lastChecked start equal to the stored values, so the later
				// copies back into lastUpdateStamp and dataVersion keep them unless an update
				// changed them.
				AppConstants.lastModified = AppConstants.lastUpdateStamp;
				AppConstants.lastChecked = AppConstants.dataVersion;
			} catch (FileNotFoundException e) {
				Log.e("SplashActivity", "onCreate(): " + e.getMessage(), e);
			} catch (XmlPullParserException e) {
				Log.e("SplashActivity", "onCreate(): " + e.getMessage(), e);
			} catch (IOException e) {
				Log.e("SplashActivity", "onCreate(): " + e.getMessage(), e);
			}
		} else {
			Log.d("SplashActivity", "file not exist");
			DeviceTimestamp t = new DeviceTimestamp();
			t.setLastUpdateStamp(AppConstants.lastUpdateStamp);
			t.setDataVersion(AppConstants.dataVersion);
			if (AppConstants.lastUpdateStamp.length() > 0 &&
					AppConstants.dataVersion.length() > 0) {
				DeviceTimestampXmlUtil.saveTimestamp(App.appContext, t);
			}
		}

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();

		if (loadTask == null) {
			loadTask = new LoadDataTask(this);
			// The update task is only created here; it runs once finishLoading executes it after
			// loading is done.
			loadTask.execute(new String[0]);

			downloadTask = new UpdateDataTask(this);
		}
	}

	/** Cancels the update task of the splash screen, if one was made. */
	public static void stopDownload() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	class UpdateDataTask extends AsyncTask {
		private String dataUrl = "https://data.uspreventiveservicestaskforce.org/";
		private Context context;

		/**
		 * Returns true only when a new version exists and downloadJson has fetched it. Being
		 * offline, an unreachable server, no new version or a failed download all give false.
		 * timeStampChecked is cleared first.
		 */
		private boolean checkForUpdate() {
			AppConstants.timeStampChecked = false;
			if (UpdateRecomUtil.isNetworkAvailable(context)) {
				if (UpdateRecomUtil.checkServerAvailability(dataUrl)) {
					boolean hasNewVersion = UpdateRecomUtil.checkHasNewJsonVersion();

					if (hasNewVersion) {
						Log.d("DownloadFilesTask", "New version");
						return UpdateRecomUtil.downloadJson();
					} else {
						Log.d("DownloadFilesTask", "Not a new version");
					}
				}
			}
			return false;
		}

		/**
		 * Temp files that already validate are promoted at once, but only when a download has
		 * finished (timeStampChecked). Otherwise a new version is fetched and then promoted after the
		 * tools are loaded. "Update unavailable" is returned when no new version was fetched.
		 */
		protected String updateData(String... params) {
			if (UpdateRecomUtil.validateJsonTmpFiles(context)) {
				if(AppConstants.timeStampChecked) {
					// Old data is deleted before the temp files are promoted to take their place.
					UpdateRecomUtil.deleteOldJson(context);
					UpdateRecomUtil.promoteTmpJson(context);

					if(AppConstants.lastModified.length() > 0){
						AppConstants.lastUpdateStamp = AppConstants.lastModified;
					}
					// updateInProgress tells finishLoading to rebuild ContentRepository from the
					// promoted files.
					AppConstants.updateInProgress = true;
					AppConstants.dataLoaded = true;
					Log.d("DownloadFilesTask", "Validate XML Files - success");
				}else {
					Log.d("DownloadFilesTask", "May exist broken epss.json file");
				}
			} else {
				boolean hasNewVersion = checkForUpdate();
				if (!hasNewVersion) {
					return "Update unavailable";
				}

				// wait until the tools have been loaded
				while(!AppConstants.toolsLoaded) {
					int i = 0;
					while (i < 500) {
						try {
							Thread.sleep(100);
							Log.d("SplashActivity", "Sleep - " + i);
							if (AppConstants.updateInProgress || AppConstants.timeStampChecked) {
								Log.d("SplashActivity", "ReleaseInfo.isUpdatedDataAvailable == true || ReleaseInfo.isShowHaveLatestRecomm == true ");
								break;
							}
						} catch (InterruptedException e) {
							Log.e("SplashActivity","InterruptedException - " + e.getMessage());
							// cancel(true) from stopDownload interrupts this sleep, so a cancelled
							// task ends here without promoting anything.
							return "Update unavailable";
						}

						i++;
					}
				}

				if (UpdateRecomUtil.validateJsonTmpFiles(context)) {
					if(AppConstants.timeStampChecked) {
						UpdateRecomUtil.deleteOldJson(context);
						UpdateRecomUtil.promoteTmpJson(context);

						if(AppConstants.lastModified.length() > 0){
							AppConstants.lastUpdateStamp = AppConstants.lastModified;
						}
						AppConstants.updateInProgress = true;
						AppConstants.dataLoaded = true;
						Log.d("DownloadFilesTask", "Validate XML Files - success");
					}
				} else {
					Log.d("DownloadFilesTask", "Validate XML Files - fail");
				}
			}
			return "success";
		}

		protected void finishUpdate(String result) {
			Log.d("DownloadFilesTask", "onPostExecute() result: " + result);
			result.equalsIgnoreCase("success");
			// categoriesLoaded is true from onPreExecute to here, marking the task as running.
			AppConstants.categoriesLoaded = false;
			if (downloadTask == this) {
				downloadTask = null;
			}
		}

		@Override
		protected void onCancelled() {
			// The static field is cleared only if it still points to this task, so a newer
			// splash's task is left in place.
			if (downloadTask == this) {
				downloadTask = null;
			}
		}

		protected void onPreExecute(){
			AppConstants.categoriesLoaded = true;
		}
		@Override
		protected Object doInBackground(Object[] params) { return updateData((String[]) params);}

		@Override
		protected void onPostExecute(Object result) { finishUpdate((String) result);}

		public UpdateDataTask(Context context) { this.context = context;}
	}

	private class LoadDataTask extends AsyncTask {
		private Context context;

		protected String loadData(String... params) {
			
			// On first launch the bundled epss.json is copied into private storage before the
			// repository reads it.
			if(!hasEpssFile()){
				AppConstants.risksLoaded = true;
				UpdateRecomUtil.copyAssetFile(getApplicationContext(), "epss.json");
			}

			try{
				// Builds the ContentRepository singleton from the files directory; errors are
				// logged and loading still reports "Loading".
				ContentRepository.getInstance(getFilesDir().getAbsolutePath());
				Log.d("SplashActivity", "Parser data in Update Splash ");
			}
			catch (Exception e) {
				Log.e("SplashActivity","USPSTF Launch Error", e);
			}
			return "Loading";
		}
		protected void onPreExecute() { super.onPreExecute(); }

		protected void finishLoading(String result) {
			super.onPostExecute(result);
			// A splash destroyed while loading (e.g. rotated) leaves the start to its successor.
			if (isDestroyed()) {
				return;
			}
			// Null when the task has already finished or been cancelled, which clears the static
			// field.
			if (downloadTask != null) {
				downloadTask.execute(new String[]{"Downloading files..."});
			}

			// Blocks the main thread up to about one second (10 × 100 ms) for the update task to
			// set updateInProgress or timeStampChecked.
			int i = 0;
			while (i < 10) {
				try {
					Thread.sleep(100);
					Log.d("SplashActivity", "sleep " + i);
					if (AppConstants.updateInProgress || AppConstants.timeStampChecked) {
						Log.d("SplashActivity", "isUpdatedDataAvailable == true");
						break;
					}
				} catch (InterruptedException e) {
					Log.e("SplashActivity", "InterruptedException - " + e.getMessage());
					break;
				}

				i++;
			}

			if (AppConstants.updateInProgress) {
				// Dropping the singleton makes the next getInstance rebuild it from the newly
				// promoted files.
				ContentRepository.setInstance(null);
				try {
					ContentRepository.getInstance(context.getFilesDir().getAbsolutePath());
					//Set version with new lastChecked value if available
					if (AppConstants.lastChecked.length() > 0) {
						AppConstants.dataVersion = AppConstants.lastChecked;
					}

					if (AppConstants.lastModified.length() > 0) {
						AppConstants.lastUpdateStamp = AppConstants.lastModified;
					}

					DeviceTimestamp t = new DeviceTimestamp();
					t.setLastUpdateStamp(AppConstants.lastUpdateStamp);
					t.setDataVersion(AppConstants.dataVersion);
					if (!AppConstants.lastUpdateStamp.isEmpty() &&
							!AppConstants.dataVersion.isEmpty()) {
						DeviceTimestampXmlUtil.saveTimestamp(App.appContext, t);
					}
					// Marks the timestamp as handled even when it was not saved because one value
					// was empty.
					AppConstants.timeStampChecked = true;
				} catch (Exception e) {
					Log.e("SplashActivity", "Refresh Recommendation Error: " + e.getMessage(), e);
				}

				// Cleared in all cases, even after a failed rebuild, so the reload runs at most
				// once per update.
				AppConstants.updateInProgress = false;
			}

			// Call the next Activity

			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			// finish removes the splash so Back from MainActivity does not return to it.
			startActivity(intent);
			finish();
		}

		@Override
		protected Object doInBackground(Object[] params) { return loadData((String[]) params); }

		@Override
		protected void onPostExecute(Object result) { finishLoading((String) result); }

		public LoadDataTask(Context context) { this.context = context; }
	}
}
