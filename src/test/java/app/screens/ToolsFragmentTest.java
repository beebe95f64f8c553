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
import android.view.View;
import android.widget.ImageView;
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
        selectTab(main, 3);
        View view = fragment(main, ToolsFragment.class).getView();
        ListView categories = view.findViewById(R.id.category_list);
        ListView documents = view.findViewById(R.id.document_list);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, documents.getVisibility());
        List<?> terms = SearchUtil.getTermNames();
        assertEquals(terms.size() + 1, categories.getAdapter().getCount());
        assertEquals("View All", categories.getAdapter().getItem(0));

        String category = (String) terms.get(0);
        categories.performItemClick(null, 1, 1);
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(View.VISIBLE, documents.getVisibility());
        List<?> inCategory = SearchUtil.filterGroups(category);
        assertTrue(inCategory.size() > 0);
        assertEquals(inCategory.size(), documents.getAdapter().getCount());

        // the search field of the toolbar narrows the category's documents
        shadowOf(Looper.getMainLooper()).idle();
        Tool first = (Tool) inCategory.get(0);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery(first.getTitle(), true);
        assertEquals(SearchUtil.filterGroupsByText(category, first.getTitle()).size(),
                documents.getAdapter().getCount());

        // a document opens in the browser, or not at all when offline
        Tool tool = (Tool) documents.getAdapter().getItem(0);
        View row = documents.getAdapter().getView(0, null, documents);
        String url = tool.getUrl();
        int icon = url.endsWith("pdf") ? R.drawable.recom_pdf : url.endsWith("doc") || url.endsWith("docx")
                ? R.drawable.recom_doc : url.endsWith("xls") || url.endsWith("xlsx") ? R.drawable.recom_xls : R.drawable.recom_misc;
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.document_item_icon_image_view))
                .getDrawable()).getCreatedFromResId());
        documents.performItemClick(row, 0, 0);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        documents.performItemClick(row, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Internet connection is required.", ShadowToast.getTextOfLatestToast());

        // the category bar goes back to the category list
        view.findViewById(R.id.category_bar).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, documents.getVisibility());
    }
}
