/*
 * Collects age, sex, pregnancy, tobacco use, sexual activity, weight and height, works out a BMI
 * in metric or feet-and-inches units, and starts SearchResultsActivity with the answers packed
 * into a SearchCriteria. Text watchers and button listeners copy every input into static fields,
 * so onCreateView can refill the form when the view is rebuilt. onResume wipes those fields and
 * the widgets unless the calculate button has just set skipReset. onResume and parseData also
 * finish a pending content update: they rebuild the ContentRepository and save the new version and
 * update stamp to the device.
 */
package app.bmi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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

import app.config.AppConstants;
import app.email.ContentRepository;
import app.email.DeviceConfigurationXmlUtil;
import app.email.DeviceTimestampXmlUtil;
import app.guidance.SearchCriteria;
import app.model.DeviceTimestamp;
import gov.fenvara.epss.App;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.search.SearchResultsActivity;
import gov.fenvara.epss.widget.SegmentedButton;

import java.util.Locale;

public class BmiFragment extends Fragment
{

    // Set before opening the results so the next resume keeps the form input.
    private static boolean skipReset = false;
    /**
     * Unit mode read from the device configuration in onCreateView and refreshUnits. The calculate
     * handler uses it to choose the formula and which height fields to read.
     */
    private static boolean metric;
    private EditText ageInput;
    private EditText weightInput;
    private EditText feetInput;
    private EditText inchesInput;
    private EditText heightCmInput;
    private Button calculateButton;
    private Button clearButton;
    private TextView headerText;
    private TextView pregnantLabel;
    private WebView webView;

    private SegmentedButton sexGroup;
    private SegmentedButton pregnantGroup;
    private SegmentedButton tobaccoGroup;
    private SegmentedButton sexuallyActiveGroup;
    /**
     * Returns whichever instance newInstance created most recently. It is null until newInstance
     * has run, and it does not track fragments the system recreates by other means.
     */
    public static BmiFragment getInstance()
    {
        return instance;
    }

    /**
     * Written only by newInstance. Because it is static, it outlives the fragment's view.
     */
    public static BmiFragment instance;
    /**
     * Builds the fragment with an empty arguments bundle and records it in instance so getInstance
     * can hand it back later.
     */
    public static BmiFragment newInstance()
    {
        Bundle args = new Bundle();
        instance = new BmiFragment();
        instance.setArguments(args);
        return instance;
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }




    @Override
    public void onResume()
    {
        super.onResume();
        // skipReset is consumed here, so the input survives only the first resume after a
        // calculate. Any later resume clears the form again.
        if (skipReset)
        {
            skipReset = false;
        }
        else
        {
            this.resetForm();
        }

        // Runs only while a content update is pending. The same steps appear in parseData.
        if (AppConstants.updateInProgress)
        {
            // Clearing the singleton first makes the next getInstance call build a fresh
            // repository from the app's files directory instead of returning the cached one.
            ContentRepository.setInstance(null);
            try
            {
                ContentRepository.getInstance(getContext().getFilesDir().getAbsolutePath());
                // Take over the checked version and modification stamp when present.
                if (AppConstants.lastChecked.length()>0) {
                    AppConstants.dataVersion = AppConstants.lastChecked;
                }
                if (AppConstants.lastModified.length()>0)
                {
                    AppConstants.lastUpdateStamp = AppConstants.lastModified;
                }

                DeviceTimestamp dt = new DeviceTimestamp();
                dt.setLastUpdateStamp(AppConstants.lastUpdateStamp);
                dt.setDataVersion(AppConstants.dataVersion);
                // The timestamp is written only when both values are non-empty. If either is
                // blank, the stamp built above is discarded.
                if ((AppConstants.lastUpdateStamp.length()>0) && (AppConstants.dataVersion.length()>0))
                {
                    // Save the timestamp on the device.
                    DeviceTimestampXmlUtil.saveTimestamp(App.appContext,dt);

                }

            }
            catch (Exception e)
            {
                // Returning here leaves updateInProgress set, so the next resume runs the reload
                // again and shows no completion dialog.
                Log.e("SearchFragment", "onResume() Error: " + e.getMessage(), e);
                return;
            }
            // The flag is cleared only after a successful reload.
            AppConstants.updateInProgress = false;

            // categoriesLoaded is cleared as soon as it is read, so the completion dialog appears
            // at most once per update. Its OK button only closes the dialog.
            if (AppConstants.categoriesLoaded)
            {
                AppConstants.categoriesLoaded = false;
                androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                b.setMessage("Update Completed. You have the latest Recommendations.").setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                b.show();

            }

        }
    }

