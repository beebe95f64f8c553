/*
 * Asks for an email address in a dialog and posts it to a remote unsubscribe handler off the UI
 * thread. Submit checks that the trimmed text is non-empty and matches Patterns.EMAIL_ADDRESS,
 * stores it in mEmail, starts PostUnsubscribeTask with the hosting MainActivity and closes the
 * dialog. In the background the task checks network and server reachability, then
 * checkServerAvailability posts the form-encoded address and reduces the outcome to "success" or
 * "failure". onPostExecute shows one of two messages through MainActivity.popoutMessage. The task
 * is an inner class and reads mEmail from the enclosing fragment.
 */
package gov.fenvara.epss;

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

import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.util.UpdateRecommendationUtil;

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

/**
 * Unsubscribe dialog fragment to inquire the email for unsubscribe notifications
 */
public class UnsubscribeDialogFragment extends DialogFragment {
    // Log tag
    private static final String TAG = "UnsubscribeDialogFragment";
    // fragment properties
    private EditText mEmailEditText;
    private TextView mNotesTextView;
    private Button mSubmitButton;
    private Button mCancelButton;

    /**
     * Set on submit before the task starts; the task reads it both in the background post and in
     * its result message.
     */
    private String mEmail;

    // get a new instance of the fragment, create a bundle object and set arguments to it
    public static UnsubscribeDialogFragment newInstance() {
        UnsubscribeDialogFragment fragment = new UnsubscribeDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public UnsubscribeDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the dialog title that is shown when the fragment is displayed as a dialog.
        dialog.setTitle("Unsubscribe");
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_unsubscribe_notifications, container, false);

        // Init views
        mEmailEditText = (EditText) rootView.findViewById(R.id.edittext_unsubscribe_email);
        mNotesTextView = (TextView) rootView.findViewById(R.id.textview_unsubscribe_notes);

