/*
 * Shows recommendations in grade tabs with a keyword search field and a list of search
 * suggestions. onCreateView builds the ViewPager with a GradePagerAdapter, the TabLayout and the
 * suggestion RecyclerView. GradePagerAdapter.getItem fills each tab from SearchUtil: a full grade
 * list when the query is empty, or a keyword-filtered list otherwise. The menu's SearchView feeds
 * onQueryTextChange, which updates query, lastQuery and suggestions and re-attaches the pager
 * adapter so the tabs are rebuilt. The fragment and both inner adapters share the query, items,
 * suggestions and selectedGroup fields, so onCreateView must run before any search callback fires.
 */
package app.browse;

import app.config.AppConstants;
import app.model.DeviceTimestamp;
import app.email.ContentRepository;
import app.email.DeviceTimestampXmlUtil;
import app.email.RecomDetailsUtil;
import app.email.SearchUtil;
import app.guidance.Grade;
import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;
import app.suggest.SuggestionViewHolder;
import gov.fenvara.epss.widget.DividerItemDecoration;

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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.App;
import gov.fenvara.epss.R;

import java.util.ArrayList;
import java.util.List;

// Guidelines Lists by Rating
public class BrowseByGradeFragment extends Fragment implements SearchView.OnQueryTextListener {

    private static final String TAG = "BrowseByGradeFragment";
    /**
     * Static, so one value is shared by every instance in the process; onQueryTextChange writes it
     * and onResume copies it back into query when it is non-empty, so the search term outlives a
     * recreated fragment.
     */
    private static String lastQuery = "";
    public LinearLayout resultsLayout;
    public LinearLayout suggestionsLayout;
    private String query;
    /**
     * Raw list holding the last result set built by getItem, the tab listener or
     * onQueryTextChange, whichever ran most recently; getItem hands it to the tab fragment it
     * creates.
     */
    private List items;
    /**
     * Strings shown by SuggestionAdapter: the repository tag list when there is no term, otherwise
     * names matching the query.
     */
    private List suggestions;
    /**
     * Replaced by ARG_WINDOW_TITLE in onCreate and passed to every tab fragment; the value "Browse
     * by Grade" turns the options menu off in onResume.
     */
    private String title = "Recommendations";
    /**
     * Grade at the current tab position, set in onCreateView and onTabSelected; onQueryTextChange
     * reads it to choose which search to run.
     */
    private Grade selectedGroup;
    private FragmentStatePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SearchView searchView;
    private RecyclerView suggestionsList;
    private RecyclerView.LayoutManager suggestionsLayoutManager;
    private RecyclerView.Adapter suggestionAdapter;

