/*
 * Checks the browse-by-grade screen under Robolectric: its grade tabs and their rows, keyword
 * search with suggestions, the buttons on each row, and the details activity with bookmarks. Each
 * test creates a new BrowseByGradeFragment and passes it to BrowseHost.host, which returns the
 * hosting activity. The page helper selects a tab and lays out its RecyclerView, and rows, row and
 * icon rely on that layout to find row views. Intents started by row taps are used to build
 * BrowseByGradeDetailsActivity, to check which details fragment it shows.
 */
package app.browse;

import static app.browse2.BrowseHost.host;
import static app.browse2.BrowseHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.bmi.RecomDetailsMainFragment;
import app.bmi.RecomInfoDialogFragment;
import app.bmi.RecommendationDetailsFragment;
import app.browse2.BrowseHost;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.grades.BrowseByGradeDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseByGradeFragmentTest {

    @Before
    public void setUp() throws Exception {
        BrowseHost.loadData();
    }

    /** The given grade tab, selected first. */
    public static View page(BrowseByGradeFragment fragment, int position) {
        ((TabLayout) fragment.getView().findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        ViewPager pager = fragment.getView().findViewById(R.id.viewPager);
        // instantiateItem returns the page fragment for this position, whose view holds the list.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        RecyclerView list = page.findViewById(R.id.rcv_browse_by_grade);
        // An unspecified measure, then a 1000 × 40000 pixel layout, makes the layout manager lay
        // out and attach a view for every row. findViewByPosition finds only laid-out views, so
        // without this step the row lookups get null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 40000);
        return page;
    }

    /** Each row's text: a grade header, a recommendation's title or the no-information text. */
    public static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.rcv_browse_by_grade);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The row view exists only because page laid out the list first.
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView text = row.findViewById(R.id.description_textview);
            // Headers and the no-information row lack description_textview, so the lookup falls
            // back to the header text and then to the no-information text.
            if (text == null) text = row.findViewById(R.id.header_textview);
            if (text == null) text = row.findViewById(R.id.no_info_textview);
            result.add(text.getText().toString());
        }
        return result;
    }

    @Test
    public void recommendationsAreBrowsedInTheGradeTabs() {
        BrowseByGradeFragment fragment = BrowseByGradeFragment.newInstance();
        host(fragment);
        TabLayout tabs = fragment.getView().findViewById(R.id.tabLayout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) labels.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("All", "A & B", "C", "D", "I"), labels);
        View all = page(fragment, 0);
        List<String> rows = rows(all);
        // Headers sit at 0, 5, 10, 14 and 16, giving A 4, B 4, C 3, D 1 and I 1 rows: 13
        // recommendations plus 5 headers make 18, and the count shows "13".
        assertEquals(18, rows.size());
        assertEquals(Arrays.asList("A - Recommended", "B - Recommended", "C - Selectively Recommended", "D - Not Recommended",
                "I - Uncertain"), Arrays.asList(rows.get(0), rows.get(5), rows.get(10), rows.get(14), rows.get(16)));
        assertEquals("13", ((TextView) all.findViewById(R.id.txtCount)).getText().toString());
        View c = page(fragment, 2);
        assertEquals("Selectively Recommended", ((TextView) c.findViewById(R.id.txtCategory)).getText().toString());
        // A single-grade tab lists its titles with no header row.
        assertEquals(Arrays.asList("Adults aged 40 to 75 years with obesity: statin use",
                "Adults aged 76 to 85 years: screening for colorectal cancer",
                "Men aged 55 to 69 years: screening for prostate cancer"), rows(c));
        // A & B holds A's 4 rows and B's 4 rows, with no headers: 8 in all.
        assertEquals(8, rows(page(fragment, 1)).size());
    }

    @Test
    public void keywordNarrowsRecommendationsWithSuggestions() {
        BrowseByGradeFragment fragment = BrowseByGradeFragment.newInstance();
        AppCompatActivity activity = host(fragment);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // a tap on the search field shows the suggestions, typing narrows them
        View suggestionsLayout = fragment.getView().findViewById(R.id.suggestionsLayout);
        // The suggestions stay hidden until the search field is expanded.
        assertEquals(View.INVISIBLE, suggestionsLayout.getVisibility());
        search.setIconified(false);
        assertEquals(View.VISIBLE, suggestionsLayout.getVisibility());
        search.setQuery("prostate", false);
        idle();
        assertEquals(View.VISIBLE, suggestionsLayout.getVisibility());
        RecyclerView suggestions = fragment.getView().findViewById(R.id.suggestionList);
        suggestions.measure(0, 0);
        // The suggestions list is laid out like the grade lists, so that its first row view
        // exists.
        suggestions.layout(0, 0, 1000, 5000);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        View suggestion = suggestions.getLayoutManager().findViewByPosition(0);
        assertEquals("prostate", ((TextView) suggestion.findViewById(R.id.search_suggestion_text)).getText().toString());
        assertEquals(Arrays.asList("C - Selectively Recommended", "Men aged 55 to 69 years: screening for prostate cancer",
                "D - Not Recommended", "Men 70 years and older: screening for prostate cancer"), rows(page(fragment, 0)));
        // A tab with no match shows a single no-information row.
        assertEquals(Arrays.asList("No Information available"), rows(page(fragment, 1)));
        assertEquals(Arrays.asList("Men 70 years and older: screening for prostate cancer"), rows(page(fragment, 3)));
        suggestion.performClick();
        idle();
        assertEquals("prostate", search.getQuery().toString());
        // Tapping a suggestion fills the query and hides the suggestions.
        assertEquals(View.INVISIBLE, suggestionsLayout.getVisibility());

        // the details open with the keyword
        row(page(fragment, 3), "Men 70 years and older: screening for prostate cancer").performClick();
        // The activity is built from the intent that the row tap started.
        BrowseByGradeDetailsActivity details = Robolectric.buildActivity(BrowseByGradeDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Fragment shown = details.getSupportFragmentManager().findFragmentById(R.id.mainlayout);
        assertTrue(shown instanceof RecommendationDetailsFragment);
        // The keyword reaches the details fragment as its ARG_KEYWORD argument.
        assertEquals("prostate", shown.getArguments().getString("ARG_KEYWORD"));
    }

    static View row(View page, String title) {
        RecyclerView list = page.findViewById(R.id.rcv_browse_by_grade);
        // Finds the title's position among the row texts. A title that is missing gives index -1,
        // for which no view is found.
        return list.getLayoutManager().findViewByPosition(rows(page).indexOf(title));
    }

    @Test
    public void rowButtonsShowRiskFrequencyAndClinicianSummary() {
        BrowseByGradeFragment fragment = BrowseByGradeFragment.newInstance();
        AppCompatActivity activity = host(fragment);
        View page = page(fragment, 1);
        View row = row(page, "Adults who use tobacco: counseling and interventions");
        row.findViewById(R.id.riskBtn).performClick();
        row.findViewById(R.id.frequencyBtn).performClick();
        row.findViewById(R.id.clinBtn).performClick();
        idle();
        // The risk and frequency dialogs go into the fragment's child fragment manager, while the
        // clinician summary goes into the activity's.
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("Risk Factor") instanceof RecomInfoDialogFragment);
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("Frequency of Service") instanceof RecomInfoDialogFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Clinician Summary") instanceof InformationDialogFragment);
    }

    @Test
    public void detailsOpenInTheirActivityAndBookmarkTheRecommendation() {
        BrowseByGradeFragment fragment = BrowseByGradeFragment.newInstance();
        AppCompatActivity activity = host(fragment);
        row(page(fragment, 4), "Adults: screening for skin cancer by visual examination").findViewById(R.id.detailsBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BrowseByGradeDetailsActivity details = Robolectric.buildActivity(BrowseByGradeDetailsActivity.class, intent).setup().get();
        idle();
        Fragment shown = details.getSupportFragmentManager().findFragmentById(R.id.mainlayout);
        assertTrue(shown instanceof RecomDetailsMainFragment);
        // The first child fragment of the main details holds the bookmark button.
        Fragment tab = shown.getChildFragmentManager().getFragments().get(0);
        tab.getView().findViewById(R.id.button_toggle_bookmark).performClick();
        idle();
        // A new fragment and host make the grade rows read the bookmark state again.
        fragment = BrowseByGradeFragment.newInstance();
        activity = host(fragment);
        assertEquals(R.drawable.btn_gp_bookmark_clicked, icon(page(fragment, 4), "Adults: screening for skin cancer by visual examination"));
        // An unbookmarked row shows ic_progress_btn instead.
        assertEquals(R.drawable.ic_progress_btn, icon(page(fragment, 3), "Men 70 years and older: screening for prostate cancer"));
        // an older topic opens in the other details screen
        row(page(fragment, 3), "Men 70 years and older: screening for prostate cancer").performClick();
        details = Robolectric.buildActivity(BrowseByGradeDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.mainlayout) instanceof RecommendationDetailsFragment);
    }

    static int icon(View page, String title) {
        // The shadow returns the resource id the drawable was created from, which the asserts
        // compare with drawable ids.
        return shadowOf(((ImageView) row(page, title).findViewById(R.id.checkmark_imageview)).getDrawable()).getCreatedFromResId();
    }
}
