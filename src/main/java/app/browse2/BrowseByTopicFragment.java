/*
 * Lets the user browse health topics in a tabbed pager with one page per ServiceCategory, and
 * narrow them with a keyword typed into the action-bar SearchView. Each edit runs
 * onQueryTextChange(), which filters the shared topics list for the selected tab, swaps the
 * suggestion list and re-attaches the pager adapter. TopicPagerAdapter then builds each page
 * fragment from the current keyword and topics. Tab order, page count and titles all follow
 * ServiceCategory.values(), so a tab position is also an enum index. onResume() also finishes a
 * pending content update by reloading ContentRepository and saving the new timestamps.
 */
package app.browse2;

import app.config.AppConstants;
import gov.fenvara.epss.widget.DividerItemDecoration;
import app.model.DeviceTimestamp;
import app.email.ContentRepository;
import app.email.DeviceTimestampXmlUtil;
import app.email.RecomDetailsUtil;
import app.email.SearchUtil;
import app.guidance.ServiceCategory;
import app.suggest.SuggestionViewHolder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.App;
import gov.fenvara.epss.R;
import gov.fenvara.epss.widget.NoSwipeViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Show topics by tab selections
 * <p>
 * See View All, preventive, counseling and screening.
 */
public class BrowseByTopicFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Static, so the last typed query outlives this fragment instance; onResume() copies a
     * non-empty value back into keyword.
     */
    private static String lastQuery = "";
    /**
     * Shared by filterTopics() and TopicPagerAdapter.getItem(): whichever ran last decides which
     * list a newly built page receives.
     */
    private List topics;
    private TabLayout tabLayout;
    private NoSwipeViewPager viewPager;
    /**
     * Category of the selected tab; filterTopics() and onQueryTextChange() both read it, so
     * setupTabs() must set it before any query arrives.
     */
    private ServiceCategory selectedTab;
    /**
     * Current search text; null or empty means browse mode, where each page loads its own category
     * list in getItem().
     */
    private String keyword;
    private FragmentStatePagerAdapter pagerAdapter;
    private SearchView searchView;
    public LinearLayout searchLayout, contentLayout;
    //Autocomplete suggestion
    private List suggestions;
    private RecyclerView suggestionList;
    private RecyclerView.LayoutManager suggestionLayoutManager;
    /**
     * Reads the suggestions field on every bind, so replacing that list and setting the adapter
     * again is enough to redraw it.
     */
    private RecyclerView.Adapter suggestionAdapter;

    public BrowseByTopicFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments bundle stays empty: the state comes from the search view and the static
     * lastQuery instead.
     */
    public static BrowseByTopicFragment newInstance() {
        Bundle args = new Bundle();
        BrowseByTopicFragment fragment = new BrowseByTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Replaces topics with the search result for selectedTab: View All uses searchPageResults(),
     * each other tab uses searchByQuery() with its own category. A null or blank keyword is
     * searched as the empty string, e.g. "  " on the Screening tab calls searchByQuery("",
     * SCREENING). On an exception the message is logged and topics keeps its previous list.
     */
    private void filterTopics(String keyword) {
        switch (selectedTab) {
            case VIEWALL:
                try {
                    if (keyword != null && !keyword.trim().isEmpty()) {
                        // The cast needs the search to return an ArrayList; any other List type
                        // throws inside the try and is only logged.
                        topics = (ArrayList) SearchUtil.searchPageResults(keyword);
                    } else {
                        topics = (ArrayList) SearchUtil.searchPageResults("");
                    }

                } catch (Exception e) {
                    Log.d("BrowseByTopicFragment", "onQueryTextChange: " + e.getMessage());
                }
                break;
            case PREVENTIVE:
                try {
                    if (keyword != null && !keyword.trim().isEmpty()) {
                        topics = (ArrayList) SearchUtil.searchByQuery(keyword, ServiceCategory.PREVENTIVE);
                    } else {
                        topics = (ArrayList) SearchUtil.searchByQuery("", ServiceCategory.PREVENTIVE);
                    }
                } catch (Exception e) {
                    Log.d("BrowseByTopicFragment", "onQueryTextChange: " + e.getMessage());
                }
                break;
            case COUNSELING:
                try {
                    if (keyword != null && !keyword.trim().isEmpty()) {
                        topics = (ArrayList) SearchUtil.searchByQuery(keyword, ServiceCategory.COUNSELING);
                    } else {
                        topics = (ArrayList) SearchUtil.searchByQuery("", ServiceCategory.COUNSELING);
                    }
                } catch (Exception e) {
                    Log.d("BrowseByTopicFragment", "onQueryTextChange: " + e.getMessage());
                }
                break;
            case SCREENING:
                try {
                    if (keyword != null && !keyword.trim().isEmpty()) {
                        topics = (ArrayList) SearchUtil.searchByQuery(keyword, ServiceCategory.SCREENING);
                    } else {
                        topics = (ArrayList) SearchUtil.searchByQuery("", ServiceCategory.SCREENING);
                    }
                } catch (Exception e) {
                    Log.d("BrowseByTopicFragment", "onQueryTextChange: " + e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BrowseByTopicFragment", "onResume: Refresh Topic");

        //check update before this
        boolean b = AppConstants.updateInProgress;
        // A pending update is finished here: the ContentRepository singleton is dropped and
        // rebuilt from the app's files directory, the checked version and modified stamp become
        // the current ones when non-empty, and the pair is saved only if both are non-empty.
        if (b) {

            Log.d("BrowseByTopicFragment", "isUpdatedDataAvailable == true  - 13");

            //refresh TopicCategories
            // Invalidate the cached singleton instance to force a reload
            ContentRepository.setInstance(null);
            // If the reload or save throws, the method returns before updateInProgress is cleared,
            // so the next onResume() tries the update again and the keyword restore below is
            // skipped this time.
            try {
                ContentRepository.getInstance(getContext().getFilesDir().getAbsolutePath()); // This will recreate the singleton

                // complete update--------------------------------------------------------------
                if (AppConstants.lastChecked.length() > 0) {
                    AppConstants.dataVersion = AppConstants.lastChecked;
                }
                if (AppConstants.lastModified.length() > 0) {
                    AppConstants.lastUpdateStamp = AppConstants.lastModified;
                }
                DeviceTimestamp devTimestamp = new DeviceTimestamp();
                devTimestamp.setLastUpdateStamp(AppConstants.lastUpdateStamp);
                devTimestamp.setDataVersion(AppConstants.dataVersion);
                if (AppConstants.lastUpdateStamp.length() > 0 && AppConstants.dataVersion.length() > 0) {
                    DeviceTimestampXmlUtil.saveTimestamp(App.appContext, devTimestamp);
                }

            } catch (Exception e) {
                Log.e("BrowseByTopicFragment", "Refresh Recommendation Error: " + e.getMessage(), e);
                return;
            }

            //reset setting
            AppConstants.updateInProgress = false;
            //notice user----------------------------------------------------------------
            if (AppConstants.categoriesLoaded) {
                // Cleared before the dialog is built, so the completion message appears once per
                // loaded update.
                AppConstants.categoriesLoaded = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Update Completed. You have the latest recommendations.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The OK button only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                            }
                        });
                builder.show();
            }
        }


        // A remembered query creates a new adapter that uses that keyword. The adapter is only
        // stored here; onQueryTextChange() attaches it with setAdapter.
        if (lastQuery.length() > 0) {
            this.keyword = lastQuery;
            this.pagerAdapter = new TopicPagerAdapter(this.getChildFragmentManager(), this.getActivity());
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass has written to it, so nothing saved through this
        // call is there on restore.
        if (outState != null) {
            outState.clear();
        }
    }

    /**
     * Rebuilds the pager through setupTabs(). Because getItemPosition() returns POSITION_NONE, a
     * notify makes the pager drop and recreate every page. viewPager.getAdapter() is the adapter
     * setupTabs() just installed, so both calls reach the same object.
     */
    public void refreshTopics() {
        Log.d("BrowseByTopicFragment", "Refresh onCallUpdateData  in Update Topic ");
        setupTabs();
        pagerAdapter.notifyDataSetChanged();
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Forces every page to be rebuilt from the current keyword and topics, again through
     * POSITION_NONE.
     */
    public void notifyTopicsChanged() {
        viewPager.getAdapter().notifyDataSetChanged();
    }


    /**
     * Needs viewPager and tabLayout to be set, as onCreateView() does before calling it. Each call
     * makes a fresh adapter, so previously created page fragments are replaced.
     */
    public void setupTabs() {

        pagerAdapter = new TopicPagerAdapter(this.getChildFragmentManager(), this.getActivity());
        viewPager.setAdapter(pagerAdapter);
        // Drops the listener added by an earlier setupTabs() call, so repeated refreshes don't
        // stack duplicate tab listeners; setupWithViewPager then adds its own pager listener back.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);
        // Tab selection listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the enum index: position 2 becomes
                // ServiceCategory.values()[2]. This holds because the adapter titles the tabs in
                // enum order. Only a non-empty keyword triggers filtering; in browse mode the page
                // already has its category list.
                selectedTab = ServiceCategory.values()[tab.getPosition()];
                if (keyword != null && keyword.length() > 0)
                    filterTopics(keyword);
                Log.d("BrowseByTopicFragment", "onTabSelected: mTab" + selectedTab);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Default tab
        selectedTab = ServiceCategory.values()[tabLayout.getSelectedTabPosition()];
    }

    /**
     * Submit is false, so only the text-change callback onQueryTextChange() runs, not onQueryTextSubmit(). The results view is
     * shown and the suggestion panel is hidden.
     */
    public void applyKeyword(String keyword) {
        // Called by SuggestionAdapter when a suggestion row is tapped.
        this.keyword = keyword;
        searchView.setQuery(keyword, false);
        RecomDetailsUtil.hideKeyboard(getView());
        searchLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        searchView.clearFocus();
    }


    /**
     * Filters topics for the current tab and stores the trimmed text as both keyword and the
     * static lastQuery. The suggestions become all tags for empty text or the matching names
     * otherwise. Both adapters are then re-attached, so the pager rebuilds its pages with the new
     * keyword. Returning false leaves the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        contentLayout.setVisibility(View.VISIBLE);
        filterTopics(newText);

        this.lastQuery = this.keyword = newText.trim();
        // Finds the enum index of selectedTab: if selectedTab sits at index 2 of values(),
        // currentTab ends at 2. It stays 0 when nothing matches.
        int currentTab = 0;
        for (int i = 0; i < ServiceCategory.values().length; i++) {
            if (ServiceCategory.values()[i] == selectedTab) {
                currentTab = i;
            }
        }
        Log.d("BrowseByTopicFragment", "onQueryTextChange: currentTab - " + currentTab);

        if (this.keyword.isEmpty()) {
            suggestions = ContentRepository.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTagList();
        } else {
            suggestions = SearchUtil.searchNames(this.keyword);
        }
        // Setting the same adapter again makes the list rebind from the new suggestions.
        suggestionList.setAdapter(suggestionAdapter);
        // Re-attaching the pager adapter recreates all pages, and the tab found above is selected
        // again afterwards so the user stays on it.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.getTabAt(currentTab).select();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only stores the trimmed query and switches from suggestions to results,
        // because filtering already happened in onQueryTextChange(). Returning true marks the
        // submit as handled.
        this.keyword = query.trim();
        RecomDetailsUtil.hideKeyboard(getView());
        searchLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        searchView.clearFocus();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu() would not be called, and that is where the
        // SearchView is created.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_browse_topics, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_searchs);
        // The listener is attached before the setQuery call below, so a restored keyword reaches
        // onQueryTextChange() and onQueryTextSubmit().
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Keyword Search");
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The suggestion panel is visible exactly while the search field has focus.
                searchLayout.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // A surviving keyword is put back and submitted, which runs onQueryTextSubmit(). clearFocus afterwards
        // keeps the keyboard down.
        if (keyword != null && keyword.length() > 0) {
            searchView.setQuery(keyword, true);
            searchView.setIconified(false);
        }
        searchView.clearFocus();
        super.onCreateOptionsMenu(menu, inflater);

        Log.d("BrowseByTopicFragment", "onCreateOptionsMenu: onCreateOptionsMenu");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_browse_topics, container, false);
        viewPager = (NoSwipeViewPager) layout.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) layout.findViewById(R.id.tl_filter);

        // setupTabs() uses viewPager and tabLayout, so it runs only after both are found.
        setupTabs();

        contentLayout = (LinearLayout) layout.findViewById(R.id.contentLayout);
        searchLayout = (LinearLayout) layout.findViewById(R.id.searchLayout);
        //Autocomplete for search
        suggestions = ContentRepository.getInstance(App.appContext.getFilesDir().getAbsolutePath()).getTagList();
        suggestionLayoutManager = new LinearLayoutManager(getContext());
        // suggestions is filled just above, before the adapter exists, because getItemCount()
        // reads its size as soon as the list lays out.
        suggestionAdapter = new SuggestionAdapter();
        suggestionList = layout.findViewById(R.id.search_suggestion_list);
        suggestionList.setLayoutManager(suggestionLayoutManager);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.addItemDecoration(new DividerItemDecoration(getContext()));

        return layout;
    }


    /**
     * Shows the fragment's current suggestions, or a single "No Suggestion." row when the list is
     * empty. An empty list gives a count of 1; three tags give 3.
     */
    class SuggestionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            if (suggestions.size() > 0)
                return suggestions.size();
            else
                return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SuggestionViewHolder suggestionHolder = (SuggestionViewHolder) holder;
            // Each suggestion is parsed as HTML, and tapping it fills the search view through
            // applyKeyword(). The placeholder row clears the click listener, since a recycled
            // holder may still carry one from an earlier suggestion.
            if (suggestions.size() > 0) {
                final String suggestion = (String) suggestions.get(position);
                suggestionHolder.text.setText(Html.fromHtml(suggestion), TextView.BufferType.SPANNABLE);
                suggestionHolder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyKeyword(suggestion);
                    }
                });
            } else {
                suggestionHolder.text.setOnClickListener(null);
                suggestionHolder.text.setText("No Suggestion.");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view for each item
            View view = LayoutInflater.from(BrowseByTopicFragment.this.getContext()).
                    inflate(R.layout.item_search_auto_suggestion, parent, false);
            // Each row uses item_search_auto_suggestion, whose text view SuggestionViewHolder
            // looks up.
            return new SuggestionViewHolder(view);
        }
    }


    /**
     * PagerAdapter for Topics
     */
    private class TopicPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        public TopicPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged() and setAdapter() rebuild all
         * pages through getItem() instead of reusing them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // to force refresh
        }

        @Override
        public Fragment getItem(int position) {

            // Browse mode (no keyword) loads the page's own list into the shared topics field.
            // Preventive, Counseling and Screening use a slug search, and View All gets all pages.
            // With a keyword, every page receives the list filterTopics() last produced, and the
            // page repeats its own search when it becomes visible.
            BrowseTopicTabFragment browseTopicTabFragment = null;
            if (keyword == null || keyword.length() == 0) {
                switch (ServiceCategory.values()[position]) {
                    case PREVENTIVE:
                        topics = (ArrayList) SearchUtil.searchPages(ServiceCategory.PREVENTIVE.getSlug());
                        break;
                    case COUNSELING:
                        topics = (ArrayList) SearchUtil.searchPages(ServiceCategory.COUNSELING.getSlug());
                        break;
                    case SCREENING:
                        topics = (ArrayList) SearchUtil.searchPages(ServiceCategory.SCREENING.getSlug());
                        break;
                    case VIEWALL:
                        topics = (ArrayList) SearchUtil.getAllPages();
                        break;

                }
                topics.size();
                browseTopicTabFragment = BrowseTopicTabFragment.newInstance(ServiceCategory.values()[position], topics);
            } else {
                topics.size();
                browseTopicTabFragment = BrowseTopicTabFragment.newInstanceWithKeyword(ServiceCategory.values()[position], topics, keyword);
            }
            return browseTopicTabFragment;
        }

        @Override
        public int getCount() {
            return ServiceCategory.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ServiceCategory.values()[position].getLabel();
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // With the saved page states replaced by null, restoreState() finds none, so
                // getItem() builds each page afresh after a restore.
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }
    }

}
