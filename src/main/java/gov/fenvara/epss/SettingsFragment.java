/*
 * Shows a dialog for editing the device settings: name, title, institution, address, whether to
 * include them in email, and US versus metric units. onCreate loads a DeviceSettingsBean through
 * DeviceSettingsXmlUtil, and onCreateView copies its values into the widgets. The save button
 * copies the widgets back into the same bean, writes it, refreshes the grades screen and closes
 * the dialog. Cancel closes without writing, so the stored settings stay as they were.
 */
package gov.fenvara.epss;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.recomdb.bean.DeviceSettingsBean;
import gov.fenvara.epss.util.DeviceSettingsXmlUtil;

public class SettingsFragment extends DialogFragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    private EditText mNameEditText;
    private EditText mTitleEditText;
    private EditText mInstitutionEditText;
    private EditText mAddressEditText;
    private CheckBox mIncldueInEmailCheckBox;
    private RadioButton mUSRadioButton;
    private RadioButton mMetricRadioButton;
    private Button mSaveButton;
    private Button mCancelButton;

    /**
     * Loaded once in onCreate and shared by the form fill and the save handler, which edits this
     * same object in place.
     */
    private DeviceSettingsBean mSettingsBean;

    private String mWindowTitle = "Settings";

    //Required default constructor
    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        // The bundle is empty, but attaching it means getArguments() returns a bundle rather than
        // null.
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any view exists, so onCreateView can fill the fields straight away.
        mSettingsBean = DeviceSettingsXmlUtil.getDeviceSetting(this.getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Setting");
        return dialog;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        //Initialize fields.
        mNameEditText = (EditText) rootView.findViewById(R.id.edittext_settings_name);
        mTitleEditText = (EditText) rootView.findViewById(R.id.edittext_settings_title);
        mInstitutionEditText = (EditText) rootView.findViewById(R.id.edittext_settings_institution);
        mAddressEditText = (EditText) rootView.findViewById(R.id.edittext_settings_address);
        mIncldueInEmailCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_settings_include_in_email);
        mUSRadioButton = (RadioButton) rootView.findViewById(R.id.radio_US);
        mMetricRadioButton = (RadioButton) rootView.findViewById(R.id.radio_Metric);

        // Fill in the fields from the saved settings
        if(mSettingsBean != null){
            mNameEditText.setText(mSettingsBean.getName());
            mTitleEditText.setText(mSettingsBean.getTitle());
            mInstitutionEditText.setText(mSettingsBean.getInstitution());
            mAddressEditText.setText(mSettingsBean.getAddress());
            // The flags are compared with equals on the getter result, so a null flag throws
            // NullPointerException; any value other than "YES" leaves the checkbox at its layout
            // default, since this code never clears it.
            if(mSettingsBean.getFlag_e_p().equals("YES")){
                mIncldueInEmailCheckBox.setChecked(true);
            }
            // Exactly one unit is checked: "YES" selects Metric, and any other value selects US.
            if(mSettingsBean.getFlag_metric().equals("YES")){
                mUSRadioButton.setChecked(false);
                mMetricRadioButton.setChecked(true);
            } else {
                mUSRadioButton.setChecked(true);
                mMetricRadioButton.setChecked(false);
            }
        }

        //Set on Click Listener for radio buttons
        mUSRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUSRadioButton.setChecked(true);
                mMetricRadioButton.setChecked(false);
            }
        });
        mMetricRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUSRadioButton.setChecked(false);
                mMetricRadioButton.setChecked(true);
            }
        });

        mSaveButton = (Button) rootView.findViewById(R.id.button_settings_save);
        // Copies every field back into the bean and writes the XML before refreshing. This order
        // lets refreshGradesFragment see the new unit choice.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set settings bean.
                mSettingsBean.setName(mNameEditText.getText().toString());
                mSettingsBean.setTitle(mTitleEditText.getText().toString());
                mSettingsBean.setInstitution(mInstitutionEditText.getText().toString());
                mSettingsBean.setAddress(mAddressEditText.getText().toString());
                // Flags are stored as the strings "YES" or "NO", the same form onCreateView tests
                // for.
                mSettingsBean.setFlag_e_p(mIncldueInEmailCheckBox.isChecked()? "YES":"NO");
                boolean mMetric = mMetricRadioButton.isChecked();
                mSettingsBean.setFlag_metric(mMetric? "YES":"NO");

                // Save settings bean to XML.
                DeviceSettingsXmlUtil.saveSettings(getContext(), mSettingsBean);

                // Refresh data with the new metric selection.
                MainActivity mainActivity = (MainActivity) getActivity();
                // refreshGradesFragment is static, so the activity cast is not needed for this call. It
                // runs once before and once after dismiss().
                MainActivity.refreshGradesFragment();

                dismiss();

                //Refresh Data should reload page with new Metric selection.
                MainActivity mainActivityRefresh = (MainActivity) getActivity();
                MainActivity.refreshGradesFragment();
            }
        });

        mCancelButton = (Button) rootView.findViewById(R.id.button_settings_cancel);
        // Cancel discards edits, because the bean is changed only in the save handler and nothing
        // is written here.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }
}