    /**
     * super runs first and then the bundle is emptied, so nothing is kept from this fragment's
     * saved state. The form is restored from the static fields instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState!=null)
        {
            outState.clear();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Same reload steps as onResume, with two differences: updateInProgress is cleared even when
     * the reload throws, and dataLoaded is always reset to false afterwards.
     */
    public void parseData()
    {
        if (AppConstants.updateInProgress)
        {
            ContentRepository.setInstance(null);
            try
            {
                ContentRepository.getInstance(getContext().getFilesDir().getAbsolutePath());
                // Take over the checked version and modification stamp when present.
                if (AppConstants.lastChecked.length()>0) {
                    AppConstants.dataVersion = AppConstants.lastChecked;
                }
                if (AppConstants.lastModified.length()>0)
                {
                    AppConstants.lastUpdateStamp = AppConstants.lastModified;
                }

                DeviceTimestamp dt = new DeviceTimestamp();
                dt.setLastUpdateStamp(AppConstants.lastUpdateStamp);
                dt.setDataVersion(AppConstants.dataVersion);
                if ((AppConstants.lastUpdateStamp.length()>0) && (AppConstants.dataVersion.length()>0))
                {
                    // Save the timestamp on the device.
                    DeviceTimestampXmlUtil.saveTimestamp(App.appContext,dt);

                }

            }
            catch (Exception e)
            {
                Log.e("SearchFragment", "ParserData() Error: " + e.getMessage(), e);
            }
            AppConstants.updateInProgress = false;

            AppConstants.dataLoaded = false;


        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Reads the unit setting again after it may have changed. It blanks weight and every height
     * field, because a value typed in the old units would be wrong in the new ones. Those setText
     * calls also run the watchers, which empty the matching static fields.
     */
    public void refreshUnits()
    {
        metric = DeviceConfigurationXmlUtil.getDeviceConfiguration(App.appContext).isMetric();
        weightInput.setText("");
        feetInput.setText("");
        inchesInput.setText("");
        heightCmInput.setText("");
        if (metric)
        {
            // INVISIBLE hides the field but keeps its space in the layout, so the rows do not
            // shift when the units change.
            feetInput.setVisibility(View.INVISIBLE);
            inchesInput.setVisibility(View.INVISIBLE);
            heightCmInput.setVisibility(View.VISIBLE);
        }
        else
        {
            feetInput.setVisibility(View.VISIBLE);
            inchesInput.setVisibility(View.VISIBLE);
            heightCmInput.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows a toast naming the new orientation. An orientation that is neither landscape nor
     * portrait shows nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Toast.makeText(getActivity(), "LANDSCAPE", Toast.LENGTH_LONG)
                        .show();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Toast.makeText(getActivity(), "PORTRAIT", Toast.LENGTH_LONG)
                        .show();
                break;
        }
    }

    /**
     * Copies of the text fields, kept up to date by the watchers in onCreateView. They are static
     * so they outlive the view and can refill it.
     */
    private static String ageText = "";
    private static String weightText = "";
    private static String feetText = "";
    private static String inchesText = "";
    private static String heightCmText = "";

    /**
     * Pushed button positions of the four segmented groups. In each group 0 is N/A; for sex, 1 is
     * Female and 2 is Male; for the others, 1 is Yes and 2 is No.
     */
    private static int sexIndex = 0;
    private static int pregnantIndex = 0;
    private static int tobaccoIndex = 0;
    private static int sexuallyActiveIndex = 0;

    /**
     * Puts the widgets and the static copies back to blank and N/A, and disables the pregnancy
     * group. The clear button's handler repeats the same steps.
     */
    public void resetForm()
    {
        ageInput.setText("");
        sexGroup.setPushedButtonIndex(0);
        pregnantGroup.setPushedButtonIndex(0);
        pregnantGroup.setEnabled(false);
        tobaccoGroup.setPushedButtonIndex(0);
        sexuallyActiveGroup.setPushedButtonIndex(0);
        weightInput.setText("");
        feetInput.setText("");
        inchesInput.setText("");
        heightCmInput.setText("");

        ageText = "";
        weightText = "";
        feetText = "";
        inchesText = "";
        heightCmText = "";
        sexIndex = 0;
        pregnantIndex = 0;
        tobaccoIndex = 0;
        sexuallyActiveIndex = 0;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds the views, applies the unit mode, refills each input from the
     * static copies and wires the listeners. Each text field is refilled before its watcher is
     * added, so the refill does not pass through that watcher.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View fragmentLayout = inflater.inflate(R.layout.fragment_bmi, container, false);
        // Declares that this fragment takes part in the host's options menu.
        setHasOptionsMenu(true);

        webView = (WebView) fragmentLayout.findViewById(R.id.webView);
        // Wraps the description string in an HTML page with justified, smaller, colored text. It
        // is loaded with a null base URL, so the page has no base address to resolve relative
        // links against.
        String txt = "<html><body style=\"background: #f2f2f2\"><p style=\"text-align:justify; font-size: 0.8em; color: #1c6591 \">"+getResources().getString(R.string.bmi_desc_2)+"</p></body></html>";
        webView.loadDataWithBaseURL(null, txt, "text/html", "utf-8", null);

        ageInput = fragmentLayout.findViewById(R.id.bmi_age_txt);

        weightInput = fragmentLayout.findViewById(R.id.bmi_weight_txt);
        feetInput = fragmentLayout.findViewById(R.id.bmi_height_feet_txt);
        inchesInput = fragmentLayout.findViewById(R.id.bmi_height_inches_txt);
        heightCmInput = fragmentLayout.findViewById(R.id.bmi_height_cm_txt);

        calculateButton = fragmentLayout.findViewById(R.id.bmi_btn_calculate);

        clearButton = fragmentLayout.findViewById(R.id.bmi_btn_clear);

        // The unit mode is read when the view is built, so a later change takes effect only
        // through refreshUnits or a rebuilt view.
        metric = DeviceConfigurationXmlUtil.getDeviceConfiguration(App.appContext).isMetric();

        if (metric)
        {
            feetInput.setVisibility(View.INVISIBLE);
            inchesInput.setVisibility(View.INVISIBLE);
            heightCmInput.setVisibility(View.VISIBLE);

        }
        else
        {

            feetInput.setVisibility(View.VISIBLE);
            inchesInput.setVisibility(View.VISIBLE);
            heightCmInput.setVisibility(View.INVISIBLE);
        }
        if (ageText.length()>0)
        {
            ageInput.setText(ageText);
        }
        ageInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Mirrors every keystroke into ageText. The age text is not checked as a number
                // here.
                ageText = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        if (weightText.length()>0)
        {
            weightInput.setText(weightText);
        }
        weightInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The weight text is 14 sp while empty and 15 sp once it has content.
                if (s.length() == 0)
                {
                    weightInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                else
                {
                    weightInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                weightText = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Keeps the field parseable as a float. If the new text fails to parse, its last
                // character is cut off and written back. For example, "7a" becomes "7" and a lone
                // "." becomes "". The setText call runs this watcher again, which keeps trimming
                // until the text parses or is empty.
                if (s.length() >= 1)
                {
                    int len = s.length();
                    String str = s.toString();
                    try
                    {
                       float f =  Float.parseFloat(str);
                    }
                    catch (Exception exception)
                    {

                        System.out.println("Exception: " + exception);
                        str = str.substring(0, len - 1);
                        weightInput.setText(str);
                        // Moves the cursor to the end, because setText would otherwise leave it at
                        // the start.
                        weightInput.setSelection(weightInput.getText().length());

                    }
                }
            }
        });

        if (feetText.length()>0)
        {
            feetInput.setText(feetText);
        }


        // When the feet field is touched while inches is blank, inches becomes "0", so typing feet
        // alone still passes the calculate check. Returning false lets the field handle the touch
        // as usual.
        feetInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (inchesInput.getText() == null ||inchesInput.getText().length() == 0)
                    inchesInput.setText("0");
                return  false;
            }
        });

        feetInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                feetText = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

                        // Keeps feet and inches in step. Emptying feet also empties inches, and
                        // entering feet with inches blank fills inches with "0". These setText
                        // calls run the watchers again, including this one.
                        if (feetInput.getText().length() == 0 && inchesInput.getText().length() > 0)
                        {
                            inchesInput.setText("");
                            feetInput.setText("");
                        }
                        else if (feetInput.getText().length() > 0 && inchesInput.getText().length() == 0)
                        {
                            inchesInput.setText("0");

                        }


                // Here every non-empty text is checked, a single character included.
                if (s.length() >= 1)
                {
                    int len = s.length();
                    String str = s.toString();
                    try
                    {
                        float f =  Float.parseFloat(str);
                    }
                    catch (Exception exception)
                    {

                        System.out.println("Exception: " + exception);
                        str = str.substring(0, len - 1);
                        feetInput.setText(str);
                        feetInput.setSelection(feetInput.getText().length());

                    }
                }
            }
        });

        if (heightCmText.length()>0)
        {
            heightCmInput.setText(heightCmText);
        }
        heightCmInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The centimetre field is 13 sp while empty and 15 sp otherwise. It is then
                // mirrored into heightCmText.
                if (s.length() == 0)
                {
                    heightCmInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
                else
                {
                    heightCmInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                heightCmText = s.toString();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() >= 1)
                {
                    int len = s.length();
                    String str = s.toString();
                    try
                    {
                        float f =  Float.parseFloat(str);
                    }
                    catch (Exception exception)
                    {

                        System.out.println("Exception: " + exception);
                        str = str.substring(0, len - 1);
                        heightCmInput.setText(str);
                        heightCmInput.setSelection(heightCmInput.getText().length());

                    }
                }
            }
        });

        if (inchesText.length()>0)
        {
            inchesInput.setText(inchesText);
        }
        // Inches are mirrored into inchesText and trimmed until parseable, like the other numeric
        // fields.
        inchesInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                inchesText = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() >= 1)
                {
                    int len = s.length();
                    String str = s.toString();
                    try
                    {
                        float f =  Float.parseFloat(str);
                    }
                    catch (Exception exception)
                    {

                        System.out.println("Exception: " + exception);
                        str = str.substring(0, len - 1);
                        inchesInput.setText(str);
                        inchesInput.setSelection(inchesInput.getText().length());

                    }
                }
            }
        });

        headerText = fragmentLayout.findViewById(R.id.bmi_header_txt);

        sexGroup = fragmentLayout.findViewById(R.id.bmi_sex_group);
        sexGroup.setItems("N/A", "Female", "Male");
        sexGroup.setPushedButtonIndex(sexIndex);

        pregnantGroup = fragmentLayout.findViewById(R.id.bmi_pregnant_group);
        pregnantGroup.setItems("N/A", "Yes", "No");
        pregnantLabel = fragmentLayout.findViewById(R.id.bmi_pregnant_label);

        // Restores the pregnancy group from the static indices. For N/A or Male (sex index 0 or
        // 2), the group is disabled and pregnantIndex is forced to 0.
        if (sexIndex==0)
        {
            pregnantGroup.setEnabled(false);
            pregnantIndex = 0;
        }
        else if (sexIndex==1)
        {
            // With Female restored, the group is enabled and first pushed to 0. Index 0 sets the
            // label color to the same value the sex listener uses when it disables the group.
            // Index 1 and index 2 then push the saved button again, and index 2 also sets that
            // label color.
            pregnantGroup.setEnabled(true);
            pregnantGroup.setPushedButtonIndex(0);
            if (pregnantIndex == 0)
            {

                pregnantLabel.setTextColor(Color.parseColor("#999999"));
            }
            else if (pregnantIndex == 1)
            {
                pregnantGroup.setEnabled(true);
                pregnantGroup.setPushedButtonIndex(pregnantIndex);

            }
            else
            {
                pregnantGroup.setPushedButtonIndex(pregnantIndex);
                pregnantLabel.setTextColor(Color.parseColor("#999999"));

            }
        }
        else
        {
            pregnantGroup.setEnabled(false);
            pregnantIndex = 0;
        }


        tobaccoGroup = fragmentLayout.findViewById(R.id.bmi_tobacco_group);
        // Only this group clears its items before setItems. The other groups call setItems
        // directly.
        tobaccoGroup.clearItems();
        tobaccoGroup.setItems("N/A", "Yes", "No");
        tobaccoGroup.setPushedButtonIndex(tobaccoIndex);

        sexuallyActiveGroup = fragmentLayout.findViewById(R.id.bmi_sexually_active_group);
        sexuallyActiveGroup.setItems("N/A", "Yes", "No");
        sexuallyActiveGroup.setPushedButtonIndex(sexuallyActiveIndex);

        // Choosing Female (button 1) enables the pregnancy group and recolors its label. Any other
        // choice disables the group and recolors the label the other way. In both cases the
        // pregnancy group is pushed back to N/A.
        sexGroup.setOnClickListener(new SegmentedButton.OnButtonClickListener()
        {
            @Override
            public void onButtonClicked(int button)
            {
                sexGroup.refreshDrawableState();
                sexIndex = button;
                if (button == 1)
                {
                    pregnantLabel.setTextColor(Color.parseColor("#115385"));
                    pregnantGroup.setEnabled(true);
                    pregnantGroup.setPushedButtonIndex(0);
                }
                else
                {
                    pregnantGroup.setPushedButtonIndex(0);
                    pregnantGroup.setEnabled(false);
                    pregnantLabel.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        // These three listeners only record the chosen index, so onCreateView can restore it
        // later.
        pregnantGroup.setOnClickListener(new SegmentedButton.OnButtonClickListener()
        {

            @Override
            public void onButtonClicked(int button)
            {
                pregnantIndex = button;
            }
        });

        tobaccoGroup.setOnClickListener(new SegmentedButton.OnButtonClickListener()
        {

            @Override
            public void onButtonClicked(int button)
            {
                tobaccoIndex = button;
            }
        });

        sexuallyActiveGroup.setOnClickListener(new SegmentedButton.OnButtonClickListener()
        {

            @Override
            public void onButtonClicked(int button)
            {
                sexuallyActiveIndex = button;
            }
        });

        // Validates weight and height, computes the BMI, builds the SearchCriteria and opens the
        // results screen. If weight and all height fields are blank, no BMI is set and the search
        // still starts.
        calculateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SearchCriteria sc = new SearchCriteria();
                // Set before validation; cleared again when the alert below stops the search.
                skipReset = true;
                // Turns false when weight and height are only partly given or not positive.
                boolean inputValid = true;

                // In feet-and-inches mode the check applies only once any of weight, feet or
                // inches has text. A partly filled set, for example weight with no feet, is
                // rejected.
                if (!metric)
                {
                    if (weightInput.getText().toString().trim().length() != 0 || feetInput.getText().toString().trim().length() != 0 || inchesInput.getText().toString().trim().length() != 0)
                    {
                        if (weightInput.getText().toString().length() <= 0 || feetInput.getText().toString().trim().length() <= 0 || inchesInput.getText().toString().trim().length() <= 0)
                        {
                            inputValid = false;
                        }
                        else
                        {
                            float weight = Float.parseFloat(weightInput.getText().toString().trim());
                            float fHeightFeet = Float.parseFloat(feetInput.getText().toString().trim());
                            float fHeightInches = Float.parseFloat(inchesInput.getText().toString().trim());
                            // Converts the height to inches, for example 5 ft 6 in gives 5 * 12 +
                            // 6 = 66.
                            float fHeightTotal = (fHeightFeet * 12) + fHeightInches;

                            float bmi = 0;
                            if (fHeightTotal > 0 && weight > 0)
                            {
                                // Imperial BMI with factor 703. For example, weight 150 at 66
                                // inches gives 150 / 4356 * 703 ≈ 24.21, which the format below
                                // writes as "24.2".
                                bmi = (weight / (fHeightTotal * fHeightTotal)) * 703;

                                // Locale.US keeps a dot as the decimal separator whatever the
                                // device locale is.
                                sc.setBmi(String.format(Locale.US, "%.1f", bmi));
                            }
                            else
                            {
                                inputValid = false;
                            }
                        }

                    }

                }
                else if (weightInput.getText().toString().trim().length() != 0 || heightCmInput.getText().toString().trim().length() != 0)
                {
                    // In metric mode, weight and the centimetre field must both be filled once
                    // either of them is.
                    if (weightInput.getText().toString().length() <= 0 || heightCmInput.getText().toString().trim().length() <= 0)
                    {
                        inputValid = false;
                    }
                    else
                    {
                        float weight = Float.parseFloat(weightInput.getText().toString().trim());
                        // Divides by 100 to turn centimetres into metres. For example, 175 cm
                        // becomes 1.75 m, and 70 / (1.75 * 1.75) ≈ 22.86, stored as "22.9".
                        float fHeightCm = Float.parseFloat(heightCmInput.getText().toString().trim()) / 100;
                        float bmi = 0;
                        if (fHeightCm > 0 && weight > 0)
                        {
                            bmi = weight / (fHeightCm * fHeightCm);

                            sc.setBmi(String.format(Locale.US, "%.1f", bmi));


                        }
                        else
                        {
                            inputValid = false;
                        }
                    }
                }

                // If a check failed, the alert is shown and skipReset is cleared again, so the
                // next resume still resets the form because no results screen was opened.
                if (!inputValid)
                {
                    new AlertDialog.Builder(getActivity(), android.R.style.ThemeOverlay_Material_Dialog_Alert)
                            .setTitle("BMI Calculation")
                            .setMessage("Please enter weight and height.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ap_icon)
                            .show();
                    skipReset = false;
                    return;
                }

                // A blank age is sent as "-1". Otherwise the typed text is passed on as is.
                if (ageInput.getText().toString().length()>0)
                sc.setAge(ageInput.getText().toString());
                else
                    sc.setAge("-1");
                // N/A leaves sex unset on the criteria.
                if (sexGroup.getSelectedButtonIndex() == 1)
                {
                    sc.setSex("Female");
                }
                else if (sexGroup.getSelectedButtonIndex() == 2)
                {
                    sc.setSex("Male");
                }

                // The pregnancy code is always set: "0" for N/A, or a disabled group, and "1" or
                // "2" for Yes or No. The YES or NO text is set only with codes 1 and 2.
                if (pregnantGroup.getSelectedButtonIndex() == 1)
                {
                    sc.setPregnancyCode("1");
                    sc.setPregnant("YES");
                } else if (pregnantGroup.getSelectedButtonIndex() == 2)
                {
                    sc.setPregnancyCode("2");
                    sc.setPregnant("NO");
                }
                else
                {
                    sc.setPregnancyCode("0");
                }

                // Tobacco and sexual activity are set only for Yes (1) or No (2). N/A leaves them
                // unset.
                if (tobaccoGroup.getSelectedButtonIndex() == 1)
                {
                    sc.setTobacco("YES");
                }

                if (tobaccoGroup.getSelectedButtonIndex() == 2)
                {
                    sc.setTobacco("NO");
                }

                if (sexuallyActiveGroup.getSelectedButtonIndex() == 1)
                {
                    sc.setSexuallyActive("YES");
                }

                if (sexuallyActiveGroup.getSelectedButtonIndex() == 2)
                {
                        sc.setSexuallyActive("NO");
                }

                // Passes the criteria as an extra under the key "criteria". Because skipReset is
                // still true, the form keeps its values when the user comes back.
                Intent i = new Intent(getActivity(), SearchResultsActivity.class);
                i.putExtra("criteria", sc);
                getActivity().startActivity(i);
            }

        });

        // Performs the same steps as resetForm: widgets back to blank or N/A, pregnancy group
        // disabled and static copies cleared.
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ageInput.setText("");
                sexGroup.setPushedButtonIndex(0);
                pregnantGroup.setPushedButtonIndex(0);
                pregnantGroup.setEnabled(false);
                tobaccoGroup.setPushedButtonIndex(0);
                sexuallyActiveGroup.setPushedButtonIndex(0);
                weightInput.setText("");
                feetInput.setText("");
                inchesInput.setText("");
                heightCmInput.setText("");

                ageText = "";
                weightText = "";
                feetText = "";
                inchesText = "";
                heightCmText = "";
                sexIndex = 0;
                pregnantIndex = 0;
                tobaccoIndex = 0;
                sexuallyActiveIndex = 0;
            }
        });
        // Removing the transformation method shows the button labels exactly as written rather
        // than transformed, for example forced to capitals.
        calculateButton.setTransformationMethod(null);
        clearButton.setTransformationMethod(null);

        // On large screens, padding in raw pixels is added around the description and above each
        // layout section, with more above the last section.
        if (MainActivity.isLargeScreen)
        {
            LinearLayout lwl = (LinearLayout) webView.getParent();
            lwl.setPadding(100, 50, 100, 0);

            LinearLayout lw1 = (LinearLayout) fragmentLayout.findViewById(R.id.bmi_layout1);
            lw1.setPadding(0, 50, 0, 0);
            LinearLayout lw2 = (LinearLayout) fragmentLayout.findViewById(R.id.bmi_layout2);
            lw2.setPadding(0, 50, 0, 0);

            LinearLayout lw3 = (LinearLayout) fragmentLayout.findViewById(R.id.bmi_layout3);
            lw3.setPadding(0, 50, 0, 0);

            LinearLayout lw4 = (LinearLayout) fragmentLayout.findViewById(R.id.bmi_layout4);
            lw4.setPadding(0, 50, 0, 0);
            LinearLayout lw5 = (LinearLayout) fragmentLayout.findViewById(R.id.bmi_layout5);
            lw5.setPadding(0, 50, 0, 0);
            LinearLayout lw6 = (LinearLayout) fragmentLayout.findViewById(R.id.bmi_layout6);
            lw6.setPadding(0, 80, 0, 0);
        }

        return fragmentLayout;
    }

}
