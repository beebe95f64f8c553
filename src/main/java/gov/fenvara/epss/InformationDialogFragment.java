/*
 * Shows one of three kinds of information in a dialog titled from the chosen InfoType. Each
 * factory method packs the InfoType and at most one topic, recommendation summary or detail into
 * the argument Bundle, and onCreate unpacks them before onCreateDialog reads the title.
 * onCreateView picks what the WebView shows: for the clinician summary and full recommendation
 * kinds it builds a site URL from a page id found through the topic or SearchUtil, or falls back
 * to inline HTML. For the about kind it reads an asset page, runs VersionCheckTask briefly and
 * puts version text into the page's --Test-- marker. The task reports through the shared volatile
 * hasNewVersion flag, which onCreateView polls.
 */
package gov.fenvara.epss;

import app.config.AppConstants;
import app.email.ContentRepository;
import app.email.SearchUtil;
import app.email.UpdateRecomUtil;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;
import app.guidance.TopicSummary;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class InformationDialogFragment extends DialogFragment
{
	/**
	 * Bundle keys shared by the factory methods, which write the arguments, and onCreate, which
	 * reads them back.
	 */
	public static final String ARG_SELECTED_INFO = "ARG_SELECTED_INFO";
	public static final String SPEC_RECOM_DETAIL = "SPEC_RECOM_DETAIL";
	public static final String SPEC_RECOM = "SPEC_RECOM";
	public static final String TOPIC = "TOPIC";
	/**
	 * Written on VersionCheckTask's background thread and read by the polling loop in
	 * onCreateView, hence volatile. runCheck sets it back to true before checking, so only a
	 * finished check that finds no new version makes it false.
	 */
	private volatile boolean hasNewVersion = true;
	private TextView contentText;
	private WebView webView;
	private InfoType selectedInfo;
	private TopicSummary topic;
	private RecommendationSummary specialRecommendation;
	private RecommendationDetail recommendationDetail;
	private VersionCheckTask versionCheckTask;


	public enum InfoType
	{
		ABOUT_PREVENTION("About Prevention TaskForce", "AboutUSPSTF.html"),
		CLINICIAN_SUMMARY("Clinician Summary", "NoClinicalSummary.html"),
		FULL_RECOMMENDAION("Full Recommendation", "NoFullRecommendation.html");

		InfoType(String title, String fileName)
		{
			this.title = title;
			this.fileName = fileName;
		}

		String title;
		String fileName;
	}

	/**
	 * Sets only the InfoType, so topic, specialRecommendation and recommendationDetail stay null;
	 * a CLINICIAN_SUMMARY or FULL_RECOMMENDAION dialog made this way shows its built-in "There is
	 * no ..." page.
	 */
	public static InformationDialogFragment newInfoInstance(InfoType selectedInfo)
	{
		Bundle args = new Bundle();
		args.putSerializable(ARG_SELECTED_INFO, selectedInfo);

		InformationDialogFragment fragment = new InformationDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Each factory fills one extra besides the InfoType. onCreateView checks topic first, then
	 * specialRecommendation, then recommendationDetail; for FULL_RECOMMENDAION the detail is not
	 * consulted and the built-in page is shown.
	 */
	public static InformationDialogFragment newDetailInstance(InfoType selectedInfo, RecommendationDetail recomDetail)
	{
		Bundle args = new Bundle();
		args.putSerializable(ARG_SELECTED_INFO, selectedInfo);
		args.putSerializable(SPEC_RECOM_DETAIL, recomDetail);

		InformationDialogFragment fragment = new InformationDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static InformationDialogFragment newRecomInstance(InfoType selectedInfo, RecommendationSummary recomId)
	{
		Bundle args = new Bundle();
		args.putSerializable(ARG_SELECTED_INFO, selectedInfo);
		args.putSerializable(SPEC_RECOM, recomId);

		InformationDialogFragment fragment = new InformationDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static InformationDialogFragment newTopicInstance(InfoType selectedInfo, TopicSummary topicSummary)
	{
		Bundle args = new Bundle();
		args.putSerializable(ARG_SELECTED_INFO, selectedInfo);
		args.putSerializable(TOPIC, topicSummary);

		InformationDialogFragment fragment = new InformationDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * selectedInfo is set in onCreate, which DialogFragment runs before onCreateDialog, so the
	 * title is available here.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(selectedInfo.title);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// The style has to be set before the dialog is built; 0 is DialogFragment.STYLE_NORMAL
		// with a custom theme.
		setStyle(0, R.style.dialogAnim);
		super.onCreate(savedInstanceState);
		selectedInfo = (InfoType) getArguments().getSerializable(ARG_SELECTED_INFO);
		// Each extra is read only if present, so absent ones keep their null default and steer the
		// branch choice in onCreateView.
		if(getArguments().getSerializable(TOPIC) != null){
			topic = (TopicSummary) getArguments().getSerializable(TOPIC);
		}
		if(getArguments().getSerializable(SPEC_RECOM) != null){
			specialRecommendation = (RecommendationSummary) getArguments().getSerializable(SPEC_RECOM);
		}
		if (getArguments().getSerializable(SPEC_RECOM_DETAIL) != null) {
			recommendationDetail = (RecommendationDetail) getArguments().getSerializable(SPEC_RECOM_DETAIL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v;
		String webPage = "";

		v = inflater.inflate(R.layout.fragment_information_dialog, container, false);
		this.webView = (WebView) v.findViewById(R.id.webView);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Clinician summary: the URL is the clinicalsummary path plus a page id, e.g. page id "x"
		// gives .../prevent/clinicalsummary/x.
		if (this.selectedInfo == InfoType.CLINICIAN_SUMMARY) {
			this.webView.getSettings().setLoadWithOverviewMode(true);
			this.webView.getSettings().setDisplayZoomControls(true);
			String comp = "";

			if (topic != null) {
				// A stored non-empty page id is used as is; otherwise resolvePageId is called and
				// getPageId read again, and a null or empty result falls through to the built-in
				// message.
				if (topic.getPageId() != null && topic.getPageId().length() > 0) {
					webPage = "https://www.uspreventiveservicestaskforce.org/prevent/clinicalsummary/" + topic.getPageId();
					this.webView.loadUrl(webPage);
				}else {
					topic.resolvePageId();
					comp = topic.getPageId();
					if(comp != null && comp.length() != 0){
						webPage = "https://www.uspreventiveservicestaskforce.org/prevent/clinicalsummary/" + comp;
						this.webView.loadUrl(webPage);
					}else{
						this.webView.loadUrl("file:///android_asset/NoClinicalSummary.html");
						this.webView.loadData("<html><head><title>NO Clinician Summary</title><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0' //> <style type=\"text/css\">body {font: 14px Helvetica, sans-serif;color: #333;padding-bottom: 20px;}.vertical-text {writing-mode: vertical-rl;}<//style><//head><body><div style='width:100%;'><p>There is no Clinician Summary for this recommendation.<//p><//div><//body><//html>", "text/html; charset=utf-8", "UTF-8");
					}
				}
			}else if (specialRecommendation != null) {
				// Two-step lookup: the summary's topic id goes to SearchUtil.findTopic, whose
				// result goes to pageIdForTopic; a null or empty page id means no page to load.
				String s = SearchUtil.findTopic(specialRecommendation.getTopicId());
				comp = SearchUtil.pageIdForTopic(s);
				if(comp != null && comp.length() != 0){
					webPage = "https://www.uspreventiveservicestaskforce.org/prevent/clinicalsummary/" + comp;
					this.webView.loadUrl(webPage);
				}else{
					String c = topic != null ? topic.getPageId() : "";
					if(c.length() == 0) {
						this.webView.loadData("<html><head><title>NO Clinician Summary</title><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0' //> <style type=\"text/css\">body {font: 14px Helvetica, sans-serif;color: #333;padding-bottom: 20px;}.vertical-text {writing-mode: vertical-rl;}<//style><//head><body><div style='width:100%;'><p>There is no Clinician Summary for this recommendation.<//p><//div><//body><//html>", "text/html; charset=utf-8", "UTF-8");
					}else{
						webPage = "https://www.uspreventiveservicestaskforce.org/prevent/clinicalsummary/" + c;
						this.webView.loadUrl(webPage);
					}
				}
			}else {
				// With no topic, summary or detail, the built-in message is shown.
				if(recommendationDetail != null){
					String s = SearchUtil.findTopic(recommendationDetail.getTopicId());
					comp = SearchUtil.pageIdForTopic(s);
					if(comp != null && comp.length() != 0){
						webPage = "https://www.uspreventiveservicestaskforce.org/prevent/clinicalsummary/" + comp;
						this.webView.loadUrl(webPage);
					}else{
						String c = topic != null ? topic.getPageId() : "";
						if(c.length() == 0) {
							this.webView.loadData("<html><head><title>NO Clinician Summary</title><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0' //> <style type=\"text/css\">body {font: 14px Helvetica, sans-serif;color: #333;padding-bottom: 20px;}.vertical-text {writing-mode: vertical-rl;}<//style><//head><body><div style='width:100%;'><p>There is no Clinician Summary for this recommendation.<//p><//div><//body><//html>", "text/html; charset=utf-8", "UTF-8");
						}else{
							webPage = "https://www.uspreventiveservicestaskforce.org/prevent/clinicalsummary/" + c;
							this.webView.loadUrl(webPage);
						}
					}
				}else{
					this.webView.loadData("<html><head><title>NO Clinician Summary</title><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0' //> <style type=\"text/css\">body {font: 14px Helvetica, sans-serif;color: #333;padding-bottom: 20px;}.vertical-text {writing-mode: vertical-rl;}<//style><//head><body><div style='width:100%;'><p>There is no Clinician Summary for this recommendation.<//p><//div><//body><//html>", "text/html; charset=utf-8", "UTF-8");
				}
			}
			// Only the WebView shows content here; the text view is hidden.
			this.contentText = ((TextView) v.findViewById(R.id.text1));
			this.contentText.setVisibility(View.GONE);
		}
		else if (this.selectedInfo == InfoType.FULL_RECOMMENDAION) {
			this.webView.getSettings().setLoadWithOverviewMode(true);
			this.webView.getSettings().setDisplayZoomControls(true);
			String comp = "";
			if (topic != null) {
				if (topic.getPageId() != null && topic.getPageId().length() > 0) {
					webPage = "https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/" + topic.getPageId();
					this.webView.loadUrl(webPage);
				}else {
					topic.resolvePageId();
					comp = topic.getPageId();
					if(comp != null && comp.length() != 0){
						webPage = "https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/" + comp;
						this.webView.loadUrl(webPage);
					}else{
						this.webView.loadData("<html><head><title>Full Recommendation</title><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0' //> <style type=\"text/css\">body {font: 14px Helvetica, sans-serif;color: #333;padding-bottom: 20px;}.vertical-text {writing-mode: vertical-rl;}<//style><//head><body><div style='width:100%;'><p>There is no Full Recommendation for this recommendation.<//p><//div><//body><//html>", "text/html; charset=utf-8", "UTF-8");
					}
				}
			}else if (specialRecommendation != null) {
				String s = SearchUtil.findTopic(specialRecommendation.getTopicId());
				comp = SearchUtil.pageIdForTopic(s);
				if(comp != null && comp.length() != 0){
					webPage = "https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/" + comp;
					this.webView.loadUrl(webPage);
				}else{
					String c = topic != null ? topic.getPageId() : "";
					if(c.length() == 0) {
						this.webView.loadData("<html><head><title>Full Recommendation</title><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0' //> <style type=\"text/css\">body {font: 14px Helvetica, sans-serif;color: #333;padding-bottom: 20px;}.vertical-text {writing-mode: vertical-rl;}<//style><//head><body><div style='width:100%;'><p>There is no Full Recommendation for this recommendation.<//p><//div><//body><//html>", "text/html; charset=utf-8", "UTF-8");
					}else{
						webPage = "https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/" + c;
						this.webView.loadUrl(webPage);
					}
				}
			}else {
				this.webView.loadData("<html><head><title>Full Recommendation</title><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0' //> <style type=\"text/css\">body {font: 14px Helvetica, sans-serif;color: #333;padding-bottom: 20px;}.vertical-text {writing-mode: vertical-rl;}<//style><//head><body><div style='width:100%;'><p>There is no Full Recommendation for this recommendation.<//p><//div><//body><//html>", "text/html; charset=utf-8", "UTF-8");
			}
			this.contentText = ((TextView) v.findViewById(R.id.text1));
			this.contentText.setVisibility(View.GONE);
		} else {
		      // Reached by ABOUT_PREVENTION, the remaining enum value.
		      this.webView.getSettings().setDisplayZoomControls(true);

		      // Shows the raw asset page at once; for the about kind it is replaced below by
		      // loadDataWithBaseURL with the filled-in copy.
		      this.webView.loadUrl("file:///android_asset/" + this.selectedInfo.fileName);

		      String line;
		      StringBuilder text = new StringBuilder();

		      // Reads the same asset into text, adding back the '\n' that readLine strips. On
		      // failure the error is logged and whatever was read so far is used.
		      try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open(this.selectedInfo.fileName))))
		      {
				while ((line = reader.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
		      }
		      catch (Exception e)
		      {
				Log.e("InformationDialogFragme","Copy XML File Error" + e.getMessage(), e);
		      }

		      if (this.selectedInfo != InfoType.ABOUT_PREVENTION) {
		          this.contentText = ((TextView) v.findViewById(R.id.text1));
		          this.contentText.setVisibility(View.GONE);
		      } else {
		          // execute runs runCheck on a background thread, which sets hasNewVersion while
		          // this thread polls it below.
		          this.versionCheckTask = new VersionCheckTask(getContext());
		          this.versionCheckTask.execute(new String[]{"Check time stamp..."});

		          // wait briefly for the version check to report the latest data
		          int i = 0;
		          // Polls up to 10 times at 100 ms, about one second, and stops early once
		          // hasNewVersion turns false. While it stays true, from a pending check, a found
		          // new version or a failed check, the full wait runs.
		          while (i < 10) {
		            try {
		              Thread.sleep(100L);
		              if (hasNewVersion) {
		                i++;
		                continue;
		              }
		            }
		            catch (InterruptedException e) {
		              Log.e("InformationDialogFragme","InterruptedException - " + e.getMessage());
		            }
		            // Reached when hasNewVersion is false or after an interrupt, ending the wait
		            // early.
		            break;
		          }

				String prefix = "";
				// The API host picks a label: a host containing "epssdatadev" gives "Dev ", one
				// containing "epssdatatest" gives "Test ", any other gives none.
				if (AppConstants.apiUrl.contains("epssdatadev")) {
					prefix = "Dev ";
				} else if (AppConstants.apiUrl.contains("epssdatatest" )){
					prefix = "Test ";
				}

		          // cancel(true) interrupts a check still running; the text below uses
		          // hasNewVersion as it reads after the wait.
		          this.versionCheckTask.cancel(true);

		          // E.g. with a dev host this starts as "Dev App Version 4.13.0<br/>".
		          String oString = prefix + "App Version 4.13.0<br/>";
		          // The "Updated on" line is added only when devicetimestamp.xml exists in the
		          // app's files directory.
		          File f = new File(App.appContext.getFilesDir().getAbsolutePath(), "devicetimestamp.xml");
		          if(f.exists()){
		            oString = oString + "Recommendations Updated on - " + ContentRepository.lastUpdatedText + " <br/>";
		          }
		          // The "latest recommendations" note appears only when a finished check reported
		          // no new version.
		          if (!hasNewVersion) {
		            oString = "<font size=\"2\">" + oString + "\n" + "* You have the latest recommendations." + "</font>";
		          }else{
		            oString = "<font size=\"2\">" + oString + "</font>";
		          }
		          line = text.toString();
		          // replaceAll reads its replacement text as a pattern. A $ or backslash anywhere
		          // in oString, including in lastUpdatedText, would be taken as a group reference or an
		          // escape.
		          line = line.replaceAll("--Test--", oString);

		          // A null base URL is passed, so the page is not tied to any origin.
		          this.webView.loadDataWithBaseURL(null, line, "text/html", "UTF-8", null);

		          this.contentText = ((TextView) v.findViewById(R.id.text1));
		          // The text view gets the same version text but stays hidden.
		          this.contentText.setText(oString);
		          this.contentText.setVisibility(View.GONE);
		      }
		    }

		return v;
	}

	/**
	 * Raw AsyncTask: doInBackground hands its String parameters to runCheck on a worker thread,
	 * and onPostExecute passes the returned String to reportResult on the main thread.
	 */
	class VersionCheckTask extends AsyncTask {

		private Context context;
		private String dataUrl = "https://data.uspreventiveservicestaskforce.org/";
		private boolean versionChecked = false;

		/**
		 * Returns true whenever the device is online and the data server answers, whether or not a
		 * new version exists; the answer itself goes into hasNewVersion. timeStampChecked is
		 * cleared first.
		 */
		private boolean checkVersion() {
			AppConstants.timeStampChecked = false;
			if (UpdateRecomUtil.isNetworkAvailable(context)) {
				if (UpdateRecomUtil.checkServerAvailability("https://data.uspreventiveservicestaskforce.org/")) {
					hasNewVersion = UpdateRecomUtil.checkHasNewJsonVersion();
					if (hasNewVersion) {
						Log.d("DownloadFilesTask", "hasNewVersion == true ");
					}else {
						Log.d("DownloadFilesTask", "hasNewVersion == false ");
					}
					return true;
				}
			}
			return false;
		}

		/**
		 * Maps checkVersion's outcome to "success" or "Update unavailable", the string
		 * reportResult tests.
		 */
		protected String runCheck(String... params) {
			hasNewVersion = true;

			if (checkVersion()) {
				Log.d("InformationDialogFragme", "Information Dialog: success ");
				return "success";

			} else {
				return "Update unavailable";
			}
		}

		protected void onPreExecute() {}

		/**
		 * Logs only failures; "success" is compared without regard to case.
		 */
		protected void reportResult(String result) {
			if(!result.equalsIgnoreCase("success")){
				Log.d("DownloadFilesTask", "onPostExecute: Information Dialog - " + result);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) { return runCheck((String[]) params);}

		@Override
		protected void onPostExecute(Object result) { reportResult((String) result); }

		public VersionCheckTask(Context context) {
			this.context = context;
		}
	}
}
