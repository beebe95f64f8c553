/*
 * Dialog for a saved search that lets the user choose two independent options, AB grades only or
 * all grades, and full details or topic table only, and then email or print the matching content.
 * Two Boolean fields hold the choices; the toggle listeners set in onStart change them and swap
 * button colors. Email starts one of two AsyncTask inner classes with "AB" or "All", which call
 * EmailUtil in the background behind a progress dialog. Print builds the content inside the click
 * and passes it to the target fragment, which must be a SavedSearchesFragment. The saved search
 * comes in through the arguments bundle set by newInstance and is read in onCreate.
 */
package gov.fenvara.epss.savesearches;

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

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.util.EmailUtil;

import java.io.IOException;

public class EmailDialogFragment extends DialogFragment {

    private final static String TAG = "EmailDialogFragment";

    // the fragment initialization parameters
    private static final String ARG_SAVE_SEARCH = "ARG_SAVE_SEARCH";
    private static final String ARG_Content = "ARG_Content";

    /**
     * Both choices start true, the same state onCreateView shows by highlighting the AB and Full
     * buttons; if one default changes without the other, the colors no longer match what gets
     * sent.
     */
    private Boolean full = true;
    private Boolean ab_only = true;
    private Button mABButton;
    private Button mAllButton;
    private Button mFullButton;
    private Button mTopicButton;
    private Button mEmailButton;
    private Button mPrintButton;
    private Button mCancelButton;

    private SaveSearchBean mSaveSearchBean;

