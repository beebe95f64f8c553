/*
 * Shows a settings screen made of two single-row lists. One row holds an English/Metric segmented
 * control whose choice is written straight to the device configuration, and the other row opens
 * AccountFragment. onCreateView hides the action bar and builds both RecyclerViews with their
 * adapters and swipe helpers. onResume then installs fresh adapters so the rows are rebuilt after
 * returning from the account screen. The unit row's view holder reads the stored configuration
 * when it is built, and both it and onResume write the outer isMetric field. Choosing a unit saves
 * a new DeviceConfiguration and asks MainActivity to refresh its grades fragment.
 */
package gov.fenvara.epss.Settings;

import app.email.DeviceConfigurationXmlUtil;
import app.model.DeviceConfiguration;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.App;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.search.SearchResultsActivity;
import gov.fenvara.epss.widget.DividerItemDecoration;
import gov.fenvara.epss.widget.SegmentedButton;

/**
 * A fragment representing a list of Items.
 */
public class SettingsListFragment extends Fragment {

    public enum TabName {
        Recommendations,
        Topics,
    }

    ;

    private static final String TAG = "SettingsListFragment";

    public interface OnItemRemovedListener {
        public void OnItemRemoved();
    }

    public static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";

    private TextView mBMITextview;

    private RecyclerView mBMIRecyclerView;
    private RecyclerView.Adapter mBMIRecyclerViewAdapter;
    private RecyclerView.LayoutManager mBMIRecyclerViewLayout;

    private TextView mAccountTextview;

    private RecyclerView mAccountRecyclerView;
    private RecyclerView.Adapter mAccountRecyclerViewAdapter;
    private RecyclerView.LayoutManager mAccountRecyclerViewLayout;

    /**
     * Holds the last unit read or chosen, where true means Metric. onResume and the unit row's
     * view holder both overwrite it.
     */
    private Boolean isMetric = false;
    private Button mCloseButton;

    /**
     * Mandatory empty constructor
     */
    public SettingsListFragment() {
    }

    public static SettingsListFragment newInstance() {
        return new SettingsListFragment();
    }

    /**
     * The activity argument is not used; this returns the same plain fragment as the no-argument
     * factory.
     */
    public static SettingsListFragment newInstance(SearchResultsActivity activity) {
        return new SettingsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: Refresh Settings list");
        // Setting new adapters makes both rows be rebuilt, so a fresh unit-row holder re-reads the
        // stored configuration and shows the current choice. This relies on onCreateView having
        // already assigned the RecyclerView fields, which the fragment lifecycle guarantees before
        // onResume.
        mBMIRecyclerView.setAdapter(new BMIAdapter());
        mAccountRecyclerView.setAdapter(new AccountAdapter());
        isMetric = DeviceConfigurationXmlUtil.getDeviceConfiguration(App.appContext).isMetric();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_list, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_Settings);

        AppCompatActivity actionBar = (AppCompatActivity) getActivity();
        // Hides the host's support action bar. Because the host is cast, it must be an
        // AppCompatActivity with an action bar set.
        actionBar.getSupportActionBar().hide();

        mBMITextview = (TextView) view.findViewById(R.id.textview_bmi_text);
        mBMITextview.setText("Update weight and height unit on " +
                "the Search for Recommendations page for BMI (Body Mass Index) measurement");

