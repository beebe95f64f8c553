/*
 * Builds a health-profile search form (age, sex, pregnancy, tobacco use, sexual activity, and
 * weight/height) and opens SearchResultsActivity with a SearchCriteriaBean built from it. Text
 * watchers and button listeners copy every form value into static fields, so onCreateView can
 * refill a newly created view. onResume keeps those values only when returning from a search and
 * otherwise clears the form. Height is entered in centimetres or in feet plus inches, following
 * the device metric setting, and the search handler turns weight and height into a BMI string.
 * onResume and ParserData apply recommendation data that DownloadFilesTask, a background
 * AsyncTask, flags through ReleaseInfo, and they save the new etag and export date.
 */
package gov.fenvara.epss.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gov.fenvara.epss.App;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.bean.DeviceTimestampBean;
import gov.fenvara.epss.util.DeviceConfigurationXmlUtil;
import gov.fenvara.epss.util.DeviceTimestampXmlUtil;
import gov.fenvara.epss.util.GlobalPreferenceObject;
import gov.fenvara.epss.util.UpdateRecommendationUtil;
import gov.fenvara.epss.widget.SegmentedButton;

import java.text.ParseException;
import java.util.Locale;

/**
 * Form values live in static fields rather than in the saved-instance bundle, which
 * onSaveInstanceState empties. Every instance of this class therefore shares one copy of the form.
 */
public class SearchFragment extends Fragment {

    /**
     * Read from the device configuration in onCreateView and onRefresMetricSystem. True selects
     * the centimetre field and the metric BMI formula; false selects the feet/inches fields and
     * the imperial formula.
     */
    private static boolean isMetric;

    /**
     * Static holder for a DownloadFilesTask; being static, it outlives any single fragment
     * instance.
     */
    static DownloadFilesTask downloadFilesTask;

    private Button mSearchButton;
    private Button mResetButton;
    private WebView mInstructions;

    private EditText mAge;
    private SegmentedButton mSexButton;
    private TextView mSexGenderLabel;
    private SegmentedButton mPregnantButton;
    private TextView mPregnantLabel;
    private SegmentedButton mTobaccoButton;
    private SegmentedButton mSexuallyActiveButton;
    private EditText mWeightEditText;
    private EditText mHeightFeetEditText;
    private EditText mHeightInchesEditText;
    private EditText mHeightCentimetersEditText;

    /**
     * Last text of each input, written by the text watchers on every change and copied back into
     * the fields when a view is created. An empty string means there is nothing to restore.
     */
    private static String agestr ="";
    private static String weigthstr ="";
    private static String feetstr ="";
    private static String instr ="";
    private static String centimeterstr ="";

    /**
     * Selected segment of each button. Index 0 is N/A, and 1/2 follow the labels added in
     * onCreateView: Female/Male for sex, Yes/No for the others.
     */
    private static int sexindex = 0;
    private static int pregindex = 0;
    private static int tobaccoindex = 0;
    private static int sexActivityindex = 0;

    public static final String ARG_SEARCH_CRITERIA = "criteria";

    public static final String WINDOW_TITLE = "Search for Recommendations";
    private static final String TAG = "SearchFragment";

    /**
     * Set by newInstance to the instance it creates and returned by getInstance. It stays null
     * until newInstance runs and holds only the latest instance.
     */
    public static SearchFragment fragment;

    /**
     * Set when a search starts, so the next onResume keeps the form instead of clearing it. It is
     * cleared again when BMI input is rejected or when onResume consumes it.
     */
    private static boolean startResult = false;

