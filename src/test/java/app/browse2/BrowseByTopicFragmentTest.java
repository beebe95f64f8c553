/*
 * Robolectric tests that drive the browse-by-topic screen as a user would. Each test hosts a fresh
 * BrowseByTopicFragment through BrowseHost, selects a category tab, lays out that tab's
 * RecyclerView, and then reads row texts or taps row buttons. The static helpers page, texts, row
 * and openTopic are also used by TopicRecomListFragmentTest to reach the topic detail screens.
 * Calls must come in order: a fragment must be hosted before page is called, and idle must run
 * after each tap or query so that posted main-looper work finishes before the asserts.
 */
package app.browse2;

import static app.browse2.BrowseHost.host;
import static app.browse2.BrowseHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.topics.TopicDetailActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseByTopicFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test because the fragments keep the last keyword in static state and
        // bookmarks live in a file; without this reset, a keyword typed in one test would narrow
        // the lists of the next.
        BrowseHost.loadData();
    }

    /** The list of the given tab, selected first. */
    static RecyclerView page(BrowseByTopicFragment fragment, int position) {
        ((TabLayout) fragment.getView().findViewById(R.id.tl_filter)).getTabAt(position).select();
        // Selecting the tab posts the pager's page change, and idling the main looper lets it
        // settle before the adapter is asked for that position.
        idle();
        ViewPager pager = fragment.getView().findViewById(R.id.viewPager);
        // The pager's own adapter supplies the tab fragment at this position, so the list read is
        // the one the pager shows.
        RecyclerView list = ((BrowseTopicTabFragment) pager.getAdapter().instantiateItem(pager, position))
                .getView().findViewById(R.id.topic_list);
        // Views get no size by themselves here, so the list is measured and laid out into a tall
        // 1000 by 20000 area; without this the layout manager has no child views and
        // findViewByPosition in texts and row finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /** The text of the given view in each row of a list. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> result = new ArrayList<>();
        // Each adapter position needs a laid-out view, which the tall layout in page gives these
        // short lists; the view with the given id in each row is read as a TextView.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            result.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(id)).getText().toString());
        }
        return result;
    }

    static View row(RecyclerView list, String title) {
        // The row index is found by its recom_name text; a title not in the list gives index -1,
        // so callers must pass a title that the tab shows.
        return list.getLayoutManager().findViewByPosition(texts(list, R.id.recom_name).indexOf(title));
    }

    @Test
    public void topicsAreBrowsedInTheFourCategoryTabs() {
        BrowseByTopicFragment fragment = BrowseByTopicFragment.newInstance();
        host(fragment);
        TabLayout tabs = fragment.getView().findViewById(R.id.tl_filter);
        // Tab labels are read in order; below, View All holds all nine bundled topics and the
        // fourth tab, Screening, holds just the four screening topics.
        assertEquals(Arrays.asList("View All", "Counseling", "Preventive RX", "Screening"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(),
                tabs.getTabAt(2).getText().toString(), tabs.getTabAt(3).getText().toString()));
        assertEquals(9, page(fragment, 0).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Colorectal Cancer: Screening", "High Blood Pressure in Adults: Screening",
                "Prostate Cancer: Screening", "Skin Cancer: Screening"), texts(page(fragment, 3), R.id.recom_name));
    }

    @Test
    public void keywordNarrowsTopicsWithSuggestions() {
        BrowseByTopicFragment fragment = BrowseByTopicFragment.newInstance();
        AppCompatActivity activity = host(fragment);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_searchs).getActionView();
        // a tap on the search field shows the suggestions, typing narrows them
        View searchLayout = fragment.getView().findViewById(R.id.searchLayout);
        // The suggestion area stays hidden until the search field is expanded.
        assertEquals(View.INVISIBLE, searchLayout.getVisibility());
        // Expanding the SearchView in code stands for the user's tap on the search icon.
        search.setIconified(false);
        assertEquals(View.VISIBLE, searchLayout.getVisibility());
        // With submit false only the text changes, so the fragment's text listener narrows the
        // lists and suggestions without a submit.
        search.setQuery("preg", false);
        idle();
        assertEquals(View.VISIBLE, searchLayout.getVisibility());
        RecyclerView suggestions = fragment.getView().findViewById(R.id.search_suggestion_list);
        // Laid out the same way page lays out the topic list, so its rows exist for texts.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 1000, 5000);
        // "preg" matches only the pregnancy suggestion.
        assertEquals(Arrays.asList("pregnancy"), texts(suggestions, R.id.search_suggestion_text));
        // View All shows both pregnancy topics, while the Preventive RX tab shows only folic acid,
        // so the keyword and the tab's category filter combine.
        assertEquals(Arrays.asList("Folic Acid for Neural Tube Defects: Preventive Medication",
                "Healthy Weight Gain in Pregnancy: Counseling"), texts(page(fragment, 0), R.id.recom_name));
        assertEquals(Arrays.asList("Folic Acid for Neural Tube Defects: Preventive Medication"),
                texts(page(fragment, 2), R.id.recom_name));
        // a tab keeps its own narrowed list after another screen was shown
        List<String> counseling = Arrays.asList("Healthy Weight Gain in Pregnancy: Counseling");
        assertEquals(counseling, texts(page(fragment, 1), R.id.recom_name));
        // Drives the host through a full stop and restart; the same assert after it shows that the
        // tab rebuilds its narrowed list from the kept keyword instead of falling back to the full
        // list.
        BrowseHost.controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(counseling, texts(page(fragment, 1), R.id.recom_name));
        // Tapping the first suggestion copies its text into the search field and hides the
        // suggestion area again.
        suggestions.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        assertEquals("pregnancy", search.getQuery().toString());
        assertEquals(View.INVISIBLE, searchLayout.getVisibility());

        // the keyword goes with the topic to its recommendations and their details
        row(page(fragment, 1), "Healthy Weight Gain in Pregnancy: Counseling").findViewById(R.id.btn_grid).performClick();
        // The grid button starts TopicDetailActivity; the recorded intent is taken instead of a
        // real launch, and the keyword must ride along in it as ARG_KEYWORD.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("pregnancy", intent.getStringExtra("ARG_KEYWORD"));
        // Built from that same intent so the detail screen sees the keyword extra.
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        idle();
        Fragment details = TopicRecomListFragmentTest.openFirst(detail, 2, "Healthy Weight Gain in Pregnancy: Counseling");
        // The first child fragment of the details is its first tab; its WebView data is
        // URL-decoded and then searched for the highlight span, which wraps the capitalised word
        // although the keyword was typed in lower case.
        WebView web = details.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.webview);
        assertTrue(URLDecoder.decode(shadowOf(web).getLastLoadData().data).contains(
                "<span style=\"background-color:#ffdc01\" ><b>Pregnancy</b></span>"));
    }

    @Test
    public void summaryButtonShowsTheTopicsClinicianSummary() {
        BrowseByTopicFragment fragment = BrowseByTopicFragment.newInstance();
        AppCompatActivity activity = host(fragment);
        row(page(fragment, 0), "Skin Cancer: Screening").findViewById(R.id.summary_button).performClick();
        idle();
        // The dialog is looked up by its tag in the activity's fragment manager, after idle lets
        // the show transaction run.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Clinician Summary") instanceof InformationDialogFragment);
    }

    /** Opens a topic from the View All tab as a tap on its row's button does. */
    static TopicDetailActivity openTopic(String title) {
        BrowseByTopicFragment fragment = BrowseByTopicFragment.newInstance();
        AppCompatActivity activity = host(fragment);
        // The topic button, not the grid button, is the one that opens the topic itself.
        row(page(fragment, 0), title).findViewById(R.id.topic_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only the component is checked here; the detail activity is then built from the intent
        // and idled so its list is ready for openFirst.
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }
}
