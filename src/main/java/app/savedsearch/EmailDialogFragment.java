/*
 * Shows a dialog where the user picks two options, the "AB" choice or all, and recommendations or
 * summary tables, then emails or prints the saved search given to newInstance. The choices are
 * held in the abOnly and recommendationsOnly flags. The four toggle buttons set these flags in
 * pairs and recolor themselves so one button of each pair is highlighted. Email hands the work to
 * one of two AsyncTask subclasses, passing a one-element String array of "AB" or "All". Print
 * builds HTML at once and passes it to the target fragment's printHtml. onCreateView must run
 * before onStart, because onStart attaches listeners to the buttons that onCreateView finds.
 */
package app.savedsearch;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.email.RecommendationEmail;
import app.guidance.SavedSearch;

import gov.fenvara.epss.R;

import java.io.IOException;

public class EmailDialogFragment extends DialogFragment{

    /**
     * Key under which newInstance stores the SavedSearch and onCreate reads it back.
     */
    private static final String ARG_SAVE_SEARCH = "ARG_SAVE_SEARCH";

    private Button abOnlyButton;
    private Button allRecsButton;
    private Button recommendationsButton;
    private Button summaryButton;
    private Button emailButton;
    private Button printButton;
    private Button closeButton;
    private SavedSearch savedSearch;
    /**
     * Both flags start true, which matches the buttons onCreateView highlights first. The email
     * and print handlers read the two flags to choose among four outputs.
     */
    private Boolean recommendationsOnly = true, abOnly = true;