        // submit button
        mSubmitButton = (Button) rootView.findViewById(R.id.button_unsubscribe_submit);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check if email is valid?
                mEmail = mEmailEditText.getText().toString().trim();
                // The empty check runs first; an address that fails the pattern leaves the dialog
                // open with a hint in the notes text.
                if (mEmail.length() != 0 && validEmail(mEmail)) {
                    // The application context is used for the network check; the activity is cast
                    // to MainActivity because onPostExecute shows its result through it, so this
                    // dialog must be hosted by MainActivity.
                    PostUnsubscribeTask postUnsubscribeTask = new PostUnsubscribeTask(getActivity().getApplicationContext(), (MainActivity)getActivity());
                    // The argument string is not read by doInBackground.
                    postUnsubscribeTask.execute("Post Unsubscribe ...");
                    // The dialog closes at once; the task keeps its own references and reports
                    // through the activity.
                    dismiss();
                } else {
                    mNotesTextView.setText("Please, enter a full email address.");
                }

            }
        });

        // cancel button
        mCancelButton = (Button) rootView.findViewById(R.id.button_unsubscribe_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //display the fragment
        return rootView;
    }

    /**
     * Checking the Email Pattern
     */
    private boolean validEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void cancel() {
    }

    // area of async task for ui responsiveness
    public interface AsyncResponse {
        void processFinish(String result);
    }

    /**
     * Inner, non-static class so it can read mEmail from the dialog that started it.
     */
    class PostUnsubscribeTask extends AsyncTask<String, Void, String> implements AsyncResponse {

        // Log tag
        private static final String LOG_TAG = "PostUnsubscribeTask";

        private Context mContext = null;

        private String downloadURL = "https://data.uspreventiveservicestaskforce.org/";
        private String serverUpdatedDate;
        private boolean isUpdateAvailable = false;

        //define reference to the fragment
        private UnsubscribeDialogFragment unsubscribeDialog;
        /**
         * Set only by the two-argument constructor, which the submit handler uses; onPostExecute
         * calls popoutMessage on it.
         */
        private MainActivity activity;
        //constructor - make a reference of the fragment
        public PostUnsubscribeTask(Context mContext) {
            this.mContext = mContext;
            this.unsubscribeDialog = (UnsubscribeDialogFragment) getParentFragment();
        }

        public PostUnsubscribeTask(Context mContext, MainActivity activity) {
            this.mContext = mContext;
            this.activity = activity;
        }

        @Override
        public void processFinish(String result) {
        }

        /**
         * True only when UpdateRecommendationUtil reports both an available network and a
         * reachable data server; otherwise doInBackground skips the post.
         */
        private boolean checkForAvailableUpdate() {
            // If internet connection and the data server are available
            if (UpdateRecommendationUtil.isNetworkAvailable(mContext) &&
                    UpdateRecommendationUtil.isServerAvailable("https://data.uspreventiveservicestaskforce.org/")) {
                return true;
            }

            return false;
        }

        /**
         * Sends the unsubscribe POST and returns "success" only after a 200 response whose body
         * was read; a null ReleaseInfo.url, any other response code or any exception gives
         * "failure".
         */
        private String checkServerAvailability() {
            if (ReleaseInfo.url == null)
                return "failure";

            HttpURLConnection conn = null;
            OutputStream os = null;
            BufferedWriter writer = null;
            try {
                // The request URL is built from two fixed parts; the address travels in the
                // request body, not in the query string.
                String requestURL = "https://www.uspreventiveservicestaskforce.org/apps/";
                requestURL += "handle_unsubscribe.jsp?";

                //create url
                URL url = new URL(requestURL);

                conn = (HttpURLConnection) url.openConnection();
                // Read and connect timeouts are 50 s each.
                conn.setReadTimeout(50000);
                conn.setConnectTimeout(50000);
                //make a http post task
                conn.setDoInput(true);
                // Enabling output makes HttpURLConnection send the request as a POST with the body
                // written below.
                conn.setDoOutput(true);
                conn.connect();

                //send data
                os = conn.getOutputStream();
                writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The address is URL-encoded as a form value, so for example a "+" in it is sent
                // as "%2B".
                String inputVal = "email=" + URLEncoder.encode(mEmail.toString(), "UTF-8");
                writer.write(inputVal);

                writer.flush();
                // The writer and stream are closed before getResponseCode so the whole body is
                // sent before the response is awaited.
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                //read the response only if it's 200
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    String outputString = "";
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        outputString += line;
                    }
                } else {
                    return "failure";
                }
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "checkServerAvailability(): " + e.getMessage(), e);
                return "failure";
            } catch (IOException e) {
                Log.e(LOG_TAG, "checkServerAvailability(): " + e.getMessage(), e);
                return "failure";
            } catch (Exception e) {
                Log.e(LOG_TAG, "checkServerAvailability(): " + e.getMessage(), e);
                return "failure";
            } finally {
                // Runs on every exit, including the early "failure" returns, so the connection is
                // always released.
                if (conn != null)
                    conn.disconnect();
            }

            return "success";
        }

        // onPreExecute - run before executing the asyncTask
        @Override
        protected void onPreExecute() {
        }

        /**
         * Any result other than "success", including "Update unavailable" from a failed
         * reachability check, leads onPostExecute to show the connectivity message.
         */
        @Override
        protected String doInBackground(String... params) {
            // Check if the network and the server are available
            if (checkForAvailableUpdate()) {
                // post the unsubscribe request
                return checkServerAvailability();
            } else {
                return "Update unavailable";
            }
        }

        // onPostExecute - show the result of the unsubscribe request
        @Override
        protected void onPostExecute(String result) {
            Log.d("PostUnsubscribeTask", "onPostExecute() result: " + result);

            // The comparison ignores case; only "success" produces the message confirming that an
            // email was sent to mEmail.
            if (!result.equalsIgnoreCase("success")) {
                activity.popoutMessage("Unsubscribe to Notifications"
                        ,"Poor connection... Please check your device connectivity and try again.");
            } else {
                activity.popoutMessage("Unsubscribe to Notifications"
                        ,"An email has been sent to " + mEmail + " with an unsubscribe link. Please click on the link to complete your unsubscription for notifications.");
            }
        }
    }
}
