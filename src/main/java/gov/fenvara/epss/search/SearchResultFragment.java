/*
 * Shows search results as one tab per grade, backed by a pager whose pages are
 * SearchResultTabFragment instances. A keyword typed in the toolbar SearchView is kept in
 * mKeyword. Each text change replaces the pager adapter, so every page is rebuilt, and
 * GradePagerAdapter.getItem filters results by grade and keyword when it creates a page. The
 * save-search menu item opens SaveSearchDialogFragment with this fragment as target, and a
 * finished save is passed on to SearchResultsActivity. The "Browse by Grade" title turns the
 * options menu off.
 */
package gov.fenvara.epss.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.widget.NoSwipeViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays search results grouped by grade tabs.
 */
public class SearchResultFragment extends Fragment implements SaveSearchDialogFragment.SaveSearchDialogListener, androidx.appcompat.widget.SearchView.OnQueryTextListener {

    private static final String TAG = "SearchResultFragment";

    private static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
    public static final String ARG_KEYWORD = "ARG_KEYWORD";
    public static final String ARG_GRADE_CODE = "Selected Tab";
    public static final String ARG_SAVE_SEARCH= "SAVED_SEARCH";

    /**
     * The title is compared by equals with BROWSE_BY_GRADE_WINDOW_TITLE to decide whether the
     * options menu is shown.
     */
    private static final String WINDOW_TITLE = "Recommendations";
    private static final String BROWSE_BY_GRADE_WINDOW_TITLE = "Browse by Grade";

    /**
     * The displayed window title
     */
    private String mWindowTitle = WINDOW_TITLE;

    /**
     * The criteria for search.
     */
    private SearchCriteriaBean mSearchCriteria;

    /**
     * Label for the search criteria.
     */
    private TextView mSearchCriteriaTextView;

    /**
     * Tab layout for each of the grades.
     */
    private TabLayout mSearchResultTabLayout;
    private SearchView mSearchView;

    /**
     * View pager for the tab layout.
     */
    private NoSwipeViewPager mGradeViewPager;

    /**
     * The adapter for the grade tab layout.
     */
    private GradePagerAdapter mGradePagerAdapter;
    private String mKeyword;
    private List<SpecRecomListBean> mResults;

    /**
     * The selected grade tab.
     */
    private GradeEnum mSelectedTab;
    private View searchResultFragment;
    private MenuItem keyworditem;
    private MenuItem savesearchitem;
    private SaveSearchBean saveSearchBean;


    /**
     * Fragments need a public no-argument constructor; all data comes from the argument bundle.
     */
    public SearchResultFragment() {
    }

    /**
     * Creates a new instance of the class.
     *
     * @param searchCriteria Search criteria
     * @return The SearchResultFragment
     */
    public static SearchResultFragment newInstance(SearchCriteriaBean searchCriteria) {
        Bundle args = new Bundle();
        // The "criteria" key must match the key read in onCreate.
        args.putSerializable("criteria", searchCriteria);
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(args);
        return searchResultFragment;
    }

    public static SearchResultFragment newInstance(String title, SearchCriteriaBean searchCriteria) {
        Bundle args = new Bundle();
        // A supplied title replaces the default "Recommendations" title in onCreate.
        args.putString(ARG_WINDOW_TITLE,title);
        args.putSerializable("criteria", searchCriteria);
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(args);
        return searchResultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for instances built by a newInstance factory.
        Bundle bundle = getArguments();
        // The default title stays unless the arguments carry one.
        if(bundle.getString(ARG_WINDOW_TITLE)!=null){
            mWindowTitle = bundle.getString(ARG_WINDOW_TITLE);
        }
        mSearchCriteria = (SearchCriteriaBean) bundle.getSerializable("criteria");
        Log.d(TAG, "onCreate: WINDOW_TITLE - "+mWindowTitle);
        ((AppCompatActivity)getActivity()).getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mWindowTitle);
        // The menu is enabled first and then disabled for the browse-by-grade title; onResume
        // repeats this.
        setHasOptionsMenu(true);
        if(mWindowTitle.equals(BROWSE_BY_GRADE_WINDOW_TITLE)){
            setHasOptionsMenu(false);
        }
        searchResultFragment = inflater.inflate(R.layout.fragment_search_results, container, false);
        searchResultFragment.setBackgroundColor(Color.WHITE);
        // The child fragment manager makes the page fragments children of this fragment.
        mGradePagerAdapter = new GradePagerAdapter(getChildFragmentManager(), mSearchCriteria,mWindowTitle);
        mGradeViewPager = (NoSwipeViewPager) searchResultFragment.findViewById(R.id.viewpager_grade);
        mGradeViewPager.setAdapter(mGradePagerAdapter);

        mSearchResultTabLayout = (TabLayout) searchResultFragment.findViewById(R.id.tablayout_search_results);
        // Registered before setupWithViewPager, so it is in place when the tab layout fills its
        // tabs.
        mSearchResultTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position is used as an index into GradeEnum.values(): position 2 maps to the
                // third declared constant. Pager order must therefore match declaration order.
                mSelectedTab = GradeEnum.values()[tab.getPosition()];