    /**
     * Creates the fragment with an empty argument bundle and records it in the static fragment
     * field, so getInstance can reach it later.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the instance from the latest newInstance call, or null if there has been none.
     */
    public static SearchFragment getInstance(){return fragment;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // Lets this fragment contribute to the host activity's options menu.
        this.setHasOptionsMenu(true);

        mInstructions = rootView.findViewById(R.id.webview_instructions);
        String mimeType = "text/html";
        String encoding = "utf-8";
        // Wraps the instructions string resource in a minimal HTML page with inline styles for
        // background, justification, size and colour. The text is inserted as-is, so any markup
        // inside the resource is rendered.
        String htmlText = "<html><body style=\"background: #f2f2f2\"><p style=\"text-align:justify; font-size: 0.8em; color: #1c6591 \">"+ getResources().getString(R.string.search_instructions)+ "</p></body></html>";
        // Base URL and history URL are both null, so the page comes from the string alone.
        mInstructions.loadDataWithBaseURL(null, htmlText, mimeType, encoding, null);

        mAge = rootView.findViewById(R.id.edit_text_age);
        mWeightEditText = rootView.findViewById(R.id.edittext_weight);
        mHeightFeetEditText = rootView.findViewById(R.id.edittext_height_feet);
        mHeightInchesEditText = rootView.findViewById(R.id.edittext_height_inches);
        mHeightCentimetersEditText = rootView.findViewById(R.id.edittext_height_centimeters);

        // Only one height input is visible at a time. INVISIBLE keeps the hidden fields' space in
        // the layout, and the search handler reads only the fields of the active unit system.
        isMetric = DeviceConfigurationXmlUtil.getDeviceConfiguration(App.context).getMetricBoolean();
        if(isMetric){
            mHeightFeetEditText.setVisibility(View.INVISIBLE);
            mHeightInchesEditText.setVisibility(View.INVISIBLE);
            mHeightCentimetersEditText.setVisibility(View.VISIBLE);
        }
        else{
            mHeightFeetEditText.setVisibility(View.VISIBLE);
            mHeightInchesEditText.setVisibility(View.VISIBLE);
            mHeightCentimetersEditText.setVisibility(View.INVISIBLE);
        }

        // The field is refilled from the static copy before its watcher is attached, so this
        // setText does not write the value back.
        if(agestr.length() >0) {
            mAge.setText(agestr);
        }
        mAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Age has no numeric filter, unlike weight and height; its text is stored exactly
                // as typed.
                agestr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if(weigthstr.length() >0) {
            mWeightEditText.setText(weigthstr);
        }
        mWeightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The weight text size is 14sp while the field is empty and 15sp once something is
                // typed.
                if (s.length() == 0) {
                    mWeightEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                }
                else {
                    mWeightEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                }

                weigthstr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that Float.parseFloat rejects loses its last character, e.g. "12a" becomes
                // "12". The setText call fires this watcher again, and onTextChanged stores the
                // shortened text in weigthstr. The stripping repeats until the text parses or is
                // empty, so pasting "ab" goes to "a" and then to "".
                if (s.length() >= 1 ) {
                    int cursorPos = s.length();
                    String userInput = s.toString();

                    // Drop the last typed character if the text is no longer a number
                    try {
                        Float.parseFloat(userInput);
                    }
                    catch( Exception ex ) {
                        System.out.println( "Exception: " + ex );
                        mWeightEditText.setText(userInput.substring(0, cursorPos - 1));
                        mWeightEditText.setSelection(mWeightEditText.getText().length());
                    }
                }
            }
        });

        if(feetstr.length() >0) {
            mHeightFeetEditText.setText(feetstr);
        }
        // Touching the feet field fills an empty inches field with "0", so feet alone still make a
        // complete imperial height. Returning false leaves the touch to the EditText itself for
        // focus and cursor placement.
        final View.OnTouchListener otl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mHeightInchesEditText.getText() == null || mHeightInchesEditText.getText().length() == 0) {
                    mHeightInchesEditText.setText("0");
                }
                return false;
            }
        };
        mHeightFeetEditText.setOnTouchListener(otl);
        mHeightFeetEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                feetstr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps feet and inches filled or empty together: clearing feet also clears
                // inches, and entering feet fills an empty inches field with "0". Clearing feet
                // re-enters this watcher, but with both fields empty neither branch matches, so it
                // stops.
                if(mHeightFeetEditText.getText().length() == 0 && mHeightInchesEditText.getText().length() > 0){
                    mHeightInchesEditText.setText("");
                    mHeightFeetEditText.setText("");}
                else if (mHeightFeetEditText.getText().length() > 0 && mHeightInchesEditText.getText().length() == 0){
                    mHeightInchesEditText.setText("0");
                }

                // Same trailing-character filter as the weight field.
                if (s.length() >= 1 ) {
                    int cursorPos = s.length();
                    String userInput = s.toString();

                    try {
                        Float.parseFloat(userInput);
                    }
                    catch( Exception ex ) {
                        System.out.println( "Exception: " + ex );
                        mHeightFeetEditText.setText(userInput.substring(0, cursorPos - 1));
                        mHeightFeetEditText.setSelection(mHeightFeetEditText.getText().length());
                    }
                }
            }
        });

        if(centimeterstr.length()>0){
            mHeightCentimetersEditText.setText(centimeterstr);
        }
        mHeightCentimetersEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The centimetre text size is 13sp while the field is empty and 15sp once it has
                // text.
                if (s.length() == 0) {
                    mHeightCentimetersEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                }
                else {
                    mHeightCentimetersEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                }
                centimeterstr = s.toString();
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same parse-and-strip filter as the weight field, applied to centimetres.
                if (s.length() >= 1 ) {
                    int cursorPos = s.length();
                    String userInput = s.toString();

                    try {
                        Float.parseFloat(userInput);
                    }
                    catch( Exception ex ) {
                        System.out.println( "Exception: " + ex );
                        mHeightCentimetersEditText.setText(userInput.substring(0, cursorPos - 1));
                        mHeightCentimetersEditText.setSelection(mHeightCentimetersEditText.getText().length());
                    }
                }
            }
        });

        if(instr.length() > 0) {
            mHeightInchesEditText.setText(instr);
        }
        mHeightInchesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                instr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Inches are filtered only for being numeric. A value of 12 or more is accepted
                // and simply adds to the total in the BMI formula.
                if (s.length() >= 1) {
                    int cursorPos = s.length();
                    String userInput = s.toString();

                    try {
                        Float.parseFloat(userInput);
                    }
                    catch (Exception ex) {
                        System.out.println("Exception: " + ex);
                        mHeightInchesEditText.setText(userInput.substring(0, cursorPos - 1));
                        mHeightInchesEditText.setSelection(mHeightInchesEditText.getText().length());
                    }
                }

            }
        });

        mSexGenderLabel = rootView.findViewById(R.id.label_sex);
        mSexButton = rootView.findViewById(R.id.btn_sex);
        // The order of addButtons fixes the indices: 0 is N/A, 1 is Female and 2 is Male. The
        // pregnancy logic and the search handler rely on these numbers.
        mSexButton.addButtons("N/A", "Female", "Male");
        mSexButton.setPushedButtonIndex(sexindex);

        mPregnantButton = rootView.findViewById(R.id.btn_pregnant);
        mPregnantButton.addButtons("N/A", "Yes", "No");

        mPregnantLabel = rootView.findViewById(R.id.label_pregnent);
        // Pregnancy applies only when sexindex is 1 (Female); otherwise the button is disabled and
        // pregindex is reset to 0. For Female, the button is enabled and set to N/A first, then a
        // saved Yes (1) or No (2) is re-selected. The label colour is set for the N/A and No
        // cases.
        if(sexindex==0){
            mPregnantButton.setEnabled(false);
            pregindex=0;
        }
        else if(sexindex==1){
            mPregnantButton.setEnabled(true);
            mPregnantButton.setPushedButtonIndex(0);

            if(pregindex==0){
                mPregnantLabel.setTextColor(Color.parseColor("#999999"));
            }
            else if(pregindex==1){
                mPregnantButton.setEnabled(true);
                mPregnantButton.setPushedButtonIndex(pregindex);
            }
            else{
                mPregnantButton.setPushedButtonIndex(pregindex);
                mPregnantLabel.setTextColor(Color.parseColor("#999999"));
            }
        }
        else{
            mPregnantButton.setEnabled(false);
            pregindex=0;
        }

        mTobaccoButton = rootView.findViewById(R.id.btn_tobacco);
        mTobaccoButton.clearButtons();
        mTobaccoButton.addButtons("N/A", "Yes", "No");
        mTobaccoButton.setPushedButtonIndex(tobaccoindex);

        mSexuallyActiveButton = rootView.findViewById(R.id.btn_sexually_active);
        mSexuallyActiveButton.addButtons("N/A", "Yes", "No");
        mSexuallyActiveButton.setPushedButtonIndex(sexActivityindex);

        // Choosing Female enables the pregnancy button, and any other choice disables it and sets
        // the label colour. Both paths show N/A (index 0) on the pregnancy button; pregindex
        // itself changes only through the pregnancy listener.
        mSexButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                mSexButton.refreshDrawableState();
                sexindex = index;
                if(index == 1){ //female
                    mPregnantLabel.setTextColor(Color.parseColor("#115385"));
                    mPregnantButton.setEnabled(true);
                    mPregnantButton.setPushedButtonIndex(0);
                }
                else{
                    mPregnantButton.setPushedButtonIndex(0);
                    mPregnantButton.setEnabled(false);
                    mPregnantLabel.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        mPregnantButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                pregindex = index;
            }
        });

        mTobaccoButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton(){
            @Override
            public void onClick(int index) {
                tobaccoindex = index;
            }
        });

        mSexuallyActiveButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton(){
            @Override
            public void onClick(int index) {
                sexActivityindex = index;
            }
        });


        mSearchButton = rootView.findViewById(R.id.btn_search);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCriteriaBean searchCriteria = new SearchCriteriaBean();

                // Set before validation so that returning from SearchResultsActivity keeps the
                // form. It is cleared again below if the invalid-input dialog is shown.
                startResult=true;
                // Set when weight/height were only partly entered or are not positive
                boolean isBmiInputInvalid = false;
                // BMI is optional: it is computed only when weight or height has text, and then
                // every relevant field must be filled and both values must be positive. Example:
                // 70 kg and 175 cm give h = 1.75 m, and 70 / 3.0625 = 22.857, formatted as "22.9".
                if(isMetric){
                    if(mWeightEditText.getText().toString().trim().length()!=0 || mHeightCentimetersEditText.getText().toString().trim().length()!=0) {
                        if (mWeightEditText.getText().toString().length() > 0 && mHeightCentimetersEditText.getText().toString().trim().length() > 0) {
                            float w = Float.parseFloat(mWeightEditText.getText().toString().trim());
                            // Centimetres are divided by 100 to get metres for the kg/m² formula.
                            float h =  Float.parseFloat(mHeightCentimetersEditText.getText().toString().trim())/ 100F;

                            if (h > 0 && w > 0) {
                                // Locale.US forces a '.' decimal separator whatever the device
                                // locale is.
                                searchCriteria.setBmiValue(String.format(Locale.US, "%.1f", w / (h * h)));
                            }
                            else {
                                isBmiInputInvalid = true;
                            }
                        }
                        else {
                            isBmiInputInvalid = true;
                        }
                    }
                }
                else {
                    // Imperial input needs weight, feet and inches all filled; the auto-fill of
                    // "0" for inches usually covers the last one.
                    if(mWeightEditText.getText().toString().trim().length()!=0 || mHeightFeetEditText.getText().toString().trim().length()!=0 || mHeightInchesEditText.getText().toString().trim().length()!=0) {
                        if (mWeightEditText.getText().toString().length() > 0 && mHeightFeetEditText.getText().toString().trim().length() > 0 && mHeightInchesEditText.getText().toString().trim().length() > 0) {
                            float w = Float.parseFloat(mWeightEditText.getText().toString().trim());
                            // Height in inches is feet × 12 plus inches, and the factor 703
                            // converts lb/in² to the kg/m² BMI scale. Example: 150 lb at 5 ft 6 in
                            // gives h = 66, and 150 / 4356 × 703 = 24.21, formatted as "24.2".
                            float h = Float.parseFloat(mHeightFeetEditText.getText().toString().trim()) * 12F + Float.parseFloat(mHeightInchesEditText.getText().toString().trim());

                            if (h > 0 && w > 0) {
                                searchCriteria.setBmiValue(String.format(Locale.US, "%.1f", ((w / (h * h)) * 703F)));
                            }
                            else {
                                isBmiInputInvalid = true;
                            }
                        }
                        else {
                            isBmiInputInvalid = true;
                        }
                    }
                }

                // On invalid input, a dialog asks for both values and the search is abandoned
                // before any other criteria are set.
                if (isBmiInputInvalid) {
                    new AlertDialog.Builder(getActivity(), android.R.style.ThemeOverlay_Material_Dialog_Alert)
                            .setTitle("BMI Calculation")
                            .setMessage("Please enter weight and height.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_error_outline_24px)
                            .show();
                    startResult=false;
                    return;
                }

                // A blank age is sent as "-1".
                if (mAge.getText().toString().length() > 0) {
                    searchCriteria.setAge(mAge.getText().toString());
                }
                else
                {
                    searchCriteria.setAge("-1");
                }

                // Sex N/A (index 0) leaves sex unset on the criteria.
                if (mSexButton.getSelectedButtonIndex() == 1) {
                    searchCriteria.setSex("Female");
                }
                else if (mSexButton.getSelectedButtonIndex() == 2) {
                    searchCriteria.setSex("Male");
                }

                // The pregnancy index string is always set, with "0" for N/A or a disabled button.
                // The YES/NO text is set only for an actual choice.
                if (mPregnantButton.getSelectedButtonIndex() == 1) {
                    searchCriteria.setPregnantIndex("1");
                    searchCriteria.setPregnant("YES");
                }
                else if(mPregnantButton.getSelectedButtonIndex() == 2)
                {
                    searchCriteria.setPregnantIndex("2");
                    searchCriteria.setPregnant("NO");
                }
                else
                {
                    searchCriteria.setPregnantIndex("0");
                }

                // Tobacco use and sexual activity stay unset for N/A; indices 1 and 2 map to YES
                // and NO.
                if (mTobaccoButton.getSelectedButtonIndex() == 1) {
                    searchCriteria.setTobaccoUser("YES");
                }

                if (mTobaccoButton.getSelectedButtonIndex() == 2) {
                    searchCriteria.setTobaccoUser("NO");
                }

                if (mSexuallyActiveButton.getSelectedButtonIndex() == 1) {
                    searchCriteria.setSexuallyActive("YES");
                }

                if (mSexuallyActiveButton.getSelectedButtonIndex() == 2) {
                    searchCriteria.setSexuallyActive("NO");
                }

                // Create the intent
                Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                // The criteria reach the results screen as the ARG_SEARCH_CRITERIA extra.
                intent.putExtra(ARG_SEARCH_CRITERIA, searchCriteria);
                getActivity().startActivity(intent);
            }
        });

        mResetButton = rootView.findViewById(R.id.button_reset);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each setText("") fires that field's watcher, which already empties the matching
                // static string. The assignments below cover the strings again and also reset the
                // button indices, which have no text watchers.
                mAge.setText("");
                mSexButton.setPushedButtonIndex(0);
                mPregnantButton.setPushedButtonIndex(0);
                mPregnantButton.setEnabled(false);
                mTobaccoButton.setPushedButtonIndex(0);
                mSexuallyActiveButton.setPushedButtonIndex(0);
                mWeightEditText.setText("");
                mHeightFeetEditText.setText("");
                mHeightInchesEditText.setText("");
                mHeightCentimetersEditText.setText("");

                agestr ="";
                weigthstr ="";
                feetstr ="";
                instr ="";
                centimeterstr ="";

                sexindex = 0;
                pregindex = 0;
                tobaccoindex = 0;
                sexActivityindex = 0;
            }
        });

        // On tablets, extra padding is applied in pixels: 100 left and right plus 50 top around
        // the instructions, 50 above each question row, and 80 above the buttons.
        if(MainActivity.isTablet){
            LinearLayout webViewLinearLayout = (LinearLayout) mInstructions.getParent();
            int webViewLeft = 100;
            int webViewTop = 50;
            int webViewRight = 100;
            int webViewBottom = 0;
            webViewLinearLayout.setPadding(webViewLeft, webViewTop, webViewRight, webViewBottom);

            LinearLayout ageLinearContent = rootView.findViewById(R.id.linearlayout_agecontent);
            int left = 0, top = 50, right = 0, bottom = 0;
            ageLinearContent.setPadding(left, top, right, bottom);

            LinearLayout sexLinearContent = rootView.findViewById(R.id.linearlayout_gendercontent);
            sexLinearContent.setPadding(left, top, right, bottom);

            LinearLayout pregLinearContent = rootView.findViewById(R.id.linearlayout_pregnantcontent);
            pregLinearContent.setPadding(left, top, right, bottom);

            LinearLayout tobacLinearContent = rootView.findViewById(R.id.linearlayout_tobaccocontent);
            tobacLinearContent.setPadding(left, top, right, bottom);

            LinearLayout sexuallyLinearContent = rootView.findViewById(R.id.linearlayout_sexcontent);
            sexuallyLinearContent.setPadding(left, top, right, bottom);

            LinearLayout buttonLinearContent = rootView.findViewById(R.id.linearlayout_buttoncontent);
            int left1 = 0, top1 = 80, right1 = 0, bottom1 = 0;
            buttonLinearContent.setPadding(left1, top1, right1, bottom1);
        }

        // Removing the button text transformation makes the labels show exactly as written, for
        // example not forced to all caps.
        mSearchButton.setTransformationMethod(null);
        mResetButton.setTransformationMethod(null);
        return  rootView;
    }

    /**
     * Re-reads the unit setting and clears weight and height, because values typed in one unit
     * system would not fit the other. The watchers also clear the static copies, while age and
     * button choices are kept.
     */
    public void onRefresMetricSystem(){
        isMetric = DeviceConfigurationXmlUtil.getDeviceConfiguration(App.context).getMetricBoolean();

        mWeightEditText.setText("");
        mHeightFeetEditText.setText("");
        mHeightInchesEditText.setText("");
        mHeightCentimetersEditText.setText("");
        if(isMetric){
            mHeightFeetEditText.setVisibility(View.INVISIBLE);
            mHeightInchesEditText.setVisibility(View.INVISIBLE);
            mHeightCentimetersEditText.setVisibility(View.VISIBLE);
        }
        else{
            mHeightFeetEditText.setVisibility(View.VISIBLE);
            mHeightInchesEditText.setVisibility(View.VISIBLE);
            mHeightCentimetersEditText.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Same clearing as the Reset button, callable from outside the fragment. onResume calls it
     * whenever no search is pending.
     */
    public void onResetData(){
        mAge.setText("");
        mSexButton.setPushedButtonIndex(0);
        mPregnantButton.setPushedButtonIndex(0);
        mPregnantButton.setEnabled(false);
        mTobaccoButton.setPushedButtonIndex(0);
        mSexuallyActiveButton.setPushedButtonIndex(0);
        mWeightEditText.setText("");
        mHeightFeetEditText.setText("");
        mHeightInchesEditText.setText("");
        mHeightCentimetersEditText.setText("");
        agestr ="";
        weigthstr ="";
        feetstr ="";
        instr ="";
        centimeterstr ="";

        sexindex = 0;
        pregindex = 0;
        tobaccoindex = 0;
        sexActivityindex = 0;


    }

    /**
     * Called by the system when the device configuration changes while your
     * component is running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Shows a toast naming the new orientation; any other orientation value shows nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Toast.makeText(getActivity(), "PORTRAIT", Toast.LENGTH_LONG).show();
        }
        else if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            Toast.makeText(getActivity(), "LANDSCAPE", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts the characters after the first '.', or returns 0 when there is none. For "12.345",
     * index becomes 3 and the result is 6 − 3 = 3; "12." returns 0.
     */
    private int nrOfDecimal(String s) {
        int index = s.length();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '.') {
                index = i + 1;
                break;
            }
        }
        return s.length() - index;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
   }

    /**
     * Clears the saved state so no fragment state is restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Anything super wrote to the bundle is removed, so the fragment restores nothing from it;
        // the form survives through the static fields instead.
        super.onSaveInstanceState(outState);

        if(outState != null)
        {
            // clear all the content from Bundle
            outState.clear();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Resets the form unless returning from a search, and reloads recommendations
     * if updated data is available.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The pending-search flag is consumed once: returning from the results keeps the form. Any
        // other resume, including the first one after onCreateView, clears it.
        if(startResult){
            startResult=!startResult;
        }
        else {
            onResetData();
        }

        /**
         * Reload recommendations if updated data is available.
         */
        if (ReleaseInfo.isUpdatedDataAvailable) {
            // When new data is flagged, the cached GlobalPreferenceObject is set to null and
            // requested again with the app files path. The staged etag and export date then
            // replace the current ones if they are non-empty.
            GlobalPreferenceObject.setGPrefObject(null);
            try{
                GlobalPreferenceObject.getInstance(this.getContext().getFilesDir().getAbsolutePath());
                //Update Etag and Timestamp
                if (ReleaseInfo.etag_tmp.length() > 0) {
                    ReleaseInfo.etag = ReleaseInfo.etag_tmp;
                }
                if (ReleaseInfo.exportDate_tmp.length() > 0) {
                    ReleaseInfo.exportDate = ReleaseInfo.exportDate_tmp;
                }

                DeviceTimestampBean timestamp = new DeviceTimestampBean();
                timestamp.setTimestamp(ReleaseInfo.exportDate);
                timestamp.setEtag(ReleaseInfo.etag);

                // The timestamp is saved only when both the export date and the etag are
                // non-empty.
                if( (ReleaseInfo.exportDate.length() > 0) && (ReleaseInfo.etag.length() > 0) )
                {
                    DeviceTimestampXmlUtil.saveTimestamp(App.context, timestamp);
                }
            }
            catch(Exception ef){
                // On failure the method returns before clearing isUpdatedDataAvailable, so the
                // next resume tries again and no completion dialog appears.
                Log.e(TAG, "onResume() Error: "+ef.getMessage(),ef);
                return;
            }
            ReleaseInfo.isUpdatedDataAvailable = false;
            // The completion dialog shows once per flag; its OK button only closes it, which the
            // dialog does by default.
            if(ReleaseInfo.isUpdateCompletedPopup){
                ReleaseInfo.isUpdateCompletedPopup=false;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setMessage("Update Completed. You have the latest Recommendations.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
            }
        }
    }

    /**
     * Applies flagged updated data like onResume, but leaves the form alone and shows no dialog.
     * On failure the error is only logged, and both isUpdatedDataAvailable and isPopup are still
     * cleared, so no retry follows.
     */
    public void ParserData(){

        /**
         * Reload recommendations if updated data is available.
         */
        if (ReleaseInfo.isUpdatedDataAvailable) {
            GlobalPreferenceObject.setGPrefObject(null);
            try{
                GlobalPreferenceObject.getInstance(this.getContext().getFilesDir().getAbsolutePath());
                //Update Etag and Timestamp
                if (ReleaseInfo.etag_tmp.length() > 0) {
                    ReleaseInfo.etag = ReleaseInfo.etag_tmp;
                }
                if (ReleaseInfo.exportDate_tmp.length() > 0) {
                    ReleaseInfo.exportDate = ReleaseInfo.exportDate_tmp;
                }

                DeviceTimestampBean timestamp = new DeviceTimestampBean();
                timestamp.setTimestamp(ReleaseInfo.exportDate);
                timestamp.setEtag(ReleaseInfo.etag);

                if( (ReleaseInfo.exportDate.length() > 0) && (ReleaseInfo.etag.length() > 0) )
                {
                    DeviceTimestampXmlUtil.saveTimestamp(App.context, timestamp);
                }
            }
            catch(Exception ef){
                Log.e(TAG, "ParserData() Error: "+ef.getMessage(),ef);
            }
            ReleaseInfo.isUpdatedDataAvailable = false;
            ReleaseInfo.isPopup=false;
        }
    }


    /**
     * Check for update of Recommendations and apply the downloaded files if available.
     * This task is running in non-main thread
     */
    class DownloadFilesTask extends AsyncTask<String, Void, String> {

        private static final String LOG_TAG = "DownloadFilesTask";
        /**
         * Base address passed to the network, server-availability and date checks.
         */
        private String downloadURL = "https://data.uspreventiveservicestaskforce.org/";
        private boolean isUpdateAvailable = false;

        /**
         * Date string fetched from the server in checkForAvailableUpdate.
         */
        private String serverUpdatedDate ;

        /** application context. */
        private Context mContext;

        /**
         * Constructor
         * @param appContext application context
         */
        public DownloadFilesTask(Context appContext) {
            // This context is used for the network check and the file operations; doInBackground
            // checks the fragment's own context separately.
            this.mContext = appContext;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; ReleaseInfo.isDownloadStarted stays
            // true until onPostExecute.
            ReleaseInfo.isDownloadStarted = true;
        }

        /**
         * Reports an update only when the network and the server are reachable and compareDates
         * finds the server date later than ReleaseInfo.exportDate (result > 0). An unparsable date
         * is logged and counts as no update.
         */
        private boolean checkForAvailableUpdate()
        {
            boolean isUpdateAvailable = false;

            if( UpdateRecommendationUtil.isNetworkAvailable(this.mContext) && (UpdateRecommendationUtil.isServerAvailable(this.downloadURL)) )
            {
                this.serverUpdatedDate = UpdateRecommendationUtil.getServerUpdateDate(this.downloadURL);
                try
                {
                    int serverUpdatedZipDate = UpdateRecommendationUtil.compareDates(serverUpdatedDate, ReleaseInfo.exportDate);

                    if(serverUpdatedZipDate > 0)
                    {
                        isUpdateAvailable = true;
                    }
                }
                catch(ParseException ef)
                {
                    Log.e(TAG, "checkForAvailableUpdate() Error" +ef.getMessage(),ef);
                }
            }
            return isUpdateAvailable;
        }

        @Override
        protected void onPostExecute(String strResult)
        {
            // Any result other than "success" (ignoring case) is logged; the started flag is
            // cleared either way.
            if (! strResult.equalsIgnoreCase( "success" ) )
            {
                // log failure
                Log.d(LOG_TAG, "onPostExecute(): " + strResult);
            }

            ReleaseInfo.isDownloadStarted = false;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The default result, returned when no update is found.
            String strResult = "Update unavailable";

            // Runs off the main thread. Work proceeds only while the fragment still has a context,
            // i.e. is attached.
            if (null != SearchFragment.this.getContext() )
            {
                if(checkForAvailableUpdate()){
                    // Validate Json Files under temp directory.
                    if(UpdateRecommendationUtil.validateJsonTmpFiles(mContext)){
                        Log.d(LOG_TAG, "Remove temp Files");
                        // Staged files replace the current ones only after the first download has
                        // completed. The old files are removed, the staged ones renamed into
                        // place, the staged export date promoted, and isUpdatedDataAvailable set
                        // for onResume or ParserData to pick up.
                        if(ReleaseInfo.isFirstDownloadCompleted){
                            UpdateRecommendationUtil.removeFiles(mContext);
                            UpdateRecommendationUtil.renameFiles(mContext);

                            //Update timestamp
                            if(ReleaseInfo.exportDate_tmp.length() > 0) {
                                ReleaseInfo.exportDate     = ReleaseInfo.exportDate_tmp;
                            }

                            ReleaseInfo.isUpdatedDataAvailable = true;
                        }
                    }
                    else
                    {
                        // Failed validation clears the flag, yet the result is still "success"
                        // because an update was found.
                        ReleaseInfo.isUpdatedDataAvailable = false;
                    }
                    strResult = "success";
                }
            }
            else
            {
                strResult = "Application Context is not available.";
            }
            return strResult;
        }
    }
}
