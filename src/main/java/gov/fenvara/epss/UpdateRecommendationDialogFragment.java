/*
 * Runs a dialog that fetches newer recommendation data in the background and reports the outcome.
 * The download button checks shared static flags in ReleaseInfo and the network, then starts
 * DownloadFilesTask. The task compares the server's update date with ReleaseInfo.exportDate, swaps
 * in validated temporary files, and hands its result to processFinish, which saves the timestamp
 * and tag and shows a message chosen by strIndex. onResume reattaches to a download already
 * running by polling those flags on a separate thread, which onPause interrupts. isShow, set in
 * onResume and cleared by the close button, decides whether a finished download updates this
 * dialog or only sets ReleaseInfo.isUpdateCompletedPopup.
 */
package gov.fenvara.epss;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.bean.DeviceTimestampBean;
import app.bmi.BmiFragment;
import gov.fenvara.epss.util.DeviceTimestampXmlUtil;
import gov.fenvara.epss.util.GlobalPreferenceObject;
import gov.fenvara.epss.util.UpdateRecommendationUtil;

import java.text.ParseException;

public class UpdateRecommendationDialogFragment extends DialogFragment {
	private static final String TAG = "UpdateRecommendationDialogFragment";
	private String mWindowTitle = "Update Recommendation";

	private WebView mInformationWebView;
	private Button mDownloadButton;
	private Button mCloseButton;
	private EditText mTitleEditText;
	private EditText mNameEditText;
	private TextView mAppVersionInformation;
	/**
	 * Becomes true once new data has been applied here; while true, the download button does
	 * nothing. onCreateDialog resets it to false.
	 */
	private boolean hadNewRecomm;

	/**
	 * Set to true only by checkForAvailableUpdate when no network is found; cancel, onDismiss and
	 * onCreateView clear it.
	 */
	private boolean isNeedConnection;
	private ProgressBar spinner;
	private TextView resultStr;
	/**
	 * Polling thread started by onResume while a download is running; onPause interrupts it.
	 */
	private Thread updateThread;
	private int strIndex = 0; // strIndex==0 , use 'You have the latest recommendations.'
					  // strIndex==1 , no Internet,  use 'Internet connection is required...'
					  // strIndex==2 , download error. use 'download Error, please download later.'
					  // strIndex==3 , download done.  use 'Update Completed'
	public static UpdateRecommendationDialogFragment newInstance() {
		// Create the fragment.
		Bundle args = new Bundle();
		UpdateRecommendationDialogFragment fragment = new UpdateRecommendationDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setTitle(mWindowTitle);

		// Touches outside the dialog do not dismiss it, so it closes through the close button or
		// the system back action.
		dialog.setCanceledOnTouchOutside(false);

		hadNewRecomm = false;
		return dialog;
	}

	public void cancel() {
		isNeedConnection = false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isNeedConnection = false;
		super.onDismiss(dialog);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.dialog_update_recommendation, container, false);

		spinner = (ProgressBar) v.findViewById(R.id.spinner);
		resultStr = (TextView) v.findViewById(R.id.textview_Has_Latest);
		spinner.setVisibility(View.INVISIBLE);
		resultStr.setVisibility(View.INVISIBLE);

		// The shown date comes from the static ReleaseInfo.exportDate, and this same text is
		// rebuilt after each applied update so it follows any new date.
		String appVersionString = "App Version 4.12.0\nRecommendations Updated on " + ReleaseInfo.exportDate + " EST";
		mAppVersionInformation = (TextView) v.findViewById(R.id.textview_app_version_information_update);
		mAppVersionInformation.setText(appVersionString);
		mAppVersionInformation.setVisibility(View.VISIBLE);
		isNeedConnection = false;

		mDownloadButton = (Button)v.findViewById(R.id.button_download_update);

		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The checks run in a fixed order: data already applied, download already running,
				// downloaded data waiting to be applied, no network, and only then a new download.
				if( hadNewRecomm ) return;

				if( ReleaseInfo.isDownloadStarted ) {
					// A download is already running.
					return;
				}

