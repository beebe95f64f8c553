/*
 * Asks for an email address in a dialog and, when it is valid, posts it to an unsubscribe endpoint
 * from a background task. The submit button checks the input, stores it in email, starts
 * PostUnsubscribeTask and dismisses the dialog at once. The task reads that shared email field,
 * checks the network and server, sends the form and reports the outcome through
 * MainActivity.showTitledMessage. Cancel only dismisses.
 */
package app.screens;

import app.config.AppConstants;
import app.email.UpdateRecomUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class UnsubscribeFragment extends DialogFragment {

	private EditText emailInput;
	private TextView statusText;

	private Button submitButton;
	private Button cancelButton;

	/**
	 * Trimmed address taken at submit; the background task reads it after the dialog has been
	 * dismissed.
	 */
	private String email;

	public static UnsubscribeFragment newInstance() {
		Bundle args = new Bundle();

		UnsubscribeFragment fragment = new UnsubscribeFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Matches the whole string against Android's EMAIL_ADDRESS pattern, so extra text around an
	 * address fails.
	 */
	private boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle("Unsubscribe");

		return dialog;
	}

	// If called from another class, DOES NOT execute unsubscribe task.
	// If calling from another class, remember to put execute task in callback.
	@Override
	public void onDismiss(DialogInterface dialog){
		super.onDismiss(dialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_unsubscribe, parent, false);

		emailInput = (EditText) view.findViewById(R.id.unsubscribe_email_edit_text);
		statusText = (TextView) view.findViewById(R.id.unsubscribe_status);

		submitButton = (Button) view.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				email = emailInput.getText().toString().trim();
				// An empty or malformed address leaves the dialog open with a hint and starts no
				// request.
				if(email.length() == 0 || !isValidEmail(email)) {
					statusText.setText("Please, enter a full email address.");
					return;
				}
				// The application context goes to the network check and the activity to the result
				// message; the task keeps running after the dismiss below.
				new PostUnsubscribeTask(getActivity().getApplicationContext(),
						(MainActivity) getActivity()).execute(new String[]{"Post Unsubscribe ..."});
				dismiss();
			}
		});
		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	/**
	 * Runs postUnsubscribe off the main thread, then passes its status string to showResult on the
	 * main thread.
	 */
	class PostUnsubscribeTask extends AsyncTask {

		/**
		 * Only probed for availability before the post; the request itself goes to another
		 * address.
		 */
		private String serverUrl = "https://data.uspreventiveservicestaskforce.org/";
		private boolean cancelled = false;

		private Context app_context;
		private MainActivity mAct;

		public PostUnsubscribeTask(Context context, MainActivity act) {
			app_context = context;
			mAct = act;
		}

		/**
		 * True only when a network is present and the server check passes; otherwise
		 * postUnsubscribe returns "Update unavailable" without sending.
		 */
		private boolean isServerAvailable() {
			// Check for Internet Connectivity
			if(UpdateRecomUtil.isNetworkAvailable(app_context)) {
				// Check server availability and requirements
				if(UpdateRecomUtil.checkServerAvailability(serverUrl)) { return true;
				} else return false;
			} else return false;
		}

		protected String postUnsubscribe(String... strings) {
			// "Update unavailable" means the server check failed. "failure" means siteUrl is null,
			// the request threw or the answer was not HTTP 200. showResult treats anything other
			// than "success" as a connection problem.
			String status = "failure";
			HttpURLConnection xmlURLConnection = null;
			if(isServerAvailable()) {
				if(AppConstants.siteUrl != null) {

					try {
						// Request Method: POST
						String urlString = "https://www.uspreventiveservicestaskforce.org/apps/handle_unsubscribe.jsp?";
						URL url = new URL(AppConstants.serverUrl(urlString));
						xmlURLConnection = (HttpURLConnection) url.openConnection();

						// The read and connect timeouts are 50 seconds each.
						xmlURLConnection.setReadTimeout(50000 /* milliseconds */);
						xmlURLConnection.setConnectTimeout(50000 /* milliseconds */);

						// Turn ON input and output streams.
						xmlURLConnection.setDoInput(true);
						// Enabling output makes HttpURLConnection send a POST, with the form body
						// written below.
						xmlURLConnection.setDoOutput(true);
						xmlURLConnection.connect();

						OutputStream os = xmlURLConnection.getOutputStream();
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
						writer.write("email=" + URLEncoder.encode(email.toString(), "UTF-8"));
						writer.flush();
						writer.close();
						os.close();

						int responseCode = xmlURLConnection.getResponseCode();

						// Only HTTP 200 counts as success; the body is read, but its content does
						// not change the status.
						if (responseCode == HttpURLConnection.HTTP_OK) {
							String line;
							String response = "";
							BufferedReader br = new BufferedReader(new InputStreamReader(xmlURLConnection.getInputStream()));
							while ((line=br.readLine()) != null) {
								response+=line;
							}
							status = "success";
						}
					} catch (MalformedURLException e) {
						Log.e("PostUnsubscribeTask", "checkServerAvailability(): " + e.getMessage(), e);
					} catch (IOException e) {
						Log.e("PostUnsubscribeTask", "checkServerAvailability(): " + e.getMessage(), e);
					} catch (Exception e) {
						Log.e("PostUnsubscribeTask", "checkServerAvailability(): " + e.getMessage(), e);
					} finally {
						// Disconnecting in finally releases the connection both on success and
						// after any caught error.
						if (xmlURLConnection != null) xmlURLConnection.disconnect();
					}
					return status;

				} else return status;
			} else return "Update unavailable";
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The params array holds the label passed to execute, which postUnsubscribe does not
			// use.
			return postUnsubscribe((String[]) params);
		}

		protected void onPreExecute() {}

		@Override
		protected void onPostExecute(Object o) {
			showResult((String) o);
		}

		protected void showResult(String result) {
			Log.d("PostUnsubscribeTask", "onPostExecute() result: " + result);

			// The comparison ignores case; "failure" and "Update unavailable" both get the
			// connectivity message.
			if(!result.equalsIgnoreCase("success")) {
				mAct.showTitledMessage("Unsubscribe to Notifications",
						"Poor connection... Please check your device connectivity and try again.");
			} else {
				// Success only means the server accepted the request; the user still has to follow
				// the emailed link.
				mAct.showTitledMessage("Unsubscribe to Notifications",
						"An email has been sent to " + email + " with an unsubscribe link. Please click on the link to complete your unsubscription for notifications.");
			}
		}

	}

}
