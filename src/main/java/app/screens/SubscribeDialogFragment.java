/*
 * Collects a first name, last name and email in a dialog and checks the email against the platform
 * address pattern; if it passes, it starts SubscribeTask and closes. The task, an inner class,
 * reads the trimmed values from the fragment's fields and posts them as a URL-encoded form on a
 * background thread. It then hands a result string to onPostExecute, which shows one of two
 * messages through the hosting MainActivity. Network and server availability are checked first
 * through UpdateRecomUtil.
 */
package app.screens;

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

import app.config.AppConstants;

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

public class SubscribeDialogFragment extends DialogFragment {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private TextView errorText;
    private Button submitButton;
    private Button cancelButton;

    public static SubscribeDialogFragment newInstance() {
        final Bundle args = new Bundle();
        final SubscribeDialogFragment fragment = new SubscribeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The submit handler writes these on the UI thread before the task starts. The task then reads
     * them in doInBackground and, for email, in onPostExecute.
     */
    private String firstName;
    private String lastName;
    private String email;

    private boolean isValidEmail(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Subscribe");
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.subscribe_dialogfragment, container, false);

        firstNameField = view.findViewById(R.id.first_name);
        lastNameField = view.findViewById(R.id.last_name);
        emailField = view.findViewById(R.id.email);
        errorText = view.findViewById(R.id.email_error_text);

        submitButton = view.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstName = firstNameField.getText().toString().trim();
                lastName = lastNameField.getText().toString().trim();
                email = emailField.getText().toString().trim();

                // An empty or malformed address only shows the error text and leaves the dialog
                // open. The first and last names are not checked and may be empty.
                if (email.length() == 0 || !isValidEmail(email)){
                    errorText.setText("Please, enter a full email address.");
                }else {
                    // The host activity must be a MainActivity or this cast throws. The task keeps
                    // it to show the outcome, plus the application context for the network check.
                    SubscribeTask subTask = new SubscribeTask(getActivity().getApplicationContext(), (MainActivity)getActivity());
                    subTask.execute("Post Subscribe ...");
                    // The dialog closes at once; the message shows when the request has answered.
                    dismiss();
                }
            }
        });

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Runs one subscription request; an AsyncTask can run only once, so each valid submit creates
     * a new one.
     */
    class SubscribeTask extends AsyncTask<String, Void, String> {
        private String baseUrl = "https://data.health-portal.example/";
        private Context context;
        private MainActivity activity;


        public SubscribeTask(Context context, MainActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        /**
         * Returns false without contacting the server when no network is available; otherwise it
         * reports whether baseUrl answers the availability check.
         */
        private boolean isServerReachable(){
            boolean bval = false;
            if(UpdateRecomUtil.isNetworkAvailable(context)) {
                bval = UpdateRecomUtil.checkServerAvailability(baseUrl);
            }
            return bval;
        }

        @Override
        protected void onPreExecute() {
        }

        // Posts the subscription form; returns "success", "failure" or "Update unavailable"
        @Override
        protected String doInBackground(String... params) {
            String ret = "failure";

            if (isServerReachable()) {
                // A null AppConstants.siteUrl counts as failure before any connection is opened.
                if (AppConstants.siteUrl == null)
                    return "failure";
                HttpURLConnection urlConnection = null;
                Log.d("SubscribeDialogFragment", "downloadURL: " + baseUrl);
                try {
                    URL url = new URL(AppConstants.serverUrl("https://www.health-portal.example/apps/handle_subscribe.jsp?"));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Read and connect timeouts are both 15 s.
                    urlConnection.setReadTimeout(15000);
                    urlConnection.setConnectTimeout(15000);

                    urlConnection.setDoInput(true);
                    // With output enabled, HttpURLConnection sends the request as a POST, and the
                    // form body is written after connect.
                    urlConnection.setDoOutput(true);
                    urlConnection.connect();

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    String data =  "first_name=" + URLEncoder.encode(firstName, "UTF-8") + "&"
                            + "last_name=" + URLEncoder.encode(lastName, "UTF-8") + "&"
                            + "email=" + URLEncoder.encode(email, "UTF-8");
                    writer.write(data);
                    writer.flush();
                    writer.close();
                    os.close();

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String inputLine;
                        String responseString = "";
                        while ((inputLine = in.readLine()) != null)
                            responseString += inputLine;
                        // Reached only when the server answered with HTTP 200.
                        ret = "success";
                    }
                } catch (MalformedURLException e) {
                    // Every exception is logged and swallowed, so ret stays failure.
                    Log.e("SubscribeDialogFragment", "checkServerAvailability(): " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e("SubscribeDialogFragment", "checkServerAvailability(): " + e.getMessage(), e);
                } catch ( Exception e) {
                    Log.e("SubscribeDialogFragment", "checkServerAvailability(): " + e.getMessage(), e);
                } finally {
                    // The connection is released whether the request succeeded, failed or threw.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
                return ret;
            }else{
                // No network or no reply from the server yields this distinct value, though
                // onPostExecute shows it with the same message as failure.
                return "Update unavailable";
            }
        }

        protected void logResult(final String result) {
            Log.d("PostSubscribeTask", "onPostExecute() result: " + result);
        }

        @Override
        protected void onPostExecute(String result) {
            logResult(result);
            // Skips the message when the activity is already finishing, since there is nowhere to
            // show it.
            if (activity.isFinishing()) return;
            // Only the exact string success gives the activation-link message with the submitted
            // email; failure and Update unavailable both give the network error.
            activity.showTitledMessage("Subscribe to Notifications", "success".equals(result)
                    ? "An email has been sent to " + email
                            + " containing an activation link. Please click on the link to " +
                            "complete your subscription for notifications."
                    : "The subscription request could not be sent. Please check your network connection and try again.");
        }
    }
}