        mBMIRecyclerViewLayout = new LinearLayoutManager(getContext());
        mBMIRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_bmi);
        mBMIRecyclerView.setLayoutManager(mBMIRecyclerViewLayout);

        // Kept in a field so it can be cast to its concrete type below and used to create the
        // swipe callback, which is an inner class of this adapter.
        mBMIRecyclerViewAdapter = new BMIAdapter();
        mBMIRecyclerView.setAdapter(mBMIRecyclerViewAdapter);
        mBMIRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));


        mAccountTextview = (TextView) view.findViewById(R.id.textview_account_text);
        mAccountTextview.setText("Account information for emailing or printing RX Recommendations");

        mAccountRecyclerViewLayout = new LinearLayoutManager(getContext());
        mAccountRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_account);
        mAccountRecyclerView.setLayoutManager(mAccountRecyclerViewLayout);

        mAccountRecyclerViewAdapter = new AccountAdapter();
        mAccountRecyclerView.setAdapter(mAccountRecyclerViewAdapter);
        mAccountRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // Both callbacks are inner classes, so each is created through its adapter instance. They
        // allow left swipes only and refuse moves, since onMove returns false.
        BMIAdapter.BMIItemHelperCallback BMICallback = ((BMIAdapter) mBMIRecyclerViewAdapter).new BMIItemHelperCallback();
        new ItemTouchHelper(BMICallback).attachToRecyclerView(mBMIRecyclerView);

        AccountAdapter.AccountItemHelperCallback accountCallback = ((AccountAdapter) mAccountRecyclerViewAdapter).new AccountItemHelperCallback();
        new ItemTouchHelper(accountCallback).attachToRecyclerView(mAccountRecyclerView);

        mCloseButton = (Button) view.findViewById(R.id.BMI_close_button);

        // Return to previous screen
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        /** *
         *  Set window background
         */
        AppCompatActivity actionBar2 = (AppCompatActivity) getActivity();
        Window window = actionBar2.getWindow();
        // Colours the activity's whole window decor, not just this fragment's view.
        window.getDecorView().setBackgroundColor( getResources().getColor(R.color.colorPrimaryDark));

        return view;

    }


    /**
     * The data adapter for the list class.
     */
    class BMIAdapter extends RecyclerView.Adapter {

        /**
         * Drag flags are 0 and the swipe direction is LEFT only, so rows can never be reordered.
         */
        class BMIItemHelperCallback extends ItemTouchHelper.SimpleCallback {
            public BMIItemHelperCallback() {
                super(0, ItemTouchHelper.LEFT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every row uses the unit layout. With a single item this creates one holder, and that
            // holder's constructor performs the configuration read.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_settings_metric, viewGroup, false);
            return new SettingsBMIItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SettingsBMIItemViewHolder BMIitemViewHolder = (SettingsBMIItemViewHolder) holder;
            BMIitemViewHolder.titleTextView.setText("Weight and Height Unit");
        }

        @Override
        public int getItemCount() {
            // Fixed at one row, so position is always 0.
            return 1;
        }
    }

    class AccountAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_settings_account, viewGroup, false);
            return new SettingsAccountItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SettingsAccountItemViewHolder accountItemViewHolder = (SettingsAccountItemViewHolder) holder;
            accountItemViewHolder.titleTextView.setText("Account Information");
            accountItemViewHolder.titleTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The fragment committed below is the one returned by the static newInstance,
                    // not this local instance.
                    AccountFragment accountFragment = new AccountFragment();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Replaces the content of mainlayout and adds the change to
                    // the back stack. The account screen's onBackPressed calls then return here,
                    // and onResume rebuilds the rows.
                    ft.replace(R.id.mainlayout, accountFragment.newInstance());
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }


        @Override
        public int getItemCount() {
            return 1;
        }

        /**
         * Same settings as the unit-row callback: left swipes only, and moves are refused.
         */
        private class AccountItemHelperCallback extends ItemTouchHelper.SimpleCallback {
            public AccountItemHelperCallback() {
                super(0, ItemTouchHelper.LEFT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }
        }
    }

    class SettingsBMIItemViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView titleTextView;
        private SegmentedButton mBMISegmentButton;
        /**
         * Segment index for the unit: 0 is English and 1 is Metric, following the order passed to
         * addButtons below.
         */
        public int bmiIndex = 0;

        public SettingsBMIItemViewHolder(View v) {
            super(v);
            layout = v;
            titleTextView = (TextView) v.findViewById(R.id.textview_bmi_system_text);

            mBMISegmentButton = (SegmentedButton) v.findViewById(R.id.segment_bmi);
            mBMISegmentButton.addButtons("English", "Metric");


            // The stored configuration is read at construction time. A holder built before a
            // change keeps the old value until onResume sets a new adapter and a new holder is
            // built.
            if (!DeviceConfigurationXmlUtil.getDeviceConfiguration(App.appContext).isMetric()) {
                bmiIndex = 0;
                isMetric = false;
            } else {
                bmiIndex = 1;
                isMetric = true;
            }
            mBMISegmentButton.setPushedButtonIndex(bmiIndex);

            mBMISegmentButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
                @Override
                public void onClick(int pushedButtonIndex) {
                    mBMISegmentButton.refreshDrawableState();
                    // Any index other than 0 counts as Metric.
                    bmiIndex = pushedButtonIndex;
                    if( bmiIndex == 0 ) {
                        isMetric = false;
                    }else {
                        isMetric = true;
                    }

                    // Store Metric settings
                    DeviceConfiguration configBean = new DeviceConfiguration();
                    configBean.setMetric(Boolean.toString(isMetric));
                    // The value is saved before MainActivity is asked to refresh its grades
                    // fragment.
                    DeviceConfigurationXmlUtil.saveDeviceConfiguration(App.appContext, configBean);

                    // Refresh Metric settings
                    MainActivity.refreshGradesFragment();

                }
            });


        }


    }

    /**
     * Holder for the account row. Its title click listener is attached in onBindViewHolder, not
     * here.
     */
    class SettingsAccountItemViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView titleTextView;
        public ImageView arrowImageView;

        public SettingsAccountItemViewHolder(View v) {
            super(v);
            layout = v;
            titleTextView = (TextView) v.findViewById(R.id.textview_settings_item);
            arrowImageView = (ImageView) v.findViewById(R.id.imageview_settings_arrow);
        }
    }



}