                // A search only runs when a non-empty keyword has been entered.
                if(mKeyword!=null && mKeyword.length()>0) {
                    switch (mSelectedTab) {
                        case All:
                            mResults = SearchUtil.searchRecomByKeyword(mKeyword);
                            Log.d(TAG, "onQueryTextChange: "+String.valueOf(mSelectedTab)+" - "+mResults.size());
                            break;
                        case AB:
                            mResults = SearchUtil.searchRecomByKeyword(GradeEnum.A, mKeyword);
                            mResults.addAll(SearchUtil.searchRecomByKeyword(GradeEnum.B, mKeyword));
                            mResults = SearchUtil.searchRecomByKeyword(GradeEnum.AB, mKeyword);
                            Log.d(TAG, "onQueryTextChange: "+String.valueOf(mSelectedTab)+" - "+mResults.size());
                            break;
                        case C:
                            mResults = SearchUtil.searchRecomByKeyword(GradeEnum.C, mKeyword);
                            break;
                        case D:
                            mResults = SearchUtil.searchRecomByKeyword(GradeEnum.D, mKeyword);
                            break;
                        case I:
                            mResults = SearchUtil.searchRecomByKeyword(GradeEnum.I, mKeyword);
                            break;

                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


        });
        // Tabs are created from the adapter's count and page titles.
        mSearchResultTabLayout.setupWithViewPager(mGradeViewPager);