				if( ReleaseInfo.isUpdatedDataAvailable )  {
					// parser the data, idicate new Date and done
					BmiFragment.getInstance().parseData();
					String appVersionString =
							"App Version 4.12.0" +
									"\nRecommendations Updated on " +  ReleaseInfo.exportDate  + " EST";
					mAppVersionInformation.setText(appVersionString);
					mAppVersionInformation.setVisibility(View.VISIBLE);

					spinner.setVisibility(View.INVISIBLE);

					hadNewRecomm = true;

					// The completion text is looked up by resource name in the activity's package
					// rather than by a generated id.
					resultStr.setText( getResources().getString(
							getResources().getIdentifier("Update_completed", "string", getActivity().getPackageName())) );
					resultStr.setVisibility(View.VISIBLE);
					strIndex = 3;
					return; // <== do not do anything else, just show the message.
				}

				if( UpdateRecommendationUtil.isNetworkAvailable(getActivity().getApplicationContext()) == false ) {
					resultStr.setText("Internet connection is required for recommendation updates.");
					resultStr.setVisibility(View.VISIBLE);
					return;
				}

				resultStr.setText("The download process may take several minutes. The time is depend on the downloading speed.");
				resultStr.setVisibility(View.VISIBLE);
				if (ReleaseInfo.isDownloadStarted) {
					SplashActivity.stopDownload();
				}

				// The task keeps the application context and uses it for network checks, file work
				// and getFilesDir.
				DownloadFilesTask downloadFilesTask = new DownloadFilesTask((getActivity().getApplicationContext()));
				downloadFilesTask.execute("Downloading files...");

