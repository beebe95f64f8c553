/*
 * Lets the user name and annotate a search and save it to the app's files directory. One factory
 * passes search criteria, from which onCreateView builds a new SavedSearch; the other passes an
 * existing SavedSearch, whose name and notes prefill the fields. The save click listener is
 * attached in onStart, after onCreateView has created the button. On save, it copies the name and
 * notes into the SavedSearch, writes it through SavedSearchXmlUtil, dismisses the dialog and then
 * tells the target fragment, if one is set.
 */
package app.bmi;

import app.email.RecomDetailsUtil;
import app.email.SavedSearchXmlUtil;
import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;

public class SaveSearchDialogFragment extends DialogFragment {

    private static final String CRITERIA = "criteria";
    private SearchCriteria criteria;
    private static final String SAVED_SEARCH = "SAVED_SEARCH";
    private TextView summaryView;
    private EditText nameInput;
    private EditText descriptionInput;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Comes from the arguments or is built from the criteria in onCreateView; the save handler
     * edits this object in place.
     */
    private SavedSearch savedSearch;

    public static SaveSearchDialogFragment newSavedSearchInstance(SavedSearch search) {
        Bundle args = new Bundle();
        args.putSerializable(SAVED_SEARCH, search);
        SaveSearchDialogFragment fragment = new SaveSearchDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SaveSearchDialogFragment newCriteriaInstance(SearchCriteria criteria) {
        Bundle args = new Bundle();
        args.putSerializable(CRITERIA, criteria);
        SaveSearchDialogFragment fragment = new SaveSearchDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // Default window size in pixels, used when both screen sides are below 1000.
        int width = 800;
        int height = 500;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // For example, 1200x1920 gives 1000x600, 1600x2560 gives 1500x800 and 720x1280 keeps
        // 800x500; the setLayout call further down then replaces the width and height again.
        if (screenWidth >= 1500 && screenHeight >= 1500) {
            width = 1500;
            height = 800;
        }else if (screenWidth >= 1000 && screenHeight >= 1000) {
            width = 1000;
            height = 600;
        }
        params.width = width;
        params.height = height;
        getDialog().getWindow().setAttributes(params);

        // Each onStart sets the listener again, replacing the previous one.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed save or a target that is not a SearchSavedListener leaves the dialog
                // open, logs the error and tells the user.
                try {
                    SearchSavedListener listener = (SearchSavedListener)getTargetFragment();
                    savedSearch.setTitle(nameInput.getText().toString());
                    savedSearch.setNotes(descriptionInput.getText().toString());
                    SavedSearchXmlUtil.saveSearch(getActivity().getFilesDir().getAbsolutePath(), savedSearch);

                    Log.d("SaveSearchDialogFragmen", "onClick: Current Search Saved.");
                    // The dialog is dismissed before the listener is called, so the listener runs
                    // after the save has already succeeded.
                    getDialog().dismiss();
                    // Null when no target fragment was set; the search is still saved.
                    if (listener != null)
                        listener.onSearchSaved(savedSearch);
                }
                catch (Exception ex) {
                    Log.e("SaveSearchDialogFragmen", "onClick: " + ex.getMessage());
                    Toast.makeText(getContext(), "Unable to save the search.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Dialog dialog = getDialog();
        if (dialog != null) {
            // On screens that MainActivity does not flag as large, the dialog spans the full
            // width; on large screens it wraps its content.
            if (!MainActivity.isLargeScreen)
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            else
                 dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Unlike RecomInfoDialogFragment, the style is set after super.onCreate, which is still
        // before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // Only one of these two is non-null, depending on which factory made the fragment.
        criteria = (SearchCriteria) getArguments().getSerializable(CRITERIA);
        savedSearch = (SavedSearch) getArguments().getSerializable(SAVED_SEARCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        getDialog().setTitle("Save the Current Search");
        //Get the TextView that the Title is on and set the gravity
        TextView tv = (TextView) getDialog().findViewById(android.R.id.title);
        // The title view may not exist under the dialog style in use, so it is centred only when
        // found.
        if(tv!=null ) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        View view = inflater.inflate(R.layout.dialog_save_search, parent, false);

        //hide the soft keyboard when the screen is tapped
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RecomDetailsUtil.hideKeyboard(v);
                return true;
            }
        });
        summaryView = (TextView) view.findViewById(R.id.criteria_text_view);
        // For a criteria instance, this new SavedSearch also makes the block further down run,
        // which enables Save even though the name may still be blank.
        if (criteria != null) {
            summaryView.setText(criteria.toString());
            savedSearch = new SavedSearch(criteria);
        }

        nameInput = (EditText) view.findViewById(R.id.nameEditText);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // saveButton is assigned below, before the first text change made by setText, so
                // it is set by the time this runs.
                if (s.length() > 0)
                    saveButton.setEnabled(true);
                else
                    saveButton.setEnabled(false);
            }
        });
        descriptionInput = (EditText) view.findViewById(R.id.descriptionEditText);
        saveButton = (Button) view.findViewById(R.id.saveButton);
        // Save stays disabled for a new search until a name is typed; the block below can enable
        // it straight away.
        saveButton.setEnabled(false);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving and without calling the listener.
                getDialog().cancel();
            }
        });

        if (savedSearch != null) {
            // For an existing search, the summary shows that search's own criteria.
            summaryView.setText(savedSearch.getCriteria().toString());
            nameInput.setText(savedSearch.getTitle());
            descriptionInput.setText(savedSearch.getNotes());
            // Enabled regardless of the name's length; the watcher takes over from the next edit.
            saveButton.setEnabled(true);
        }

        return view;
    }

    /**
     * Implemented by the target fragment to learn which search was just saved.
     */
    public interface SearchSavedListener {
        void onSearchSaved(SavedSearch savedSearch);
    }

}
