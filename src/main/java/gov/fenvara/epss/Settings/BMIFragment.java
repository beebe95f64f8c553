/*
 * Lets the user pick one of two unit systems, "English" or "Metric", from a list whose rows show a
 * radio image, saves the choice as the metric flag of a DeviceConfiguration, and asks MainActivity
 * to refresh the grades fragment. onCreate reads the saved configuration to preselect a row,
 * onCreateView inflates the layout and calls setupUnitList to build the adapter, and onResume
 * re-attaches that adapter, so onResume depends on onCreateView having run. When AppConstants
 * flags an update in progress, onResume also rebuilds the content repository, stores the new
 * timestamp and version, clears the flag and may show a one-time completion dialog.
 */
package gov.fenvara.epss.Settings;

import app.config.AppConstants;

import app.model.DeviceConfiguration;
import app.model.DeviceTimestamp;

import app.email.ContentRepository;
import app.email.DeviceConfigurationXmlUtil;
import app.email.DeviceTimestampXmlUtil;
import app.email.RecomDetailsUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import gov.fenvara.epss.App;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;

import java.util.ArrayList;
import java.util.List;

public class BMIFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Row labels in list order; the click listener maps a clicked position back to its label
     * through this list.
     */
    private List units = new ArrayList();
    private Button backButton;
    private UnitAdapter unitAdapter;
    private ListView unitListView;
    /**
     * Matched by exact string equality against each row label to decide which radio shows as on;
     * stays "English" until onCreate reads the saved configuration.
     */
    private String selectedUnit = "English";

    /**
     * Re-attaching the adapter redraws the rows from the current selectedUnit; unitListView and
     * unitAdapter must already be set by onCreateView.
     */
    public void onResume() {
        super.onResume();
        unitListView.setAdapter(unitAdapter);
        if (AppConstants.updateInProgress)
        {
            Log.d("BMIFragment", "isUpdatedDataAvailable == true ");

            // Reload the repository from the updated data files
            ContentRepository.setInstance(null);
            try
            {
                // The return value is dropped, so only the side effect of this call matters; any
                // exception it throws is handled by the catch below.
                ContentRepository.getInstance(this.getContext().getFilesDir().getAbsolutePath());
                // An empty lastChecked leaves the previous dataVersion in place rather than
                // blanking it; the same holds for lastModified and lastUpdateStamp below.
                if (AppConstants.lastChecked.length() > 0) {
                    AppConstants.dataVersion = AppConstants.lastChecked;
                }
                if (AppConstants.lastModified.length() > 0) {
                    AppConstants.lastUpdateStamp = AppConstants.lastModified;
                }
                DeviceTimestamp deviceTimestamp;
                (deviceTimestamp = new DeviceTimestamp()).setLastUpdateStamp(AppConstants.lastUpdateStamp);
                deviceTimestamp.setDataVersion(AppConstants.dataVersion);
                // The timestamp is written only when both values are non-empty, for example a
                // stamp with dataVersion "" is not saved.
                if ((AppConstants.lastUpdateStamp.length() > 0) && (AppConstants.dataVersion.length() > 0)) {
                    DeviceTimestampXmlUtil.saveTimestamp(App.appContext, deviceTimestamp);
                }
                Log.d("BMIFragment", "Parser data in Update Tools ");
            }
            catch (Exception e)
            {
                Log.e("BMIFragment", "Refresh Recommendation Error: " + e.getMessage(), e);
                // Returning here skips clearing updateInProgress, so the next onResume tries the
                // reload again.
                return;
            }
            AppConstants.updateInProgress = false;
            // categoriesLoaded is reset before the dialog is built, so the completion message
            // appears at most once per update.
            if (AppConstants.categoriesLoaded == true) {
                AppConstants.categoriesLoaded = false;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
                alertDialogBuilder
                        .setMessage("Update Completed. You have the latest recommendations.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            // No extra action; the button only closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {}
                        });
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Rebuilds the two-row list (position 0 "English", position 1 "Metric") and its adapter, then
     * installs the click handler that saves a new choice.
     */
    public void setupUnitList()
    {
        this.units = new ArrayList();
        this.units.add(0, "English");
        this.units.add(1, "Metric");

        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.unitAdapter = new UnitAdapter(this.units);
        this.unitListView.setAdapter(this.unitAdapter);


        this.unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                selectedUnit = ((String)units.get(position));
                unitAdapter.notifyDataSetChanged();

                // Any label other than "English" counts as metric, so clicking "Metric" gives true
                // and stores the string "true".
                boolean isMetric = !selectedUnit.equalsIgnoreCase("English");

                // A fresh DeviceConfiguration is saved carrying only the metric flag set here.
                DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
                deviceConfiguration.setMetric(Boolean.toString(isMetric));

                DeviceConfigurationXmlUtil.saveDeviceConfiguration(App.appContext, deviceConfiguration);
                MainActivity mainActivity = (MainActivity)getActivity();
                // Called through the class after the setting is saved, so the grades fragment is
                // refreshed with the new unit already stored.
                MainActivity.refreshGradesFragment();
            }
        });
    }

    /**
     * Returning false takes no action on each keystroke and leaves default handling in place.
     */
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Hides the keyboard and returns true to mark the submitted query as handled.
     */
    public boolean onQueryTextSubmit(String query)
    {
        RecomDetailsUtil.hideKeyboard(getView());
        return true;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);



        // The saved flag is mapped back to the exact row label, so the matching radio is on when
        // the list first draws.
        if (DeviceConfigurationXmlUtil.getDeviceConfiguration(App.appContext).isMetric()) {
            this.selectedUnit = "Metric";
        } else {
            this.selectedUnit = "English";
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.unit_fragment, container, false);
        this.unitListView = ((ListView)v.findViewById(R.id.lvUnits));
        this.backButton = ((Button)v.findViewById(R.id.backButton));

        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Must come after unitListView is looked up above, since setupUnitList sets its adapter
        // and listener.
        setupUnitList();

        return v;
    }

    /**
     * Draws each label next to a radio image that is on only for the row equal to the fragment's
     * selectedUnit.
     */
    private class UnitAdapter extends ArrayAdapter
    {
        public UnitAdapter(List<String> contentList)
        {
            super(getActivity(), R.layout.unit_list_item, contentList);
        }

        public View getView(int position, View view, ViewGroup parent) {
            String unit = (String)getItem(position);
            if (view == null) {
                // A recycled row view is reused as given; a new one is inflated only when none is
                // passed in.
                view = getActivity().getLayoutInflater().inflate(R.layout.unit_list_item, parent, false);
            }
            TextView textView = (TextView)view.findViewById(R.id.unitTextView);
            // The label is parsed as HTML and set as spannable text.
            textView.setText(Html.fromHtml(unit), TextView.BufferType.SPANNABLE);
            textView.setTextAppearance(getContext(), 16973892);
            ImageView selection = (ImageView)view.findViewById(R.id.selectionImageView);
            // Reads the outer fragment's field, so after notifyDataSetChanged only the newly
            // selected row switches to radio_on.
            if (BMIFragment.this.selectedUnit.equals(unit)) {
                selection.setImageResource(R.drawable.radio_on);
            }
            else {
                selection.setImageResource(R.drawable.radio_off);
            }
            return view;
        }
    }
}
