/*
 * Shows recommendation search results as a tab strip of grade pages, with a keyword search box and
 * a suggestion list in the action bar. The criteria come from the arguments and are passed, with
 * the title, to a pager adapter whose getItem builds one SearchTabFragment per grade position and
 * reads this fragment's current keyword. Each edit in the SearchView updates the shared query,
 * results and suggestions fields, then replaces the pager adapter so every page is rebuilt with
 * the new keyword, and the tab that was selected before is selected again. Tapping a suggestion
 * feeds it back through applyQuery. The save action opens a dialog whose callback hands the saved
 * search to the host activity.
 */
package app.bmi;

import app.email.SearchUtil;

import android.graphics.Color;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.widget.DividerItemDecoration;
import app.email.ContentRepository;
import app.email.RecomDetailsUtil;
import app.guidance.Grade;
import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;
import app.suggest.SuggestionViewHolder;

import gov.fenvara.epss.App;
import gov.fenvara.epss.R;
import gov.fenvara.epss.search.SearchResultsActivity;
import gov.fenvara.epss.widget.NoSwipeViewPager;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment implements SaveSearchDialogFragment.SearchSavedListener, SearchView.OnQueryTextListener {

    /**
     * Default action bar title; onCreate replaces it when the arguments carry ARG_WINDOW_TITLE,
     * and the value "Browse by Grade" turns the options menu off.
     */
    private String title = "Recommendations";

    /**
     * Read from the arguments in onCreate and may be null, in which case the criteria line is
     * hidden and the tab pages search without criteria.
     */
    private SearchCriteria criteria;
    private TextView criteriaText;
    /**
     * Reassigned on every text change in onQueryTextChange; the ViewPager is always given the
     * newest instance.
     */
    private ResultsPagerAdapter pagerAdapter;
    private NoSwipeViewPager viewPager;

    /**
     * This field and the two menu items below are set only in onCreateOptionsMenu, so applyQuery
     * and onQueryTextSubmit need the menu to have been created first.
     */
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private MenuItem saveMenuItem;

    private TabLayout tabLayout;
    private SavedSearch selectedItem;

    private View rootView;

    /**
     * Current keyword, also read by the pager adapter's getItem; null or empty makes the tabs list
     * by criteria alone.
     */
    private String query;
    private RecyclerView suggestionsView;
    private RecyclerView.LayoutManager suggestionsLayoutManager;
    private RecyclerView.Adapter suggestionsAdapter;

    public LinearLayout resultsLayout;
    public LinearLayout suggestionsLayout;

    // search related
    private List suggestions;
    /**
     * Last computed result list, overwritten by onQueryTextChange, onTabSelected and getItem;
     * getItem passes the value it computes into the new tab fragment.
     */
    private List results;
    /**
     * Set by onTabSelected from the tab position, used as an index into Grade.values().
     */
    private Grade selectedTab;

    /**
     * Stores the criteria under "criteria", the key onCreate reads back; no title is stored, so
     * the title keeps its default.
     */
    public static SearchResultFragment newInstance(SearchCriteria criteria) {
        Bundle arg = new Bundle();
        arg.putSerializable("criteria", criteria);
        SearchResultFragment frag = new SearchResultFragment();
        frag.setArguments(arg);
        return frag;
    }

    /**
     * The save item opens SaveSearchDialogFragment with this fragment as target (request code
     * 100), and its result comes back through onSearchSaved. The search item is consumed without
     * action because its action view handles input. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("SearchResultFragment", "onOptionsItemSelected: " + item.getItemId());
        switch (item.getItemId()) {

            case R.id.menu_search:
                break;

            case R.id.menu_save:
                FragmentManager fm = getFragmentManager();
                SaveSearchDialogFragment dialogFragment = SaveSearchDialogFragment
                        .newCriteriaInstance(criteria);
                dialogFragment.setTargetFragment(this, 100);
                dialogFragment.show(fm, "Save a Search");

                Log.d("SearchResultFragment", "onOptionsItemSelected: Save Search");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the menu flag on resume, hiding the options menu for the "Browse by Grade"
        // title just as onCreateView does.
        setHasOptionsMenu(true);
        if(title.equals("Browse by Grade") ){
            setHasOptionsMenu(false);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Empties the bundle after the superclass has written to it, so nothing stored up to
            // this point comes back on recreation; the fragment is rebuilt from its arguments
            // instead.
            outState.clear();
        }
    }

    /**
     * Because getItemPosition returns POSITION_NONE, this destroys every page and rebuilds it
     * through getItem.
     */
    public void refreshAdapter() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Called when a suggestion row is tapped: stores the tag as the current keyword, shows it in
     * the box without submitting, hides the keyboard and swaps the suggestion list for the
     * results.
     */
    public void applyQuery(String tag) {
        query = tag;

        // put the tag in the search view without submitting it
        searchView.setQuery(tag, false);
        RecomDetailsUtil.hideKeyboard(getView());
        suggestionsLayout.setVisibility(View.INVISIBLE);
        resultsLayout.setVisibility(View.VISIBLE);
        searchView.clearFocus();
    }

    // listen the search text input
    @Override
    public boolean onQueryTextChange(String newText) {
        // Runs on every edit. Non-blank text is trimmed into query, results are filtered for the
        // selected tab, and suggestions are narrowed to matching names. Blank text resets query to
        // "" and restores the full tag list from ContentRepository.
        resultsLayout.setVisibility(View.VISIBLE);
        if (newText != null && !newText.trim().isEmpty()) {
            // filter the entries
            query = newText.trim();

            // search the entire page
            Log.d("SearchResultFragment", "onQueryTextChange: " + selectedTab);
            // The All tab searches page names; every other grade filters entries of that grade by
            // the keyword.
            switch (selectedTab){
                case All:
                    results = SearchUtil.searchPageNames(query);
                    Log.d("SearchResultFragment", "onQueryTextChange: " + selectedTab + " - " + results.size());
                    break;
                case AB:
                    results = SearchUtil.filterEntriesByCategory(Grade.AB, query);
                    Log.d("SearchResultFragment", "onQueryTextChange: " + selectedTab + " - " + results.size());
                    break;
                case C:
                    results = SearchUtil.filterEntriesByCategory(Grade.C, query);
                    break;
                case D:
                    results = SearchUtil.filterEntriesByCategory(Grade.D, query);
                    break;
                case I:
                    results = SearchUtil.filterEntriesByCategory(Grade.I, query);
                    break;
            }

            // search suggestions
            suggestions = SearchUtil.searchNames(query);
        } else {
            // An empty query makes getItem build the pages without a keyword.
            query = "";
            ContentRepository contentRepository = ContentRepository.getInstance(App.appContext.getFilesDir().getAbsolutePath());
            suggestions = contentRepository.getTagList();
        }

        // update suggestions
        refreshAdapter();
        pagerAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the RecyclerView rebind every row from the new
        // suggestions list.
        suggestionsView.setAdapter(suggestionsAdapter);

        //retain the tab
        int selectedPos = 0;
        // Finds selectedTab's index in Grade.values(), which is its tab position because
        // onTabSelected maps positions the same way. If selectedTab sits at index 2, selectedPos
        // becomes 2; with no match it stays 0.
        for(int i = 0; i < Grade.values().length; i++){
            if (Grade.values()[i].equals(selectedTab)){
                selectedPos = i;
            }
        }

        // A fresh adapter makes the ViewPager discard its pages and build each one again through
        // getItem, which now reads the updated query.
        pagerAdapter = new ResultsPagerAdapter(
                getChildFragmentManager(),
                criteria,
                title);
        viewPager.setAdapter(pagerAdapter);

        // Selects again the tab that was active before the adapter was replaced.
        TabLayout.Tab tab = tabLayout.getTabAt(selectedPos);

        tab.select();

        // Returning false leaves the SearchView's own handling of the text change in place.
        return false;
    }

    @Override
    public void onSearchSaved(SavedSearch savedSearch) {
        // The host activity must be a SearchResultsActivity, or this cast throws.
        this.selectedItem = savedSearch;
        ((SearchResultsActivity) getActivity()).showResults(selectedItem);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Stores the trimmed text, hides the keyboard and hides the save item whichever state the
        // view is in, then shows results instead of suggestions. The pages themselves are not
        // rebuilt here.
        query = newText.trim();
        RecomDetailsUtil.hideKeyboard(getView());
        if (searchView != null && searchView.isIconified()) {
            saveMenuItem.setVisible(false);
        }else {
            saveMenuItem.setVisible(false);

        }
        suggestionsLayout.setVisibility(View.INVISIBLE);
        resultsLayout.setVisibility(View.VISIBLE);
        searchView.clearFocus();

        // Returning false lets the SearchView go on with its default submit handling.
        return false;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance or by another caller that supplies "criteria".
        Bundle b = getArguments();

        if(b.getString("ARG_WINDOW_TITLE") != null){
            title = b.getString("ARG_WINDOW_TITLE");
        }

        criteria = (SearchCriteria) b.getSerializable("criteria");
        Log.d("SearchResultFragment", "onCreate: WINDOW_TITLE - " + title);
        // set the window background color

        ((AppCompatActivity) getActivity()).getWindow()
                .getDecorView()
                .setBackgroundColor(getResources()
                        .getColor(
                                R.color.colorPrimary));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Takes the SearchView from the search item's action view and makes this fragment its
        // query listener. The focus listener shows the suggestion list each time the box gains
        // focus.
        inflater.inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.menu_search);
        saveMenuItem = menu.findItem(R.id.menu_save);
        // get the searchView of the menu item
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // attach search listener
        searchView.setOnQueryTextListener(this);

        //set search hint
        searchView.setQueryHint("Keyword Search");
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                resultsLayout.setVisibility(View.VISIBLE);
                if (hasFocus) {
                    suggestionsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // perform search if there is a query from passing here
        if (query != null && query.length() > 0) {
            // A keyword held from earlier, for example from applyQuery, is put back and submitted,
            // and the view is expanded so the rebuilt menu shows the active search.
            searchView.setQuery(query, true);
            searchView.setIconified(false);
        }
        // Clearing focus keeps the suggestion list and keyboard from opening on their own.
        searchView.clearFocus();

        // Closing the search view shows the save item again, and opening it (below) hides it, so
        // saving is offered only while search is collapsed.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d("diskusage", "search closed" );
                saveMenuItem.setVisible(true);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMenuItem.setVisible(false);

            }
        });


        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Builds the pager from the criteria and title and links the tab strip to it. Shows the
     * criteria text, or hides that line when criteria is null. Fills the suggestion list with
     * every tag from ContentRepository.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle(title);

        setHasOptionsMenu(true);
        if(title.equals("Browse by Grade") ){
            setHasOptionsMenu(false);
        }
        rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        rootView.setBackgroundColor(Color.WHITE);

        pagerAdapter = new ResultsPagerAdapter(
                getChildFragmentManager(),
                criteria,
                title);

        // Setup ViewPager with Adapter
        viewPager = (NoSwipeViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);




        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        // Registered before setupWithViewPager, so it is already attached when the tabs are
        // created from the adapter's page titles.
        tabLayout.addOnTabSelectedListener((new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Uses the tab position as the index into Grade.values(), the same mapping getItem
                // uses.
                selectedTab = Grade.values()[tab.getPosition()];

                // if there is query, then perform search
                if (query != null && query.length() > 0) {

                    // Searches only when a keyword is set; with no keyword, results stays as it
                    // was.
                    switch (selectedTab){
                        case All:
                            results = SearchUtil.searchPageNames(query);
                            Log.d("SearchResultFragment", "onQueryTextChange: " + selectedTab + " - " + results.size());
                            break;
                        case AB:
                            results = SearchUtil.filterEntriesByCategory(Grade.A, query);
                            results.addAll( SearchUtil.filterEntriesByCategory(Grade.B, query));
                            results = SearchUtil.filterEntriesByCategory(Grade.AB, query);
                            Log.d("SearchResultFragment", "onQueryTextChange: " + selectedTab + " - " + results.size());
                            break;
                        case C:
                            results = SearchUtil.filterEntriesByCategory(Grade.C, query);
                            break;
                        case D:
                            results = SearchUtil.filterEntriesByCategory(Grade.D, query);
                            break;
                        case I:
                            results = SearchUtil.filterEntriesByCategory(Grade.I, query);
                            break;
                    }
                }

            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }
        }));


        // Creates one tab per adapter page, each titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        criteriaText = (TextView) rootView.findViewById(R.id.search_criteria);
        if (criteria != null)
            criteriaText.setText(criteria.toString());
        else
            criteriaText.setVisibility(View.GONE);

        resultsLayout = (LinearLayout) rootView.findViewById(R.id.layout_results);
        suggestionsLayout = (LinearLayout) rootView.findViewById(R.id.layout_suggested);

        // initialize search data
        ContentRepository contentRepository = ContentRepository.getInstance(App.appContext.getFilesDir().getAbsolutePath());
        // Initial suggestions are the full tag list; onQueryTextChange narrows or restores it.
        suggestions = contentRepository.getTagList();

        suggestionsLayoutManager = new LinearLayoutManager(getContext());

        suggestionsAdapter = new SuggestionAdapter();
        suggestionsView = (RecyclerView) rootView.findViewById(R.id.suggestions_list);
        suggestionsView.setLayoutManager(suggestionsLayoutManager);
        suggestionsView.setAdapter(suggestionsAdapter);
        suggestionsView.addItemDecoration(new DividerItemDecoration(getContext()));

        return rootView;
    }



    /**
     * Builds one SearchTabFragment per grade page and reads the enclosing fragment's query and
     * results fields while doing so. A keyword change therefore takes effect only when the pages
     * are recreated.
     */
    private class ResultsPagerAdapter extends FragmentStatePagerAdapter {

        private SearchCriteria criteria;
        private String title;

        public ResultsPagerAdapter(FragmentManager fm, SearchCriteria criteria, String title) {
            super(fm);
            this.criteria = criteria;
            this.title = title;
        }

        @Override
        public int getCount() {
    
            // Only the first (length - 2) grades get a page, in declaration order.
            return (Grade.values().length) - 2;
        }


        @Override
        public int getItemPosition(Object obj) {
            // Every page is reported as changed, so notifyDataSetChanged never reuses an old page
            // fragment.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A tab's label is the letter of the grade at that index.
            return Grade.values()[position].getLetter();
        }

        @Override
        public Fragment getItem(int position) {

            Grade cat = Grade.values()[position];
            String s = cat.name();
            SearchTabFragment fragment;
            if (query != null && query.length() > 0) {
                // With a keyword, the page index picks the search: 0 searches page names, 1 joins
                // grade A and grade B entries into one list, and 2 to 4 each filter one grade. The
                // list goes into the tab fragment's arguments.
                switch (position) {

                    case 0:
                        results = SearchUtil.searchPageNames(query);
                        Log.d("SearchResultFragment", "onQueryTextChange: " + selectedTab + " - " + results.size());
                        break;
                    case 1:
                        results = SearchUtil.filterEntriesByCategory(Grade.A, query);
                        results.addAll( SearchUtil.filterEntriesByCategory(Grade.B, query));
                        Log.d("SearchResultFragment", "onQueryTextChange: " + selectedTab + " - " + results.size());
                        break;
                    case 2:
                        results = SearchUtil.filterEntriesByCategory(Grade.C, query);

                        break;
                    case 3:
                        results = SearchUtil.filterEntriesByCategory(Grade.D, query);
                        break;
                    case 4:
                        results = SearchUtil.filterEntriesByCategory(Grade.I, query);
                        break;


                }
                fragment = SearchTabFragment.newInstanceWithKeyword(title, Grade.values()[position].name(), criteria, (ArrayList) results, query);
            } else {
                // Without a keyword, the tab fragment runs its own criteria search when its view
                // is built.
                fragment = SearchTabFragment.newInstance(title, Grade.values()[position].name(), criteria);
            }
            return fragment;
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            // drop the saved fragment states
            if (bundle != null) {
                // Nulls the saved page states, so restored pages start from their arguments rather
                // than from earlier saved state.
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }


    }




    //=================== adapter for suggestions recycler view start ==================//
    class SuggestionAdapter extends RecyclerView.Adapter {


        @Override
        public int getItemCount() {
            // An empty list still gives one row, which onBindViewHolder fills with a placeholder.
            if (suggestions.size() > 0)
                return suggestions.size();
            else
                return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SuggestionViewHolder detailsViewHolder = (SuggestionViewHolder) holder;
            if (suggestions.size() > 0) {
                String suggestion = (String) suggestions.get(position);
                // Suggestions are rendered as HTML, so markup in a tag shows as styled text.
                detailsViewHolder.text.setText(Html.fromHtml(suggestion), TextView.BufferType.SPANNABLE);
                detailsViewHolder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row makes that suggestion the current keyword.
                        applyQuery(suggestion);
                    }
                });
            } else {
                // The listener is cleared because holders are recycled and may still carry one
                // from a real suggestion.
                detailsViewHolder.text.setOnClickListener(null);
                detailsViewHolder.text.setText("No Suggestion.");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View itemView = inflater.inflate(R.layout.row_suggestion_view_holder, parent, false);
            return new SuggestionViewHolder(itemView);
        }

    }

}
