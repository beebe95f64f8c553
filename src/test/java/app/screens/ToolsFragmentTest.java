/*
 * Walks through the Tools tab of MainActivity in one test: the category list, the documents of one
 * category and of all categories, the toolbar search that narrows them, and opening a document
 * online and offline. Expected counts come from SearchUtil rather than fixed numbers.
 */
package app.screens;

import static gov.fenvara.epss.MainActivityTest.fragment;
import static gov.fenvara.epss.MainActivityTest.launch;
import static gov.fenvara.epss.MainActivityTest.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.email.SearchUtil;
import app.model.Tool;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {

    @Test
    public void toolsTabShowsCategoriesTheirDocumentsSearchAndOpensADocument() {
        MainActivity main = launch(true);
        // Tab index 3 holds ToolsFragment; at first only the categories show.
        selectTab(main, 3);
        View view = fragment(main, ToolsFragment.class).getView();
        ListView categories = view.findViewById(R.id.category_list);
        ListView documents = view.findViewById(R.id.document_list);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, documents.getVisibility());
        List<?> terms = SearchUtil.getTermNames();
        // The category list holds every term name plus 'View All' at index 0, so it is one longer
        // than the terms.
        assertEquals(terms.size() + 1, categories.getAdapter().getCount());
        assertEquals("View All", categories.getAdapter().getItem(0));

        String category = (String) terms.get(0);
        // Position 1 is the first term, index 0 in terms, because of the 'View All' offset;
        // choosing it swaps the category list for that category's documents.
        categories.performItemClick(null, 1, 1);
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(View.VISIBLE, documents.getVisibility());
        List<?> inCategory = SearchUtil.filterGroups(category);
        assertTrue(inCategory.size() > 0);
        assertEquals(inCategory.size(), documents.getAdapter().getCount());

        // the category bar goes back to the categories; in all of them the search narrows the list
        view.findViewById(R.id.category_bar).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, documents.getVisibility());
        // Position 0, 'View All', lists every group.
        categories.performItemClick(null, 0, 0);
        int all = SearchUtil.getAllGroups().size();
        assertEquals(all, documents.getAdapter().getCount());
        // Idling lets queued work on the main looper run before the toolbar's search item is read.
        shadowOf(Looper.getMainLooper()).idle();
        Tool last = (Tool) documents.getAdapter().getItem(all - 1);
        MenuItem searchItem = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(searchItem.isVisible());
        SearchView search = (SearchView) searchItem.getActionView();
        // Submitting the last document's title narrows the list, and that document comes first.
        search.setQuery(last.getTitle(), true);
        assertTrue(documents.getAdapter().getCount() < all);
        assertEquals(last, documents.getAdapter().getItem(0));

        // a document opens in the browser, or not at all when offline
        Tool tool = (Tool) documents.getAdapter().getItem(0);
        // A row view is built from the adapter so it can be passed to the click.
        View row = documents.getAdapter().getView(0, null, documents);
        String url = tool.getUrl();
        documents.performItemClick(row, 0, 0);
        // While online, the click starts a VIEW intent for the document's URL.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click starts nothing and shows a toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        documents.performItemClick(row, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Internet connection is required.", ShadowToast.getTextOfLatestToast());
    }
}