				spinner.setVisibility(View.VISIBLE);
			}
		});

		mCloseButton = (Button)v.findViewById(R.id.button_download_close);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// update at background, but close this dialog
				isShow = false;
				// isShow is cleared before dismiss, so a task that finishes later takes the
				// early-return branch of processFinish and only sets isUpdateCompletedPopup.
				dismiss();
			}
		});

		return v;
	}

	private boolean isShow = false;

	@Override
	public void onPause() {
		super.onPause();
		// An interrupt during sleep makes the poller log and return, so it does not touch the
		// views after the dialog pauses.
		if (updateThread != null) {
			updateThread.interrupt();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isShow = true;
		// With a download still running, progress is shown and a thread waits for its end;
		// otherwise any data the task finished while the dialog was hidden is applied right away.
		if( ReleaseInfo.isDownloadStarted ) {
			// show spinner. start up a new thread to indicate its done.
			spinner.setVisibility(View.VISIBLE);
			resultStr.setText("Download process is still running.");
			resultStr.setVisibility(View.VISIBLE);
			strIndex = 0;

			// wait until isUpdatedDataAvailable becomes true
			updateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Checks the flags every 500 ms; parseData and the view updates must wait
					// until the loop ends.
					while (true) {
						// The loop ends once the flag is true or the download is no longer running;
						// an interrupt is logged and ends the thread.
						if (ReleaseInfo.isUpdatedDataAvailable || !ReleaseInfo.isDownloadStarted)
							break;
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							Log.e(TAG, "InterruptedException - " + e.getMessage());
							return;
						}
					}
					// The loop can also end because the download stopped without new data; in that
					// case nothing more is shown.
					if (ReleaseInfo.isUpdatedDataAvailable) {
						BmiFragment.getInstance().parseData();

						// have to change in UI thread.
						Activity activity = getActivity();
						// getActivity returns null once the fragment is detached, and then there
						// is no UI thread to post the update to.
						if (activity == null) return;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String appVersionString = "App Version 4.12.0" +
										"\nRecommendations Updated on " + ReleaseInfo.exportDate + " EST";
								mAppVersionInformation.setText(appVersionString);
								mAppVersionInformation.setVisibility(View.VISIBLE);

								spinner.setVisibility(View.INVISIBLE);
								resultStr.setText("Update Completed. You have the latest recommendations.");
								resultStr.setVisibility(View.VISIBLE);
								strIndex = 0;
							}
						});
					}
				}
			});
			updateThread.start();
		} else {
			// Covers a download that finished while the dialog was closed: the waiting data is
			// parsed and shown as completed.
			if (ReleaseInfo.isUpdatedDataAvailable) {
				BmiFragment.getInstance().parseData();
				String appVersionString = "App Version 4.12.0" +
						"\nRecommendations Updated on " + ReleaseInfo.exportDate + " EST";
				mAppVersionInformation.setText(appVersionString);
				mAppVersionInformation.setVisibility(View.VISIBLE);

				spinner.setVisibility(View.INVISIBLE);
				hadNewRecomm = true;
				resultStr.setText("Update Completed. You have the latest recommendations.");
				resultStr.setVisibility(View.VISIBLE);
				strIndex = 0;
			}
		}
	}

	// Uses AsyncTask to download.
	class DownloadFilesTask extends AsyncTask<String, Void, String> implements AsyncResponse{
		private static final String LOG_TAG = "DownloadFilesTask";
		private Context mContext;
		private String serverUpdatedDate;
		private String downloadURL = "https://data.uspreventiveservicestaskforce.org/";
		private boolean isUpdateAvailable = false;

		public DownloadFilesTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so later clicks and
			// onResume see the download as running from the moment execute is called.
			ReleaseInfo.isDownloadStarted = true;
		}

		/**
		 * Returns true only when the network is up, the server answers, and its update date is
		 * later than exportDate. It sets strIndex to 1 when there is no network, 0 when there is
		 * no newer date, and 2 when the server does not answer; a ParseException returns false and
		 * leaves strIndex unchanged.
		 */
		private boolean checkForAvailableUpdate() {
			// 1a. Check for internet connection
			if (!UpdateRecommendationUtil.isNetworkAvailable(mContext)) {
				// This runs on the worker thread, so the view change is posted to the view's UI
				// thread.
				resultStr.post(new Runnable() {
					@Override
					public void run() {
						resultStr.setText("Internet connection is required.");
						resultStr.setVisibility(View.GONE);
					}
				});
				isNeedConnection = true;
				strIndex = 1; // set error string.
				return false;
			} else {
				// 2. Check for recommendation server for available update_
				if (UpdateRecommendationUtil.isServerAvailable(downloadURL)) {
					// 3. Compare the currently downloaded jsonfile with the one that is available on the server
					String serverUpdateDate = UpdateRecommendationUtil.getServerUpdateDate(downloadURL);
					try {
						// Only a positive comparison counts as an update; equal dates give 0 and
						// fall through to strIndex 0.
						if (UpdateRecommendationUtil.compareDates(serverUpdateDate, ReleaseInfo.exportDate) > 0) {
							// update is  available
							return true;
						}
						strIndex = 0;
						return false;
					} catch (ParseException e) {
						Log.e(TAG, "Compare UpdatedDate Error" + e.getMessage(), e);
					}
				} else {
					strIndex = 2; // server unreachable
				}
			}
			return false;
		}

		@Override
		protected  void onPostExecute(String result) {
			// Result is "success" or "Update unavailable"; only the latter is logged.
			if(!result.equalsIgnoreCase("success"))
				Log.d(LOG_TAG, "onPostExecute: " + result);
			// Clearing the flag before processFinish lets an onResume poller leave its loop.
			ReleaseInfo.isDownloadStarted = false;
			processFinish(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Cleared at the start; processFinish sets it again if the dialog is hidden when the
			// task ends.
			ReleaseInfo.isUpdateCompletedPopup = false;
			if( checkForAvailableUpdate() ) {
				serverUpdatedDate = UpdateRecommendationUtil.getServerUpdateDate(downloadURL);
				// Invalid temporary files mark no data as available, yet the task still returns
				// "success".
				if (UpdateRecommendationUtil.validateJsonTmpFiles( mContext )) {
					if( ReleaseInfo.isFirstDownloadCompleted) {
						// Old files are removed before the temporary ones are renamed into their
						// place.
						UpdateRecommendationUtil.removeFiles(mContext);
						UpdateRecommendationUtil.renameFiles(mContext);

						if(ReleaseInfo.exportDate_tmp.length() > 0) ReleaseInfo.exportDate = ReleaseInfo.exportDate_tmp;
						// Data counts as available only when both the date and the tag are
						// non-empty.
						if(ReleaseInfo.exportDate.length() > 0 && ReleaseInfo.etag.length() > 0)
						{
							ReleaseInfo.isUpdatedDataAvailable = true;
							ReleaseInfo.isPopup = true;
						}
					}
				} else {
					ReleaseInfo.isUpdatedDataAvailable = false;
				}
				Log.d(TAG, "Download XML file: success ");
				return "success";
			} else {
				return "Update unavailable";
			}
		}

		@Override
		public void processFinish(String process) {
			// if the isShow==false, means it is at background. Just return.
			if( isShow == false ) {
				Log.d(TAG, "processFinish() - UpdateRecommendationDialogFragment - no parser data ");
				ReleaseInfo.isUpdateCompletedPopup = true;
				return;
			} else  Log.d(TAG, "processFinish() - UpdateRecommendationDialogFragment -  parser data ");

			if( ReleaseInfo.isUpdatedDataAvailable ) {
				// The cached preference object is cleared before getInstance is called again with
				// the app files directory.
				GlobalPreferenceObject.setGPrefObject(null);
				try {
					// Use the app files directory as the root folder.
					String RootDirectory = mContext.getFilesDir().getAbsolutePath();

					GlobalPreferenceObject.getInstance(RootDirectory);

					Log.d(TAG, "Parser data in Update Recomm ");

					// Take over the 'tmp' values if present.
					if(ReleaseInfo.etag_tmp.length() > 0 ) ReleaseInfo.etag = ReleaseInfo.etag_tmp;
					if(ReleaseInfo.exportDate_tmp.length() > 0) ReleaseInfo.exportDate = ReleaseInfo.exportDate_tmp;

					// Save the just downloaded files as tag.
					DeviceTimestampBean dtb = new DeviceTimestampBean();
					dtb.setTimestamp(ReleaseInfo.exportDate);
					dtb.setEtag(ReleaseInfo.etag);
					// The timestamp file is written only when both date and tag are non-empty.
					if(ReleaseInfo.exportDate.length() > 0 && ReleaseInfo.etag.length() > 0) {
						DeviceTimestampXmlUtil.saveTimestamp(App.appContext, dtb);
					}

					// The new data is in use; clear the flags.
					ReleaseInfo.isUpdatedDataAvailable = false;
					ReleaseInfo.isPopup = false;

					// have download a new files.
					hadNewRecomm = true;
					strIndex = 3; // success download
				} catch (Exception e) {
					Log.e(TAG, "USPSTF download Error", e);
					// strIndex 2 makes the message selection below show the download error.
					strIndex = 2;
					resultStr.setText("download Error, please download later.");
				}
			}

			// The default text stands for strIndex 0. For example, after a successful swap
			// strIndex is 3, so the final text is "Update Completed. You have the latest
			// recommendations."
			resultStr.setText("You have the latest recommendations.");
			if(strIndex==1)
				resultStr.setText("Internet connection is required. Check your WiFi or wireless connection and try again.");
			else  if(strIndex==2)
				resultStr.setText("download Error, please download later.");
			else if(strIndex==3)
				resultStr.setText("Update Completed. You have the latest recommendations.");

			String appVersionString = "App Version 4.12.0" +
					"\nRecommendations Updated on " + ReleaseInfo.exportDate + " EST";
			mAppVersionInformation.setText(appVersionString);
			mAppVersionInformation.setVisibility(View.VISIBLE);

			spinner.setVisibility(View.INVISIBLE);
			resultStr.setVisibility(View.VISIBLE);

		}
	}
	/**
	 * Implemented by DownloadFilesTask; onPostExecute calls processFinish on the UI thread with
	 * the doInBackground result.
	 */
	public interface AsyncResponse {
		void processFinish(String process);
	}
}
