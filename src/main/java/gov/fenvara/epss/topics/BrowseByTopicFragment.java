/*
 * Shows topic lists in a tab strip over a non-swiping view pager, one page per
 * BrowseByTopicTabName value, with a keyword search in the action bar. reloadtable builds a pager
 * adapter whose getItem fills the shared mTopics field for each page and hands it to a
 * BrowseByTopicTabFragment. Without a keyword that list comes from unfiltered SearchUtil lookups;
 * with one, it comes from searchKeyword run for that page's tab. Each text change stores the
 * keyword, re-sets the adapter so every page is rebuilt, and reselects the tab held in mTab.
 * onResume applies pending release data flagged in ReleaseInfo and restores a keyword kept in the
 * static ARGKEYWORD.
 */
package gov.fenvara.epss.topics;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.App;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.BrowseByTopicTabName;
import gov.fenvara.epss.bean.TopicListBean;
import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.bean.DeviceTimestampBean;
import gov.fenvara.epss.util.DeviceTimestampXmlUtil;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.GlobalPreferenceObject;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.widget.NoSwipeViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener, registered in onCreateOptionsMenu, so its query
 * callbacks drive the page rebuilds.
 */
public class BrowseByTopicFragment extends Fragment
        implements SearchView.OnQueryTextListener {
    public static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";
    private static final String TAG = "BrowseByTopicFragment";
    public static final String ARQ_TOPICS = "ARQ_TOPICS";
    public static final String BROWSE_BY_TOPIC_WINDOW_TITLE = "Browse by Topic";
    private SearchView mSearchView;

    /**
     * Holds the trimmed search text; null or empty makes getItem load unfiltered lists, and any
     * other value makes it search per tab.
     */
    private String mKeyword;

    /**
     * Holds the enum value of the selected tab, and searchKeyword switches on it, so it must be
     * set before any search runs; a null enum in a switch throws NullPointerException.
     */
    private BrowseByTopicTabName mTab;
    private FragmentStatePagerAdapter mFragmentStatePagerAdapter;
    private TabLayout mTopicTabLayout;
    private NoSwipeViewPager mTopicViewPager;
    /**
     * Acts as scratch space shared by searchKeyword and getItem: each writer fills it, and the
     * page being built reads it at once, so it only ever holds the latest query's list.
     */
    private List<TopicListBean> mTopics;
    /**
     * Being static, this keeps the last keyword across instances of this fragment in the same
     * process; onResume copies it back into mKeyword when it is non-empty.
     */
    private static String ARGKEYWORD="";

    public BrowseByTopicFragment() { }

    public static BrowseByTopicFragment newInstance() {
        Bundle args = new Bundle();
        BrowseByTopicFragment fragment = new BrowseByTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the framework never invokes onCreateOptionsMenu, so the search view
        // would not exist.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_browse_by_topic, container, false);

        mTopicViewPager = (NoSwipeViewPager) v.findViewById(R.id.viewpager_browse_by_topic);
        mTopicTabLayout = (TabLayout) v.findViewById(R.id.tablayout_browse_by_topic);
        // Runs after both views are looked up, because reloadtable attaches the adapter to the
        // pager and links the tab strip to it.
        reloadtable();

        return v;
    }
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super.onSaveInstanceState discards what the base class just wrote, so a
        // recreated fragment gets nothing back from this bundle.
        if(outState!=null) outState.clear();
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_browse_by_topic, menu);

        MenuItem searchItem = menu.findItem(R.id.action_keyword_search);
        // Action bar search view
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint("Keyword Search");
        // Restores a previous keyword into a fresh search view; the true flag submits it, which
        // calls onQueryTextSubmit to hide the keyboard.
        if (mKeyword != null && mKeyword.length() > 0) {
            mSearchView.setQuery(mKeyword, true);
            mSearchView.setIconified(false);
        }
        mSearchView.clearFocus();

        super.onCreateOptionsMenu(menu, menuInflater);
        Log.d(TAG,"onCreateOptionsMenu: onCreateOptionsMenu");

    }

    @Override
    public boolean onQueryTextChange(String keyword) {


        // Runs before setAdapter below, which rebuilds every page for the keyword.
        searchKeyword(keyword);
        // searchKeyword above received the untrimmed text, while the stored keyword used by
        // getItem and ARGKEYWORD is trimmed.
        mKeyword = keyword.trim();
        ARGKEYWORD=mKeyword;
        // Determine last selected tab
        int currentTab = 0;
        BrowseByTopicTabName tabName;

        // Finds the ordinal of mTab by scanning the enum; for example, if mTab is values()[2],
        // currentTab ends as 2, and if nothing matches it stays 0.
        for (int i = 0; i < BrowseByTopicTabName.values().length; i++) {
            tabName = BrowseByTopicTabName.values()[i];
            if (tabName == mTab) {
                currentTab = i;
            }
        }

        Log.d(TAG,"onQueryTextChange: currentTab - " + currentTab);
        // Refresh ViewPagerAdapter based on keyword search status.
        mTopicViewPager.setAdapter(mFragmentStatePagerAdapter);

        // Select current tab again
         TabLayout.Tab tab= mTopicTabLayout.getTabAt(currentTab);
         tab.select();
         // Returning false leaves the SearchView's own handling of the text change in place.
         return false;
    }

    /**
     * Refreshes mTopics for the tab in mTab. VIEWALL uses the unscoped overload and the other
     * three pass their tab; a null or blank keyword is searched as "". On an exception only a log
     * line is written and mTopics keeps its previous list.
     */
    private void searchKeyword(String keyword) {
        switch (mTab) {
            case VIEWALL:
                try {
                    if (keyword != null && !keyword.trim().isEmpty()) {
                        mTopics = (ArrayList) SearchUtil.quickSearchTopicsByKeyword(keyword);
                    } else {
                        mTopics = (ArrayList) SearchUtil.quickSearchTopicsByKeyword("");
                    }
                } catch (Exception e) {
                    Log.d(TAG,"onQueryTextChange: " + e.getMessage());
                }
                break;
            case COUNSELING:
                try {
                    if (keyword != null && !keyword.trim().isEmpty()) {
                        mTopics = (ArrayList) SearchUtil.quickSearchTopicsByKeyword(keyword, BrowseByTopicTabName.COUNSELING);
                    } else {
                        mTopics = (ArrayList) SearchUtil.quickSearchTopicsByKeyword("", BrowseByTopicTabName.COUNSELING);
                    }
                } catch (Exception e) {
                    Log.d(TAG,"onQueryTextChange: " + e.getMessage());
                }
                break;
            case PREVENTIVE:
                try {
                    if (keyword != null && !keyword.trim().isEmpty()) {
                        mTopics = (ArrayList) SearchUtil.quickSearchTopicsByKeyword(keyword, BrowseByTopicTabName.PREVENTIVE);
                    } else {
                        mTopics = (ArrayList) SearchUtil.quickSearchTopicsByKeyword("", BrowseByTopicTabName.PREVENTIVE);
                    }
                } catch (Exception e) {
                    Log.d(TAG,"onQueryTextChange: " + e.getMessage());
                }
                break;
            case SCREENING:
                try {
                    if (keyword != null && !keyword.trim().isEmpty()) {
                        mTopics = (ArrayList) SearchUtil.quickSearchTopicsByKeyword(keyword, BrowseByTopicTabName.SCREENING);
                    } else {
                        mTopics = (ArrayList) SearchUtil.quickSearchTopicsByKeyword("", BrowseByTopicTabName.SCREENING);
                    }
                } catch (Exception e) {
                    Log.d(TAG,"onQueryTextChange: " + e.getMessage());
                }
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only records the keyword and hides the keyboard, because the pages were
        // already rebuilt on each text change; returning true marks the submit as handled.
        mKeyword = query.trim();

        DisplayRecomDetailsUtil.hideSoftKeyboard(getView());
        // Clear focus from SearchView
        mSearchView.clearFocus();
        return true;
    }

    public void onRefreshData() {
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page through getItem.
        mTopicViewPager.getAdapter().notifyDataSetChanged();
    }

    // Refresh the Recommendation database if updated data is available

    public   void onResume () {
        super.onResume();
        Log.d(TAG,"onResume: Refresh Topic");

        if (ReleaseInfo.isUpdatedDataAvailable == true) {
            Log.d(TAG,"isUpdatedDataAvailable == true  - 13");
            // Nulling the global object before getInstance forces it to be reloaded from the app's
            // files directory.
            GlobalPreferenceObject.setGPrefObject(null);
            try {
                GlobalPreferenceObject.getInstance((this.getContext().getFilesDir().getAbsolutePath()));
                // Pending etag and export date replace the current values only when they are
                // non-empty.
                if(ReleaseInfo.etag_tmp.length()>0 ) ReleaseInfo.etag  =  ReleaseInfo.etag_tmp;
                if(ReleaseInfo.exportDate_tmp.length()>0 ) ReleaseInfo.exportDate  =  ReleaseInfo.exportDate_tmp;
                DeviceTimestampBean deviceTimestampBean = new DeviceTimestampBean();
                deviceTimestampBean.setTimestamp(ReleaseInfo.exportDate);
                deviceTimestampBean.setEtag(ReleaseInfo.etag);

                // The timestamp is saved only when both the export date and the etag are
                // non-empty.
                if (ReleaseInfo.exportDate.length() > 0 && ReleaseInfo.etag.length() > 0) {
                    DeviceTimestampXmlUtil.saveTimestamp(App.context, deviceTimestampBean);
                }


                } catch (Exception exRecom) {
                    Log.e(TAG, "Refresh Recommendation Error: " + exRecom.getMessage(), exRecom);
                    // Returning here leaves isUpdatedDataAvailable true, so the next onResume
                    // tries again, and the keyword restore below is skipped.
                    return;
                }

            ReleaseInfo.isUpdatedDataAvailable = false;

            // The flag is reset before the dialog is built, so the completion message appears once
            // per update.
            if (ReleaseInfo.isUpdateCompletedPopup == true) {
                ReleaseInfo.isUpdateCompletedPopup = false;
                // Showing alert message
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Update Completed. You have the latest recommendations.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        // The new adapter is stored but not attached to the pager; onQueryTextChange attaches it
        // on the next text change.
        if(ARGKEYWORD.length()>0){
            mKeyword=ARGKEYWORD;
            mFragmentStatePagerAdapter = new BrowseByTopicPagerAdapter(getChildFragmentManager(), getActivity());
        }

    }
    /**
     * Builds a fresh adapter, attaches it, and relinks the tab strip.
     */
    public void reloadtable(){
        mFragmentStatePagerAdapter = new BrowseByTopicPagerAdapter(getChildFragmentManager(), getActivity());
        mTopicViewPager.setAdapter((BrowseByTopicPagerAdapter) mFragmentStatePagerAdapter);

        // Setup top navigation bar
        mTopicTabLayout.clearOnTabSelectedListeners();
        mTopicTabLayout.setupWithViewPager(mTopicViewPager);
        mTopicTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Maps tab position to enum by order, which holds because getPageTitle labels each
                // position from values() in the same order.
                mTab = BrowseByTopicTabName.values()[tab.getPosition()];
                // This only refills mTopics for the newly selected tab; the pages already built
                // are not replaced.
                if (mKeyword != null && mKeyword.length() > 0) {
                    searchKeyword(mKeyword);
                }
                Log.d(TAG,"onTabSelected: mTab" + String.valueOf(mTab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Not implemented
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Not implemented
            }
        });

        // setupWithViewPager makes the selected tab follow the pager's current item, so mTab
        // starts out matching the visible page.
        mTab = BrowseByTopicTabName.values()[mTopicTabLayout.getSelectedTabPosition()];



    }

    /**
     * After reloadtable both notify calls reach the same new adapter, and with POSITION_NONE every
     * page is rebuilt.
     */
    public  void onCallUpdateData() {
        Log.d(TAG,"Refresh onCallUpdateData  in Update Topic " );
         reloadtable();
        mFragmentStatePagerAdapter.notifyDataSetChanged();
        mTopicViewPager.getAdapter().notifyDataSetChanged();

   }


    /**
     * Non-static, so it reads and writes the fragment's mKeyword, mTab and mTopics while building
     * pages.
     */
    private class BrowseByTopicPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        public BrowseByTopicPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabLabel = BrowseByTopicTabName.values()[position].tabName();
            return tabLabel;
        }

        @Override
        public Fragment getItem(int position) {
            BrowseByTopicTabName tabName = BrowseByTopicTabName.values()[position];
            BrowseByTopicTabFragment tabFragment;

            // Without a keyword, VIEWALL loads every topic and each other tab loads topics of its
            // own topicType.
            if (mKeyword == null || mKeyword.length() == 0) {
                switch (tabName) {
                    case VIEWALL:
                        mTopics = (ArrayList) SearchUtil.searchTopics();
                        break;
                    case COUNSELING:
                        mTopics = (ArrayList) SearchUtil.searchTopicByType(BrowseByTopicTabName.COUNSELING.topicType());
                        break;
                    case PREVENTIVE:
                        mTopics = (ArrayList) SearchUtil.searchTopicByType(BrowseByTopicTabName.PREVENTIVE.topicType());
                        break;
                    case SCREENING:
                        mTopics = (ArrayList) SearchUtil.searchTopicByType(BrowseByTopicTabName.SCREENING.topicType());
                        break;
                }
                int resultSize = mTopics.size();

                tabFragment = BrowseByTopicTabFragment.newInstance(tabName, mTopics);
            } else {
                // With a keyword, the page searches for its own tab, then mTab is restored.
                BrowseByTopicTabName selectedTab = mTab;
                // For example, with SCREENING selected and the pager building the COUNSELING page,
                // mTab is COUNSELING during the search and SCREENING again afterwards.
                mTab = tabName;
                searchKeyword(mKeyword);
                mTab = selectedTab;
                int resultSize = mTopics.size();
                tabFragment = BrowseByTopicTabFragment.newInstance(tabName, mTopics, mKeyword);
            }

            return tabFragment;
        }

        @Override
        public int getCount() {
            // One page per enum value, which keeps positions valid as indexes into values() in
            // getPageTitle and getItem.
            return BrowseByTopicTabName.values().length;
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // With the saved fragment states gone, restoring the adapter brings no pages back,
                // so each page is built fresh by getItem.
                bundle.putParcelableArray("states", null); // Never maintain any states from
                // the base class, just null it out
            }
            return bundle;
        }
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes each notifyDataSetChanged destroy all pages and
            // recreate them with the current keyword.
            return POSITION_NONE;
        }
    }



}