    public EmailDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory: onCreate reads the saved search back from the arguments, and a fragment
     * made with the bare constructor has no arguments bundle, so getArguments() would return null
     * there.
     */
    public static EmailDialogFragment newInstance(SaveSearchBean saveSearch) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SAVE_SEARCH, saveSearch);
        EmailDialogFragment fragment = new EmailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to take effect before the dialog is built in onCreateDialog, which runs
        // later in the lifecycle, so setting it here applies the custom theme.
        int _layoutThemeRef = R.style.CustomDialog;
        setStyle(DialogFragment.STYLE_NORMAL, _layoutThemeRef);
        super.onCreate(savedInstanceState);
        mSaveSearchBean = (SaveSearchBean) getArguments().getSerializable(ARG_SAVE_SEARCH);
    }

    /**
     * Inflates the layout, looks up the seven buttons and colors them, with 0xff99cc00 marking the
     * selected AB and Full buttons and 0x22222200 on the rest. The listeners are attached later in
     * onStart, so these fields must already be set by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.dialog_email, container, false);

        mABButton = (Button) _view.findViewById(R.id.button_ab);
        mAllButton = (Button) _view.findViewById(R.id.button_all);
        mFullButton = (Button) _view.findViewById(R.id.button_full);
        mTopicButton = (Button) _view.findViewById(R.id.button_topic_only);
        mEmailButton = (Button) _view.findViewById(R.id.button_email);
        mPrintButton = (Button) _view.findViewById(R.id.button_print);
        mCancelButton = (Button) _view.findViewById(R.id.button_cancel);
        mABButton.setBackgroundColor(0xff99cc00);
        mFullButton.setBackgroundColor(0xff99cc00);

        mAllButton.setBackgroundColor(0x22222200);
        mTopicButton.setBackgroundColor(0x22222200);
        mEmailButton.setBackgroundColor(0x22222200);
        mPrintButton.setBackgroundColor(0x22222200);
        mCancelButton.setBackgroundColor(0x22222200);
        return _view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog =  super.onCreateDialog(savedInstanceState);

        // The title view may not exist in this dialog's layout, so it is looked up and centered
        // only when found; the title text itself is set either way.
        TextView title = (TextView) dialog.findViewById(android.R.id.title);

        dialog.setTitle("Email & Print");
        if (title != null) {
            title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        // Runs on every start; each setOnClickListener call replaces the previous listener, so
        // repeated starts do not stack handlers.
        super.onStart();

        // The four toggle listeners form two pairs, AB/All and Full/Topic. Each click highlights
        // its own button, dims its partner and sets the shared flag.
        mABButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                mABButton.setBackgroundColor(0xff99cc00);
                mAllButton.setBackgroundColor(0x22222200);
                ab_only = true;
            }
        });

        mAllButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                mABButton.setBackgroundColor(0x22222200);
                mAllButton.setBackgroundColor(0xff99cc00);
                ab_only = false;
            }
        });

        mFullButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                mFullButton.setBackgroundColor(0xff99cc00);
                mTopicButton.setBackgroundColor(0x22222200);
                full = true;

            }
        });

        mTopicButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFullButton.setBackgroundColor(0x22222200);
                mTopicButton.setBackgroundColor(0xff99cc00);
                full = false;
            }
        });

        mEmailButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                // full details or topic table only
                if (full){

                    // The two flags choose one of four jobs: full picks the task class and ab_only
                    // picks its parameter. For example, full=false with ab_only=true runs
                    // EmailAllGradeTableAsyncTask with "AB", which calls
                    // EmailUtil.emailGradeTablesABOnly.
                    if (ab_only){
                        new EmailAllGradeAsyncTask().execute("AB");
                    }else{
                        new EmailAllGradeAsyncTask().execute("All");
                    }

                }else{
                    if (ab_only){
                        new EmailAllGradeTableAsyncTask().execute("AB");
                    }else{
                        new EmailAllGradeTableAsyncTask().execute("All");
                    }
                }

                // onPreExecute runs inside execute() on this thread, so the progress dialog is
                // already shown before this dismiss. The task keeps running after the dialog
                // closes and reports failure through the Context it captured when it was created.
                EmailDialogFragment.this.getDialog().dismiss();
            }
        });

        mPrintButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A target fragment of another type throws ClassCastException, which is logged and
                // rethrown; a missing target gives null and is only logged further down.
                SavedSearchesFragment callback;

                try {
                    callback = (SavedSearchesFragment) getTargetFragment();

                } catch (final ClassCastException e) {
                    Log.e(getClass().getSimpleName(),
                            "Callback of this class must be implemented by target fragment!", e);
                    throw e;
                }

                if (callback != null) {


                    // full details or topic table only
                    if (full) {

                        // Same four-way choice as for email, but here the EmailUtil getter builds
                        // the content synchronously and callback.print receives it; catching
                        // Exception covers failures in either call.
                        if (ab_only) {
                            try {
                                // Any failure while building the print content is logged and
                                // reported with a toast. The dialog is still dismissed afterwards.
                                callback.print(EmailUtil.getGradeABOnly(getContext(), mSaveSearchBean));
                            } catch (Exception e) {
                                Log.e(TAG,"onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                                Toast.makeText(getContext(), "Print Failed", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            try {
                                callback.print(EmailUtil.getAllGrades(getContext(), mSaveSearchBean));

                            } catch (Exception e) {
                                Log.e(TAG,"onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                                Toast.makeText(getContext(), "Print Failed", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {

                        if (ab_only) {
                            try {
                                callback.print(EmailUtil.getGradeABTableOnly(getContext(), mSaveSearchBean));
                            } catch (Exception e) {
                                Log.e(TAG,"onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                                Toast.makeText(getContext(), "Print Failed", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            try {
                                callback.print(EmailUtil.getAllGradesTable(getContext(), mSaveSearchBean));

                            } catch (Exception e) {
                                Log.e(TAG,"onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                                Toast.makeText(getContext(), "Print Failed", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    // Dismissed whether printing succeeded or not, but only when a target exists;
                    // with a null target the dialog stays open.
                    EmailDialogFragment.this.getDialog().dismiss();

                } else {

                    Log.e(getClass().getSimpleName(), "Callback was null.");
                }

            }
        });

        mCancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailDialogFragment.this.getDialog().dismiss();
            }
        });

    }

    //==============================  EmailAllGradeTableAsyncTask   =====================================

    class EmailAllGradeTableAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; it stays null until the task is
         * executed.
         */
        private ProgressDialog pd = null;
        /**
         * Captured when the task object is constructed inside the click handler, before the dialog
         * is dismissed, so the background call and the failure toast use this reference rather
         * than asking the fragment again later.
         */
        private final Context mContext = getContext();
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(getContext(), "USPSTF", "Preparing email contents...");
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact string "Success" counts as success; any "Failed - ..." result shows
            // the toast, and the progress dialog is dismissed in both cases.
            if (!result.equals("Success")) {
                Toast.makeText(mContext, "Email Failed", Toast.LENGTH_SHORT).show();
            }
            pd.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                // Any parameter other than "All", such as "AB", takes the emailGradeTablesABOnly
                // branch.
                if (params[0].equals("All")) {
                    EmailUtil.emailAllGradesTables(mContext, mSaveSearchBean);
                }else{

                    EmailUtil.emailGradeTablesABOnly(mContext, mSaveSearchBean);
                }


                result = "Success";
            } catch (IOException e) {
                Log.e("EmailDialogFragment", "doInBackground: " + e.getMessage());
                result = "Failed - " + e.getMessage();
            }
            return result;
        }
    }

    //==============================  EmailAllGradeAsyncTask   =====================================
    class EmailAllGradeAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Same structure as the table task, but it calls emailAllGrades for "All" and emailGradeABOnly
     * for anything else.
     */
    private ProgressDialog pd = null;
    private final Context mContext = getContext();
    @Override
    protected void onPreExecute() {
        pd = ProgressDialog.show(getContext(), "USPSTF", "Preparing email contents...");
    }

    @Override
    protected void onPostExecute(String result) {
        if (!result.equals("Success")) {
            Toast.makeText(mContext, "Email Failed", Toast.LENGTH_SHORT).show();
        }
        pd.dismiss();
    }

    @Override
    protected String doInBackground(String... params) {

        String result;

        try {
            if (params[0].equals("All")) {
                EmailUtil.emailAllGrades(mContext, mSaveSearchBean);
            }else{

                EmailUtil.emailGradeABOnly(mContext, mSaveSearchBean);
            }


        result = "Success";
        } catch (IOException e) {
            Log.e("EmailDialogFragment", "onClick: " + e.getMessage());
            result = "Failed - " + e.getMessage();
        }
        return result;
    }
}

}