    /**
     * An empty Bundle is attached because onCreate calls getArguments() without a null check; with
     * no ARG_WINDOW_TITLE the default title stays.
     */
    static public BrowseByGradeFragment newInstance() {
        Bundle args = new Bundle();
        BrowseByGradeFragment fragment = new BrowseByGradeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        if (title.equals("Browse by Grade")) {
            setHasOptionsMenu(false);
        }
        // After a content update, the repository singleton is cleared and rebuilt from the files
        // directory. lastChecked and lastModified are copied over only when non-empty, and the
        // timestamp is saved only when both stamp and version are non-empty. Any exception is
        // logged and returns early, so updateInProgress stays true and the next onResume retries.
        if (AppConstants.updateInProgress) {
            ContentRepository.setInstance(null);
            try {
                ContentRepository.getInstance(getContext().getFilesDir().getAbsolutePath());
                if (AppConstants.lastChecked.length() > 0) {
                    AppConstants.dataVersion = AppConstants.lastChecked;
                }
                if (AppConstants.lastModified.length() > 0) {
                    AppConstants.lastUpdateStamp = AppConstants.lastModified;
                }
                DeviceTimestamp timestamp = new DeviceTimestamp();
                timestamp.setLastUpdateStamp(AppConstants.lastUpdateStamp);
                timestamp.setDataVersion(AppConstants.dataVersion);
                if (!(AppConstants.lastUpdateStamp.length() <= 0 || AppConstants.dataVersion.length() <= 0)) {
                    DeviceTimestampXmlUtil.saveTimestamp(App.appContext, timestamp);
                }
            } catch (Exception e) {
                Log.e(TAG, "onResume() Error: " + e.getMessage(), e);
                return;
            }
            // The flag is cleared only after the reload succeeds; resetting categoriesLoaded makes
            // the completion dialog appear once per update.
            AppConstants.updateInProgress = false;
            if (AppConstants.categoriesLoaded) {
                AppConstants.categoriesLoaded = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Update Completed. You have the latest recommendations.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
            }
        }
        // The restored query is used by later getItem calls; this adapter is not set on viewPager
        // here, and onQueryTextChange attaches pagerAdapter when the text changes.
        if (lastQuery.length() > 0) {
            this.query = lastQuery;
            this.pagerAdapter = new GradePagerAdapter(getChildFragmentManager(), this.title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Needs viewPager and tabLayout from onCreateView; setupTabs installs a fresh adapter before
     * both notifications.
     */
    public void refresh() {
        setupTabs();
        pagerAdapter.notifyDataSetChanged();
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setupTabs() {
        pagerAdapter = new GradePagerAdapter(getChildFragmentManager(), title);
        viewPager.setAdapter(pagerAdapter);
        // Clearing first removes the listener added by an earlier setupTabs call, so repeated
        // calls do not stack listeners.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes Grade.values() directly, so tab order follows the
                // enum's declaration order.
                selectedGroup = Grade.values()[tab.getPosition()];
                // With an empty query, items keeps whatever getItem last assigned.
                if (query != null && query.length() > 0) {
                    switch (selectedGroup) {
                        case C:
                            items = SearchUtil.filterEntriesByCategory(Grade.C, query);
                            break;
                        case D:
                            items = SearchUtil.filterEntriesByCategory(Grade.D, query);
                            break;
                        case I:
                            items = SearchUtil.filterEntriesByCategory(Grade.I, query);
                            break;
                        case All:
                            items = SearchUtil.searchPageNames(query);
                            break;
                        case AB:
                            items = SearchUtil.filterEntriesByCategory(Grade.A, query);
                            items.addAll(SearchUtil.filterEntriesByCategory(Grade.B, query));
                            items = SearchUtil.filterEntriesByCategory(Grade.AB, query);
                            break;
                        // Any other grade gets the A results followed by the B results, in that
                        // order.
                        default:
                            items = SearchUtil.filterEntriesByCategory(Grade.A, query);
                            items.addAll(SearchUtil.filterEntriesByCategory(Grade.B, query));
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Runs when a suggestion row is tapped. Setting the text fires onQueryTextChange, which runs
     * the search; passing false keeps onQueryTextSubmit from running.
     */
    public void showResults(String suggest) {
        query = suggest;
        searchView.setQuery(query, false);
        RecomDetailsUtil.hideKeyboard(getView());
        suggestionsLayout.setVisibility(View.INVISIBLE);
        resultsLayout.setVisibility(View.VISIBLE);
        searchView.clearFocus();
    }

    @Override
    public boolean onQueryTextChange(String term) {
        // The term is trimmed (e.g. "  flu " becomes "flu") and stored in both query and lastQuery
        // before the grade-specific search runs. A null term resets query to "" and restores the
        // full tag list.
        resultsLayout.setVisibility(View.VISIBLE);
        if (term != null) {
            query = term.trim();
            lastQuery = query;
            switch (selectedGroup) {
                case C:
                    items = SearchUtil.filterEntriesByCategory(Grade.C, query);
                    break;
                case D:
                    items = SearchUtil.filterEntriesByCategory(Grade.D, query);
                    break;
                case I:
                    items = SearchUtil.filterEntriesByCategory(Grade.I, query);
                    break;
                case All:
                    items = SearchUtil.searchPageNames(query);
                    break;
                case AB:
                    items = SearchUtil.filterEntriesByCategory(Grade.A, query);
                    items.addAll(SearchUtil.filterEntriesByCategory(Grade.B, query));
                    break;
                default:
                    break;
            }
            suggestions = SearchUtil.searchNames(query);
        } else {
            query = "";
            ContentRepository contentRepository = ContentRepository.getInstance(App.appContext.getFilesDir().getAbsolutePath());
            suggestions = contentRepository.getTagList();
        }
        // Re-attaching the same adapter makes the list rebind against the reassigned suggestions
        // field.
        suggestionsList.setAdapter(suggestionAdapter);

        // Falls back to tab 0 when selectedGroup matches no Grade value.
        int tabIndex = 0;
        for (int i = 0; i < Grade.values().length; i++) {
            if (Grade.values()[i].equals(selectedGroup)) {
                tabIndex = i;
            }
        }
        // Re-setting the adapter makes the pager rebuild its pages through getItem with the new
        // query, which also resets the current page, so the previous tab is selected again below.
        viewPager.setAdapter(pagerAdapter);

        tabLayout.getTabAt(tabIndex).select();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // The results were already built by onQueryTextChange, so submitting only hides the
        // keyboard and suggestions; newText is assumed non-null.
        query = newText.trim();
        RecomDetailsUtil.hideKeyboard(getView());
        suggestionsLayout.setVisibility(View.INVISIBLE);
        resultsLayout.setVisibility(View.VISIBLE);
        searchView.clearFocus();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args.getString("ARG_WINDOW_TITLE") != null) {
            title = args.getString("ARG_WINDOW_TITLE");
        }
        ContentRepository contentRepository = ContentRepository.getInstance(App.appContext.getFilesDir().getAbsolutePath());
        // Fills suggestions before onCreateView so SuggestionAdapter always has a list to read.
        suggestions = contentRepository.getTagList();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_browse_grade, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Keyword Search");
        // Suggestions are visible only while the search field has focus.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                suggestionsLayout.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // A saved query is put back and submitted, and the field is expanded. This runs
        // onQueryTextChange, so the layouts, pager and list must already exist.
        if (query != null && query.length() > 0) {
            searchView.setQuery(query, true);
            searchView.setIconified(false);
        }
        // Dropping focus hides the suggestion panel through the focus listener.
        searchView.clearFocus();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_grade, parent, false);

        TextView mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setVisibility(View.GONE);

        // SETUP TABS (VIEWPAGER)...
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new GradePagerAdapter(getChildFragmentManager(), title);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // setupTabs replaces the adapter set just above with another new GradePagerAdapter and
        // links the tabs to the pager.
        setupTabs();
        // Taken from the tab selected after setupWithViewPager, which is the pager's current page.
        selectedGroup = Grade.values()[tabLayout.getSelectedTabPosition()];
        // END SETUP TABS (VIEWPAGER).

        // SEARCH RESULTS...
        resultsLayout = view.findViewById(R.id.resultsLayout);
        suggestionsLayout = view.findViewById(R.id.suggestionsLayout);
        ContentRepository contentRepository = ContentRepository.getInstance(App.appContext.getFilesDir().getAbsolutePath());
        suggestions = contentRepository.getTagList();
        suggestionsLayoutManager = new LinearLayoutManager(getContext());
        // The adapter reads the fragment's suggestions field directly, so later reassignments show
        // after setAdapter or a rebind.
        suggestionAdapter = new SuggestionAdapter();
        suggestionsList = (RecyclerView) view.findViewById(R.id.suggestionList);
        suggestionsList.setLayoutManager(suggestionsLayoutManager);
        suggestionsList.setAdapter(suggestionAdapter);
        suggestionsList.addItemDecoration(new DividerItemDecoration(getContext()));
        // END SEARCH RESULTS.

        return view;
    }

    /**
     * Builds one BrowseByGradeTabFragment per tab from SearchUtil results, writing the outer items
     * field as it goes.
     */
    private class GradePagerAdapter extends FragmentStatePagerAdapter {
        private String title;

        public GradePagerAdapter(FragmentManager fm, String title) {
            super(fm);
            this.title = title;
        }

        @Override
        public int getCount() {
            // Shows two fewer tabs than Grade has values; since positions index Grade.values(),
            // the last two values get no tab.
            return Grade.values().length - 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab label is the letter of the Grade at the same position.
            return Grade.values()[position].getLetter();
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // With no "states" array, restoreState has nothing to restore, so every page is
                // created anew through getItem.
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;

            String gradeLetter = Grade.values()[position].name();

            // With no query, each tab lists every entry of its grade through an empty
            // SearchCriteria; the tab whose Grade name is "AB" merges the A and B lists with
            // mergeSorted. An empty result gets one "VIEWTYPE_NO_INFO" summary, so the tab shows a
            // single no-information row instead of nothing.
            if (query == null || query.length() <= 0) {
                if (gradeLetter.equalsIgnoreCase("AB")) {
                    ArrayList itemsA = (ArrayList) SearchUtil.searchEntries(new SearchCriteria(), "A");
                    ArrayList itemsB = (ArrayList) SearchUtil.searchEntries(new SearchCriteria(), "B");
                    items = SearchUtil.mergeSorted(itemsA, itemsB);
                } else {
                    items = (ArrayList) SearchUtil.searchEntries(new SearchCriteria(), gradeLetter);
                }
                if (items.size() == 0) {
                    RecommendationSummary summary = new RecommendationSummary("VIEWTYPE_NO_INFO");
                    items.add(summary);
                }
                fragment = BrowseByGradeTabFragment.newInstance(title, Grade.values()[position], (ArrayList) items);
            } else {
                // With a query, the page is chosen by position; a position outside 0 to 4 leaves
                // items as last assigned. The tab fragment also receives the query.
                switch (position) {
                    case 0:         // All
                        items = SearchUtil.searchPageNames(query);
                        break;
                    case 1:         // A, B
                        items = SearchUtil.filterEntriesByCategory(Grade.A, query);
                        items.addAll(SearchUtil.filterEntriesByCategory(Grade.B, query));
                        break;
                    case 2:         // C
                        items = SearchUtil.filterEntriesByCategory(Grade.C, query);
                        break;
                    case 3:         // D
                        items = SearchUtil.filterEntriesByCategory(Grade.D, query);
                        break;
                    case 4:         // I
                        items = SearchUtil.filterEntriesByCategory(Grade.I, query);
                }
                fragment = BrowseByGradeTabFragment.newInstanceWithKeyword(title, Grade.values()[position], (ArrayList) items, query);
            }

            return fragment;
        }
    }

    /**
     * Shows at least one row: when suggestions is empty, getItemCount returns 1 and that row reads
     * "No Suggestion.".
     */
    class SuggestionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            if (suggestions.size() > 0) {
                return suggestions.size();
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            SuggestionViewHolder myVH = (SuggestionViewHolder) viewHolder;

            if (suggestions.size() > 0) {
                final String suggestion = (String) suggestions.get(position);
                // Suggestions are parsed as HTML, so markup in a tag renders as styled text.
                myVH.text.setText(Html.fromHtml(suggestion), TextView.BufferType.SPANNABLE);
                myVH.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showResults(suggestion);
                    }
                });
            } else {
                myVH.text.setText("No Suggestion.");
                // Rows are recycled, so the placeholder row must drop any click listener left from
                // an earlier suggestion.
                myVH.text.setOnClickListener(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout and holder, which is why onBindViewHolder can cast
            // without checking the view type.
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            View mView = mInflater.inflate(R.layout.row_suggestion, parent, false);
            return new SuggestionViewHolder(mView);
        }
    }

}