    public EmailDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Factory the dialog depends on. The search goes into the arguments bundle as a Serializable,
     * so onCreate can read it, including after the fragment is re-created from saved state.
     */
    public static EmailDialogFragment newInstance(SavedSearch savedSearch) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SAVE_SEARCH, savedSearch);
        EmailDialogFragment fragment = new EmailDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every toggle pair follows one scheme: the tapped button gets the selected color, its
        // partner gets the unselected color, and one flag is set. Nothing is sent until Email or
        // Print is pressed.
        abOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abOnlyButton.setBackgroundColor(0xFF99CC00);
                allRecsButton.setBackgroundColor(0x22222200);
                abOnly = true;
            }
        });
        allRecsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abOnlyButton.setBackgroundColor(0x22222200);
                allRecsButton.setBackgroundColor(0xFF99CC00);
                abOnly = false;
            }
        });
        recommendationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendationsButton.setBackgroundColor(0xFF99CC00);
                summaryButton.setBackgroundColor(0x22222200);
                recommendationsOnly = true;
            }
        });
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendationsButton.setBackgroundColor(0x22222200);
                summaryButton.setBackgroundColor(0xFF99CC00);
                recommendationsOnly = false;
            }
        });
        // When recommendationsOnly is set the work goes to PrintRecommendationTask, otherwise to
        // EmailSummaryTask. The array holds "All" when abOnly is false and "AB" otherwise, and
        // each task tests only for "All".
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recommendationsOnly) {
                    if (abOnly)
                        new PrintRecommendationTask().execute(new String[]{"AB"});
                    else
                        new PrintRecommendationTask().execute(new String[]{"All"});
                } else {
                    if (abOnly)
                        new EmailSummaryTask().execute(new String[]{"AB"});
                    else
                        new EmailSummaryTask().execute(new String[]{"All"});
                }
                // The dialog is dismissed straight after execute, so the task outlives it and
                // reports through its own progress dialog and toast.
                getDialog().dismiss();
            }
        });
        // Printing runs synchronously inside this click, not in a task. It needs a target fragment
        // set by whoever shows this dialog.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavedSearchesFragment callback;
                try {
                    // A ClassCastException is logged and rethrown, so a target of any other type
                    // crashes rather than doing nothing.
                    callback = (SavedSearchesFragment) getTargetFragment();
                }
                catch (ClassCastException e) {
                    String tag = this.getClass().getSimpleName();
                    Log.e(tag, "Callback of this class must be implemented by target fragment!", e);
                    throw e;
                }

                // Without a target fragment the problem is only logged, and the dialog stays open.
                if (callback != null) {

                    // The four flag combinations pick four builders. Recommendations with AB uses
                    // saveRecommendedHtml, recommendations with all uses
                    // buildAllRecommendationsHtml, summary with AB uses saveAllTablesHtml, and
                    // summary with all uses buildAllTablesHtml.
                    if(recommendationsOnly) {
                        if(abOnly) {
                            // Any exception from building or printing the HTML is logged and
                            // reported with a toast, and the dialog is still dismissed below.
                            try {
                                callback.printHtml(RecommendationEmail.saveRecommendedHtml(getContext(), savedSearch));
                            } catch (Exception e) {
                                Log.e("EmailDialogFragment", "onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                                Toast.makeText(getContext(), "Print Failed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                callback.printHtml(RecommendationEmail.buildAllRecommendationsHtml(getContext(), savedSearch));
                            } catch (Exception e) {
                                Log.e("EmailDialogFragment", "onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                                Toast.makeText(getContext(), "Print Failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if(abOnly) {
                            try {
                                callback.printHtml(RecommendationEmail.saveAllTablesHtml(getContext(), savedSearch));
                            } catch (Exception e) {
                                Log.e("EmailDialogFragment", "onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                                Toast.makeText(getContext(), "Print Failed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                callback.printHtml(RecommendationEmail.buildAllTablesHtml(getContext(), savedSearch));
                            } catch (Exception e) {
                                Log.e("EmailDialogFragment", "onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                                Toast.makeText(getContext(), "Print Failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    getDialog().dismiss();
                } else {
                    String tag = this.getClass().getSimpleName();
                    Log.e(tag, "Callback was null.");
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    /**
     * The title view is looked up before setTitle and can be null, in which case centering is
     * skipped and the dialog is still returned.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Center the title
        TextView dialogTitle = (TextView) dialog.findViewById(android.R.id.title);
        dialog.setTitle("Email & Print");
        if(dialogTitle != null) {
            dialogTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        //Return the newly created instance
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle comes before super.onCreate so the custom theme is in place before the dialog
        // is built.
        setStyle(STYLE_NORMAL, R.style.CustomDialogTheme);
        super.onCreate(savedInstanceState);
        // Depends on the arguments bundle from newInstance. If the fragment is made another way,
        // getArguments() returns null here.
        savedSearch = (SavedSearch) getArguments().getSerializable(ARG_SAVE_SEARCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_email_dialog, container, false);

        // The buttons are kept in fields because onStart attaches their listeners later in the
        // lifecycle.
        abOnlyButton = (Button) view.findViewById(R.id.abOnlyButton);
        allRecsButton = (Button) view.findViewById(R.id.allRecsButton);
        recommendationsButton = (Button) view.findViewById(R.id.recommendationsButton);
        summaryButton = (Button) view.findViewById(R.id.summaryButton);
        emailButton = (Button) view.findViewById(R.id.emailButton);
        printButton = (Button) view.findViewById(R.id.printButton);
        closeButton = (Button) view.findViewById(R.id.closeButton);

        // The starting colors mirror the starting flags: abOnly and recommendationsOnly are true,
        // so their buttons start selected. The action buttons use the unselected color.
        abOnlyButton.setBackgroundColor(0xFF99CC00);
        recommendationsButton.setBackgroundColor(0xFF99CC00);
        allRecsButton.setBackgroundColor(0x22222200);
        summaryButton.setBackgroundColor(0x22222200);
        emailButton.setBackgroundColor(0x22222200);
        printButton.setBackgroundColor(0x22222200);
        closeButton.setBackgroundColor(0x22222200);

        return view;
    }


    /**
     * Emails the summary tables. A first element of "All" calls sendTableRecommendationsEmail, and
     * any other value calls sendRecommendedTableEmail. An IOException is turned into a failure
     * string instead of escaping.
     */
    class EmailSummaryTask extends AsyncTask {
        // Taken when the task is made: the dialog is dismissed while the task still runs.
        private final Context context = getContext();

        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            // Shown on the captured context rather than on the dialog, since the dialog is already
            // being dismissed. showEmailResult closes it whatever the outcome.
            progressDialog = ProgressDialog.show(context, "USPSTF", "Preparing email contents...");
        }

        @Override
        protected String doInBackground(Object[] objects) {
            // execute(new String[]{...}) passes the String[] itself as the varargs array, so this
            // cast holds.
            String params[] = (String[]) objects;
            return sendEmail(params);
        }

        protected String sendEmail(String[] params) {
            String emailResult;
            try
            {
                if (params[0].equals("All")) {
                    RecommendationEmail.sendTableRecommendationsEmail(context, savedSearch);
                } else {
                    RecommendationEmail.sendRecommendedTableEmail(context, savedSearch);
                }

                // Any value other than this exact string makes showEmailResult show a failure
                // toast.
                emailResult = "Success";
            }
            catch(IOException ioe)
            {
                Log.e("EmailDialogFragment","doInBackground: "+ioe.getMessage());
                emailResult = "Failed - " + ioe.getMessage();
            }
            return emailResult;
        }


        protected void onPostExecute(Object o) {
            String result = (String)o;
            showEmailResult(result);
        }

        protected void showEmailResult(String result){
            // The failure detail goes only to the log; the user sees a generic toast.
            if (!result.equals("Success")) {
                Toast.makeText(context, "Email Failed", Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

    }

    /**
     * Same flow as EmailSummaryTask, but for recommendations: "All" calls
     * sendRecommendationsEmail, and any other value calls sendRecommendedEmail.
     */
    class PrintRecommendationTask extends AsyncTask {
        // Taken when the task is made: the dialog is dismissed while the task still runs.
        private final Context context = getContext();
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "USPSTF", "Preparing email contents...");
        }

        @Override
        protected String doInBackground(Object[] objects) {
            String params[] = (String[]) objects;
            return sendPrintout(params);
        }

        protected String sendPrintout(String[] params) {
            String emailResult;
            try
            {
                if (params[0].equals("All")) {
                    RecommendationEmail.sendRecommendationsEmail(context, savedSearch);
                } else {
                    RecommendationEmail.sendRecommendedEmail(context, savedSearch);
                }
                emailResult = "Success";
            }
            catch(IOException ioe)
            {
                Log.e("EmailDialogFragment","onClick: "+ioe.getMessage());
                // For example, an IOException whose message is "timeout" yields "Failed -
                // timeout".
                emailResult = "Failed - " + ioe.getMessage();
            }
            return emailResult;
        }


        protected void onPostExecute(Object o){
            String result = (String)o;
            showPrintResult(result);
        }

        /**
         * The progress dialog is dismissed for every result, after any failure toast.
         */
        protected void showPrintResult(String result){
            if (!result.equals("Success"))
                Toast.makeText(context, "Email Failed", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    }

}
