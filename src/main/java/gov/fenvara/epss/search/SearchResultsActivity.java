/*
 * Hosts one of several screens chosen by the ARG_ACTIVITY_NAV_PATH extra: the settings list, the
 * saved searches list, a bookmarked recommendation's details, or, when the path is missing or
 * unmatched, search results for criteria taken from the extras. Each branch builds a fragment and
 * puts it in mainlayout, committing only on first creation. showResults swaps in a saved-search
 * tab fragment after clearing the back stack. onConfigurationChanged records the current
 * orientation in a static field shared by all instances.
 */
package gov.fenvara.epss.search;

import app.bmi.RecomDetailsMainFragment;
import app.bmi.RecommendationDetailsFragment;
import app.bmi.SearchResultFragment;

import app.model.Bookmark;

import app.email.SearchUtil;

import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;

import app.savedsearch.SaveSearchTabFragment;
import app.savedsearch.SavedSearchesFragment;

import gov.fenvara.epss.Settings.SettingsListFragment;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gov.fenvara.epss.R;

public class SearchResultsActivity extends AppCompatActivity {
    private SearchCriteria searchCriteria;
    /**
     * Set only on the bookmarked-recommendation path.
     */
    private Bookmark bookmarkedItem;

    // 0 = landscape, 1 = portrait
    private static int screenOrientation;

    /**
     * The toolbar's up arrow acts like the back button and reports the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Clears every back stack entry first, so the saved-search fragment replaces mainlayout with
     * nothing stacked above it and back leaves this screen.
     */
    public void showResults(SavedSearch savedSearch) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // popBackStackImmediate pops at once, so the count drops on each pass; a deferred pop
        // would leave the count unchanged inside this loop.
        while(fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
        SaveSearchTabFragment saveSearchTabFragment = SaveSearchTabFragment.newInstance(savedSearch);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainlayout, saveSearchTabFragment);
        fragmentTransaction.commit();
    }

    /**
     * Uses pixel sizes rather than the reported orientation: 1920 by 1080 gives 0, while a square
     * screen gives 1 because width is not greater than height.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;

        if(width>height){
            screenOrientation=0;
        }else{
            screenOrientation=1;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sub_main);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The extras must exist, but a missing path string fails each null check and falls through
        // to the search-results branch.
        if (this.getIntent().getExtras().getString("ARG_ACTIVITY_NAV_PATH") != null &&
                this.getIntent().getExtras().getString("ARG_ACTIVITY_NAV_PATH").equals("ARG_ACTIVITY_SETTING_PATH")) {

            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                    .beginTransaction();
            // The settings list fragment is built with this activity as its argument.
            SettingsListFragment settingsFragment = SettingsListFragment.newInstance(this);
            fragmentTransaction.replace(R.id.mainlayout, settingsFragment);
            if (savedInstanceState == null) fragmentTransaction.commit();
        }
        else if (this.getIntent().getExtras().getString("ARG_ACTIVITY_NAV_PATH") != null &&
                this.getIntent().getExtras().getString("ARG_ACTIVITY_NAV_PATH").equals("ARG_SAVED_SEARCHES")) {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                    .beginTransaction();
            SavedSearchesFragment savedSearchesFragment = SavedSearchesFragment.newInstance();
            fragmentTransaction.replace(R.id.mainlayout, savedSearchesFragment);
            if (savedInstanceState == null) fragmentTransaction.commit();
        }
        else if (this.getIntent().getExtras().getString("ARG_ACTIVITY_NAV_PATH") != null &&
                this.getIntent().getExtras().getString("ARG_ACTIVITY_NAV_PATH").equals("ARG_BOOKMARKED_RECOMS")) {
            // The bookmark is read under the key "ARQ_BOOKMARKED_ITEM", not the ARG_ prefix used
            // elsewhere, and is dereferenced below without a null check.
            this.bookmarkedItem = (Bookmark) this.getIntent().getExtras().getSerializable("ARQ_BOOKMARKED_ITEM");
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

            // The entry id decides between the main-details fragment and the standard details
            // fragment, mirroring the topic-date choice used when browsing by grade.
            if(SearchUtil.isEntryTopicNewerThanDataDate(this.bookmarkedItem.getEntryId())) {
               RecomDetailsMainFragment recomDetailsMainFragment = RecomDetailsMainFragment.newBookmarkInstance("Bookmarked Recommendation", this.bookmarkedItem);
               transaction.replace(R.id.mainlayout, recomDetailsMainFragment);
            }else
            {

                RecommendationDetailsFragment recomDetailsFragment = RecommendationDetailsFragment.newBookmarkedInstance("Bookmarked Recommendation", this.bookmarkedItem);
                transaction.replace(R.id.mainlayout, recomDetailsFragment);
            }



            // Only the first creation commits; on recreation the restored fragment stays in
            // mainlayout.
            if (savedInstanceState == null) transaction.commit();
        }
        else {
            if (savedInstanceState != null) {
                this.searchCriteria = (SearchCriteria) savedInstanceState.getSerializable("criteria");
            }
            this.searchCriteria =   (SearchCriteria)this.getIntent().getExtras().getSerializable("criteria");
            // The results fragment is added once, under the tag "SearchResult", which lets it be
            // looked up by that tag later.
            if (savedInstanceState == null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(this.searchCriteria);
            transaction.replace(R.id.mainlayout, searchResultFragment, ("SearchResult"));
            transaction.commit();
            }
        }
    }
}