        mSearchCriteriaTextView = (TextView) searchResultFragment.findViewById(R.id.textview_search_criteria);
        // The criteria label is hidden when the fragment has no criteria.
        if (mSearchCriteria != null) {
            mSearchCriteriaTextView.setText(mSearchCriteria.toString());
        } else {
            mSearchCriteriaTextView.setVisibility(View.GONE);
        }
        return searchResultFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState!=null) {
            // Clearing the bundle after super wrote to it discards everything the framework saved
            // for this fragment, including child page state.
            outState.clear();
        }
    }

    public void onRefreshData() {
        // Because getItemPosition returns POSITION_NONE, this makes the pager recreate every page,
        // and getItem reads the current mKeyword.
        mGradePagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu flag is reapplied on every resume, keeping it off for the browse-by-grade
        // title.
        setHasOptionsMenu(true);
        if(mWindowTitle.equals(BROWSE_BY_GRADE_WINDOW_TITLE)){
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_search_result, menu);
        keyworditem = menu.findItem(R.id.action_keyword);
        // The save item is kept so the search expand and close callbacks can hide and show it.
        savesearchitem = menu.findItem(R.id.action_save_search);
        mSearchView = (SearchView) MenuItemCompat
                .getActionView(keyworditem);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint("Keyword Search");
        // Restores an earlier keyword; setQuery with submit true runs this fragment's text-change
        // and submit callbacks.
        if(mKeyword!=null && mKeyword.length()>0) {
            mSearchView.setQuery(mKeyword, true);
            mSearchView.setIconified(false);
        }
        // Clearing focus keeps the keyboard from opening when the menu is rebuilt.
        mSearchView.clearFocus();

        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d("diskusage", "search closed");
                savesearchitem.setVisible(true);
                // Returning false keeps SearchView's default close behaviour of clearing and
                // collapsing the field.
                return false;
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save is hidden while the search field is expanded.
                savesearchitem.setVisible(false);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "onOptionsItemSelected: "+item.getItemId() );

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_keyword:
                // Consumed here; the SearchView expands itself as the item's action view.
                return true;
            case R.id.action_save_search:
                FragmentManager fm = getFragmentManager();
                // The dialog gets only the criteria, so it builds a new saved-search bean. The
                // target fragment lets it call back into onFinishSaveSearchDialog.
                SaveSearchDialogFragment saveSearchDialogFragment = SaveSearchDialogFragment.newInstance(mSearchCriteria);
                saveSearchDialogFragment.setTargetFragment(SearchResultFragment.this, 100);
                saveSearchDialogFragment.show(fm, "Save a Search");
                Log.d(TAG, "onOptionsItemSelected: Save Search");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFinishSaveSearchDialog(SaveSearchBean saveSearchBean) {
        // The host activity must be a SearchResultsActivity, or the cast fails.
        this.saveSearchBean= saveSearchBean;
        SearchResultsActivity searchResultsActivity = (SearchResultsActivity)getActivity();
        searchResultsActivity.removeAllFragments(saveSearchBean);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text is trimmed, so "  heart " becomes "heart". Blank or whitespace-only text sets the
        // keyword to "", and the pages are rebuilt unfiltered.
        if (newText != null && !newText.trim().isEmpty()) {
            mKeyword = newText.trim();
            Log.d(TAG, "onQueryTextChange: " + mSelectedTab);
            switch (mSelectedTab) {
                case All:
                    mResults = SearchUtil.searchRecomByKeyword(mKeyword);
                    Log.d(TAG, "onQueryTextChange: " + String.valueOf(mSelectedTab) + " - " + mResults.size());
                    break;
                case AB:
                    mResults = SearchUtil.searchRecomByKeyword(GradeEnum.AB, mKeyword);
                    Log.d(TAG, "onQueryTextChange: " + String.valueOf(mSelectedTab) + " - " + mResults.size());
                    break;
                case C:
                    mResults = SearchUtil.searchRecomByKeyword(GradeEnum.C, mKeyword);
                    break;
                case D:
                    mResults = SearchUtil.searchRecomByKeyword(GradeEnum.D, mKeyword);
                    break;
                case I:
                    mResults = SearchUtil.searchRecomByKeyword(GradeEnum.I, mKeyword);
                    break;

            }


        } else {
            mKeyword = "";
        }

        onRefreshData();
        mGradePagerAdapter.notifyDataSetChanged();
        // The selected tab's index is found by a scan of the enum values: with mSelectedTab equal
        // to the third constant, currentTab is 2.
        int currentTab = 0;
        for(int i=0;i< GradeEnum.values().length;i++){
            if(GradeEnum.values()[i].equals(mSelectedTab)){
                currentTab = i;
            }
        }
        // Replacing the adapter makes the tab layout rebuild its tabs, which resets the selection.
        // The saved index then reselects the tab the user had.
        mGradePagerAdapter = new GradePagerAdapter(getChildFragmentManager(), mSearchCriteria, mWindowTitle);
        mGradeViewPager.setAdapter(mGradePagerAdapter);
        mSearchResultTabLayout.getTabAt(currentTab).select();

        // Returning false leaves default handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The keyword is only stored here; the keyboard is hidden and focus cleared so it stays
        // closed.
        mKeyword = query.trim();
        DisplayRecomDetailsUtil.hideSoftKeyboard(getView());
        if(mSearchView!=null && mSearchView.isIconified())
            savesearchitem.setVisible(false);
        else
            savesearchitem.setVisible(false);
        mSearchView.clearFocus();
        return false;
    }
    /**
     * Builds one page per grade tab. The keyword filter is read from the enclosing fragment's
     * mKeyword each time a page is created, not when the adapter is constructed.
     */
    private class GradePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The search criteria selected by the user.
         */
        private SearchCriteriaBean searchCriteriaBean;
        private String windowTitle;


        public GradePagerAdapter(FragmentManager fm, SearchCriteriaBean searchCriteriaBean, String title) {
            super(fm);
            this.searchCriteriaBean = searchCriteriaBean;
            this.windowTitle = title;
        }

        @Override
        public Fragment getItem(int position) {
            SearchResultTabFragment fragment = null;
            String tabName = GradeEnum.values()[position].name();
            // With a keyword, each position maps to a result set: 0 is all grades, 1 is A merged
            // with B, and 2, 3 and 4 are C, D and I.
            if(mKeyword!=null && mKeyword.length()>0) {
                switch (position) {
                    case 0:
                        mResults = SearchUtil.searchRecomByKeyword(mKeyword);
                        Log.d(TAG, "onQueryTextChange: " + String.valueOf(mSelectedTab) + " - " + mResults.size());
                        break;
                    case 1:
                        mResults = SearchUtil.searchRecomByKeyword(GradeEnum.A, mKeyword);
                        mResults.addAll(SearchUtil.searchRecomByKeyword(GradeEnum.B, mKeyword));
                        Log.d(TAG, "onQueryTextChange: " + String.valueOf(mSelectedTab) + " - " + mResults.size());
                        break;
                    case 2:
                        mResults = SearchUtil.searchRecomByKeyword(GradeEnum.C, mKeyword);
                        break;
                    case 3:
                        mResults = SearchUtil.searchRecomByKeyword(GradeEnum.D, mKeyword);

                        break;
                    case 4:
                        mResults = SearchUtil.searchRecomByKeyword(GradeEnum.I, mKeyword);

                        break;

                }
                // The results are cast to ArrayList for the page arguments, so SearchUtil must
                // return ArrayList instances.
                fragment = SearchResultTabFragment.newInstance(windowTitle,GradeEnum.values()[position].name(), searchCriteriaBean, (ArrayList<SpecRecomListBean>) mResults,mKeyword);
            }else{
                // Without a keyword, a page gets only the title, grade name and criteria.
                fragment = SearchResultTabFragment.newInstance(windowTitle,GradeEnum.values()[position].name(), searchCriteriaBean);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The pager shows two fewer pages than there are GradeEnum constants. Positions 0 to
            // count-1 index values() in declaration order, so the last two constants get no tab.
            return GradeEnum.values().length - 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GradeEnum.values()[position].tabName();
        }


        @Override
        public Parcelable saveState() {
            // The superclass bundle is kept, but the per-page saved states stored under "states"
            // are dropped, so pages are not restored from old state.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }

            return bundle;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page be destroyed and recreated on each
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}
