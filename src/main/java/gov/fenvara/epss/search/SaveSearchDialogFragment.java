/*
 * Lets the user name and annotate a search and writes it as a saved search under the app's files
 * directory, then hands the saved bean to the fragment that opened the dialog. It is built either
 * from new search criteria or from an existing saved search, each passed under its own argument
 * key. onCreate reads both keys, and onCreateView prefills the fields and keeps Save disabled
 * until a title is typed. onStart sizes the window and wires the Save click, which writes the
 * file, dismisses the dialog and calls the target fragment through SaveSearchDialogListener.
 */
package gov.fenvara.epss.search;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.SavedSearchXmlUtil;

/**
 * Dialog to save search criteria.
 */

public class SaveSearchDialogFragment extends DialogFragment {

    private static final String TAG = "SaveSearchDialogFragmen";
    private Button mCancelButton;
    private LinearLayout mLinearLayout;
    private SearchCriteriaBean mSearchCriteria;
    private SaveSearchBean mSaveSearchBean;
    private EditText mNotesEditText;
    private Button mSaveButton;
    private TextView mSearchCriteriaTextView;
    private EditText mTitleEditText;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; data arrives only
     * through the argument bundle.
     */
    public SaveSearchDialogFragment() {

    }

    /**
     * Creates an instance of the dialog fragment.
     *
     * @param searchCriteria The search criteria
     * @return Save Search Dialog Fragment
     */
    public static SaveSearchDialogFragment newInstance(SearchCriteriaBean searchCriteria) {
        Bundle args = new Bundle();
        // The "criteria" key must match the one read in onCreate.
        args.putSerializable("criteria", searchCriteria);
        SaveSearchDialogFragment saveSearchDialogFragment = new SaveSearchDialogFragment();
        saveSearchDialogFragment.setArguments(args);
        return saveSearchDialogFragment;
    }

    public static SaveSearchDialogFragment newInstance(SaveSearchBean savedSearch) {
        Bundle args = new Bundle();
        // Only one of the two keys is set per instance, so onCreate reads null for the other.
        args.putSerializable("SAVED_SEARCH", savedSearch);
        SaveSearchDialogFragment saveSearchDialogFragment = new SaveSearchDialogFragment();
        saveSearchDialogFragment.setArguments(args);
        return saveSearchDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog and its view are created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        // getArguments() is non-null only when the fragment came from a newInstance factory.
        mSearchCriteria = (SearchCriteriaBean) getArguments().getSerializable("criteria");
        mSaveSearchBean = (SaveSearchBean) getArguments().getSerializable("SAVED_SEARCH");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Save the Current Search");
        // The platform title view may not exist under every dialog theme, hence the null check.
        TextView title = (TextView) getDialog().findViewById(android.R.id.title);

        if(title != null) {
            title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        final View view = inflater.inflate(R.layout.dialog_save_search, container, false);


        // Touching the dialog background hides the soft keyboard; returning true consumes the
        // touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DisplayRecomDetailsUtil.hideSoftKeyboard(view);
                return true;
            }
        });

        mSearchCriteriaTextView = (TextView) view.findViewById(R.id.textview_save_search_dlg_searchCriteria);
        if (mSearchCriteria != null) {
            mSearchCriteriaTextView.setText(mSearchCriteria.toString());
            // New criteria get a fresh SaveSearchBean, which replaces any bean read from the
            // saved-search argument.
            mSaveSearchBean = new SaveSearchBean(mSearchCriteria);
        }

        mTitleEditText = (EditText) view.findViewById(R.id.edittext_save_search_dlg_title);
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only for a non-empty title; spaces count, so " " enables it
                // while clearing the field disables it.
                if (s.length() > 0) {
                    mSaveButton.setEnabled(true);
                } else {
                    mSaveButton.setEnabled(false);
                }
            }
        });

        mNotesEditText = (EditText) view.findViewById(R.id.edittext_save_search_dlg_description);
        mSaveButton = (Button) view.findViewById(R.id.button_save_search_dlg_save);
        // mSaveButton is assigned before any setText call below, so the title watcher never sees a
        // null button.
        mSaveButton.setEnabled(false);
        mCancelButton = (Button) view.findViewById(R.id.button_save_search_dlg_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        // The title setText also fires the watcher, but Save is then enabled regardless, even when
        // the stored title is empty.
        if (mSaveSearchBean != null) {
            mSearchCriteriaTextView.setText(mSaveSearchBean.getSearchCriteria().toString());
            mTitleEditText.setText(mSaveSearchBean.getSaveSearchTitle());
            mNotesEditText.setText(mSaveSearchBean.getNotes());
            mSaveButton.setEnabled(true);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Size tiers use raw pixels: a 1080x1920 screen fails the 1500 test on width, passes the
        // 1000 test and gets 1000x600.
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        if (width >= 1500 && height >= 1500) {
            params.width =1500;
            params.height =800;
        } else if (width >= 1000 && height >= 1000) {
            params.width =1000;
            params.height =600;
        } else {
            params.width =800;
            params.height =500;
        }

        getDialog().getWindow().setAttributes(params);

        // The click listener is set on each onStart, using the view built in onCreateView.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Title and notes are copied into the bean before it is written, so the file
                    // and the listener see the same values.
                    mSaveSearchBean.setSaveSearchTitle(mTitleEditText.getText().toString());
                    mSaveSearchBean.setNotes(mNotesEditText.getText().toString());
                    SavedSearchXmlUtil.saveSearch(getActivity().getFilesDir().getAbsolutePath(),mSaveSearchBean);

                    SaveSearchDialogListener listener = (SaveSearchDialogListener)getTargetFragment();
                    Log.d(TAG, "onClick: Current Search Saved.");
                    // The dialog is dismissed before the listener runs. An exception thrown before
                    // this line is logged and shown in a toast, and the dialog stays open.
                    getDialog().dismiss();
                    listener.onFinishSaveSearchDialog(mSaveSearchBean);
                } catch (Exception e) {
                    Log.e(TAG, "onClick: "+e.getMessage());
                    Toast.makeText(view.getContext(), "An error occurred while saving the search.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // setLayout runs after setAttributes and overrides the tiered size: full width on phones,
        // wrap content on tablets.
        Dialog d = getDialog();
        if(d!=null){

            if (!MainActivity.isTablet) {
                d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }


    }

    /**
     * Implemented by the target fragment; it receives the bean only after the write succeeded.
     */
    public interface SaveSearchDialogListener {
        void onFinishSaveSearchDialog(SaveSearchBean saveSearchBean);
    }



}
