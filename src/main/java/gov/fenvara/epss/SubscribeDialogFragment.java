/*
 * Collects a first name, last name and email in a dialog, checks the email, and posts the three
 * values as a form-encoded request on a background task. The submit click copies the trimmed field
 * values into the fragment's fields, and the inner task reads those fields later while building
 * the request body, so they must be set before the task starts. The task first checks that the
 * network and server are reachable and that release info exists, then posts, and reduces the
 * outcome to "success", "failure" or "Update unavailable". onPostExecute turns that string into a
 * message shown through the host MainActivity.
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

public class SubscribeDialogFragment extends DialogFragment {
    private static final String TAG = "SubscribeDialogFragment";

    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mEmailEditText;
    private TextView mNotesTextView;
    private Button mSubmitButton;
    private Button mCancelButton;

    /**
     * Set by the submit click just before the task starts; PostSubscribeTask reads them on its
     * background thread and again in onPostExecute, so they hold the values from the last accepted
     * submit.
     */
    private String mFirstName;
    private String mLastName;
    private String mEmail;


    public SubscribeDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Using the factory pattern here instead of a class constructor
     * The newInstance function below set properties, can provide arguments, etc.
     */
    public static SubscribeDialogFragment newInstance() {
        Bundle args = new Bundle();

        SubscribeDialogFragment fragment = new SubscribeDialogFragment();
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
        dialog.setTitle("Subscribe");
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing the dialog by any route, such as back or a touch outside, calls dismiss() so the
        // fragment itself is dismissed, not only its dialog window.
        dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_subscribe_notifications, container, false);

        mFirstNameEditText = (EditText) view.findViewById(R.id.edittext_subscribe_firstname);
        mLastNameEditText = (EditText) view.findViewById(R.id.edittext_subscribe_lasttname);
        mEmailEditText = (EditText) view.findViewById(R.id.edittext_subscribe_email);

        mNotesTextView = (TextView) view.findViewById(R.id.textview_subscribe_notes);

        mSubmitButton = (Button) view.findViewById(R.id.button_subscribe_submit);
                mSubmitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFirstName = mFirstNameEditText.getText().toString().trim();
                        mLastName = mLastNameEditText.getText().toString().trim();
                        mEmail = mEmailEditText.getText().toString().trim();

                        // An empty email and one that fails the pattern get the same note, and the
                        // dialog stays open for correction; names are not checked and may be
                        // empty.
                        if (mEmail.length() == 0 || !validEmail(mEmail)) {

                            mNotesTextView.setText("Please, enter a full email address.");

                        } else {
                            // The activity reference lets the result be shown after this dialog is
                            // gone, and the application context serves the reachability checks;
                            // the argument string is never read by doInBackground.
                            new PostSubscribeTask(getActivity().getApplicationContext(), (MainActivity) getActivity()).execute("Post Subscribe ...");

                            dismiss();
                        }

                    }
                });


        mCancelButton = (Button) view.findViewById(R.id.button_subscribe_cancel);
                mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });


        return view;
    }


    public void cancel() {
    }

    private boolean validEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidEmail(String target) {
        return true;
    }

    public interface AsyncResponse {
       void processFinish(String output);
    }

    /**
     * Runs the post off the main thread; as an inner class it reads the enclosing fragment's name
     * and email fields directly and keeps a reference to that fragment until it finishes.
     */
    class PostSubscribeTask extends AsyncTask<String, Void, String> implements AsyncResponse {
        private static final String LOG_TAG = "PostSubscribeTask";

        private Context mContext;
        private SubscribeDialogFragment subscribeDialog;
        private MainActivity activity;

        /**
         * Used only for the reachability check and a log line; the post itself goes to a separate
         * fixed address.
         */
        private String downloadURL = "https://data.uspreventiveservicestaskforce.org/";

        public PostSubscribeTask(Context context) {
            mContext = context;
            subscribeDialog = ( (SubscribeDialogFragment)getParentFragment() );
        }

        public PostSubscribeTask(Context context, MainActivity activity) {
            mContext = context;
            this.activity = activity;
        }

        @Override
        public void processFinish(String output) {
        }

    @Override
    protected void onPreExecute() {}


    /**
     * True only when the device reports a network and the reachability helper succeeds for
     * downloadURL; otherwise doInBackground returns "Update unavailable" without posting.
     */
    private boolean checkForAvailableUpdate() {
        boolean ret = false;
        if ( UpdateRecommendationUtil.isNetworkAvailable(mContext) &&
             UpdateRecommendationUtil.isServerAvailable( downloadURL ) ) {
            ret = true;
        }
        return ret;
    }

      /**
       * Returns "Update unavailable", "failure" or "success". The result is logged and shown to
       * the user in onPostExecute.
       */
      @Override
    protected String doInBackground(String... strings) {

        //Verify Sanity
        if (checkForAvailableUpdate() != true) {
            return "Update unavailable";
        } else {
            // No release information available
            if (ReleaseInfo.url == null) {
                // A null ReleaseInfo.url counts as failure before any connection is opened.
                return "failure";
            }

            // Stays "failure" unless a 200 response is read, so exceptions and every other status
            // code report failure.
            String outStr = "failure";
            HttpURLConnection httpURLConnection = null;
            try {

                    Log.d(TAG, "downloadURL: " + downloadURL );
                    httpURLConnection = (HttpURLConnection) new URL("https://www.uspreventiveservicestaskforce.org/apps/handle_subscribe.jsp?").openConnection();
                    // Both timeouts are 15 seconds; exceeding either throws, which is caught below
                    // and leaves the result as failure.
                    httpURLConnection.setReadTimeout(15000); // in milliseconds
                    httpURLConnection.setConnectTimeout(15000); // in milliseconds

                    httpURLConnection.setDoInput(true);   // Allow Inputs
                    httpURLConnection.setDoOutput(true);  // Allow Outputs

                    // Connect to the server
                    httpURLConnection.connect();

                    // Get outputstream buffer
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                    writer.write( "first_name=" + URLEncoder.encode(mFirstName, "UTF-8")
                            + "&last_name=" + URLEncoder.encode(mLastName, "UTF-8")
                            + "&email=" + URLEncoder.encode(mEmail, "UTF-8") );
                    // Closing the writer finishes the request body; getResponseCode below then
                    // completes the exchange and returns the status.
                    writer.flush();
                    writer.close();
                    outputStream.close();

                  // 200 (means the request has succeeded) == HttpURLConnection.HTTP_OK
                  if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                      // The body is read to its end before success is set, but its content does
                      // not affect the result.
                      BufferedReader br = new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()) );

                      String response = "";
                      String line = "";
                      while ((line = br.readLine()) != null) {
                          response += line;
                      }
                      outStr = "success";
                  }

            } catch (MalformedURLException e) {
                Log.e(TAG, "checkServerAvailability(): " + e.getMessage(), e);
            } catch (IOException e) {
                Log.e(TAG, "checkServerAvailability(): " + e.getMessage(), e);
            } catch (Exception e) {
                // Catches anything the narrower handlers miss; like them it only logs, so the task
                // still returns a string instead of failing.
                Log.e(TAG, "checkServerAvailability(): " + e.getMessage(), e);
            } finally {
                // Runs on success, on a non-200 status and after an exception, so the connection
                // is always released once it was opened.
                if (httpURLConnection != null) httpURLConnection.disconnect();  // Disconnect the HttpURLConnection
            }

            return outStr;
          }
      }


    @Override
    protected void onPostExecute(String outputStr) {
        Log.d(LOG_TAG, "onPostExecute() result: " + outputStr);
        // The task can finish after the activity has begun closing or is gone; in that case no
        // message is shown.
        if (activity == null || activity.isFinishing()) return;
        // The wording of the activation message depends on whether the fixed subscribe address
        // contains a test marker.
        if ("success".equals(outputStr)) {
            if("https://www.uspreventiveservicestaskforce.org/apps/handle_subscribe.jsp?".contains("uspstftest")) {
              activity.popoutMessage("Subscribe to Notifications", "Please, check " + mEmail + " to complete the notification subscription. (uspstftest)");
            } else {
              activity.popoutMessage("Subscribe to Notifications", "An email has been sent to " + mEmail + " containing an activation link. Please click on the link to complete your subscription for notifications.");
            }
        } else {
            // Both "failure" and "Update unavailable" end here, so the user sees the same network
            // message for either.
            activity.popoutMessage("Subscribe to Notifications", "The subscription request could not be sent. Please check your network connection and try again.");
        }
    }
 }
}
