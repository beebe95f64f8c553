/*
 * Hosts the main screen: a toolbar with a navigation drawer, and five tabbed pages in a ViewPager.
 * It also runs the flow that checks the server for newer recommendation data and installs it. A
 * drawer item calls updateRecommendations, which starts two AsyncTasks. UpdateRecommendationsTask
 * loads the local data and then polls shared flags, while DownloadFilesTask looks for a newer JSON
 * file and, when that file is valid, promotes it. The tasks share state through static
 * AppConstants flags (specRecomLoaded, updateInProgress, topicsLoaded) and the static downloadTask
 * field, and results reach the user through one reused dialog builder. After a successful update,
 * the attached fragments are refreshed and the pager drops its saved page states.
 */
package gov.fenvara.epss;

import app.bmi.BmiFragment;
import app.bmi.SearchResultFragment;
import A0.BookmarkFragment;
import app.browse.BrowseByGradeFragment;
import app.browse2.BrowseByTopicFragment;
import app.config.AppConstants;
import app.model.DeviceTimestamp;
import app.email.ContentRepository;
import app.email.DeviceTimestampXmlUtil;
import app.email.UpdateRecomUtil;
import app.screens.SubscribeDialogFragment;
import app.screens.ToolsFragment;
import app.screens.UnsubscribeFragment;
import app.screens.WebViewFragment;
import app.email.RecomDetailsUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.search.SearchResultsActivity;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BookmarkFragment.BookmarkChangeListener {
    private static final String TAG = "MainActivity";
    /**
     * Starting sizes that onCreate overwrites with the real display pixels.
     */
    private static int screenWidth = 1800;
    public static int screenHeight = 1776;
    /**
     * Holds the fragment that getItem builds for pager position 2, the Search tab.
     * refreshGradesFragment forwards to it, and because the field is static it outlives a single
     * activity instance.
     */
    private static BmiFragment gradesFragment;
    private ProgressDialog progressDialog;
    private UpdateRecommendationsTask updateTask;
    /**
     * Static and shared by every instance of this activity. handleResult clears it when this same
     * task finishes, and updateRecommendations reads its status so it does not start a second
     * download while one is running.
     */
    private static DownloadFilesTask downloadTask;
    /**
     * Set true by DownloadFilesTask when the network or server check fails, and reset by
     * updateRecommendations before a new check.
     */
    private boolean offline;
    /**
     * Built once in onCreate from checkDialog and reused. It is shown when a check starts, and
     * showMessage hides it before any result is shown.
     */
    private AlertDialog alertDialog;
    /**
     * errorDialog is one builder reused for every message, so a title set by showTitledMessage
     * stays on it for later showMessage calls.
     */
    private AlertDialog.Builder errorDialog, checkDialog;

    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Set by getItem when page 0 is created. It is the target of notifyChanged.
     */
    private BrowseByTopicFragment topicsFragment;

    /**
     * onCreate sets this to true when the display aspect ratio is within 1.65. No code in this
     * class sets it back to false.
     */
    public static boolean isLargeScreen;


    /**
     * Clears the bundle after super has filled it, so no state saved by the activity or its
     * fragments is handed back on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if(outState!=null)
            outState.clear();
    }

    /**
     * Tells whether epss.json already exists in the app's private files directory. loadData uses
     * the answer to copy the bundled asset on first run.
     */
    private boolean hasDataFile() {
        File file = getBaseContext().getFileStreamPath("epss.json");
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Safe to call before page 2 exists: nothing happens until getItem has stored the fragment.
     */
    public static void refreshGradesFragment() {
        if (gradesFragment != null) {
            gradesFragment.refreshUnits();
        }
    }

    /**
     * Chooses one of three outcomes. If a download is still in flight it reports a poor
     * connection. If an earlier download already promoted new data it reparses that data.
     * Otherwise it shows the check dialog and starts both tasks.
     */
    private void updateRecommendations() {
        if (!UpdateRecomUtil.isNetworkAvailable(getApplicationContext())) {
            showMessage("Recommendations update requires internet connectivity. Please, try again later.");
            return;
        }
        offline = false;
        // specRecomLoaded is true from DownloadFilesTask.onPreExecute until its handleResult, so a
        // new check is refused while a download has not finished.
        if (AppConstants.specRecomLoaded) {
            if (downloadTask != null) {
                if(downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                    showMessage("Poor connection... Please check your device connectivity and try again.");
            }else {
                showMessage("Poor connection... Please check your device connectivity and try again.");

            }
        } else if(AppConstants.updateInProgress){
            // updateInProgress is true here when a promoted file has not yet been reported, so
            // reparsing the data is enough.
            BmiFragment.getInstance().parseData();
            showMessage("Recommendations have been updated.");
        }else {
            // The update task's post-execution step waits on flags that the download task sets, so
            // both tasks are started together here.
            alertDialog.show();

            updateTask = new UpdateRecommendationsTask(this);
            updateTask.execute(new String[0]);
            // Cleared so that the poll in onUpdateFinished does not stop early on a leftover
            // topicsLoaded from an earlier check.
            AppConstants.topicsLoaded = false;
            // Start a new download unless one is already running
            if(downloadTask == null || downloadTask.getStatus() != AsyncTask.Status.RUNNING){
                // A pending task was never started, so it is cancelled and replaced. The other
                // branch covers a missing or finished task, and both branches end with a new task
                // executing.
                if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.PENDING){
                    downloadTask.cancel(true);
                    downloadTask = new DownloadFilesTask(getApplicationContext());
                    downloadTask.execute(new String[]{"Downloading files..."});
                }else {
                    if(downloadTask!= null) downloadTask.cancel(true);
                    AppConstants.topicsLoaded = false;
                    downloadTask = new DownloadFilesTask(getApplicationContext());
                    downloadTask.execute(new String[]{"Downloading files..."});
                }
            }
        }

    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each BookmarkFragment that attaches gets this activity as its listener, so its bookmark
        // changes reach notifyChanged.
        if (fragment instanceof BookmarkFragment) {
            BookmarkFragment bookmarkFragment = (BookmarkFragment) fragment;
            bookmarkFragment.setListener(this);
        }
    }

    @Override
    public void notifyChanged() {
        // Bookmark changes are forwarded to the topics page only if getItem has already created
        // it.
        if (topicsFragment != null) {
            topicsFragment.notifyTopicsChanged();
        }
    }

    /**
     * Compares the ratio both ways, so orientation does not matter. For example, 1080x1920 gives
     * 1.78, which is above 1.65, so the method returns false; 1200x1920 gives 1.6, so it returns
     * true.
     */
    public boolean isNormalAspectRatio(Context context) {
        boolean isNormalRatio;
        Resources r = context.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        float w = (float) dm.widthPixels;
        float h = (float) dm.heightPixels;
        if (w / h > 1.65 || h / w > 1.65) {
            isNormalRatio = false;
        } else {
            isNormalRatio = true;
        }
        return isNormalRatio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Get the onboarding completion information to determine if we need to display the onboarding screens
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of "0" never equals the marker string, so a fresh install always passes the
        // first test.
        String completedOnboarding = sharedPreferences.getString("completed_onboarding", "0");
        long memMax = Runtime.getRuntime().maxMemory();
        // Onboarding is only shown on devices allowing a heap of at least 256 MB
        if (!completedOnboarding.equals("4.13.0")&&memMax >= 268435456) {
            Intent intent = new Intent(this, OnboardingActivity.class);
            startActivity(intent);
        }


        DisplayMetrics dm = new DisplayMetrics();
        // Raw pixel sizes of the default display, stored in the static fields for use elsewhere.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if (isNormalAspectRatio(this.getApplicationContext())) {
            isLargeScreen = true;
        }
        screenWidth = width;
        screenHeight = height;


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener());


        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The adapter uses the support fragment manager, so its pages live in this activity's
        // fragment manager.
        pagerAdapter = new SectionsPagerAdapter(this.getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Relies on Section's declaration order matching pager positions. For example,
                // position 2 gives the title "Search for Recommendations".
                Section s = Section.values()[position];
                String name = s.getLabel();
                MainActivity.this.getSupportActionBar().setTitle(name);
            }
        });

        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page. The getTabAt calls below depend on
        // that, so they must come after this line.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's icon is sized to scaleRound(30, density) pixels and its label
                // is shown. The unselected state uses 42 and hides the label.
                View ll = tab.getCustomView();
                ImageView iv = (ImageView) ll.findViewById(R.id.icon);
                int w = RecomDetailsUtil.scaleRound(30, getApplicationContext().getResources().getDisplayMetrics().density);
                int space = RecomDetailsUtil.scaleRound(5, getApplicationContext().getResources().getDisplayMetrics().density);
                int space2 = RecomDetailsUtil.scaleRound(7, getApplicationContext().getResources().getDisplayMetrics().density);
                int lineSpace = RecomDetailsUtil.scaleRound(22, getApplicationContext().getResources().getDisplayMetrics().density);
                iv.getLayoutParams().height = w;
                iv.getLayoutParams().width = w;
                TextView iconLabel = (TextView) ll.findViewById(R.id.icon_label);
                iconLabel.setVisibility(View.VISIBLE);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View ll = tab.getCustomView();
                ImageView iv = (ImageView) ll.findViewById(R.id.icon);
                int w = RecomDetailsUtil.scaleRound(42, getApplicationContext().getResources().getDisplayMetrics().density);
                iv.getLayoutParams().height = w;
                iv.getLayoutParams().width = w;

                TextView iconLabel = (TextView) ll.findViewById(R.id.icon_label);
                iconLabel.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Position 2 is the page backed by BmiFragment, so reselecting it resets that form
                // through its static instance.
                if (tab.getPosition() == 2) {
                    BmiFragment.instance.resetForm();
                }
            }
        });

        // Set each tab with a customized view which has both an icon and a label

        // Topics Tab
        View topicsTab = getLayoutInflater().inflate(R.layout.tab_item, null);
        View topicsIcon = topicsTab.findViewById(R.id.icon);
        topicsIcon.setBackgroundResource(R.drawable.ic_label_topic);
        TextView topicsName = (TextView) topicsTab.findViewById(R.id.icon_label);
        topicsName.setText(Section.Topics.getKey());
        // Tab indexes 0 to 4 follow both the Section order and the positions in getItem. Each
        // tab's text is the Section key.
        tabLayout.getTabAt(0).setCustomView(topicsTab);

        // Bookmark Tab
        View bookmarkTab = getLayoutInflater().inflate(R.layout.tab_item, null);
        View bookmarkIcon = bookmarkTab.findViewById(R.id.icon);
        bookmarkIcon.setBackgroundResource(R.drawable.ic_label_bookmark);
        TextView bookmarkName = (TextView) bookmarkTab.findViewById(R.id.icon_label);
        bookmarkName.setText(Section.Bookmark.getKey());
        tabLayout.getTabAt(1).setCustomView(bookmarkTab);


        // Search Tab
        View searchTab = getLayoutInflater().inflate(R.layout.tab_item, null);
        View searchIcon = searchTab.findViewById(R.id.icon);
        searchIcon.setBackgroundResource(R.drawable.ic_label_search);
        TextView searchName = (TextView) searchTab.findViewById(R.id.icon_label);
        searchName.setText(Section.Search.getKey());
        tabLayout.getTabAt(2).setCustomView(searchTab);

        // Tools Tab
        View toolsTab = getLayoutInflater().inflate(R.layout.tab_item, null);
        View toolsIcon = toolsTab.findViewById(R.id.icon);
        toolsIcon.setBackgroundResource(R.drawable.ic_label_tools);
        TextView toolsName = (TextView) toolsTab.findViewById(R.id.icon_label);
        toolsName.setText(Section.Tools.getKey());
        tabLayout.getTabAt(3).setCustomView(toolsTab);

        // Grades Tab
        View gradesTab = getLayoutInflater().inflate(R.layout.tab_item, null);
        View gradesIcon = gradesTab.findViewById(R.id.icon);
        gradesIcon.setBackgroundResource(R.drawable.ic_label_grade);
        TextView gradesName = (TextView) gradesTab.findViewById(R.id.icon_label);
        gradesName.setText(Section.Grades.getKey());
        tabLayout.getTabAt(4).setCustomView(gradesTab);

        // Starts on the Search page. Because of setupWithViewPager, selecting the tab also moves
        // the pager.
        tabLayout.getTabAt(2).select();

        errorDialog = new AlertDialog.Builder(this);
        // Its text is replaced by each showMessage call, and its Close button only dismisses the
        // dialog.
        errorDialog.setMessage("Poor connection... Please check your device connectivity and try again. 1")
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        checkDialog = new AlertDialog.Builder(this);
        // The positive button has empty text, and this builder is used only to create alertDialog
        // below.
        checkDialog.setMessage("Check recommendations ...").setPositiveButton("",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // You really dont need to do anything here.
                    }
                });

        alertDialog = checkDialog.create();


    }

    /**
     * Hides the check dialog, then builds and shows a new dialog from the shared builder. Any
     * title set earlier by showTitledMessage is still on the builder.
     */
    public void showMessage(String message) {
        alertDialog.dismiss();
        errorDialog.setMessage(message);
        errorDialog.show();
    }

    public void showTitledMessage(String title, String message) {
        alertDialog.dismiss();
        errorDialog.setTitle(title);
        errorDialog.setMessage(message);
        errorDialog.show();
    }

    // Allow the Back button action to dismiss an open nav drawer
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Every branch ends by closing the drawer and returning true, so the item counts as
            // handled. Items that need the network show a short toast instead when no connection
            // is available.
            final int id = item.getItemId();

            if (id == R.id.nav_github) {
                InformationDialogFragment.newInfoInstance(InformationDialogFragment.InfoType.ABOUT_PREVENTION).show(MainActivity.this.getSupportFragmentManager(), "Information Dialog");
            } else if (id == R.id.nav_grade_definitions) {
                WebViewFragment.newInstance("https://www.uspreventiveservicestaskforce.org/uspstf/grade-definitions").show(MainActivity.this.getSupportFragmentManager(), "HTML Dialog");
            } else if (id == R.id.nav_acknowledgements) {
                WebViewFragment.newInstance("https://uspreventiveservicestaskforce.org/uspstf/recommendation-topics/copyright-notice").show(MainActivity.this.getSupportFragmentManager(), "HTML Dialog");

            } else if (id == R.id.nav_saveSearches) {
                Intent intent = new Intent(MainActivity.this, SearchResultsActivity.class);
                // The extra tells SearchResultsActivity which list to open: saved searches here,
                // current search settings in the next branch.
                intent.putExtra("ARG_ACTIVITY_NAV_PATH", "ARG_SAVED_SEARCHES");
                MainActivity.this.startActivity(intent);
            } else if (id == R.id.nav_currentSearch) {
                Intent intent = new Intent(MainActivity.this, SearchResultsActivity.class);
                intent.putExtra("ARG_ACTIVITY_NAV_PATH", "ARG_ACTIVITY_SETTING_PATH");
                MainActivity.this.startActivity(intent);
            } else if (id == R.id.nav_updateRecommendations) {
                // update current recommendations
                if (UpdateRecomUtil.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                    // updateRecommendations checks the network again itself before starting any
                    // work.
                    MainActivity.this.updateRecommendations();
                } else {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Internet connection is required.", Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.nav_subscriptionEmail) {

                if (UpdateRecomUtil.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                    SubscribeDialogFragment.newInstance().show(MainActivity.this.getSupportFragmentManager(), "Subscribe");

                } else {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Internet connection is required.", Toast.LENGTH_SHORT).show();

                }


            } else if (id == R.id.nav_unsubscribeEmail) {
                // unsubscription for emails
                if (UpdateRecomUtil.isNetworkAvailable(MainActivity.this.getApplicationContext()))
                    UnsubscribeFragment.newInstance().show(MainActivity.this.getSupportFragmentManager(), "Unsubscribe");

                else {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Internet connection is required.", Toast.LENGTH_SHORT).show();

                }
            }

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;

        }
    }


    /**
     * A raw AsyncTask, so doInBackground and onPostExecute take Object and cast to String arrays
     * and strings.
     */
    private class UpdateRecommendationsTask extends AsyncTask {
        private Context context;

        public UpdateRecommendationsTask(Context context) {

            this.context = context;

        }

        /**
         * On first run it copies the bundled epss.json and sets risksLoaded. It then asks
         * ContentRepository for an instance from the files directory. It always returns "Loading",
         * even when that call throws.
         */
        protected String loadData(String... params) {
            if (!hasDataFile()) {
                AppConstants.risksLoaded = true;
                // Load App Data the first time
                UpdateRecomUtil.copyAssetFile(getApplicationContext(), "epss.json");
            }
            try {
                ContentRepository.getInstance(MainActivity.this.getFilesDir().getAbsolutePath());
                Log.d(TAG, "Parser data in Update Main");
            } catch (Exception e) {
                Log.e(TAG, "USPSTF Launch Error", e);
            }
            return "Loading";
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because updateRecommendations passes a String[], which becomes the
            // params array itself.
            return loadData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object message) {
            onUpdateFinished((String) message);
        }

        /**
         * Runs on the UI thread once loadData is done. It waits for the download's flags, then
         * picks the message to show and refreshes the fragments on success.
         */
        protected void onUpdateFinished(String result) {
            super.onPostExecute(result);

            Log.d(TAG, "onPostExecute");
            int sec = 0;
            // Wait up to about three seconds for the download task to report a result
            while (sec < 30) {
                try {
                    Thread.sleep(100);
                    Log.d(TAG, "sleep " + sec);
                    if (!AppConstants.updateInProgress && !AppConstants.topicsLoaded) {

                    } else {
                        Log.d(TAG, "isUpdatedDataAvailable == true || ReleaseInfo.isShowHaveLatestRecomm == true");
                        break;
                    }
                    sec += 1;
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException - " + e.getMessage());
                    break;
                }
            }

            // The dialog was created in onPreExecute, so it exists by the time this line runs.
            progressDialog.dismiss();
            if (AppConstants.updateInProgress) {
                ContentRepository.setInstance(null);
                try {
                    ContentRepository.getInstance(context.getFilesDir().getAbsolutePath());
                    // New markers replace the stored ones only when non-empty, and the timestamp
                    // file is written only when both are present. For example, an empty
                    // lastModified keeps the old lastUpdateStamp and still allows a save if both
                    // stored values are non-empty.
                    if (AppConstants.lastChecked.length() > 0) {
                        AppConstants.dataVersion = AppConstants.lastChecked;
                    }
                    if (AppConstants.lastModified.length() > 0) {
                        AppConstants.lastUpdateStamp = AppConstants.lastModified;
                    }
                    DeviceTimestamp timestamp = new DeviceTimestamp();
                    timestamp.setLastUpdateStamp(AppConstants.lastUpdateStamp);
                    timestamp.setDataVersion(AppConstants.dataVersion);
                    if(AppConstants.lastUpdateStamp.length() > 0 && AppConstants.dataVersion.length() > 0){
                        DeviceTimestampXmlUtil.saveTimestamp(App.appContext, timestamp);
                    }

                    // update successful
                    AppConstants.topicsLoaded = true;
                    Log.d(TAG, "Refresh Recommendation SUCCESS");
                    showMessage("Recommendations have been updated.");
                } catch (Exception e) {
                    Log.e(TAG, "Refresh Recommendation Error: " + e.getMessage(), e);
                    showMessage("Internet connection is required. Check your WiFi or wireless connection and try again.");
                }
                // Cleared after both success and failure, so the next updateRecommendations call
                // starts a fresh check.
                AppConstants.updateInProgress = false;
                // Update has succeeded so we need to update all the fragments that display changes
                Fragment frag = getSupportFragmentManager().findFragmentByTag("SearchResult");
                SearchResultFragment sf = (SearchResultFragment) frag;
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    // Matches by exact class, so a subclass of these fragments would not be
                    // refreshed.
                    if (fragments.get(i).getClass() == BookmarkFragment.class) {
                        BookmarkFragment bkf = (BookmarkFragment) fragments.get(i);
                    } else if (fragments.get(i).getClass() == BrowseByGradeFragment.class) {
                        ((BrowseByGradeFragment) fragments.get(i)).refresh();
                    } else if (fragments.get(i).getClass() == ToolsFragment.class) {
                        ((ToolsFragment) fragments.get(i)).refreshViews();
                    } else if (fragments.get(i).getClass() == BrowseByTopicFragment.class) {
                        ((BrowseByTopicFragment) fragments.get(i)).refreshTopics();
                    }
                }
                // Forgets the states kept for pages destroyed before the update, as saveState does,
                // so they come back through getItem with the new data. The shown page keeps its menu.
                pagerAdapter.restoreState(pagerAdapter.saveState(), null);
                ((Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).setMenuVisibility(true);

            } else if (AppConstants.topicsLoaded) {
                showMessage("You have the latest recommendations.");
                AppConstants.topicsLoaded = false;
            } else if (downloadTask != null) {
                if ((downloadTask.getStatus() == AsyncTask.Status.RUNNING)||( downloadTask.getStatus() == AsyncTask.Status.PENDING)) {
                    if(downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                        Log.d(TAG, "mDownloadTask.getStatus() == AsyncTask.Status.RUNNING");
                    else Log.d(TAG, "mDownloadTask.getStatus() == AsyncTask.Status.PENDING");
                    showMessage("Poor connection... Please check your device connectivity and try again.");
                }else showMessage("You have the latest recommendations.");

            } else {

                showMessage("You have the latest recommendations.");

            }


        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d(TAG, "onPreExecute - create mProgressDialog");
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Loading Recommendation...");
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
        }


    }

    /**
     * Declaration order must match the pager positions. key is the tab text and label is the
     * action bar title; for example, Grades shows "Grades" on its tab and "Browse by Grade" as the
     * title.
     */
    public enum Section {
        Topics("Topics", "Browse by Topic"),
        Bookmark("Bookmarks", "Bookmarks"),
        Search("Search", "Search for Recommendations"),
        Tools("Tools", "Tools"),
        Grades("Grades", "Browse by Grade");

        private final String key;
        private final String label;

        Section(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getKey() {
            return this.key;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * specRecomLoaded stays true from onPreExecute until handleResult. It marks a download in
     * flight for updateRecommendations.
     */
    class DownloadFilesTask extends AsyncTask {
        private Context context;
        private String baseUrl = "https://data.uspreventiveservicestaskforce.org/";
        private boolean isUpdating = false;

        public DownloadFilesTask(Context context) {
            this.context = context;
        }

        // Check if there is a new json available from USPSTF website
        private boolean checkConnection() {
            // topicsLoaded ends true only when the server is reachable and reports no newer
            // version. offline is set when either the network or the server check fails.
            AppConstants.topicsLoaded = false;
            if (!UpdateRecomUtil.isNetworkAvailable(context) || !UpdateRecomUtil.checkServerAvailability(baseUrl)) {
                offline = true;
                return false;
            } else {
                if (!UpdateRecomUtil.checkHasNewJsonVersion()) {
                    AppConstants.topicsLoaded = true;
                    return false;
                } else {
                    return true;
                }
            }
        }

        /**
         * Downloads only when checkConnection finds a newer version. A temp file that fails
         * validation clears updateInProgress. A valid one replaces the old data only when
         * timeStampChecked is set, and then it raises updateInProgress and dataLoaded for the
         * waiting update task.
         */
        protected String downloadFiles(String... args) {
            AppConstants.categoriesLoaded = false;

            if (checkConnection()) {
                UpdateRecomUtil.downloadJson();
                // Check if JSON is correct and can be parsed

                if (!UpdateRecomUtil.validateJsonTmpFiles(context)) {

                    AppConstants.updateInProgress = false;

                } else {
                    // Without timeStampChecked, the old files stay in place and updateInProgress
                    // keeps its earlier value.
                    if (AppConstants.timeStampChecked) {
                        UpdateRecomUtil.deleteOldJson(context);
                        UpdateRecomUtil.promoteTmpJson(context);
                        if (AppConstants.lastModified.length() > 0) {
                            AppConstants.lastUpdateStamp = AppConstants.lastModified;

                        }
                        AppConstants.updateInProgress = true;
                        AppConstants.dataLoaded = true;
                        getSupportFragmentManager().getFragments();
                    }
                }
                Log.d(TAG, "Download XML file: success ");
                // Returned whenever a newer version was found, even if validation failed or
                // promotion was skipped. handleResult uses the result only for a log line.
                return "success";
            } else {
                return "Update unavailable";
            }


        }

        /**
         * Runs on the UI thread. It clears specRecomLoaded, so updateRecommendations accepts a new
         * check afterwards.
         */
        protected void handleResult(String result) {
            if (!result.equalsIgnoreCase("success")) {
                Log.d("DownloadFilesTask", "onPostExecute: main activity - " + result);
            }
            AppConstants.specRecomLoaded = false;
            // A finished task is no longer needed, so the static field stops holding it.
            if (downloadTask == this) {
                downloadTask = null;
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object message) {
            handleResult((String) message);
        }

        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so updateRecommendations refuses new checks
            // from this point on.
            AppConstants.specRecomLoaded = true;
        }


    }

    // Pager adapter for the swipeable tab views
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {

                fragment = BrowseByTopicFragment.newInstance();
                topicsFragment = (BrowseByTopicFragment) fragment;
            } else if (position == 1) {
                fragment = BookmarkFragment.newInstance();
            }
            else if (position == 3) {
                fragment = ToolsFragment.newInstance();
            } else if (position == 4) {
                fragment = BrowseByGradeFragment.newInstance();
            } else {
                fragment = BmiFragment.newInstance();
                gradesFragment = (BmiFragment) fragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Five pages, one for each Section value and each custom tab set up in onCreate.
            return 5;
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }

    }
}
