/*
 * Loads the stored device setting when the fragment is created, then fills four text fields and a
 * two-option No/Yes segmented control from it. Close and save both copy the edited values back
 * into that same object and persist it through DeviceSettingsXmlUtil. They then ask MainActivity
 * to refresh its grades fragment and leave through the activity's back handling. Cancel leaves
 * without writing anything. The settings object is the state shared between onCreate and the click
 * handlers, so onCreate must run before any of them.
 */
package gov.fenvara.epss.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import app.email.DeviceSettingsXmlUtil;
import app.model.DeviceSetting;
import gov.fenvara.epss.widget.SegmentedButton;

/**
 * A basic fragment for the Account creation and editing.
 */
public class AccountFragment extends Fragment {
    private static final String TAG = "AccountFragment";

    private Button mCloseButton;

    private Button mCancelButton;

    private Button mSaveButton;

    private SegmentedButton mIncludeSegmentButton;

    private String mWindowTitle = "Settings";

    private EditText mNameEditText;
    private EditText mTitleEditText;
    private EditText mInstitutionEditText;
    private EditText mAddressEditText;
    /**
     * Device settings read in onCreate. The click handlers change this same object and pass it to
     * saveSettings, so edits reach storage only when close or save is tapped.
     */
    private DeviceSetting mSettingsBean;

    /**
     * Attaches an empty argument Bundle. The fragment reads nothing from it and takes its data
     * from stored settings instead.
     */
    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView runs, so the views can be filled from it. A null result
        // leaves the fields empty and the toggle on No.
        mSettingsBean = DeviceSettingsXmlUtil.getDeviceSetting(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        mNameEditText = (EditText) view.findViewById(R.id.edittext_account_name);
        mTitleEditText = (EditText) view.findViewById(R.id.edittext_account_title);
        mInstitutionEditText = (EditText) view.findViewById(R.id.edittext_account_institution);
        mAddressEditText = (EditText) view.findViewById(R.id.edittext_account_address);
        mIncludeSegmentButton = view.findViewById(R.id.segment_include_infor);
        // The button order fixes the index mapping used below: index 0 is No and index 1 is Yes.
        mIncludeSegmentButton.addButtons("No", "Yes");

        if(mSettingsBean != null){
            mNameEditText.setText(mSettingsBean.getName());
            mTitleEditText.setText(mSettingsBean.getTitle());
            mInstitutionEditText.setText(mSettingsBean.getInstitute());
            mAddressEditText.setText(mSettingsBean.getAddress());
            // Only the exact string "YES" selects Yes. Any other value, for example "yes" or "NO",
            // falls to index 0.
            if( mSettingsBean.getFlagEP().equals("YES")){
                mIncludeSegmentButton.setPushedButtonIndex(1);
            }else {
                mIncludeSegmentButton.setPushedButtonIndex(0);
            }
        }else{
            mIncludeSegmentButton.setPushedButtonIndex(0);
        }
        mCloseButton = (Button) view.findViewById(R.id.account_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the current field text into the loaded settings object. The flag is
                // stored as "YES" for index 1 and "NO" otherwise, matching the check used when
                // loading.
                mSettingsBean.setName(mNameEditText.getText().toString());
                mSettingsBean.setTitle(mTitleEditText.getText().toString());
                mSettingsBean.setInstitute(mInstitutionEditText.getText().toString());
                mSettingsBean.setAddress(mAddressEditText.getText().toString());
                mSettingsBean.setFlagEP(
                        mIncludeSegmentButton.getSelectedButtonIndex() == 1 ? "YES" : "NO");

                // The settings are saved before MainActivity is asked to refresh its grades
                // fragment, and only then is the screen left through onBackPressed.
                DeviceSettingsXmlUtil.saveSettings(AccountFragment.this.getContext(), mSettingsBean);

                // Refresh Metric settings
                MainActivity.refreshGradesFragment();

                //Return to previous fragment
                AccountFragment.this.getActivity().onBackPressed();
            }
        });

        mIncludeSegmentButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int pushedButtonIndex) {
                // Re-applies the index the control reports so the pressed segment is shown. The
                // value is read back only when close or save is tapped.
                mIncludeSegmentButton.refreshDrawableState();
                mIncludeSegmentButton.setPushedButtonIndex(pushedButtonIndex);
            }
        });

        mSaveButton = (Button) view.findViewById(R.id.button_account_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the close button, so both buttons save, refresh and navigate back
                // in the same way.
                mSettingsBean.setName(mNameEditText.getText().toString());
                mSettingsBean.setTitle(mTitleEditText.getText().toString());
                mSettingsBean.setInstitute(mInstitutionEditText.getText().toString());
                mSettingsBean.setAddress(mAddressEditText.getText().toString());
                mSettingsBean.setFlagEP(
                        mIncludeSegmentButton.getSelectedButtonIndex() == 1 ? "YES" : "NO");

                DeviceSettingsXmlUtil.saveSettings(AccountFragment.this.getContext(), mSettingsBean);

                // Refresh Metric settings
                MainActivity.refreshGradesFragment();

                //Return to previous fragment
                AccountFragment.this.getActivity().onBackPressed();
            }
        });

        mCancelButton = (Button) view.findViewById(R.id.button_account_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without touching mSettingsBean or storage, so unsaved edits are
                // discarded.
                AccountFragment.this.getActivity().onBackPressed();
            }
        });

        /** *
         *  Set window background
         */
        AppCompatActivity actionBar = (AppCompatActivity) getActivity();
        // Casts the host to AppCompatActivity, so this fragment needs such a host. The colour is
        // applied to the activity's whole window decor, not just this fragment's view.
        Window window = actionBar.getWindow();
        window.getDecorView().setBackgroundColor( getResources().getColor(R.color.colorPrimaryDark));

        return view;
    }


}
